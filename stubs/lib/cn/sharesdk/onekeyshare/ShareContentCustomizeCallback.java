/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the app change what is shared, per platform, just before the share. */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
