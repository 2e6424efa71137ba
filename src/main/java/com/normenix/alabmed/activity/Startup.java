/*
 * Splash screen that gets the local database in place and then moves on to the first real screen.
 * onCreate sets up analytics and sharing, imports the two databases and checks for external
 * storage. It then starts one worker thread: if the database file is on storage, the thread waits
 * 1.5 s and continues; otherwise it unpacks the zip bundled in assets onto storage. The worker
 * reports progress through processHandler and failures through errorHandler, whose dialog closes
 * the activity. init opens the welcome screen on first run and the main tabs otherwise, then
 * finishes this screen.
 */
package com.normenix.alabmed.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.db.AreaDb;
import com.normenix.alabmed.db.DBHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class Startup extends BaseActivity {
	private TextView infoTextView;

	private Runnable startupRunnable = new Runnable() {
		public void run() {
			// Gives this worker thread its own Looper before it goes on to start the next
			// activity.
			Looper.prepare();
			try {
				Thread.sleep(1500);
			} catch (Exception e) {
				Log.e("", e.getLocalizedMessage());
			}
			// Runs on the worker thread, not the UI thread.
			init();
		}
	};

	private Runnable unpackRunnable = new Runnable() {
		public void run() {
			String[] assetFiles = null;
			try {
				assetFiles = getResources().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 在assets中查找打包的数据库文件
			for (int i = 0; i < assetFiles.length; i++) {
				// The first asset named alabmed.zip ends the scan, whether or not unpacking
				// succeeds; if none is found, the generic app_error dialog is shown.
				if (assetFiles[i].equals("alabmed.zip")) {

					// Unpacking needs more than 100 MB free under the app's storage path.
					if (hasEnoughFreeSpace(100)) {
						boolean copied = copyAssets();
						MyApplication.closeDb();
						// On failure copyAssets has already posted an error, so the app is not
						// entered.
						if (copied) {
							init();
						}
					} else {
						Message message = new Message();
						message.obj = "解压数据库至外存需要足够的外存空间,请保留至少100mb的外存空间";
						errorHandler.sendMessage(message);
					}
					return;
				}
			}

			Message message;
			message = new Message();
			message.obj = getString(R.string.app_error);
			errorHandler.sendMessage(message);
		}
	};

	/**
	 * Built on the UI thread, so dialogs raised from the worker thread are shown there. A message
	 * with no text, such as sendEmptyMessage(0) from copyAssets, falls back to initial_failed.
	 */
	final Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Startup.this);
			if (msg.obj != null && msg.obj.toString().length() > 0) {
				builder.setMessage(msg.obj.toString());
			} else {
				builder.setMessage(Startup.this.getResources().getString(
						R.string.initial_failed));
			}
			builder.setTitle(getString(R.string.dialog_prompt));
			builder.setPositiveButton(getString(R.string.dialog_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							thisActivity.finish();
						}
					});
			builder.create().show();
		}
	};

	/**
	 * Shows progress text that the unpacking step sends as message objects.
	 */
	final Handler processHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				infoTextView.setText(msg.obj.toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.startup);

		infoTextView = (TextView) findViewById(R.id.startup_info);
		// 启动时从服务器更新应用参数
		MobclickAgent.updateOnlineConfig(this);

		ShareSDK.initSDK(mContext);
		// 导入数据库
		AreaDb.importDb();
		DBHelper.importDb();
		Thread thread;

		// 如果SD卡已加载
		if (checkSD()) {
			// 如果数据库已存在，进入应用
			if (!needUpdateDbFromAssets()) {
				thread = new Thread(null, startupRunnable, "init");
			} else {
				thread = new Thread(null, unpackRunnable, "init");
			}
			// 开始初始化应用所需要的数据
			thread.start();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every key event, Back included, so startup cannot be left by key while it runs.
		return true;
	}

	private void init() {
		Intent intent = null;
		if (MyApplication.appConfig.isFirstRun()) {
			intent = new Intent(mContext, WelcomeActivity.class);
		} else {
			intent = new Intent(mContext, MainTabs.class);
		}
		// 淡入淡出式转场动画
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		start_activity(intent);
		// activity终结
		finish();
	}

	/** 计算存储卡的剩余大小 **/
	private boolean hasEnoughFreeSpace(int wantSpace) {
		File tmp = new File(MyApplication.getAppSDPath());
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		StatFs statfs = new StatFs(MyApplication.getAppSDPath());
		// 获取block的SIZE
		long blocSize = statfs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statfs.getAvailableBlocks();
		// 剩余空间大小:
		long availableSpare = availaBlock * blocSize;
		// Bytes to megabytes, for example 25,600 blocks of 4,096 bytes give 104,857,600 bytes,
		// which is 100.0 MB; the strict comparison below then still reports too little space for a
		// request of 100.
		double result = availableSpare / 1048576.0;
		// 单位换算
		return wantSpace < result;
	}

	/** 功能：1.建立存储卡目录 2.从assets中拷贝apk解压后的文件到存储卡; false when unpacking failed **/
	private boolean copyAssets() {
		// 解压文件存放路径

		String outfileDir = MyApplication.getAppSDPath();
		// 需要解压的文件
		String infile = "alabmed.zip";
		// 解压后的文件

		String outfile = "appdbV1.0.4.sqlite";

		// 如果目标路径不存在，则新建

		File tmp = new File(outfileDir);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}

		try {
			// 解压
			MyApplication.closeDb();
			// Any earlier database file is deleted before unpacking so that install writes a fresh
			// copy.
			tmp = new File(outfileDir + outfile);
			// 删除已有文件
			if (tmp.exists()) {
				tmp.delete();
			}
			// install reports its progress through processHandler while it unpacks the zip into
			// the storage directory.
			mApp.install(getAssets().open(infile), outfileDir, processHandler,
					null, true, true);
			return true;
		} catch (Exception e) {
			// 出现异常的话 删除临时文件
			tmp.delete();
			// An empty message makes errorHandler show the initial_failed text.
			errorHandler.sendEmptyMessage(0);
			return false;
		}
	}

	/** 检查是否插有存储卡 */
	private boolean checkSD() {
		// Returning false means onCreate starts no thread; the dialog's button then closes the
		// activity.
		if (!MyApplication.isSDPresent()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.check_sdcard));
			builder.setTitle(getString(R.string.dialog_prompt));
			builder.setPositiveButton(getString(R.string.dialog_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							thisActivity.finish();
						}
					});
			builder.create().show();
			return false;
		} else {
			// 已插有存储卡
			return true;
		}
	}

	/**
	 * 检查存储卡中数据库文件是否创建
	 * 
	 * @return 如果数据库文件不存在，返回true,反之，返回false
	 */
	private boolean needUpdateDbFromAssets() {
		boolean needUpdate = false;
		File tmp = new File(MyApplication.getDbSDPath());
		// Only whether the file exists is checked; any existing file, whatever its content, skips
		// unpacking.
		if (!tmp.exists()) {
			Log.w("Startup", "Database file not exists: " + tmp.getPath());
			needUpdate = true;
		}
		return needUpdate;
	}

}
