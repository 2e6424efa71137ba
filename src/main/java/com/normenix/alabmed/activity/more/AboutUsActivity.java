/*
 * Shows the about menu and, as the single click listener for its five rows, starts the matching
 * target: an app-store rating page, the introduction or notice screen, the contact screen, or a
 * web page with the terms and privacy policy.
 */
package com.normenix.alabmed.activity.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.common.WebBrowser;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private View score = null;
    private View introduce = null;
    private View notification = null;
    private View contact = null;
    private View declaration = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        createActionBar(true, null, getString(R.string.more_list_about), null, -1, -1, null);
        // The row views are kept only to register this activity as their click listener.
        score = this.findViewById(R.id.more_score);
        introduce = this.findViewById(R.id.more_introduce);
        notification = this.findViewById(R.id.more_notification);
        contact = this.findViewById(R.id.more_contact);
        declaration = this.findViewById(R.id.more_declaration);
        // 设置监听器
        score.setOnClickListener(this);
        introduce.setOnClickListener(this);
        notification.setOnClickListener(this);
        contact.setOnClickListener(this);
        declaration.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; an id not listed here does nothing.
        switch (v.getId()) {
        // 评分之启动应用市场进行评分
            case R.id.more_score:
                Intent mIntent = null;
                try {
                    // The market scheme asks an installed app store to open this package's details
                    // page, where the user can rate it.
                    mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.normenix.alabmed"));
                } catch (ActivityNotFoundException e) {

                }
                if (mIntent != null) {
                    start_activity(mIntent);
                }
                break;
            // 简介
            case R.id.more_introduce:
                // Introduce and Notification each build their own launch Intent from the context.
                start_activity(Introduce.getIntent(mContext));
                break;
            // 声明通告
            case R.id.more_notification:
                start_activity(Notification.getIntent(mContext));
                break;
            // 联系我们
            case R.id.more_contact:
                Intent intent = new Intent(mContext, ContactUsActivity.class);
                start_activity(intent);
                break;
            // 使用条款和隐私政策
            case R.id.more_declaration:
                // WebBrowser.getIntent takes the title to show and the page address to load.
                start_activity(WebBrowser.getIntent(mContext, "使用条款和隐私政策", "http://api.company.example/Html/privacy"));
                break;
        }
    }
}
