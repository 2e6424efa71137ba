/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * Only the platform name is used.
 */
package cn.sharesdk.system.email;

public class Email {

    public static final String NAME = "Email";

    private Email() {
    }
}
