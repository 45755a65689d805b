/*
 * Builder wraps an AlertDialog.Builder and forwards each setter to it, so the title, message, list
 * view and buttons become the AlertDialog's parts. create() builds the dialog and keeps it, and
 * getDialog() returns that kept instance.
 */
package com.quavatro.yihengim.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ListView;

/**
 * The app's dialog: a title, a message or a list, and up to two buttons. Parts that are not set
 * are not shown.
 */
public class MyDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;
		/**
		 * Null until create() runs; each later create() replaces it with a new dialog.
		 */
		private Dialog dialog;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public void setTitle(String title) {
			builder.setTitle(title);
		}

		public void setTitle(int titleResId) {
			builder.setTitle(titleResId);
		}

		/** An empty message shows none. */
		public void setMessage(String message) {
			// TextUtils.isEmpty treats null and "" alike, so both leave the message out.
			builder.setMessage(TextUtils.isEmpty(message) ? null : message);
		}

		/** The list becomes the dialog's content; the caller handles its item clicks. */
		public void setListView(ListView listView) {
			builder.setView(listView);
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
		}

		public Dialog create() {
			dialog = builder.create();
			return dialog;
		}

		/** The dialog made by the last create(). */
		public Dialog getDialog() {
			return dialog;
		}
	}
}
