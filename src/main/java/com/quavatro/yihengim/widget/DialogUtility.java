/*
 * Both showDialog forms end in the String version, which builds a MyDialog with a message, a
 * confirm button and a cancel button. showSingleBtnDialog builds one with only the confirm button.
 * confirm() wraps the listener: it dismisses the dialog, then calls the listener if it is not
 * null.
 */
package com.quavatro.yihengim.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.quavatro.yihengim.callback.IOnBottomDialogListener;

/**
 * Confirmation dialogs. The listener hears the confirm button only; the other button closes the
 * dialog.
 */
public class DialogUtility {

	public static void showDialog(Context context, int msgResId, int okResId, int cancelResId,
			boolean cancelable, IOnBottomDialogListener listener) {
		showDialog(context, context.getString(msgResId), okResId, cancelResId, cancelable, listener);
	}

	public static void showDialog(Context context, String msg, int okResId, int cancelResId,
			boolean cancelable, IOnBottomDialogListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getString(okResId), confirm(listener));
		builder.setNegativeButton(context.getString(cancelResId), null);
		show(builder, cancelable);
	}

	public static void showSingleBtnDialog(Context context, int msgResId, int btnResId,
			boolean cancelable, IOnBottomDialogListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage(context.getString(msgResId));
		builder.setPositiveButton(context.getString(btnResId), confirm(listener));
		show(builder, cancelable);
	}

	private static DialogInterface.OnClickListener confirm(final IOnBottomDialogListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClicked();
				}
			}
		};
	}

	private static void show(MyDialog.Builder builder, boolean cancelable) {
		// create() must run first: getDialog() returns the dialog that create() stored and is null
		// before that. Cancelable false stops the back key from closing the dialog.
		builder.create().setCancelable(cancelable);
		builder.getDialog().show();
	}
}
