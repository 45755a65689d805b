/*
 * One static method builds a Dialog with the pop_dialog style and the bottom_dialog layout. It
 * anchors the dialog to the bottom with a window animation, fills the three rows and shows it.
 * Every row gets its listener from choice(), which dismisses the dialog first and then calls the
 * listener if there is one.
 */
package com.quavatro.yihengim.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;

/**
 * Action sheet at the bottom of the screen: one or two choices and a cancel row.
 */
public class BottomDialog {

	/**
	 * A null second text hides the second row. firstColor -1 keeps the first row's default text
	 * colour. A choice closes the sheet, then calls its listener; cancel only closes it.
	 */
	public static void showBottomDialog(Context context, String first, String second, String cancel,
			int firstColor, final IOnBottomDialogListener onFirst, final IOnBottomDialogListener onSecond) {
		final Dialog dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setContentView(R.layout.bottom_dialog);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);

		TextView firstTv = (TextView) dialog.findViewById(R.id.bottom_dialog_first);
		TextView secondTv = (TextView) dialog.findViewById(R.id.bottom_dialog_second);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.bottom_dialog_cancel);
		firstTv.setText(first);
		// -1 is the same int as opaque white, 0xFFFFFFFF, so white can't be set through
		// firstColor.
		if (firstColor != -1) {
			firstTv.setTextColor(firstColor);
		}
		if (second == null) {
			secondTv.setVisibility(View.GONE);
		} else {
			secondTv.setText(second);
		}
		cancelTv.setText(cancel);
		firstTv.setOnClickListener(choice(dialog, onFirst));
		// The second row gets a listener even when hidden; a GONE view receives no clicks.
		secondTv.setOnClickListener(choice(dialog, onSecond));
		cancelTv.setOnClickListener(choice(dialog, null));

		dialog.show();
		// Set after show(), so the shown window spans the full width and wraps the height of its
		// rows.
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private static View.OnClickListener choice(final Dialog dialog, final IOnBottomDialogListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClicked();
				}
			}
		};
	}
}
