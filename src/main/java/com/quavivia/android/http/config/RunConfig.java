package com.quavivia.android.http.config;

/** Screen metrics of the running device. */
public class RunConfig {
	private static RunConfig instance;
	private int mScreenHeight;
	private int mScreenWidth;
	private float mScreenDensity;

	public static synchronized RunConfig getInstance() {
		if (instance == null) {
			instance = new RunConfig();
		}
		return instance;
	}

	public void SetScreenHeight(int height) {
		mScreenHeight = height;
	}

	public void SetScreenWidth(int width) {
		mScreenWidth = width;
	}

	public void SetScreenDensity(float density) {
		mScreenDensity = density;
	}
}
