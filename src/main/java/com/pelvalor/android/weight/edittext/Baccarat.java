/*
 * Static lookup of picture entries from two parallel tables, where index i of _texts names the
 * resource at index i of _resourceId. Emoji's image getters fall back to it.
 */
package com.pelvalor.android.weight.edittext;

public class Baccarat {

	public int resourceId;

	public String text;

	private static final String[] _texts = {};

	private static final int[] _resourceId = {};

	private Baccarat(int resourceId, String text) {
		this.resourceId = resourceId;
		this.text = text;
	}

	public static Baccarat getBaccarat(int position) {
		return new Baccarat(_resourceId[position], _texts[position]);
	}

	public static Baccarat getBaccaratByText(String emoji) {
		int len = _texts.length;
		for (int i = 0; i < len; i++) {
			if (_texts[i].equals(emoji)) {
				return getBaccarat(i);
			}
		}
		return null;
	}

	public static int size() {
		return _resourceId.length;
	}
}
