/*
 * Shows a summary of one clinical guide passed in through the launching Intent and lets the user
 * favorite it or fetch its original document. init fills the views from the guide and picks the
 * favorite icon from GuideFavorite. The download row's label text doubles as its state: one label
 * starts a confirmed background download into the app cache directory, and the other opens the
 * cached file in a PDF viewer. DownloadAsyncTask switches the label once the download finishes.
 * Both actions on the row require a logged-in user.
 */
package com.normenix.alabmed.activity.guide;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.cache.GuideFavorite;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.download.DownloadFile;

import java.io.File;
import java.util.Map;

public class GuideInfoActivity extends BaseActivity {
	/**
	 * Read from the "detail" extra in init; the favorite key used throughout is its category_id,
	 * an underscore and its id.
	 */
	private MedicalDetail detail;
	private TextView downloadText;
	/**
	 * Both file and fileName are set only when the guide has a url; otherwise they stay null.
	 */
	private File file;
	private String fileName;
	/**
	 * Set by initFavorite and flipped by addStar and deleteStar; it picks both the action bar icon
	 * and whether a tap adds or removes the favorite.
	 */
	private boolean isStared;
	private static final int DEFAULT_FONT_SIZE = 17;
	/**
	 * One listener serves both the action bar's right button and the download row, dispatching on
	 * the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.actionbar_right_btn: // 收藏按钮
				if (isStared) {
					if (deleteStar()) {
						AppUtil.showShortMessage(mContext, "删除收藏成功");
					}
				} else if (addStar()) {
					AppUtil.showShortMessage(mContext, "添加收藏成功");
				}
				break;
			case R.id.guide_info_download_layout: // 下载指南手册
				if (MyApplication.userConfig.isLogin()) {
					// The label set by init or DownloadAsyncTask decides the action, so any change
					// to these literals must match everywhere they are set.
					if (downloadText.getText().equals("原文下载")) {// 如果显示下载字段
						// 开启下载任务
						initDialog();
					} else if (downloadText.getText().equals("阅读原文")) {// 如果为阅读原文.则开启阅读器读取文件
						// The file can vanish after the label was set, so its existence is checked
						// again; if it is missing, the label falls back to download.
						if (file != null && file.exists()) {
							Uri path = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/pdf");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								AppUtil.showLongMessage(mContext, "未发现pdf软件，请下载后阅读");
							}
						} else {// 否则显示原文下载
							downloadText.setText("原文下载");
						}
					}
				} else {
					// Not logged in: cancel does nothing, and confirm opens LoginActivity.
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									})
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent(
													mContext,
													LoginActivity.class);
											start_activity(intent);
										}
									}).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_info);
		init();
	}

	private void init() {
		detail = (MedicalDetail) getIntent()
				.getSerializableExtra("detail");
		// Must follow reading detail, because the key is built from it, and must come before
		// createActionBar, which chooses its icon from isStared.
		initFavorite();
		createActionBar(true, null, "诊疗指南摘要", null, -1,
				isStared ? R.drawable.guidebook_collect_icon_hold
						: R.drawable.guidebook_collect_icon, clickListener);
		View downloadView = findViewById(R.id.guide_info_download_layout);
		downloadText = (TextView) findViewById(R.id.guide_info_download);
		TextView downloadSize = (TextView) findViewById(R.id.guide_info_download_size);
		TextView title = (TextView) findViewById(R.id.guide_info_title);
		TextView from = (TextView) findViewById(R.id.guide_info_magzine);
		TextView time = (TextView) findViewById(R.id.guide_info_date);
		TextView content = (TextView) findViewById(R.id.guide_info_content);
		downloadView.setOnClickListener(clickListener);
		if (detail != null) {
			if (AppUtil.isNotEmpty(detail.url)) {// 如果存在原文下载,则显示下载条
				downloadView.setVisibility(View.VISIBLE);
				//下载的文件名,由category_id_id加扩展名得来.组成完整路径
				int start=detail.url.lastIndexOf(".");
				int end=detail.url.length();
				String fileType=detail.url.substring(start,end);
				fileName = detail.category_id+"_"+detail.id + fileType;
				file = new File(MyApplication.getCacheDirectroy()+File.separator+fileName);
				// A cached copy from an earlier download turns the row straight into the read
				// action.
				if (file != null&&file.exists()) {
					downloadText.setText("阅读原文");
				} else {
					downloadText.setText("原文下载");
				}	
			}
			title.setText(detail.title);
			from.setText(detail.source);
			String date=DateUtil.getDateFormat(detail.instime, "yyyy-MM");
			time.setText(date);
			content.setText(Html.fromHtml(detail.introduce));
		}
		// Sizes are offsets from the configured base size. If getFontSize returns 17, the title is
		// 20sp, the source and date are 12sp, and the body is 17sp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE) + 3);
		from.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE) - 5);
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE) - 5);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
	}
	
	private void initFavorite(){
		isStared=GuideFavorite.getInstance(mContext).contains(detail.category_id+"_"+detail.id);
	}

	public boolean addStar() {
		// Favorites are capped. With 49 stored, this add makes 50; with 50 already stored, it is
		// refused, false is returned, and the caller shows no success message.
		Map<String, String> favoriteList = (Map<String, String>) GuideFavorite.getInstance(mContext).getFavoriteMap();
		boolean flag = true;
		if(favoriteList.size()>=50){
			AppUtil.showShortMessage(this, getString(R.string.store_fail));
			flag = false;
		}else{
			isStared = true;
			GuideFavorite.getInstance(mContext).addFavorite(detail.category_id+"_"+detail.id,
					detail.title);
			// Records the add as action 1 under the same key; deleteStar records 0.
			GuideFavorite.getInstance(mContext).saveFavoriteAction(detail.category_id+"_"+detail.id, 1);
			mActionBar.updateRightButton(
					R.drawable.guidebook_collect_icon_hold,
					null);
		}
		return flag;
	}

	public boolean deleteStar() {
		isStared = false;
		// Removes the entry, then records the removal, and resets the icon, always reporting
		// success.
		GuideFavorite.getInstance(mContext).deleteFavorite(detail.category_id+"_"+detail.id);
		GuideFavorite.getInstance(mContext).saveFavoriteAction(detail.category_id+"_"+detail.id, 0);
		mActionBar.updateRightButton(R.drawable.guidebook_collect_icon,
				null);
		return true;
	}

	/**
	 * 弹出下载对话框
	 */
	private void initDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setTitle("提示")
				.setMessage("您确定下载吗？")
				.setIcon(android.R.drawable.ic_dialog_alert);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The url is checked again at confirm time, and the fileName computed in init is
				// passed to the task.
				if (AppUtil.isNotEmpty(detail.url)) {
					// 开启异步下载任务
					DownloadAsyncTask task=new DownloadAsyncTask(new DownloadFile(
							mContext, "notification"), fileName);
					task.execute(detail.url);
				} else {
					AppUtil.showShortMessage(mContext, "下载失败, 链接失效");
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * 文件下载异步任务
	 */
	private class DownloadAsyncTask extends AsyncTask<String, String, Boolean> {
		private DownloadFile downloadFile;
		private String fileName;
		/**
		 * fileName is copied in at construction, so the task writes under the name chosen when it
		 * was created.
		 */
		public DownloadAsyncTask(DownloadFile downloadFile, String fileName) {
			this.downloadFile=downloadFile;
			this.fileName=fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The download row, which holds the click listener, is unclickable while the task
			// runs. onPostExecute restores it on both success and failure.
			findViewById(R.id.guide_info_download_layout).setClickable(false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String downUrl = params[0];
			// Saves into the same cache directory that init checks, so the next visit finds the
			// file and shows the read label.
			return downloadFile.downloadFile(downUrl, MyApplication.getCacheDirectroy(),fileName);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			findViewById(R.id.guide_info_download_layout).setClickable(true);
			// On success the row becomes the read action; on failure it returns to download and
			// the notification is cleared.
			if (result) {
				downloadText.setText("阅读原文");// 为'阅读原文'
			} else {
				downloadText.setText("原文下载");
				//如果下载失败，则清除通知栏
				downloadFile.cancelNotification();
			}
		}
	}

	/**
	 * 判断该文件名字是否存在
	 */
	private boolean isDownloadFile(String fileName) {
		// Builds the same cache path as init and reports whether a file exists there.
		File file = new File(MyApplication.getCacheDirectroy()+ File.separator
				+ fileName);
		if (file != null && file.exists()) {
			return true;
		} else
			return false;
	}
}
