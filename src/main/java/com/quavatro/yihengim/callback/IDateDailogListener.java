/*
 * Declares a callback receiving year, month, day, hour and minute as strings.
 */
package com.quavatro.yihengim.callback;

public interface IDateDailogListener {

	public void OnDailogChick(String years, String months, String days , String hour , String miniutes);
	
}
