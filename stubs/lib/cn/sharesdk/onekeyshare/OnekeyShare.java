/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * show() builds the share parameters, lets the callback adjust them for the platform, then hands
 * the title and text (with the link, when the text lacks it) to Android's share chooser.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    /** The platform name when none is set: whatever the user picks in the system chooser. */
    private static final String SYSTEM_CHOOSER = "SystemShare";

    private String title;
    private String text;
    private String url;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /* The settings below have no part in a plain-text share through the system chooser. */

    public void setNotification(int icon, String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setViewToShare(View view) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setFilePath(String filePath) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setSilent(boolean silent) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void setEditPageBackground(View view) {
    }

    public void setInstallUrl(String installUrl) {
    }

    public void setExecuteUrl(String executeUrl) {
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(platform != null ? platform : SYSTEM_CHOOSER), params);
        }
        String body = params.getText() != null ? params.getText() : "";
        String link = params.getUrl();
        if (link != null && link.length() > 0 && !body.contains(link)) {
            body = body.length() > 0 ? body + "\n" + link : link;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (params.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
