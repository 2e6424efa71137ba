/*
 * A callback that DownloadAsyncTask invokes on the UI thread after a confirmed download.
 */
package com.normenix.alabmed.util.download;

public interface DownloadListener {
	public void downloadFinished();
}
