/*
 * Shows one forum post and its replies, loaded page by page from the server, and lets a logged-in
 * user open the posting screen or the author's profile. Each onResume calls showListData, which
 * calls initSminfo; its response handler parses the post into latestSmInfo, merges the parsed
 * replies into smInfoRepliesList, copies them into mTempsmInfoRepliesList and builds a new adapter
 * from that copy. Pull-to-refresh, the footer button and the handler share the isRefresh,
 * isMoreClicked and isFirstLoading flags, and the handler clears them after a success, a parse
 * error or a failure. The class also builds a reply dialog whose sticker grid comes from an asset
 * file mapped to drawables by reflection. It has favorite add and delete calls keyed by objectId,
 * and it keeps a list of image paths from gallery and camera results.
 */
package com.normenix.alabmed.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.interactive.PostSmInfoActivity2;
import com.normenix.alabmed.adapter.SmInfoReplyAdapter;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.SmInfo;
import com.normenix.alabmed.model.SminfoReply;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.ImageUtil;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 帖子信息及回复列表
 */
public class PostInfoActivity extends BaseActivity {
    /**
     * Passed as the second argument of HttpHelper.addFavorite by both addStar and deleteStar.
     */
    private final String FORUM_TYPE = "2";
    private ListView mListView;
    /**
     * 下拉刷新
     */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * smInfo holds the post shown in the header and is set only on the first load; latestSmInfo is
     * overwritten by every parsed response, so later pages never rebuild the header.
     */
    private SmInfo smInfo, latestSmInfo;//顶部信息
    /**
     * Read from the "tid" intent extra, sent with every page request and forwarded to the posting
     * screen.
     */
    private String tid;//话题ID
    private SmartImageView imageView;
    private TextView nicknameView, timeView, contentView;

