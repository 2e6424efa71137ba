/*
 * Runs a DownloadFile download off the UI thread. Back on the UI thread, it notifies a
 * DownloadListener only when downloadFile returned true and the file at mPath/fileName exists.
 */
package com.normenix.alabmed.util.download;

import android.os.AsyncTask;

import java.io.File;

public class DownloadAsyncTask extends AsyncTask<String, String, Boolean>{

	private DownloadFile downloadFile;
	private String mPath;
	private String fileName;
	
	private DownloadListener mListener;
	
	public DownloadAsyncTask(DownloadListener mListener,DownloadFile downloadFile, String mPath, String fileName){
		this.downloadFile = downloadFile;
		this.mPath = mPath;
		this.fileName = fileName;
		this.mListener = mListener;
	}
	
	@Override
	protected Boolean doInBackground(String... param) {
		// Only the first execute() argument is used, as the URL, so calling execute() with no
		// arguments throws.
		String downUrl = param[0];
		return downloadFile.downloadFile(downUrl, mPath, fileName);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && isDownloadFile(fileName) && (mListener != null)) {
			mListener.downloadFinished();
		}
	}
	
	private boolean isDownloadFile(String fileName) {
		File file = new File(mPath + File.separator + fileName);
		if ((file != null) && (file.exists())) {
			return true;
		}
		return false;
	}
}
