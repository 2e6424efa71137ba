/*
 * Keeps process-wide state in static fields and offers helpers built on it. onCreate stores the
 * application context, device id, version name and three config objects; the static helpers read
 * mContext, so they need onCreate to have run. Around that sit a lazily opened shared database,
 * SD-card path builders, a zip extractor that unpacks nested archives, an SQL script runner, and
 * network checks.
 */
package com.normenix.alabmed;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.normenix.alabmed.cache.AppConfig;
import com.normenix.alabmed.cache.MsgLastTimeConfig;
import com.normenix.alabmed.cache.UserConfig;
import com.normenix.alabmed.dao.MyDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyApplication extends Application {
	// 应用版本号
	public static String APP_VERSION;
	public static final boolean IS_DEMO = false;
	public static final String DB_ZIP_NAME = "alabmed.zip";
	public static final String DB_NAME = "appdbV1.0.4.sqlite";
	public static final String DB_FIRST_RUN_SQL = "firstrun.sql";

	public static final String TAG = "MyApplication";
	/**
	 * Cached by getDb and cleared by closeDb, so the next getDb asks MyDatabase for an instance
	 * again.
	 */
	private static MyDatabase mDb;
	public static String UUID;
	public static boolean allowedCheckReport = false;
	public static Context mContext;
	public static AppConfig appConfig;
	public static UserConfig userConfig;
	public static MsgLastTimeConfig lastTimeConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because the config objects below and the static helpers read it.
		mContext = this.getApplicationContext();
		UUID = getUUID();

		APP_VERSION = getAppVersion();

		// 相关配置管理器的初始化
		appConfig = new AppConfig(mContext);
		userConfig = new UserConfig(mContext);
		lastTimeConfig = new MsgLastTimeConfig(mContext);

	}

	public static MyDatabase getDb() {
		if (mDb == null) {
			mDb = MyDatabase.getInstance(mContext);
		}

		return mDb;
	}

	public static void closeDb() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	@Override
	public void onTerminate() {
		closeDb();
		super.onTerminate();
	}

	/**
	 * 返回本应用程序在SD卡中的路径
	 * 
	 * @return 路径字符串
	 */
	public static String getAppSDPath() {
		// When no card is mounted, getSDPath returns null and the concatenation yields a path
		// starting with "null".
		return getSDPath() + "/normenix/alabmed/";
	}

	public static String getDbZipSDPath() {
		return getAppSDPath() + DB_ZIP_NAME;
	}

	public static String getDbSDPath() {
		return getAppSDPath() + DB_NAME;
	}

	/**
	 * 返回SD卡路径,SD卡不可用时返回null
	 */
	public static String getSDPath() {

		if (isSDPresent()) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}

	}

	public static boolean isSDPresent() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount reports false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "" when the versionName is null, empty or cannot be looked up.
	 */
	private String getAppVersion() {
		String versionname = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionname = pi.versionName;
			if (versionname == null || versionname.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionname;
	}

	public static String getAppVersionCode() {
		String versioncode = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versioncode = String.valueOf(pi.versionCode);
			if (versioncode == null || versioncode.length() <= 0) {
				return "";
			}
		} catch (Exception e) {

		}
		return versioncode;
	}

	/**
	 * Derives an id from the device id, SIM serial and ANDROID_ID: the ANDROID_ID hash fills the
	 * high 64 bits and the two telephony hashes fill the low 64. Prefixing "" turns a null value
	 * into the text "null", which still hashes.
	 */
	public String getUUID() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		// UUID.toString gives 36 characters with four dashes; removing them leaves 32 hex digits.
		String uniqueId = deviceUuid.toString().replace("-", "");
		Log.i(TAG, "This Device UUID is" + uniqueId);
		return uniqueId;
	}

	/**
	 * True only when an active network exists and it is Wi-Fi.
	 */
	public boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/*
	 * 安装,解压
	 */
	public void install(InputStream installFile, String BASE_PATH,
			Handler prograssHandler, ProgressDialog m_Dialog,
			boolean ondownload, boolean deleteSQLZIP) throws Exception {
		// Reads entries in stream order into BASE_PATH. An entry ending in .zip is written to disk
		// and then extracted recursively into the same BASE_PATH, a directory entry is created,
		// and any other entry is written as a file. Each path goes through resolveZipEntry, whose
		// IOException ends the whole install.
		ZipInputStream localZipInputStream = new ZipInputStream(installFile);
		ZipEntry localZipEntry = localZipInputStream.getNextEntry();
		while (localZipEntry != null) {
			Long mSize = localZipEntry.getSize();
			if (m_Dialog != null) {
				// The dialog's range is reset for each entry to that entry's declared size.
				m_Dialog.setMax(mSize.intValue());
				m_Dialog.setProgress(0);
			}
			FileOutputStream localFileOutputStream = null;
			String outputPath = BASE_PATH;
			File localDir = new File(outputPath);
			if (!localDir.exists()) {
				localDir.mkdir();
			}
			Log.e("unzip", "name = " + localZipEntry.getName());
			// Checked before isDirectory; a directory entry ends in "/", so it never matches here.
			if (localZipEntry.getName().endsWith(".zip")) {
				File zipfile = resolveZipEntry(BASE_PATH,
						localZipEntry.getName());
				zipfile.createNewFile();
				localFileOutputStream = new FileOutputStream(zipfile);
				byte[] buffer = new byte[100 * 1024];
				int ch = 0;
				int cnt = 0;
				// Progress messages (what -3) go out on the 102nd buffer read and then on every
				// 100th read, because cnt is tested before it is incremented and restarts at 1
				// after each message. deleteSQLZIP only selects the message form: a text
				// percentage, or the bytes written so far as an int.
				while ((ch = localZipInputStream.read(buffer)) != -1) {
					localFileOutputStream.write(buffer, 0, ch);
					if (ondownload) {
						if (cnt > 100) {
							Message msg = new Message();
							msg.what = -3;
							// Long division of the bytes written by the declared size, e.g.
							// 5,000,000 of 20,000,000 bytes gives "25% …" after the string
							// resource.
							if (deleteSQLZIP) {
								msg.obj = getString(R.string.release_db_file)
										+ 100
										* zipfile.length()
										/ mSize.longValue() + "% …";
							} else {
								msg.obj = (int) zipfile.length();
							}
							prograssHandler.sendMessage(msg);
							cnt = 0;
						}
						cnt++;
					}
				}
				// The file is flushed and closed before it is reopened for the recursive
				// extraction; the nested archive file stays on disk.
				localFileOutputStream.flush();
				localFileOutputStream.close();
				install(new FileInputStream(zipfile), BASE_PATH,
						prograssHandler, m_Dialog, ondownload, deleteSQLZIP);
			} else if (localZipEntry.isDirectory()) // 判断是否为文件夹
			{
				String temp = localZipEntry.getName();
				// Drops the trailing slash of a directory entry, e.g. "data/" becomes "data".
				temp = temp.substring(0, temp.length() - 1);
				File install = resolveZipEntry(BASE_PATH, temp);
				install.mkdir();
			} else {
				File install = resolveZipEntry(BASE_PATH,
						localZipEntry.getName());
				install.createNewFile();
				localFileOutputStream = new FileOutputStream(install);
				byte[] buffer = new byte[100 * 1024];
				int ch = 0;
				int cnt = 0;
				while ((ch = localZipInputStream.read(buffer)) != -1) {
					localFileOutputStream.write(buffer, 0, ch);
					if (ondownload) {
						if (cnt > 100) {
							Message msg = new Message();
							msg.what = -3;
							if (deleteSQLZIP) {
								msg.obj = getString(R.string.release_db_file)
										+ 100 * install.length()
										/ mSize.longValue() + "% …";
							} else {
								msg.obj = (int) install.length();
							}
							prograssHandler.sendMessage(msg);
							cnt = 0;
						}
						cnt++;
					}
				}
				localFileOutputStream.flush();
				localFileOutputStream.close();
			}
			localZipEntry = localZipInputStream.getNextEntry();
		}
		localZipInputStream.close();
	}

	/**
	 * Resolves name under basePath and rejects any entry whose canonical path lies outside it,
	 * e.g. base /a/b with name ../c resolves to /a/c and throws IOException.
	 */
	private static File resolveZipEntry(String basePath, String name)
			throws IOException {
		String base = new File(basePath + File.separator).getCanonicalPath();
		// The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		File target = new File(basePath + File.separator + name);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ name);
		}
		return target;
	}

	/*
	 * 加載所需要的SQL语句
	 */
	public void runSQLFromFile(InputStream sqlFile, Handler processHandler) {
		try {
			InputStreamReader firstRunSQL = new InputStreamReader(sqlFile);

			BufferedReader reader = new BufferedReader(firstRunSQL);
			MyDatabase db = getDb();
			List<String> list = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
			reader.close();
			Message msgOld = new Message();
			msgOld.obj = mContext.getString(R.string.create_db_index) + "0%…";
			msgOld.arg1 = list.size();
			msgOld.what = 3;
			processHandler.sendMessage(msgOld);
			for (int i = 0; i < list.size(); i++) {
				String sql = list.get(i);
				if (sql.trim().length() > 0) {
					Message msg = new Message();
					msg.arg1 = list.size();
					msg.arg2 = i + 1;
					String percent = String.format("%.0f",
							(double) msg.arg2 / msg.arg1 * 100) + "%";
					msg.obj = mContext.getString(R.string.create_db_index) + percent
							+ "…";
					msg.what = 4;
					processHandler.sendMessage(msg);
					try {
						// A failing statement is logged and skipped; the remaining lines still
						// run.
						db.runSQL(sql.trim());
					} catch (SQLiteException e) {
						Log.e("", e.getLocalizedMessage());
					}
				}
			}
			db.close();
		} catch (IOException e) {
			// A read failure is logged and ends the run before any statement executes, since all
			// lines are read first.
			Log.e("", e.getLocalizedMessage());
		}

	}

	/*
	 * 获取应用版本名
	 */
	public static String getPackageVersionName() {
		// Unlike getAppVersion, a null versionName is returned as null, and only a missing package
		// is caught.
		String pkName = mContext.getPackageName();
		String versionName = "";
		try {
			versionName = mContext.getPackageManager().getPackageInfo(pkName,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}

	public static String getDownloadGuidePath(long guideId) {
		// For guideId 42 this is the cache directory plus "/guide_42.json"; getCacheDirectroy
		// creates that directory if needed.
		return getCacheDirectroy() + "/guide_" + guideId + ".json";
	}

	public static String getCacheDirectroy() {
		// mkdir creates only this level, so the directory from getAppSDPath must already exist.
		String localPath = getAppSDPath() + "cache";
		File file = new File(localPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return localPath;
	}
	
	public static boolean isNetwork() {
		// Any exception while querying connectivity yields false, as does a missing or unavailable
		// active network.
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager)
					mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
