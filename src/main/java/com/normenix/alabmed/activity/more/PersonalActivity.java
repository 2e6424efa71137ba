/*
 * Shows a user's profile page, either the signed-in user's own page or another user's page, chosen
 * by comparing the "uuid" intent extra with the stored user's id. Each onResume calls
 * loadUserInfo. On success it fills the header, records the follow relation in type, copies the
 * profile into dyUser, and then builds or relabels the four count tabs. Each tab change puts a
 * fresh list fragment into realtabcontent and hands it the profile's id through static fields. On
 * its own page the user gets a settings button and an unread badge. On another user's page there
 * is a follow toggle and a private message dialog. The shared fields type, mPerInfo, dyUser and
 * isFristIntiTab link these steps.
 */
package com.normenix.alabmed.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.fragment.DynamicFragment;
import com.normenix.alabmed.activity.fragment.FansFragment;
import com.normenix.alabmed.activity.fragment.FollowFragment;
import com.normenix.alabmed.activity.fragment.PostFragment;
import com.normenix.alabmed.activity.interactive.DummyTabContent;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.DyUser;
import com.normenix.alabmed.model.MsgState;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.PerInfo;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 个人中心
public class PersonalActivity extends BaseActivity {
    /**
     * Unread badge on the message button. loadMsgState shows it for state "1" and hides it for
     * "0", and opening the notice screen from the own page hides it too.
     */
    private ImageView msgImageView;

    private SmartImageView headerBtn;
    private TextView nameView;
    private TextView totalView;
    private TextView goldView;
    private TextView messageNumView;
    private TextView notifyNumView;
    /**
     * Second progress dialog, kept apart from the inherited progress so that each of the two
     * requests started together in initNotice dismisses only its own dialog.
     */
    private ProgressDialog progress1;
    /**
     * Notice counts taken from the server replies by Notice.getNoticeNum in initNotice and written
     * into the count views.
     */
    private String noticeNum;
    private String privNum;
    private EditText inputText;
    private Dialog replyDialog;
    /**
     * Id of the profile shown, read from the intent extra. It decides isMe in init and is sent
     * with the profile, follow and message requests.
     */
    public String uuid;
    private DynamicFragment dynamicFragment;
    // 论坛
    private PostFragment postFragment;
    // 关注
    private FollowFragment followFragment;

    private FansFragment fansFragment;

    /**
     * Only set on the own page, from lastTimeConfig. A stored "0" is replaced by a fixed value
     * before it is sent to loadMsgState.
     */
    public String lastTime;
    /**
     * The pageIndex of each bean is sent with its notice request in initNotice, with a fixed size
     * argument of "20".
     */
    private PageBean noticePageBean;
    private PageBean privPageBean;
    private View dialogView;

    /**
     * Found and set up only on the first successful profile load, through initTab, and reused for
     * every later load.
     */
    TabHost tabHost;
    Button followBtn;
    Button mesBtn;
    /**
     * Latest profile from the server. The tab labels read its counts, so initTabText must run only
     * after this is set.
     */
    PerInfo mPerInfo;
    // 用户信息
    User user;
    /**
     * Set once in init. It decides whether the message button opens the notice screen or the reply
     * dialog.
     */
    Boolean isMe;
    /**
     * True until the first initTab. Later loads call initTabText directly, which then clears the
     * old tabs before adding new ones.
     */
    Boolean isFristIntiTab;
    /**
     * Follow relation from the profile reply. With "1" a tap sends "0", with "0" a tap sends "1",
     * and btnView picks the button image from it.
     */
    public String type;
    public String username;
    MsgState msgState;
    private int tabHostCurrent;
    /**
     * Carries the shown user's id, name, image and type to the tab fragments. It is created once
     * and overwritten on each profile load.
     */
    DyUser dyUser = new DyUser();
    // 动态name 头像
    public String userimg;

    Boolean isReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: user and the extras must be read before init, because init compares
        // uuid with user.userId. getExtras() must be non-null and user must exist, or these lines
        // throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_new);
        isFristIntiTab = true;

        user = MyApplication.userConfig.getUserInfo();

        Intent intent = getIntent();
        uuid = intent.getExtras().getString("uuid");
        username = intent.getExtras().getString("username");

