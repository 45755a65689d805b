/*
 * Progress callback that passes the total byte count first, then the number of bytes downloaded so
 * far.
 */
package com.pelvalor.android.callback;

public interface OnDownloadProgress {
    void onProgress(long totalByte, long downloadedByte);
}
