/*
 * Wraps a single int resource id, which the constructor sets and the setter can change.
 */
package com.quavatro.yihengim.entities;

public class RotateImageViewEntity {

	private int rescore_id;
	public int getRescore_id() {
		return rescore_id;
	}

	public void setRescore_id(int rescore_id) {
		this.rescore_id = rescore_id;
	}

	public RotateImageViewEntity(int _rescore_id) {
		rescore_id = _rescore_id;
	}
	

}
