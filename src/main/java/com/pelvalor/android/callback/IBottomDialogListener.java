/*
 * Single-method callback with no arguments and no result, used for click events.
 */
package com.pelvalor.android.callback;

public interface IBottomDialogListener {

    void onClicked();
}
