/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * A place to share to that the app defines itself.
 */
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {

    public CustomPlatform(String name) {
        super(name);
    }
}
