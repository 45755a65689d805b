package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One gallery album: its name and its pictures in gallery order. */
public class PhotoAibum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
