/*
 * Carries one target size and file-name suffix for a saved copy of a shot; because it is
 * Serializable, it can be put into an Intent or Bundle as a Serializable extra.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

/**
 * One copy the camera screen saves of a shot: at most width x height, under the shot's file name
 * plus name ("" names the big picture itself).
 */
public class ImageSize implements Serializable {
	private static final long serialVersionUID = 1L;
	public int width;
	public int height;
	public String name;

	public ImageSize(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}
}
