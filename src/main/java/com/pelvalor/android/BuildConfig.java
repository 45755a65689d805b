package com.pelvalor.android;

/**
 * Auto-generated file. Stores project-specific build configuration data.
 * 
 * <strong>Warning</strong>: Do not modify this file.
 */
public final class BuildConfig {
	/**
	 * Enable debug mode during development.
	 */
	public static final boolean DEBUG = true;
}
