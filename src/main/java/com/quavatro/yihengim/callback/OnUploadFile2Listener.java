/*
 * Declares upload callbacks: success with a result string, failure with a message.
 */
package com.quavatro.yihengim.callback;

public interface OnUploadFile2Listener {
    
	public void OnUploadFileSuccess(String result);
	
	public void OnUploadFileFail(String msg);

}
