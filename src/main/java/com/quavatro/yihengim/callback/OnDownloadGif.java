/*
 * Declares a success callback that receives the local path of a download.
 */
package com.quavatro.yihengim.callback;

public interface OnDownloadGif {
	
	public void OnDownloadSuccess(String localPath);

}
