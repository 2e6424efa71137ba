/*
 * Stands in for the Umeng update library (com.umeng.update), which no registry serves: only what
 * this app calls. The app checks for updates itself (HomeActivity asks its server), so these do
 * nothing.
 */
package com.umeng.update;

import android.content.Context;

/**
 * All three calls do nothing here, while in the Umeng library update checks for a newer version
 * and prompts the user.
 */
public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
