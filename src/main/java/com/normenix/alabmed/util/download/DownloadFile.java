/*
 * Downloads a URL into a local file on the calling thread and shows progress in a ProgressDialog
 * or a status-bar notification, chosen by displayForm: "dialog", "notification" or "progress".
 * downloadFile streams the body in 4096-byte chunks and posts codes to a Handler: 2 for progress,
 * 1 for success, -1 for an exception and -2 for a non-200 status. The Handler then updates the UI.
 * The onDownload flag is shared across threads: the cancel button and the Handler clear it, and
 * the copy loop stops once it sees it false. Construct the object on a Looper thread, because the
 * Handler binds to that thread and the dialogs are shown at once.
 */
package com.normenix.alabmed.util.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.normenix.alabmed.R;
import com.normenix.alabmed.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，并以对话框或通知栏显示下载进度
 */
public class DownloadFile {
	private String displayForm;
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private int notificationId;
	private ProgressDialog progressDialog;
	private File file;
	/**
	 * The flag starts true and nothing here sets it back to true, so one instance serves a single
	 * download.
	 */
	private boolean onDownload = true;
	/**
	 * Holds Content-Length from the response, which is -1 when the server sends no length.
	 */
	private int size;
	
	public DownloadFile(Context context,String displayForm) {
		this.context = context;
		this.displayForm = displayForm;
		// Any other displayForm value sets up no UI, leaving progressDialog and notification null.
		if (displayForm.equals("dialog")) {
			initDialog();
		}else if (displayForm.equals("notification")) {
			// Picks an id from 0 to 99, which showNotification and cancelNotification must share.
			notificationId = (int)(100*Math.random());
			initNotification();
		} else if(displayForm.equals("progress")){
			initProgress();
		}
	}
	
	private void initProgress() {
		// This spinner never shows progress and is dismissed when the download completes or fails.
		progressDialog = ProgressDialog.show(context, "", "Downloading...");
		progressDialog.setCancelable(false);
	}
	private void initDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getString(R.string.downloading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		// Cancel only clears the flag and deletes the partial file. The copy loop sees the flag
		// after writing its current chunk and returns false, so the listener is not called.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDownload = false;
				deleteFile(file);
			}
		});
		progressDialog.show();
	}
	
	private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		
		notification.contentIntent = contentIntent;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		// The bar starts at 0 of 100 until downloadFile learns the real length.
		notification.contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, false);
		showNotification();
	}

	public boolean downloadFile(String downUrl, String path, String fileName) {
		try{
			file = new File(path + File.separator + fileName);
			// If the file already exists, createNewFile leaves it alone, and the FileOutputStream
			// below truncates it anyway.
			file.createNewFile();
			URL url = new URL(downUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(6000);
			
			// Any status other than 200 takes the -2 branch, which deletes the file and shows a
			// network error.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);

				byte buffer[] = new byte[4096];
				int count = 0;
				int len = 0;
				size = urlConn.getContentLength();
				if (displayForm.equals("dialog")) {
					// The dialog's maximum is the byte count, matching the file.length() values
					// passed to setProgress later.
					progressDialog.setMax(urlConn.getContentLength());
				} else if (displayForm.equals("notification")) {
					notification.contentView.setProgressBar(R.id.download_notification_progress_bar, size, 0, false);
					notification.contentView.setTextViewText(R.id.download_notification_filename, fileName);
					notification.contentView.setTextViewText(R.id.download_notification_filesize, AppUtil.displayFileSize(size));
					showNotification();
				}
				
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					if (onDownload) {
						// 每隔若干块或下载完成时通知界面刷新进度
						if (count > 10 || file.length() == size) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							count = 0;
						}
						count++;
					} else {
						fos.close();
						inputStream.close();
						urlConn.disconnect();
						return false;
					}
				}
				fos.flush();
				fos.close();
				inputStream.close();
				urlConn.disconnect();
				
				// Success is posted only after the stream is closed, so the Handler sees the
				// complete file.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);			
				return true;
			} else {
				Message msg = new Message();
				msg.what = -2;
				handler.sendMessage(msg);
				return false;
			}
		} catch (Exception e) {
			System.out.println("exception="+e.getMessage());
			Message msg = new Message();
			msg.what = -1;
			handler.sendMessage(msg);
			return false;
		}
	}
	
	/**
	 * Binds to the constructing thread's Looper, and downloadFile posts its status codes here from
	 * the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Clears onDownload without checking it first, so the network error message always
				// shows, unlike case -1.
				deleteFile(file);
				onDownload = false;
				AppUtil.showShortMessage(context, context.getString(R.string.network_error_try_again));
				break;
			case -1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				deleteFile(file);
				// A cancel clears onDownload first, so an exception after a cancel deletes the
				// file without an error message.
				if (onDownload) {
					AppUtil.showShortMessage(context, context.getString(R.string.download_error));
				}
				onDownload = false;
				break;
			case 2:
				if (displayForm.equals("dialog")) {
					progressDialog.setProgress((int) file.length());
				} else if (displayForm.equals("notification")) {
					// Progress is the bytes now on disk, out of the Content-Length set as the
					// bar's maximum.
					notification.contentView.setProgressBar(R.id.download_notification_progress_bar, size, (int)file.length(), false);
					showNotification();
				}
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				onDownload = false;
				if (displayForm.equals("notification")) {
					// Swaps in the success layout and icon under the same id, so it replaces the
					// progress notification.
					notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_success_notification);
					notification.contentView.setTextViewText(R.id.download_success_notification_title, file.getName());
					notification.icon = android.R.drawable.stat_sys_download_done;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					showNotification();
				}
				AppUtil.showShortMessage(context, context.getString(R.string.download_success));
				break;
			default:
				break;
			}
		}
	};
	
	private void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Needs notificationManager, which only the "notification" form creates, and the same holds
	 * for cancelNotification.
	 */
	private void showNotification() {
		notificationManager.notify(notificationId, notification);
	}
	
	public void cancelNotification() {
		notificationManager.cancel(notificationId);
	}
}
