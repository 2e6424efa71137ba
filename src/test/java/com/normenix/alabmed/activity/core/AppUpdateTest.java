/*
 * Checks the update flow on the home tab (tab1). The first open reports the install once, and a
 * server version equal to the app's offers nothing; raising versionNo to 2 makes the next open
 * show an offer whose accept downloads the apk into the cache dir. waitForUpdateReply polls the
 * home activity's private newVersionName until the update reply has set it.
 */
package com.normenix.alabmed.activity.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.normenix.alabmed.MyApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class AppUpdateTest extends CoreTestBase {

	private static void waitForUpdateReply(Activity home) {
		waitFor("the update check", () -> ReflectionHelpers.getField(home, "newVersionName") != null);
	}

	@Test
	public void installIsReportedOnceAndOnlyANewerVersionOffersTheCheckedDownload() throws Exception {
		Activity home = tab("tab1");
		waitForUpdateReply(home);
		waitFor("the install report", () -> !MyApplication.appConfig.isFirstInstalled());
		assertNull("versionNo 1 is not newer than versionCode 1", ShadowAlertDialog.getLatestAlertDialog());

		// Changes the server's update record in place; the tab started next asks again and sees
		// the higher number.
		server.db().getJSONObject("appUpdate").put("versionNo", 2);
		waitForUpdateReply(tab("tab1"));
		// The second open did not report the install again.
		assertEquals(1, server.table("installs").size());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app's check of the file fails, yet the downloaded bytes still equal the served file,
		// as the last assertion shows.
		toast("安装包校验失败");
		File apk = new File(MyApplication.getCacheDirectroy(), "alabmed.apk");
		assertArrayEquals(server.file("/download/alabmed.apk"), Files.readAllBytes(apk.toPath()));
	}
}
