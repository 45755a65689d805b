/*
 * Declares a single no-argument callback invoked when a dialog is clicked.
 */
package com.quavatro.yihengim.callback;

/**
 * @Description: Dialog点击事件监听
 * 
 */
public interface IOnBottomDialogListener {
	
	void onClicked();

}
