/*
 * Runs Startup under native graphics as the launcher would. The first test deletes the database so
 * Startup unpacks it and opens the welcome pager; leaving the pager opens MainTabs, and a second
 * start goes straight to the tabs, each of which is clicked and checked. show waits until every
 * shown list has rows, prints the screen's name and writes a numbered PNG. The second test puts a
 * plain file where the app's folder should be, so unpacking fails, and checks that an error dialog
 * appears and nothing else opens.
 */
package com.normenix.alabmed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evmero.utils.ExternalStorageUtils;
import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.home.HomeActivity;
import com.normenix.alabmed.activity.interactive.InteractiveActivity;
import com.normenix.alabmed.activity.more.MoreActivity;
import com.normenix.alabmed.activity.path.PathTabsActivity;
import com.normenix.alabmed.activity.report.MedicalReport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start, as the launcher runs it: also the README's start command, which prints each screen it
 * reaches and writes its screenshot to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest extends AppTestBase {

	@Test
	public void firstRunUnpacksAndWelcomesThenLaterRunsOpenTheTabs() throws Exception {
		File db = new File(MyApplication.getDbSDPath());
		// With the database file gone, Startup takes the path that ends in the welcome screen, as
		// the assertion below checks.
		db.delete();
		// StatFs for the app's path reports 200000 blocks total, free and available, so space
		// queries on it see room.
		ShadowStatFs.registerStats(MyApplication.getAppSDPath(), 200000, 200000, 200000);

		show(start(Startup.class));
		// Robolectric only records launched intents; open starts the activity Startup asked for.
		Activity welcome = show(open(started()));
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertTrue(db.exists());
		File dbDir = ExternalStorageUtils.getDatabaseDir(RuntimeEnvironment.getApplication());
		assertTrue(new File(dbDir, "area").exists());
		assertTrue(new File(dbDir, "normenix").exists());

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// Jumps to the last page; the view clicked is the pager's last child.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		View last = pager.getChildAt(pager.getChildCount() - 1);
		last.performClick();
		Intent main = started();
		assertEquals(MainTabs.class.getName(), main.getComponent().getClassName());
		// Leaving the welcome screen has cleared the first-run flag.
		assertFalse(MyApplication.appConfig.isFirstRun());

		// a second start goes straight to the tabs
		show(start(Startup.class));
		MainTabs tabs = (MainTabs) open(started());
		Class<?>[] screens = { HomeActivity.class, PathTabsActivity.class, MedicalReport.class,
				InteractiveActivity.class, MoreActivity.class };
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4,
				R.id.radio_button5 };
		// screens and buttons are parallel: radio button i must bring up screens[i] as the current
		// tab activity.
		for (int i = 0; i < screens.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], tabs.getCurrentActivity().getClass());
			show(tabs);
		}
	}

	@Test
	public void failedUnpackShowsTheErrorAndOpensNothing() throws Exception {
		// the app's folder cannot be made: a file stands in its place
		File dir = new File(MyApplication.getAppSDPath());
		// setUpApp made and filled this folder, so listFiles is not null; the files go first
		// because a non-empty folder cannot be deleted.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		// An empty file now takes the folder's path.
		new FileOutputStream(dir).close();
		ShadowStatFs.registerStats(MyApplication.getAppSDPath(), 200000, 200000, 200000);

		Startup startup = start(Startup.class);
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(startup.getString(R.string.initial_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Waits until no thread named init is alive, so nothing it posts can start an activity
		// after the checks below.
		waitFor("the unpacking thread", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("init")));
		// Handles whatever that thread posted before it ended.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(startup.isFinishing());
	}

	/**
	 * Numbers screenshots across the class, e.g. 01-Startup.png; static so numbering continues
	 * from test to test in one run.
	 */
	private static int shots;

	/** Whether each list that shows has rows beside its headers and footers. */
	private static boolean filled(View view) {
		// Hidden lists are ignored; a shown list with 1 header and 1 footer needs a count above 2
		// to pass.
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		// For a view that is not a group the loop ends at once, so a leaf that is not a list
		// counts as filled.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (!filled(((ViewGroup) view).getChildAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Prints which screen shows and writes its screenshot. */
	private static Activity show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Waits, up to ten seconds, until the screen's requests have filled its lists.
		waitFor("the screen's lists", () -> filled(root));
		String name = activity.getClass().getSimpleName();
		if (activity instanceof MainTabs) {
			// MainTabs gets its current tab's name appended, e.g. MainTabs-HomeActivity.
			name += "-" + ((MainTabs) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
		}
		System.out.println("showing: " + name);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw produce real pixels for the PNG.
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Relative to the working directory; ++shots gives two-digit prefixes starting at 01.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}
}
