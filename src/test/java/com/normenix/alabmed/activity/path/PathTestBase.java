/*
 * Adds a confirm() helper for the knowledge base tests, which accepts the latest dialog and then
 * runs the work that the click posted.
 */
package com.normenix.alabmed.activity.path;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.normenix.alabmed.AppTestBase;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the knowledge base tests share. */
public abstract class PathTestBase extends AppTestBase {
	/** Answers the dialog on screen with its positive button. */
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets whatever the button posted (a start, a request) run before
		// the test checks it.
		ShadowLooper.idleMainLooper();
	}
}
