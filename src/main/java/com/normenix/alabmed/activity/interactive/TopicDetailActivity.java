/*
 * Shows one discussion topic passed in through the launching Intent: initIntentExtra copies the
 * extras into fields, then init binds them to the views, rendering the opening, content and ending
 * as HTML with tappable links and scaling the title, source and section text from the app font
 * setting. One click listener handles both the action-bar button and taps on the three section
 * layouts. The action-bar button opens the comment screen for the topic's id. A tap on a section
 * layout flips that section's own visibility flag to hide or show its text. A second group of
 * members builds a share menu list, inflates it into a popup dropped under the action bar, and
 * maps share result codes to toast messages.
 */
package com.normenix.alabmed.activity.interactive;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.SharePopupAdapter;
import com.normenix.alabmed.app.SharePopupMenu;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题讨论详细页
 */
public class TopicDetailActivity extends BaseActivity {
    /**
     * Base size handed to the app font setting; the title and source sizes are offsets from what
     * it returns.
     */
    private static final int DEFAULT_FONT_SIZE = 17;
    /**
     * Message codes read by shareHandler, each mapped to one toast text.
     */
    private static final int SHARE_FAIL = 1;
    private static final int SHARE_CANCEL = 2;
    private static final int SHARE_WEIBO = 3;
    private static final int SHARE_WECHAT = 4;
    private static final int SHARE_WECHATMOMENTS = 5;
    private View mTopBar;
    private TextView titleView;
    private TextView sourceView;
    private TextView timeView;
    private TextView countsView;
    private TextView openingView;
    private TextView contentView;
    private TextView endingView;
    private View sharePopupView;
    private LinearLayout openingLayout;
    private LinearLayout contentLayout;
    private LinearLayout endingLayout;
    private List<SharePopupMenu> sharePopupMenuList;
    private PopupWindow sharePopupWindow;
    private String objectId;
    private String title;
    private long addtime;
    private String source;
    private String counts;
    private String opening;
    private String content;
    private String ending;
    /**
     * Start true because each section's text is visible when the layout first appears; each flag
     * must stay in step with its view's visibility, since onClickListener reads it to choose
     * between hiding and showing.
     */
    private boolean isShowOpening = true;
    private boolean isShowContent = true;
    private boolean isShowEnding = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);
        mTopBar = findViewById(R.id.actionbar);
        init();
    }

    private void init() {
        // Must run first, because the setText calls below read the fields it fills.
        initIntentExtra();
        // onClickListener is a field initializer, so it already exists here; the right action-bar
        // button id it receives is routed to the comment screen.
        createActionBar(true, null, getString(R.string.interactive_tab_1), null, -1, R.drawable.topic_detail_icon01, onClickListener);
        titleView = (TextView) this.findViewById(R.id.topic_detail_title);
        sourceView = (TextView) this.findViewById(R.id.topic_detail_source);
        timeView = (TextView) this.findViewById(R.id.topic_detail_time);
        countsView = (TextView) this.findViewById(R.id.topic_detail_comment_count);
        openingLayout = (LinearLayout) this.findViewById(R.id.topic_opening);
        openingView = (TextView) this.findViewById(R.id.topic_detail_opening);
        contentLayout = (LinearLayout) this.findViewById(R.id.topic_content);
        contentView = (TextView) this.findViewById(R.id.topic_detail_content);
        endingLayout = (LinearLayout) this.findViewById(R.id.topic_ending);
        endingView = (TextView) this.findViewById(R.id.topic_detail_ending);
        // The title is 3 sp above and the source 5 sp below the body size; if getFontSize returns
        // 17, the title is 20 sp, the source 12 sp and the three sections 17 sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE) + 3));
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE) - 5));
        openingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
        endingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
        titleView.setText(title);
        String time = DateUtil.getDateFormat(addtime, "yyyy-MM-dd");
        timeView.setText(time);
        // Opening and ending are parsed without an image getter, unlike content below, so images
        // in these two sections are not fetched.
        openingView.setText(Html.fromHtml(opening));
        endingView.setText(Html.fromHtml(ending));
        // Html.fromHtml calls the getter once for each img tag while it parses; each image is
        // fetched off the UI thread and shown in the text when it arrives.
        contentView.setText(Html.fromHtml(content, new MyImageGetter(this, contentView), null));
        // LinkMovementMethod makes the link spans that Html.fromHtml produced respond to taps;
        // without it they render but do nothing.
        openingView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        endingView.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap anywhere on the section layout, not only on its text, toggles that section.
        openingLayout.setOnClickListener(onClickListener);
        contentLayout.setOnClickListener(onClickListener);
        endingLayout.setOnClickListener(onClickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 评论
                case R.id.actionbar_right_btn:
                    Intent intent = new Intent(thisActivity, CommentActivity.class);
                    // The topic id read from the "id" extra is forwarded under the "objectId" key.
                    intent.putExtra("objectId", objectId);
                    start_activity(intent);
                    break;
                case R.id.topic_opening:
                    if (isShowOpening) {
                        // GONE collapses the text and frees its space; the flag is flipped after
                        // the branch, so the next tap reverses it.
                        openingView.setVisibility(View.GONE);
                    } else {
                        openingView.setVisibility(View.VISIBLE);
                    }
                    isShowOpening = isShowOpening ? false : true;
                    break;
                case R.id.topic_content:
                    if (isShowContent) {
                        contentView.setVisibility(View.GONE);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    isShowContent = isShowContent ? false : true;
                    break;
                case R.id.topic_ending:
                    if (isShowEnding) {
                        endingView.setVisibility(View.GONE);
                    } else {
                        endingView.setVisibility(View.VISIBLE);
                    }
                    isShowEnding = isShowEnding ? false : true;
                    break;
            }
        }
    };

    private void initIntentExtra() {
        Intent intent = this.getIntent();
        // Absent extras leave these strings null and addtime at 0.
        objectId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        addtime = intent.getLongExtra("addtime", 0);
        opening = intent.getStringExtra("opening");
        content = intent.getStringExtra("content");
        ending = intent.getStringExtra("ending");
    }

    private void initPopupShareList() {
        // The list is rebuilt on each call in a fixed order (Weibo, WeChat, Moments), which the
        // adapter shows top to bottom.
        sharePopupMenuList = new ArrayList<SharePopupMenu>();
        SharePopupMenu sharePopupMenu1 = new SharePopupMenu(R.drawable.topic_detail_shareicon01, "新浪微博");
        SharePopupMenu sharePopupMenu2 = new SharePopupMenu(R.drawable.topic_detail_shareicon02, "微信");
        SharePopupMenu sharePopupMenu3 = new SharePopupMenu(R.drawable.topic_detail_shareicon03, "朋友圈");
        sharePopupMenuList.add(sharePopupMenu1);
        sharePopupMenuList.add(sharePopupMenu2);
        sharePopupMenuList.add(sharePopupMenu3);
    }

    private void initSharePopupView() {
        // Inflated with no parent, so the root's layout_* attributes are ignored and the popup's
        // own size settles the width.
        sharePopupView = LayoutInflater.from(mContext).inflate(R.layout.share_popup_list, null);
        ListView list = (ListView) sharePopupView.findViewById(R.id.share_popup_listview);
        // Reads sharePopupMenuList, so initPopupShareList must have run first.
        SharePopupAdapter adapter = new SharePopupAdapter(mContext, sharePopupMenuList);
        list.setAdapter(adapter);
    }

    private void showSharePopupView(View view) {
        WindowManager wm = this.thisActivity.getWindowManager();
        Display dp = wm.getDefaultDisplay();
        int width = dp.getWidth();
        // The popup is built once and kept; later calls reuse it.
        if (sharePopupWindow == null) {
            // Integer math on the screen width: for 1080 px, 1080 / 7 = 154, so the popup is 462
            // px wide.
            sharePopupWindow = new PopupWindow(view, width / 7 * 3, LayoutParams.WRAP_CONTENT);
            sharePopupWindow.setFocusable(true);
            // A background drawable lets outside touches and back dismiss the focusable popup.
            sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            sharePopupWindow.setOutsideTouchable(true);
        }
        // Acts as a toggle: a call while the popup is showing dismisses it.
        if (!sharePopupWindow.isShowing()) {
            // With the 1080 px example, the x offset is 154 * 4 - 20 = 596, so the 462 px popup
            // ends at 1058, about 22 px from the right edge.
            sharePopupWindow.showAsDropDown(this.findViewById(R.id.actionbar), width / 7 * 4 - 20, 0);
        } else {
            sharePopupWindow.dismiss();
        }
    }

    /*
     * mShare listener
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_FAIL:
                    AppUtil.showShortMessage(mContext, "分享失败，请重试");
                    break;
                case SHARE_CANCEL:
                    AppUtil.showShortMessage(mContext, "已取消分享");
                    break;
                case SHARE_WEIBO:
                    AppUtil.showShortMessage(mContext, "成功分享到微博");
                    break;
                case SHARE_WECHAT:
                    AppUtil.showShortMessage(mContext, "成功分享到微信");
                    break;
                case SHARE_WECHATMOMENTS:
                    AppUtil.showShortMessage(mContext, "成功分享到微信朋友圈");
                    break;
            }
        }
    };
}