    /**
     * 分页对象
     */
    private PageBean pageBean;
    List<SminfoReply> mSminfoReplies;
    /**
     * Every reply loaded so far, in arrival order; a response that did not come from a footer tap
     * clears it before adding its page.
     */
    private List<SminfoReply> smInfoRepliesList;
    private List<TopicReply> topicReplyList;
    private List<TopicReply> tmpTopicReplyList;
    /**
     * The list actually handed to the adapter; it is refilled from smInfoRepliesList on each load,
     * so the adapter never holds smInfoRepliesList itself.
     */
    private List<SminfoReply> mTempsmInfoRepliesList;
    /**
     * Recreated and set on the list for every response that reaches the list-building branches.
     */
    private SmInfoReplyAdapter mAdapter;
    /**
     * 点击回复框，弹出对话框
     */
    private TextView forum_reply_inputbox;
    private Dialog replyDialog;//回复输入框
    private View dialogView;
    private EditText inputText;
    /**
     * 调用系统拍照功能<br/>
     * 调用相机常量
     */
    private static final int CAMERA_SUCCESS = 1200;
    /**
     * 图片常量
     */
    private static final int PHOTO_SUCCESS = 1100;
    /**
     * 图片相关按钮
     */
    private ImageView cameraView, galleryView, expressionView;
    /**
     * objectId is the key into favoriteCache and the id sent by addStar and deleteStar; addStar
     * also sends title.
     */
    private String objectId, content, imageUrl, nickname, title, objectType;
    /**
     * Number of images attached since the reply dialog was last opened; showReplyInputDialog
     * resets it and each successful gallery or camera result adds one.
     */
    private int imagecount = 0;
    private long addtime;
    private DGridView expressionGridView;
    private View parent;
    private LayoutInflater inflater;
    /**
     * Sent as nothing here; it keeps its empty initial value.
     */
    private String to = "";
    /**
     * True while a footer-triggered page request is in flight; the handler then appends instead of
     * replacing, and the failure paths call getPrevPage.
     */
    private boolean isMoreClicked;
    private List<String> imageList;
    /**
     * Maps an objectId to the favid the server returned; addStar writes the entry and deleteStar
     * reads it, with "0" when absent, and removes it.
     */
    private SharedPreferences favoriteCache;
    /**
     * True until the header has been added; the header must be added only once, or the post would
     * appear twice above the replies.
     */
    private boolean isFirstLoading = true;
    private View footView;
    private ProgressDialog deleteProgress, addProgress;
    /**
     * The switch reacts to the action bar's right button and to the header avatar; the reply
     * dialog's buttons are also routed here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_right_btn: {
                    // Both tid and smInfo.bid are forwarded; before a first successful load has set
                    // smInfo there is no bid yet, and none is sent.
                    if (MyApplication.userConfig.isLogin()) {//如果已经登录,跳到发表页面
                        Intent intent = new Intent(thisActivity, PostSmInfoActivity2.class);
                        Log.e("smInfo_tid", tid);
                        intent.putExtra("tid", tid);
                        intent.putExtra("bid", smInfo == null ? null : smInfo.bid);
                        start_activity(intent);
                    } else {//提示用户登录
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.dialog_prompt)
                                .setMessage("您未登录，是否登录？")
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 登录操作
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        start_activity(intent);
                                    }
                                })
                                .show();
                    }
                    break;
                }
                // The avatar only gets this listener in getHeaderView, which reads smInfo before
                // attaching it, so smInfo is already set when this runs.
                case R.id.sminfo_header_image:{
                    if (MyApplication.userConfig.isLogin()) {
                        // The profile screen receives the author's uid, name and image URL from
                        // the post header.
                        Intent intent = new Intent();
                        intent.putExtra("uuid", smInfo.uid);
                        intent.putExtra("username", smInfo.uName);
                        intent.putExtra("userimg", smInfo.uImg);
                        intent.setClass(mContext,
                                PersonalActivity.class);
                        mContext.startActivity(intent);
                    } else {//提示用户登录
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.dialog_prompt)
                                .setMessage("您未登录，是否登录？")
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 登录操作
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        start_activity(intent);
                                    }
                                })
                                .show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 处理表情点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // The grid position equals the index in imageIds, because getExpressionAdapter builds the
        // grid and the array in the same order.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The modulo keeps the decode index inside the 111-slot array.
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeResource(getResources(),
                    imageIds[position % imageIds.length]);
            ImageSpan imageSpan = new ImageSpan(PostInfoActivity.this, bitmap);
            // A resource name has the form "package:type/entry", e.g.
            // "com.normenix.alabmed:drawable/abc"; the text after the last "/" becomes "[abc]".
            String iconName = view.getResources()
                    .getResourceName(imageIds[position]);
            iconName = iconName.substring(iconName.lastIndexOf("/") + 1,
                    iconName.length());
            iconName = "[" + iconName + "]";
            // The span covers the whole "[name]" text, so the field shows the picture while the
            // text itself still holds the tag.
            SpannableString spannableString = new SpannableString(iconName);
            spannableString.setSpan(imageSpan, 0, iconName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputText.append(spannableString);
            /**
             * 点击一张表情以后，就隐藏表情输入框
             */
            expressionGridView.setVisibility(View.GONE);
        }
    };
    /**
     * Each tap asks for the page after the one pageBean currently holds; the failure paths call
     * getPrevPage to undo that step.
     */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabling the footer stops repeated taps from firing overlapping page requests. The
            // response, or its failure, restores its text and clickability.
            footTextView.setText(getString(R.string.loading));
            footTextView.setClickable(false);
            isMoreClicked = true;
            // The request itself reads its page number from pageBean.pageIndex.
            initSminfo(tid, "20", "" + pageBean.getNextPage());
        }
    };
    private TextView footTextView;
    private boolean isRefresh;
    /**
     * Matches a sticker tag of lowercase letters in brackets: "[abc]" and "[]" match, while
     * "[Abc]" or "[a1]" do not.
     */
    private String pattern = "\\[[a-z]*\\]";
    /**
     * 表情图片资源ID
     */
    private int[] imageIds = new int[111];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up the list and footer inside it.
        setContentView(R.layout.sm_info);
        inflater = LayoutInflater.from(mContext);
        // init only builds views and state; the first request is left to onResume.
        init();
    }

    /**
     * @Title init
     * @Description 初始化
     */
    private void init() {
        // tid must be read before onResume sends the first request, which uses it.
        initIntentExtra();

        pageBean = new PageBean();
        // count is the reply total each page reports, and is reset to 0 on pull-to-refresh.
        pageBean.count = 0;

        // Both reply lists start empty, so the addAll into the temp list copies nothing.
        smInfoRepliesList = new ArrayList<SminfoReply>();
        mTempsmInfoRepliesList = new ArrayList<SminfoReply>();
        mTempsmInfoRepliesList.addAll(smInfoRepliesList);
        // The right action-bar button is wired to clickListener, which opens the posting screen or
        // asks the user to log in.
        createActionBar(true, getString(R.string.sm_info), null, null, -1,
                R.drawable.topic_detail_icon01, clickListener);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.sm_info_list);
        mListView = pullToRefreshListView.getRefreshableView();
        // The footer starts hidden and detached; the first non-empty page makes it visible and
        // attaches it to the list.
        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        footView.setVisibility(View.GONE);
        topicReplyList = new ArrayList<TopicReply>();
        tmpTopicReplyList = new ArrayList<TopicReply>();
        tmpTopicReplyList.addAll(topicReplyList);

        mListView.setFastScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads every time the screen comes to the front, including when the user
        // returns from the posting screen.
        showListData();
    }

    /**
     * @Title showListData
     * @Description 刷新并加载当前页数据
     */
    private void showListData() {
        // With isRefresh set, the handler stops the pull-to-refresh spinner when the response
        // arrives.
        isRefresh = true;
        pullToRefreshListView.setRefreshing();

        // isMoreClicked is false here, so the response replaces the shown replies with this one
        // page instead of appending.
        initSminfo(tid, "20", "" + pageBean.pageIndex);
    }

    /* 下拉刷新监听器 */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Offline, the spinner is stopped at once, because no response will arrive to stop it.
            if (AppUtil.isNetwork(mContext)) {
                isRefresh = true;
                // Going back to page 1 and zeroing count makes the refresh start the list over
                // from the first page.
                pageBean.pageIndex = 1;
                pageBean.count = 0;
                initSminfo(tid, "20", "" + pageBean.pageIndex);
            } else {
                pullToRefreshListView.onRefreshComplete();
                AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
            }
        }
    };

    /**
     * @Title initIntentExtra
     * @Description 初始化附加参数
     */
    private void initIntentExtra() {
        // tid comes only from the intent; nothing later changes it.
        tid = getIntent().getStringExtra("tid");
        Log.e("tidPost2", tid);
    }

    /**
     * @param pageIndex
     * @param pageSize
     * @Title initSminfo
     * @Description 加载帖子信息及回复
     */
    private void initSminfo(String tid, final String pageSize, final String pageIndex) {
        // The offline branch below clears the same flags and restores the footer as onFailure
        // does, so the screen never stays in a loading state.
        if (AppUtil.isNetwork(mContext)) {
            // The page number sent is pageBean.pageIndex.
            HttpHelper.getInstance().getPostInfo(tid, pageBean.pageIndex,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                Log.e("json", json.toString());
                                // pageBean is passed to the parser, and isLastPage is checked
                                // against it after this response.
                                latestSmInfo = SmInfo.parseInfo(json,
                                        pageBean);
                                // Replies come from the reply field of the freshly parsed post.
                                List<SminfoReply> mSminfoReplies = SminfoReply
                                        .parseList(latestSmInfo.reply);
                                // A non-empty page shows the footer so more can be requested.
                                if (mSminfoReplies != null && mSminfoReplies.size() >= 1) {
                                    footView.setVisibility(View.VISIBLE);
                                    // Only the first non-empty response builds the header; later
                                    // pages reuse it.
                                    if (isFirstLoading) {
                                        smInfo = latestSmInfo;
                                        mListView
                                                .addHeaderView(getHeaderView());
                                    }
                                    isFirstLoading = false;
                                    // Example: page 1 brings 20 replies and the list holds 20; a
                                    // footer tap brings 20 more and the list holds 40; a
                                    // pull-to-refresh then clears it back to 20.
                                    if (isMoreClicked == false) {
                                        smInfoRepliesList.clear();
                                    }
                                    smInfoRepliesList.addAll(mSminfoReplies);
                                    mTempsmInfoRepliesList.clear();
                                    mTempsmInfoRepliesList
                                            .addAll(smInfoRepliesList);
                                    mAdapter = new SmInfoReplyAdapter(
                                            mContext, mTempsmInfoRepliesList);
                                    // The last visible row is saved before the new adapter resets
                                    // the scroll. setSelection then brings that row to the top: if
                                    // rows 0–9 were visible, row 9 is first after an appended page
                                    // loads.
                                    int position = mListView.getLastVisiblePosition();
                                    mListView.setAdapter(mAdapter);
                                    // The count check keeps the footer from being attached twice
                                    // across loads.
                                    if (mListView.getFooterViewsCount() <= 0) {
                                        mListView.addFooterView(footView);
                                    }
                                    mListView.setSelection(position);
                                } else if (mSminfoReplies.size() < 1) {
                                    if (isFirstLoading) {
                                        mTempsmInfoRepliesList.clear();
                                        mTempsmInfoRepliesList
                                                .addAll(smInfoRepliesList);
                                        mAdapter = new SmInfoReplyAdapter(
                                                mContext, mTempsmInfoRepliesList);
                                        mListView.setAdapter(mAdapter);
                                        smInfo = latestSmInfo;
                                        Log.e("smInfo", smInfo.toString());
                                        mListView
                                                .addHeaderView(getHeaderView());
                                    }
                                    isFirstLoading = false;
                                    if (mListView.getFooterViewsCount() > 0) {
                                        mListView.removeFooterView(footView);
                                    }
                                }

                                // On the last page the footer goes away even when that page had
                                // replies.
                                if (pageBean.isLastPage()) {
                                    if (mListView.getFooterViewsCount() > 0) {
                                        mListView.removeFooterView(footView);
                                    }
                                }
                                // The footer's label and clickability are restored after every
                                // successful response, undoing what the footer listener set.
                                footTextView.setText(getString(R.string.loading_more));
                                footTextView.setClickable(true);
                                // onRefreshComplete runs only when a refresh started this request,
                                // and isRefresh is cleared so a later footer load does not call
                                // it.
                                if (isRefresh) {
                                    pullToRefreshListView.onRefreshComplete();
                                    isRefresh = false;
                                }
                                isMoreClicked = false;
                            } catch (DxyException e) {
                                e.printStackTrace();
                                AppUtil.showShortMessage(mContext,
                                        e.getMessage());
                                if (isRefresh) {
                                    pullToRefreshListView.onRefreshComplete();
                                    isRefresh = false;
                                }
                                // The header is added only once there is header data; before the
                                // first successful load isFirstLoading stays set, so that load adds it.
                                if (isFirstLoading && smInfo != null) {
                                    mListView.addHeaderView(getHeaderView());
                                }
                                // Once the header exists this becomes false; while no post has
                                // ever parsed it stays true, so a later load still adds the
                                // header.
                                isFirstLoading = smInfo == null;
                                if (mListView.getFooterViewsCount() > 0) {
                                    mListView.removeFooterView(footView);
                                }
                                isMoreClicked = false;
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            AppUtil.showShortMessage(mContext,
                                    "加载失败, 请检查网络后重试");
                            if (isRefresh) {
                                pullToRefreshListView.onRefreshComplete();
                                isRefresh = false;
                            }
                            // The footer can be tapped again for the page that failed.
                            footTextView.setText(getString(R.string.loading_more));
                            footTextView.setClickable(true);
                            // Only a footer request moved the page forward, so only then is the
                            // page moved back.
                            if (isMoreClicked) {
                                pageBean.getPrevPage();
                            }
                            isMoreClicked = false;
                        }
                    });
        } else {
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
                isRefresh = false;
            }
            footTextView.setText(getString(R.string.loading_more));
            footTextView.setClickable(true);
            if (isMoreClicked) {
                pageBean.getPrevPage();
            }
            isMoreClicked = false;
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    /**
     * @Title getHeaderView
     * @Description 获取帖子头部视图
     */
    public View getHeaderView() {
        // A new header is inflated per call, and the header view fields point to the most recent
        // one.
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.sm_info_header, null);
        imageView = (SmartImageView) layout
                .findViewById(R.id.sminfo_header_image);
        nicknameView = (TextView) layout.findViewById(R.id.sminfo_header_nickname);//用户昵称
        timeView = (TextView) layout.findViewById(R.id.sminfo_header_time);//回复时间
        contentView = (TextView) layout.findViewById(R.id.sminfo_header_content);//回复内容
        imageView.setImageUrl(smInfo.uImg);
        imageView.setOnClickListener(clickListener);
        nicknameView.setText(smInfo.uName);
        // dateline is parsed as a number of the unit DateUtil expects and formatted as
        // year-month-day; an empty value leaves the time view blank.
        if (!AppUtil.isEmpty(smInfo.dateline)) {
            // 获取时间戳
            String time = DateUtil.getDateFormat(Long.parseLong(smInfo.dateline), "yyyy-MM-dd");
            timeView.setText(time);
        }

        // The images are fetched off the UI thread; each one is drawn, fitted to the text's width,
        // when it arrives.
        Spanned spanned = Html.fromHtml(smInfo.content,
                new MyImageGetter(this, contentView), new ImageTagHandler(this));
        try {
            // The spanned HTML is passed with the sticker tag pattern to ExpressionUtil, and its
            // result is the text shown.
            SpannableString spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
            contentView.setText(spannableString);
            // LinkMovementMethod makes links in the HTML body respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * @Title showReplyInputDialog
     * @Description 弹出回复框
     */
    private void showReplyInputDialog(View parent) {
        // The Dialog object is reused across openings, but a new content view is inflated each
        // time, so all widget lookups below refer to the new view.
        dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.reply_footer_view, null);
        if (replyDialog == null) {
            replyDialog = new Dialog(thisActivity, R.style.reply_input);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        replyDialog.setContentView(dialogView, lp);
        inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
        TextView countsView = (TextView) replyDialog
                .findViewById(R.id.words_count);
        cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
        galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
        expressionView = (ImageView) replyDialog
                .findViewById(R.id.reply_expression);
        expressionGridView = (DGridView) replyDialog
                .findViewById(R.id.expression_gridview);
        TextView replyTitleView = (TextView) replyDialog
                .findViewById(R.id.reply_title);
        TextView cancelView = (TextView) replyDialog
                .findViewById(R.id.reply_cancel);
        ImageView replySend = (ImageView) replyDialog
                .findViewById(R.id.reply_send);

        replyTitleView.setText(getString(R.string.reply_title));
        replyTitleView.setVisibility(View.VISIBLE);
        countsView.setVisibility(View.GONE);
        // Every dialog control is routed to the shared clickListener.
        cancelView.setOnClickListener(clickListener);
        replySend.setOnClickListener(clickListener);
        cameraView.setOnClickListener(clickListener);
        galleryView.setOnClickListener(clickListener);
        expressionView.setOnClickListener(clickListener);
        // 加载贴图适配器
        expressionGridView.setAdapter(getExpressionAdapter());
        // 设置贴图点击监听器
        expressionGridView.setOnItemClickListener(itemClickListener);
        // Reopening the dialog restarts the image count, though imageList keeps its earlier paths.
        imagecount = 0;
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        // The keyboard is requested 300 ms later on a Timer thread, after replyDialog.show() below
        // has put the input on screen; showSoftInput needs the field focused in a visible window.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputText, 0);
            }
        }, 300);
        // Anchors the reply dialog to the bottom of the screen, above the keyboard.
        replyDialog.getWindow().setGravity(Gravity.BOTTOM);
        replyDialog.show();
    }

    /**
     * @Title getExpressionAdapter
     * @Description 获取贴图适配器
     */
    private SimpleAdapter getExpressionAdapter() {
        // Stays null if the asset cannot be parsed or has no "expression" array, and the grid then
        // gets no adapter.
        SimpleAdapter adapter = null;
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        //通过读取assets文件下的表情文件拿到表情标题
        String expressionTitleList = getFromAssets("expression.txt");

        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(expressionTitleList);
            jsonArray = AppUtil.getJsonArray(jsonObject, "expression");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int resID = 0;
                try {

                    Class<?> claz;
                    Field field;
                    // Each title names a field of R.drawable. Its static int value, read with
                    // field.get(null), is the drawable id; for example a title "abc" yields
                    // R.drawable.abc.
                    claz = R.drawable.class;
                    String title = AppUtil
                            .getJsonStringValue(
                                    AppUtil.getJsonObject(jsonArray, i),
                                    "title");
                    field = claz.getDeclaredField(title);
                    resID = Integer.parseInt(field.get(null).toString());
                    // A failed lookup is only logged; the cell is still added with whatever
                    // imageIds[i] holds, 0 on first build.
                    imageIds[i] = resID;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                Map<String, Object> listItem = new HashMap<String, Object>();
                // The "image" key matches the from-array of the SimpleAdapter, which binds the id
                // to expression_image in each cell.
                listItem.put("image", imageIds[i]);
                listItems.add(listItem);
            }

            adapter = new SimpleAdapter(this, listItems,
                    R.layout.single_expression_cell, new String[]{"image"},
                    new int[]{R.id.expression_image});
            return adapter;
        }
        return adapter;
    }

    /**
     * @param fileName
     * @Title getFromAssets
     * @Description 读取assets表情标题工具类
     */
    public String getFromAssets(String fileName) {
        // Any error returns the empty string, which makes new JSONObject throw;
        // getExpressionAdapter catches that and returns null.
        String result = "";
        try {
            // available() is used as the file size, and the whole asset is read with a single read
            // call before decoding as UTF-8.
            InputStream in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @Title showEnsureDialog
     * @Description 显示对话框
     */
    public void showEnsureDialog() {
        // The positive slot carries the cancel label and the negative slot the confirm label;
        // sendListener is keyed to the slots, so the confirm-labelled button opens the reply
        // dialog.
        AlertDialog sendEnsureDialog = new AlertDialog.Builder(this).create();
        sendEnsureDialog.setTitle(getString(R.string.send_priv_notice));
        sendEnsureDialog.setMessage(getString(R.string.send_priv_msg));
        sendEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_cancel), sendListener);
        sendEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.dialog_confirm), sendListener);
        sendEnsureDialog.show();
    }

    /**
     * 弹出对话框点击事件
     */
    DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
        // BUTTON_POSITIVE, labelled cancel, only closes the dialog; BUTTON_NEGATIVE, labelled
        // confirm, opens the reply input.
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    showReplyInputDialog(parent);
                    break;
            }
        }
    };

    /**
     * Toggled by addStar and deleteStar only when the server reports success.
     */
    private boolean isStared = false;

    private void deleteStar() {
        // The favid stored by addStar is sent back so the server knows which favorite to delete;
        // "0" is sent when none was stored.
        String favid = favoriteCache.getString(objectId, "0");
        // Compared with addStar, this call sends the stored favid, an empty title and "3" instead
        // of "0", title and "0".
        HttpHelper.getInstance().addFavorite(objectId,
                FORUM_TYPE, favid, "", "3",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The progress dialog opens when the request starts and is dismissed in
                        // both onSuccess and onFailure.
                        deleteProgress = AppUtil.showProgress(thisActivity,
                                "正在删除，请稍后");
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        if (deleteProgress != null) {
                            deleteProgress.dismiss();
                        }
                        try {
                            // Favorites.addFavorites reads the success flag from the response for
                            // both adding and deleting, and throws DxyException on a malformed
                            // reply.
                            boolean isSuccess = Favorites.addFavorites(json);
                            if (isSuccess) {
                                // On success the star icon returns to the empty one, the cached
                                // favid is dropped and the starred flag flips.
                                mActionBar
                                        .updateRightButton(
                                                R.drawable.guidebook_collect_icon, null);
                                SharedPreferences.Editor editor = favoriteCache.edit();
                                editor.remove(objectId);
                                editor.commit();
                                AppUtil.showShortMessage(mContext,
                                        getString(R.string.del_success));
                                isStared = !isStared;
                            } else {
                                AppUtil.showShortMessage(mContext,
                                        getString(R.string.del_fail));
                            }
                        } catch (DxyException e) {
                            e.printStackTrace();
                            AppUtil.showShortMessage(mContext, "删除收藏失败, " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        if (deleteProgress != null) {
                            deleteProgress.dismiss();
                        }
                        AppUtil.showShortMessage(mContext, "删除收藏失败, 请重试");
                    }
                });
    }

    private void addStar() {
        HttpHelper.getInstance().addFavorite(objectId,
                FORUM_TYPE, "0", title, "0",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        addProgress = AppUtil.showProgress(thisActivity,
                                "正在添加, 请稍后");
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        if (addProgress != null) {
                            addProgress.dismiss();
                        }
                        try {
                            boolean isSuccess = Favorites.addFavorites(json);
                            if (isSuccess) {
                                // The favid from the response's data object is cached under
                                // objectId so deleteStar can send it later.
                                String favid = AppUtil.getJsonStringValue(
                                        AppUtil.getJsonObject(json, "data"), "favid");
                                SharedPreferences.Editor editor = favoriteCache.edit();
                                editor.putString(objectId, favid);
                                editor.commit();
                                AppUtil.showShortMessage(mContext,
                                        getString(R.string.fav_success));
                                // On success the star icon switches to the held one and the
                                // starred flag flips.
                                mActionBar
                                        .updateRightButton(
                                                R.drawable.guidebook_collect_icon_hold, null);
                                isStared = !isStared;
                            } else {
                                AppUtil.showShortMessage(mContext,
                                        getString(R.string.fav_fail));
                            }
                        } catch (DxyException e) {
                            e.printStackTrace();
                            AppUtil.showShortMessage(mContext, "添加收藏失败, " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        if (addProgress != null) {
                            addProgress.dismiss();
                        }
                        AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks are ignored; only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitMap = null;
            switch (requestCode) {
                // Gallery result: the picked URI is decoded through the content resolver. The
                // cached copy's path is appended to imageList, and the count shown grows, e.g. two
                // picks show "已添加 2 张图片".
                case PHOTO_SUCCESS: {
                    // 读取相册缩放图片
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    // A null bitmap means the picture could not be read, and nothing is added.
                    bitMap = ImageUtil.saveGalleryData(uri, resolver);
                    if (bitMap != null) {
                        if (imageList == null) {
                            imageList = new ArrayList<String>();
                        }
                        String imagePath = ImageUtil.savePhotoCacheToLocal(data,
                                bitMap);
                        imageList.add(imagePath);
                        imagecount++;
                        AppUtil.showShortMessage(mContext, "已添加 " + imagecount
                                + " 张图片");
                    } else {
                        AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
                    }
                    break;
                }
                // Camera result: the photo is read from header.jpg at the external storage root,
                // so the camera intent must have written its output there.
                case CAMERA_SUCCESS: {
                    // 拿到系统默认位置 读取拍摄照片
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(Environment
                                    .getExternalStorageDirectory()
                                    + "/header.jpg");
                    if (bitmap != null) {
                        // 压缩后的图片缓存到本地
                        bitMap = ImageUtil.saveCameraData(bitmap);
                        if (imageList == null) {
                            imageList = new ArrayList<String>();
                        }
                        String imagePath = ImageUtil.savePhotoCacheToLocal(data,
                                bitMap);
                        imageList.add(imagePath);
                        imagecount++;
                        AppUtil.showShortMessage(mContext, "已添加 " + imagecount
                                + " 张图片");
                    } else {
                        AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

}
