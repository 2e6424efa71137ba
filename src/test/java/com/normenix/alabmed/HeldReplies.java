/*
 * A Robolectric shadow of AsyncHttpResponseHandler: each sendMessage first adds the real handler
 * to held, then runs the library's own sendMessage, so the reply is still delivered. AppTestBase
 * clears held before each test under the same lock.
 */
package com.normenix.alabmed;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The async-http library posts each reply to the main thread through a handler that holds the app's
 * response handler only weakly; a collection before the test runs the main looper would drop the reply.
 * This keeps every response handler that sent a message reachable until the next test.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class HeldReplies {
	/**
	 * Grows by one entry per message sent, duplicates included; guarded by its own monitor.
	 */
	static final List<Object> held = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void sendMessage(Message msg) {
		synchronized (held) {
			// Runs on the request's thread while tests read on the main thread, hence the lock.
			held.add(real);
		}
		// directlyOn runs the real method rather than this shadow again, which would recurse.
		Shadow.directlyOn(real, AsyncHttpResponseHandler.class, "sendMessage", ClassParameter.from(Message.class, msg));
	}
}
