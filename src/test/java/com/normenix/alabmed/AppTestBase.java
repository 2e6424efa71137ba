package com.normenix.alabmed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.normenix.alabmed.server.StandInServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests share: the stand-in server, storage mounted as on a device, the knowledge database
 * unpacked as Startup unpacks it, and waiting for the app's asynchronous replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer server;
	protected MyApplication app;

	@Before
	public void setUpApp() throws Exception {
		server = StandInServer.shared();
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		MyApplication.closeDb();
		new File(MyApplication.getAppSDPath()).mkdirs();
		app.install(app.getAssets().open(MyApplication.DB_ZIP_NAME), MyApplication.getAppSDPath(),
				new Handler(Looper.getMainLooper()), null, true, true);
		MyApplication.closeDb();
	}

	/** Runs the main looper until the condition holds (the app's HTTP replies arrive there). */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}
}
