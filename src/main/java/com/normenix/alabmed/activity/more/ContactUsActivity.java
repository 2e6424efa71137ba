/*
 * Shows the app version and four contact rows. init fills the version label and attaches one
 * shared click listener. That listener turns a tap on each row into an Intent for the web site,
 * the dialler, an email client chooser or the WeChat app.
 */
package com.normenix.alabmed.activity.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.util.AppUtil;

/**
 * 联系我们页面
 */
public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        init();
    }

    private void init() {
        createActionBar(true, null, getString(R.string.more_about_contact), null, -1, -1, null);
        TextView versionView = (TextView) findViewById(R.id.about_version);
        View urlView = findViewById(R.id.about_url);
        View phoneView = findViewById(R.id.about_phone);
        View emailView = findViewById(R.id.about_email);
        View wechatView = findViewById(R.id.about_wechat);
        // clickListener is a field initializer, so it is already set when init attaches it here.
        urlView.setOnClickListener(clickListener);
        phoneView.setOnClickListener(clickListener);
        emailView.setOnClickListener(clickListener);
        wechatView.setOnClickListener(clickListener);
        String time = MyApplication.getAppVersionCode();

        // The version code is shown as a suffix only when it has at least eight characters, split
        // into groups of four, two and two; "12345678" gives APP_VERSION followed by
        // "(1234-56-78)". A shorter or empty code shows the bare version.
        if (AppUtil.isNotEmpty(time) && time.length() >= 8) {
            StringBuilder buffer = new StringBuilder(String.valueOf(MyApplication.APP_VERSION));
            buffer.append("(").append(time.substring(0, 4)).append("-").append(time.substring(4, 6)).append("-").append(time.substring(6, 8)).append(")");
            versionView.setText(buffer.toString());
        } else {
            versionView.setText(MyApplication.APP_VERSION);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_url:
                    try {
                        Uri uri = Uri.parse("http://www.company.example/");
                        // ACTION_VIEW on an http Uri lets the system pick a browser; any exception
                        // while starting it is printed and the tap has no further effect.
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        start_activity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.about_phone:
                    // The tel scheme routes this view intent to an app that handles phone numbers.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:000-00000000"));
                    start_activity(intent1);
                    break;
                case R.id.about_email:
                    // EXTRA_EMAIL takes a String array even for a single recipient; the subject
                    // and body prefill the message.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "示例应用");
                    intent.putExtra(Intent.EXTRA_TEXT, "写点什么给我们");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@company.example"});
                    intent.setType("plain/text");
                    // createChooser always shows the picker with this title instead of using a
                    // remembered default app.
                    start_activity(Intent.createChooser(intent, "请选择Email客户端软件："));
                    break;
                case R.id.about_wechat:
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("http://weixin.qq.com/r/ACCOUNT_ID_PLACEHOLDER"));
                    // setPackage restricts resolution to WeChat's package, so the link opens only
                    // in that app.
                    intent2.setPackage("com.tencent.mm");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task; the catch below
                    // prints an ActivityNotFoundException if one reaches it, as when that app is
                    // not installed.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        start_activity(intent2);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
