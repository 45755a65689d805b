/*
 * Holds an integer status and a message for one HTTP call.
 */
package com.quavatro.yihengim.entities;

public class HttpInvokeResult {
	public int status;
	public String msg;
}
