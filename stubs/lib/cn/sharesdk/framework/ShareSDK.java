/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * Sharing goes to Android's own share chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static final String VERSION_NAME = "stand-in";

    private ShareSDK() {
    }

    /**
     * This is empty here, whereas ShareSDK's initSDK sets the library up.
     */
    public static void initSDK(Context context) {
    }

    public static String getSDKVersionName() {
        return VERSION_NAME;
    }
}
