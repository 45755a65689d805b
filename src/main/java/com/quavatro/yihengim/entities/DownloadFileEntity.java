/*
 * Serializable holder of two long counters, total and download_total, for a download.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

public class DownloadFileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public long total;
	public long download_total;
}
