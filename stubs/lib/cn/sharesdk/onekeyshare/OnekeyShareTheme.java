/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * The look of the share screen; the system chooser has its own, so it changes nothing here.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
