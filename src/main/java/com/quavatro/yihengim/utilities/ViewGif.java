/*
 * Holds the raw resource IDs of a built-in GIF set, resolved by name at construction, and hands
 * out single-ID ViewGif entries by position.
 */
package com.quavatro.yihengim.utilities;

import com.quavatro.yihengim.QYXApplication;

public class ViewGif {
	/**
	 * size and getEmoji need an instance built by the one-argument constructor, since only it
	 * fills this array.
	 */
	private int[] resourceIds = null;
	public int resourceId;

	public ViewGif(int type) {
		this.initResourceId(type);
	}

	public ViewGif(int resourceId, int type) {
		this.resourceId = resourceId;
	}

	/**
	 * pos must lie between 0 and size() - 1.
	 */
	public ViewGif getEmoji(int pos, int type) {
		return new ViewGif(resourceIds[pos], type);
	}

	public int size() {
		return resourceIds.length;
	}

	private void initResourceId(int type) {
		if (resourceIds == null) {
			String fileIds = "";
			if (type == 1) {
				fileIds = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32";
			}
			String[] ids = fileIds.split(",");
			resourceIds = new int[ids.length];
			int size = ids.length;
			for (int i = 0; i < size; i++) {
				String fileName = "";
				if (type == 1) {
					// Type 1 builds the names yutumei_1_cover to yutumei_32_cover and looks each
					// one up as a raw resource of the app package; getIdentifier returns 0 for a
					// name with no matching resource.
					fileName = "yutumei_" + ids[i] + "_cover";
				}
				int resourceId = QYXApplication
						.getInstance_2()
						.getApplicationContext()
						.getResources()
						.getIdentifier(
								fileName,
								"raw",
								QYXApplication.getInstance_2()
										.getApplicationContext()
										.getPackageName());
				resourceIds[i] = resourceId;
			}
		}
	}
}
