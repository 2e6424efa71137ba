/*
 * Shadows registered with empty or thin bodies so Robolectric runs the framework's real TabHost,
 * TabSpec and ActivityGroup code. RealParent restores the parent link of activities started inside
 * a group, and NoSdkSandbox answers a check the real local-activity path makes but the host
 * cannot.
 */
package com.normenix.alabmed;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the host run TabHost's own code in place of Robolectric's simplified TabHost, so intent tabs
 * start their activities through the LocalActivityManager as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty, so TabSpec's own methods run as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** An activity started inside an ActivityGroup answers the group as its parent, as on a device. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// When the shadow knows no parent, the framework's mParent field is used; the
			// LocalActivityManager sets it when it starts an activity inside its group.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The group itself runs ActivityGroup's own code too. */
	@Implements(ActivityGroup.class)
	public static class RealGroup extends RealParent {
	}

	/** The host's ActivityThread has no system context for the SDK-sandbox check of a local activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every local activity is started as an ordinary one.
			return false;
		}
	}
}
