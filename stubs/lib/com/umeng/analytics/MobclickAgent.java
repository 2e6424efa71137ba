/*
 * Stands in for the Umeng analytics library (com.umeng.analytics), which no registry serves: only
 * what this app calls. There is no analytics service behind it, so there is no online
 * configuration to fetch.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * updateOnlineConfig does nothing here, while the Umeng library fetches the app's online
 * parameters from its service.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