        init();
    }

    @Override
    protected void onResume() {
        // init does not load the profile, so the first display depends on this call. Returning to
        // the page, for example after PersonalChangeActivity, reloads the counts and the follow
        // state.
        super.onResume();
        loadUserInfo(uuid);

    }

    /**
     * View.setBackground was added in API level 16, hence the NewApi suppression here and in
     * btnView.
     */
    @SuppressLint("NewApi")
    private void init() {
        noticePageBean = new PageBean();
        privPageBean = new PageBean();

        msgImageView = (ImageView) findViewById(R.id.personal_message_state);
        headerBtn = (SmartImageView) findViewById(R.id.personal_header_new);
        nameView = (TextView) findViewById(R.id.personal_name_new);
        totalView = (TextView) findViewById(R.id.personal_total);
        goldView = (TextView) findViewById(R.id.personal_gold);
        followBtn = (Button) findViewById(R.id.personal_follow);
        mesBtn = (Button) findViewById(R.id.personal_message);

        mesBtn.setOnClickListener(clickListener);
        mesBtn.setBackground(getResources().getDrawable(R.drawable.per_message));

        // 页面显示
        if (uuid.equals(user.userId)) {
            isMe = true;
            lastTime = MyApplication.lastTimeConfig.getLastTime();

            createActionBar(true, null, getString(R.string.more_list_personal),
                    getString(R.string.more_personal_set), -1, R.drawable.actionbar_btn_selector, clickListener);

            followBtn.setVisibility(View.GONE);
            // lastTime must be non-null here. The fixed replacement means a stored "0" is never
            // sent to the server.
            if (lastTime.equals("0")) {
                lastTime = "1382062528";
            }
            loadMsgState(uuid, lastTime);
        } else {
            isMe = false;
            createActionBar(true, null, getString(R.string.more_list_personal), null, -1, -1, clickListener);
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setOnClickListener(clickListener);
        }

    }

    /**
     * Reads the unread state for uid since lastTime and toggles the badge. A state other than "0"
     * or "1" leaves the badge as it is. A parse error is only printed, and a failed request does
     * nothing.
     */
    private void loadMsgState(String uid, String lastTime) {
        HttpHelper.getInstance().getPerMsgState(uid, lastTime, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject json) {
                LogManager.d(json.toString());
                try {
                    if (msgState != null) {
                        msgState = null;
                    }
                    msgState = MsgState.parse(json);
                    if (msgState != null) {
                        if (msgState.msgState.equals("1")) {
                            msgImageView.setVisibility(View.VISIBLE);
                        } else if (msgState.msgState.equals("0")) {
                            msgImageView.setVisibility(View.GONE);
                        }
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(Throwable throwable, JSONObject jsonObject) {

            }
        });
    }

    /**
     * Picks the follow button image from the relation: "0" gives the add image and "1" gives the
     * remove image. Any other value keeps the current background.
     */
    @SuppressLint("NewApi")
    private void btnView(String type) {
        if (type.equals("0")) {

            followBtn.setBackground(getResources().getDrawable(R.drawable.follow_add));
        }
        if (type.equals("1")) {
            Log.e("follow1 ", type);
            followBtn.setBackground(getResources().getDrawable(R.drawable.follow_del));
        }
    }

    /**
     * Because the TabHost is found with findViewById rather than supplied by a TabActivity,
     * setup() must run before tabs are added. The listener is attached first so that the first
     * addTab, which selects tab 0, already reaches tabChangeListener and creates the first
     * fragment.
     */
    private void initTab() {
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.setOnTabChangedListener(tabChangeListener);
        initTabText();
    }

    /**
     * Builds the four tabs with a label over a count. For example, threads 12 gives "帖子\n（12）". On
     * later calls, clearAllTabs resets the selection, so adding tab1 again selects it and
     * recreates its fragment with the new dyUser.
     */
    private void initTabText() {

        if (!isFristIntiTab) {
            tabHost.clearAllTabs();
        }
        RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1");
        TextView view1 = (TextView) layout1.findViewById(R.id.indicator);
        view1.setText("帖子" + "\n" + "（" + mPerInfo.threads + "）");

        RelativeLayout layout2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2");
        TextView view2 = (TextView) layout2.findViewById(R.id.indicator);
        view2.setText("动态" + "\n" + "（" + mPerInfo.feeds + "）");

        RelativeLayout layout3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab3 = tabHost.newTabSpec("tab3");
        TextView view3 = (TextView) layout3.findViewById(R.id.indicator);
        view3.setText("关注" + "\n" + "（" + mPerInfo.following + "）");

        RelativeLayout layout4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab4 = tabHost.newTabSpec("tab4");
        TextView view4 = (TextView) layout4.findViewById(R.id.indicator);
        view4.setText("粉丝" + "\n" + "（" + mPerInfo.follower + "）");

        // The tab contents are empty placeholders. The visible lists are the fragments that
        // tabChangeListener puts into realtabcontent.
        tab1.setIndicator(layout1).setContent(new DummyTabContent(getBaseContext()));
        tab2.setIndicator(layout2).setContent(new DummyTabContent(getBaseContext()));
        tab3.setIndicator(layout3).setContent(new DummyTabContent(getBaseContext()));
        tab4.setIndicator(layout4).setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
        // After every build or rebuild the page returns to the first tab. If tab 0 is already
        // current, this call does not fire the listener again.
        tabHost.setCurrentTab(0);
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {

        user = MyApplication.userConfig.getUserInfo();
        if (user != null) {
            if (AppUtil.isNotEmpty(user.image)) {
                headerBtn.setImageUrl(user.image, R.drawable.more_usercenter_default);
            }

            if (AppUtil.isNotEmpty(user.username)) {
                nameView.setText(user.username);
            } else if (AppUtil.isNotEmpty(user.nickname)) {
                nameView.setText(user.nickname);
            }
        }
    }

    /**
     * Fetches the profile of uid with the progress dialog shown. On result 1 with data, it fills
     * the header, stores type, updates dyUser, sets the follow image, and creates or relabels the
     * tabs. Any other result is only logged.
     */
    public void loadUserInfo(String uid) {
        // Because of the string concatenation, a null username is sent as the text "null".
        HttpHelper.getInstance().getPerInfo(uid, "" + username, new JsonHttpResponseHandler() {
            public void onStart() {
                progress = AppUtil.showProgress(thisActivity);
            }

            public void onSuccess(JSONObject json) {

                LogManager.d(json.toString());
                if (progress != null) {
                    progress.dismiss();
                }
                if (mPerInfo != null) {
                    mPerInfo = null;
                }
                // The anonymous TypeReference subclass keeps the generic type, so fastjson builds
                // a Response whose data is a PerInfo.
                Response<PerInfo> response = JSON.parseObject(json.toString(), new TypeReference<Response<PerInfo>>() {
                });
                if (response.getResult() == 1) {
                    mPerInfo = response.getData();

                    if (mPerInfo != null) {
                        headerBtn.setImageUrl(mPerInfo.image, R.drawable.more_usercenter_default);
                        nameView.setText(mPerInfo.nickname);
                        totalView.setText("积分:" + mPerInfo.credits);
                        goldView.setText("艾叶:" + mPerInfo.extcredits2);
                        type = mPerInfo.type;
                        // The id comes from the field uuid, not from the uid argument. The two
                        // only differ if a caller passes another id.
                        dyUser.setId(uuid);
                        dyUser.setuName(mPerInfo.nickname);
                        dyUser.setuImg(mPerInfo.image);
                        dyUser.setType(mPerInfo.type);

                        btnView(mPerInfo.type);

                        // The first success creates the TabHost and its tabs. Every later success
                        // only rebuilds the labels, which also reselects tab 1.
                        if (isFristIntiTab) {
                            initTab();
                            isFristIntiTab = false;
                        } else {
                            initTabText();
                        }
                    }

                } else {
                    LogManager
                            .e("查询用户信息接口返回错误码：" + response.getErrorCode() + "，错误描述：" + response.getErrorMsg());
                }

            }

            // A failed request closes the progress dialog and shows a short toast. The page keeps
            // whatever it showed before.
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                if (progress != null) {
                    progress.dismiss();
                }
                AppUtil.showShortMessage(mContext, "私信数目加载失败");
            }
        });

    }

    /**
     * Sends the new relation (type) for uuid and uuname. When Notice.sendNotice reports success, a
     * toast is shown and the profile is reloaded, so type and the button image follow the server.
     * A DxyException's message is shown as a toast.
     */
    private void addFriend(String uuid, String uuname, String type) {
        HttpHelper.getInstance().addOrDelFriend(uuid, uuname, type, new JsonHttpResponseHandler() {
            @SuppressLint("NewApi")
            public void onSuccess(JSONObject json) {
                try {
                    boolean success = Notice.sendNotice(json);
                    if (success) {
                        AppUtil.showShortMessage(mContext, "操作成功");
                        // The qualified field is needed because the parameter uuid hides it.
                        loadUserInfo(PersonalActivity.this.uuid);
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                    AppUtil.showShortMessage(mContext, e.getMessage());
                }
            }

        });
    }

    /**
     * Shared by the action bar, the follow button and the message button. It dispatches on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                // 关注
                case R.id.personal_follow:
                    // The request carries the opposite of the current type, so each tap toggles
                    // the relation. The reload after success brings the new type and button image.
                    // type is filled only by a successful profile load; before one, and for values
                    // other than "0" or "1", nothing is sent.
                    if ("1".equals(type)) {
                        addFriend(uuid, username, "0");
                    } else if ("0".equals(type)) {
                        addFriend(uuid, username, "1");
                    }
                    break;
                case R.id.personal_message:
                    // On the own page the tap opens the notice tabs and hides the unread badge at
                    // once. On another user's page it opens the private message dialog addressed
                    // to uuid.
                    if (isMe) {
                        Intent intent = new Intent(mContext, NoticeTabsActivity.class);
                        msgImageView.setVisibility(View.GONE);
                        start_activity(intent);
                    } else {
                        showReplyInputDialog();
                    }

                    break;

                case R.id.actionbar_right_btn:
                    // This button exists only on the own page, because init passes it to
                    // createActionBar only when isMe is true.
                    Intent intent = new Intent(mContext, PersonalChangeActivity.class);
                    start_activity(intent);
                    break;

                case R.id.more_personal_notify:

                    Intent i = new Intent(mContext, NoticeTabsActivity.class);
                    start_activity(i);
                    break;
                // Logout only happens after the user confirms. Cancel just closes the dialog.
                case R.id.personal_logout:
                    new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt).setMessage("您确定退出登录吗？")
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the stored user and both favorites caches, and flags
                                    // both favorite lists for a fresh sync at the next login. It
                                    // then opens the login screen with NEW_TASK and CLEAR_TOP and
                                    // finishes this page.
                                    MyApplication.userConfig.clear();
                                    MyApplication.appConfig.setIsFirstSynFav(true);
                                    ForumFavoritesCache.getInstance(mContext).clear();
                                    MyApplication.appConfig.setIsFirstSynNewsFav(true);
                                    NewsFavoritesCache.getInstance(mContext).clear();
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    start_activity(intent);
                                    finish();
                                }
                            }).show();
                    break;
            }
        }
    };

    // 显示回复输入对话框
    private void showReplyInputDialog() {

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);

        if (replyDialog == null) {
            replyDialog = new Dialog(mContext, R.style.reply_input);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        replyDialog.setContentView(dialogView, lp);

        // The views are looked up through the dialog, which works only after setContentView above.
        inputText = (EditText) replyDialog.findViewById(R.id.reply_content);

        ImageView cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
        ImageView galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
        ImageView expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
        TextView countsView = (TextView) replyDialog.findViewById(R.id.words_count);

        // Only the text field is offered here: camera, gallery, emoji and the word counter are
        // hidden.
        expressionView.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        galleryView.setVisibility(View.GONE);
        countsView.setVisibility(View.GONE);

        TextView cancelView = (TextView) replyDialog.findViewById(R.id.reply_cancel);

        ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);

        cancelView.setOnClickListener(onClickListener);
        replySend.setOnClickListener(onClickListener);

        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();

        // The keyboard request waits 300 ms on a timer thread, so it comes after the dialog is
        // shown at the end of this method and the field has focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputText, 0);
            }

        }, 300);
        replyDialog.getWindow().setGravity(Gravity.BOTTOM);
        replyDialog.show();

    }

    /**
     * Handles the two dialog buttons, cancel and send. An empty text shows a hint and sends
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.reply_cancel: // 取消
                    replyDialog.dismiss();
                    break;
                case R.id.reply_send: // 发送
                    if (AppUtil.isEmpty(inputText.getText().toString())) {
                        AppUtil.showShortMessage(mContext, mContext.getString(R.string.send_comment_notice));
                    } else {

                        // Sends the trimmed-free input as is to uuid, the profile's user, with the
                        // fixed arguments "0" and "0".
                        sendNotice("0", uuid, inputText.getText().toString(), "0");
                    }
                    break;
            }
        }

    };

    // 发送私信
    private void sendNotice(String id, String to, String content, String imagecount) {
        HttpHelper.getInstance().sendNotice(id, to, content, imagecount, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject json) {
                Log.e("josn notice", json.toString());
                try {
                    boolean success = Notice.sendNotice(json);
                    if (success) {
                        AppUtil.showShortMessage(mContext, "发送成功");
                        replyDialog.dismiss();
                    }
                } catch (DxyException e1) {
                    e1.printStackTrace();
                    AppUtil.showShortMessage(mContext, "发送失败, " + e1.getMessage());
                }
            }

            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                AppUtil.showShortMessage(mContext, "发送失败, 请重试");
            }
        });
    }

    /**
     * Starts the private and the system notice count requests at the same time. Each request has
     * its own progress dialog field, so one finishing does not close the other's dialog. Parse
     * errors are only printed.
     */
    private void initNotice() {

        HttpHelper.getInstance().privNotice("20", "" + privPageBean.pageIndex, new JsonHttpResponseHandler() {
            public void onStart() {
                progress = AppUtil.showProgress(thisActivity);
            }

            public void onSuccess(JSONObject json) {
                if (progress != null) {
                    progress.dismiss();
                }

                try {
                    privNum = Notice.getNoticeNum(json);
                    messageNumView.setText(privNum);
                } catch (DxyException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                if (progress != null) {
                    progress.dismiss();
                }
                AppUtil.showShortMessage(mContext, "私信数目加载失败");
            }
        });

        HttpHelper.getInstance().systemNotice("20", "" + noticePageBean.pageIndex, new JsonHttpResponseHandler() {
            public void onStart() {
                progress1 = AppUtil.showProgress(thisActivity);
            }

            public void onSuccess(JSONObject json) {
                if (progress1 != null) {
                    progress1.dismiss();
                }
                try {
                    noticeNum = Notice.getNoticeNum(json);
                    notifyNumView.setText(noticeNum);
                } catch (DxyException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                if (progress1 != null) {
                    progress1.dismiss();
                }
                AppUtil.showShortMessage(mContext, "系统通知数目加载失败");
            }
        });

    }

    //tab切换时隐藏已有Fragment并创建新的Fragment
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                // The fragments are found again by the same tags used in ft.add below, so each tag
                // holds at most the one fragment added last.
                postFragment = (PostFragment) fm.findFragmentByTag("tab1");
                dynamicFragment = (DynamicFragment) fm.findFragmentByTag("tab2");
                followFragment = (FollowFragment) fm.findFragmentByTag("tab3");
                fansFragment = (FansFragment) fm.findFragmentByTag("tab4");

                // Every fragment already found is hidden, the chosen tab's earlier fragment is
                // removed, and a new one, which loads its list afresh, is added under that tab's
                // tag. Any exception from the transaction is only printed.
                FragmentTransaction ft = fm.beginTransaction();
                if (postFragment != null)
                    ft.hide(postFragment);
                if (dynamicFragment != null)
                    ft.hide(dynamicFragment);
                if (followFragment != null)
                    ft.hide(followFragment);
                if (fansFragment != null) {
                    ft.hide(fansFragment);
                }
                if (tabId.equalsIgnoreCase("tab1")) {
                    // The shown user's data is put into the fragment class's static state before
                    // the new instance is added for tab1.
                    PostFragment.setUuid(dyUser);
                    if (postFragment != null)
                        ft.remove(postFragment);
                    ft.add(R.id.realtabcontent, new PostFragment(), "tab1");

                } else if (tabId.equalsIgnoreCase("tab2")) {
                    DynamicFragment.uuid = dyUser.id;
                    if (dynamicFragment != null)
                        ft.remove(dynamicFragment);
                    ft.add(R.id.realtabcontent, new DynamicFragment(), "tab2");
                } else if (tabId.equalsIgnoreCase("tab3")) {
                    FollowFragment.uuid = dyUser.id;
                    if (followFragment != null)
                        ft.remove(followFragment);
                    ft.add(R.id.realtabcontent, new FollowFragment(), "tab3");

                } else {
                    FansFragment.uuid = dyUser.id;
                    if (fansFragment != null)
                        ft.remove(fansFragment);
                    ft.add(R.id.realtabcontent, new FansFragment(), "tab4");

                }
                // The current index is recorded before the commit, and the commit applies the
                // hides, the remove and the add together.
                tabHostCurrent = tabHost.getCurrentTab();
                ft.commit();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    };

}
