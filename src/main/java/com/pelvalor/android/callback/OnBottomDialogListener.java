/*
 * Same no-argument shape as IBottomDialogListener, but a separate type that does not extend it.
 */
package com.pelvalor.android.callback;

/**
 * 自定义底部弹窗点击接口
 */
public interface OnBottomDialogListener {

    void onClicked();
}
