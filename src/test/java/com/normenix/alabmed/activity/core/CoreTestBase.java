/*
 * Helpers for the core tests: type sets an EditText's text directly, and toast waits for an exact
 * toast text and then clears the recorded toasts.
 */
package com.normenix.alabmed.activity.core;

import android.app.Activity;
import android.widget.EditText;

import com.normenix.alabmed.AppTestBase;

import org.robolectric.shadows.ShadowToast;

/** Typing into a screen and waiting for the toast a job ends with. */
abstract class CoreTestBase extends AppTestBase {
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for this toast, then forgets it so the next wait sees only newer ones. */
	static void toast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, the same text shown twice in a row would match the old toast at once.
		ShadowToast.reset();
	}
}
