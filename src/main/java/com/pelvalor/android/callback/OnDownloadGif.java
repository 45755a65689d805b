/*
 * Callback that receives one path string after a download succeeds.
 */
package com.pelvalor.android.callback;

public interface OnDownloadGif {
    void OnDownloadSuccess(String path);
}
