/*
 * Declares a callback receiving the integer index of a clicked item.
 */
package com.quavatro.yihengim.callback;

public interface IPopupWindowListener {
	
	public void itemClick(int which);

}
