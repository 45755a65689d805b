/*
 * Serializable popup item that pairs an image resource id and a text resource id with an integer
 * type, all set together.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

public class PopupEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int resourcesIvId;
	public int resourcesTvId;
	public int type;

	public PopupEntity(int _resourcesIvId, int _resourcesTvId, int _type) {
		this.resourcesIvId = _resourcesIvId;
		this.resourcesTvId = _resourcesTvId;
		this.type = _type;
	}
}
