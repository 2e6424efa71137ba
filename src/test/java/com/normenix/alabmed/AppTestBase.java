/*
 * Gives each Robolectric test a fresh app. Before each test it points the shared StandInServer at
 * this class and resets it, empties the held replies, drops the favorites singletons, mounts
 * external storage, and unpacks the bundled database zip into the app's SD path. Tests then drive
 * screens with start, open, tab and login, and block on asynchronous work with waitFor, which
 * keeps running the main looper because HTTP replies are delivered there. started takes launched
 * intents one at a time in launch order. settle runs after each test and waits until the HTTP
 * client's thread pool has drained.
 */
package com.normenix.alabmed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.MainTabs;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.GuideFavorite;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.http.HttpHelper;

import com.normenix.alabmed.server.StandInServer;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the stand-in server, storage mounted as on a device, the knowledge database
 * unpacked as Startup unpacks it, and waiting for the app's asynchronous replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so every test class in the same sandbox shares one server; setUpApp assigns it again
	 * before each test.
	 */
	protected static StandInServer server;
	/**
	 * The application Robolectric built for the current test; a new one each test, which is why
	 * the cached singletons are dropped below.
	 */
	protected MyApplication app;

	@Before
	public void setUpApp() throws Exception {
		// a test class in another sandbox (StartupTest draws natively) has its own server: point the
		// system-wide settings back at this one's
		server = StandInServer.shared().install();
		// Reset comes after install, so it clears the server this class now uses and not one
		// another sandbox left configured.
		server.reset();
		// async-http 1.4.4 runs its requests at once with one shared HttpContext; this build's httpclient
		// 4.5 proxy-auth interceptor reads "the" connection from that context, so a request could take
		// another's released one ("Connection has been shut down"). No proxy needs authenticating here.
		AsyncHttpClient client = ReflectionHelpers.getField(HttpHelper.getInstance(), "httpClient");
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		// Same lock HeldReplies takes when adding from request threads; clearing lets the previous
		// test's handlers be collected.
		synchronized (HeldReplies.held) {
			HeldReplies.held.clear();
		}
		// the favorites caches are singletons holding the preferences of the application they were made
		// with; each test has a new application, so they start again, as in a new process
		for (Class<?> cache : new Class<?>[] { PathFavorite.class, GuideFavorite.class, ForumFavoritesCache.class,
				NewsFavoritesCache.class }) {
			// With the field null, the next getInstance(app) builds a cache bound to this test's
			// application instead of the last one.
			ReflectionHelpers.setStaticField(cache, "instance", null);
		}
		// install writes to the SD path below, so storage is reported mounted before any of it
		// runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Closes any database handle left open before its files are replaced by the unpack.
		MyApplication.closeDb();
		new File(MyApplication.getAppSDPath()).mkdirs();
		app.install(app.getAssets().open(MyApplication.DB_ZIP_NAME), MyApplication.getAppSDPath(),
				new Handler(Looper.getMainLooper()), null, true, true);
		// Closed again after the unpack, so no handle opened during setup carries into the test
		// body.
		MyApplication.closeDb();
	}

	/** Lets the app's requests finish, so that no late reply lands in the next test. */
	@After
	public void settle() {
		// Reads the client's private executor by reflection; the field names must match the
		// library's own.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.getField(HttpHelper.getInstance(), "httpClient"), "threadPool");
		waitFor("the app's requests", () -> {
			// Idle is checked before and after running the looper, because a reply handled there
			// may submit a new request: with 5 tasks all completed, a callback that sends one more
			// makes the count 6 against 5 completed, and the wait goes on.
			boolean idle = pool.getTaskCount() == pool.getCompletedTaskCount();
			ShadowLooper.idleMainLooper();
			return idle && pool.getTaskCount() == pool.getCompletedTaskCount();
		});
	}

	/** Runs the main looper until the condition holds (the app's HTTP replies arrive there). */
	protected static void waitFor(String what, BooleanSupplier done) {
		// Ten-second limit counted from now; past it the test fails with the description passed
		// in.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper runs before every check, so replies already posted are handled; a
			// condition that already holds returns without any sleep.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Short pause so the HTTP threads can make progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The device loses its network (or, with true, has it again). */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info makes the app see no connection; otherwise a connected Wi-Fi
		// network is reported.
		Shadows.shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start, resume and visible, so its views are
		// laid out and usable at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// An explicit intent naming the class, as the launcher would send.
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started (from any screen or tab), waiting for it. */
	protected static Intent started() {
		// One-element array because the lambda cannot assign a local; getNextStartedActivity
		// removes the intent it returns, so each call consumes the next launch and an empty poll
		// consumes nothing.
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = Shadows
				.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as the system would. */
	protected static Activity open(Intent intent) {
		try {
			// The intent must name a component; the named class must be an Activity, or asSubclass
			// throws.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger drags the list down from its top (or up from its bottom) far enough and lets go. */
	protected static void pull(PullToRefreshListView view, boolean down) {
		// All three events share one down time; the move comes 50 ms after it and the release 100
		// ms after it, at x 50.
		long t = SystemClock.uptimeMillis();
		// A 300-pixel drag: from y 100 to 400 when pulling down, from 400 to 100 when pulling up.
		float from = down ? 100 : 400;
		float to = down ? 400 : 100;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** MainTabs as Startup opens it, on the tab with the given tag (tab1..tab5); returns that tab's screen. */
	protected static Activity tab(String tag) {
		// Each call starts a new MainTabs, so tab screens from an earlier call are not reused.
		MainTabs tabs = start(MainTabs.class);
		((TabHost) tabs.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		// The tab's activity exists in the LocalActivityManager once its tab has been made current
		// on the line above.
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** Logs in through LoginActivity, as a user does, and waits until it closes. */
	protected static void login(String username, String password) {
		// If the login is refused, the activity stays open and the wait below fails after its ten
		// seconds.
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("the login to close", login::isFinishing);
	}
}
