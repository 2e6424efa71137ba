/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * show() offers the places to share to (or takes the one set), builds the share parameters, lets the
 * callback adjust them for that platform, then hands them to Android: SMS and mail through their own
 * intents, anything else through the share chooser with the link added when the text lacks it.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {

    /** The place that hands the share to whatever app the user picks in the system chooser. */
    private static final String SYSTEM_CHOOSER = "SystemShare";
    /** The places offered when no platform is set, and their names on the share screen. */
    private static final String[] PLATFORMS = {ShortMessage.NAME, Email.NAME, SYSTEM_CHOOSER};
    private static final String[] LABELS = {"短信", "邮件", "其他应用"};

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

    /**
     * ShareSDK's OnekeyShare puts these values into what it shares, but this stub drops every
     * argument. Image, file, site and the rest therefore never reach the intent.
     */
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

    /**
     * ShareSDK's OnekeyShare opens its own grid of platforms and shares through each platform's
     * SDK. This stub always ends in an Android intent, and a set platform other than SMS or mail,
     * such as SinaWeibo, goes to the general chooser.
     */
    public void show(final Context context) {
        if (platform != null) {
            share(context, platform);
            return;
        }
        new AlertDialog.Builder(context).setTitle("分享到").setItems(LABELS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(context, PLATFORMS[which]);
            }
        }).show();
    }

    private void share(Context context, String name) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(name), params);
        }
        String body = params.getText() != null ? params.getText() : "";
        Intent send;
        if (ShortMessage.NAME.equals(name)) {
            send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            send.putExtra("sms_body", body);
        } else if (Email.NAME.equals(name)) {
            send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        } else {
            String link = params.getUrl();
            if (link != null && link.length() > 0 && !body.contains(link)) {
                body = body.length() > 0 ? body + "\n" + link : link;
            }
            send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (params.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
