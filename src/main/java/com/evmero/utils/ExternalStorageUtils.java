/*
 * Resolves app-private folders: the database folder, found as the parent of a database path, and a
 * named cache subfolder that prefers external storage and falls back to internal storage.
 */
package com.evmero.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageUtils {

	/** The app's own database folder; it needs no external storage. */
	public static File getDatabaseDir(Context context) {
		// getDatabasePath only builds a path, so no file named "x" needs to exist; its parent is
		// the folder that holds the app's databases.
		return context.getDatabasePath("x").getParentFile();
	}

	/** uniqueName under the external cache folder when storage is mounted, else the internal one */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even after the mounted check, so this fallback
		// covers that case too. The returned File is only a path and is not created here.
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}
}
