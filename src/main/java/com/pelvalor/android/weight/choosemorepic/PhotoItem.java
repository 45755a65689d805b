package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;

/** One picture of the gallery: its file, its name and its size as shown. */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String name;
	private String size;

	public PhotoItem(String path, String name, String size) {
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}
}
