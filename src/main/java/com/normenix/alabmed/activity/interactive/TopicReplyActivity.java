/*
 * Shows one topic's replies as a paged pull-to-refresh list, with the topic's content and time as
 * a header, and lets a logged-in user post a reply from a dialog docked at the bottom. Every list
 * load goes through initReplyList, whether it comes from the first load, a pull, the "more" footer
 * or a successful send. Its handler either merges the page into topicReplyList and rebuilds the
 * adapter, or puts in a no-result view when nothing has loaded. Flags shared across these
 * callbacks (isFirstLoading, isRefresh, isMoreClicked) and pageBean decide whether the header is
 * added, whether the list is replaced or appended to, and whether the refresh spinner must be
 * stopped. The reply dialog keeps a 140-character budget in wordcounts, inserts emoticons from a
 * grid as image spans, and hands the text, imagecount and imageList to sendReply.
 */
package com.normenix.alabmed.activity.interactive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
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
import com.normenix.alabmed.adapter.TopicReplyAdapter;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ImageUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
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

public class TopicReplyActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * gallery pick from a camera shot.
     */
    private static final int PHOTO_SUCCESS = 1100;

    private static final int CAMERA_SUCCESS = 1200;

    /**
     * Sent as the topic type both when fetching replies and when posting one; init copies it into
     * objectType.
     */
    private static final String MICRO_TOPIC_TYPE = "3";

    private PullToRefreshListView pullToRefreshListView;

    private ListView mListView;

    private TopicReplyAdapter mAdapter;

    private LayoutInflater inflater;

    /**
     * Replies gathered across pages. A successful load that did not come from the "more" footer
     * clears it first, and so does a successful send.
     */
    private List<TopicReply> topicReplyList;

    /**
     * The list handed to the adapter, refilled from topicReplyList after each non-empty page, so
     * the adapter never holds the accumulating list itself.
     */
    private List<TopicReply> tmpTopicReplyList;

    private TextView inputboxView;

    /**
     * Footer holding the "load more" label. It is hidden until a non-empty page arrives and
     * removed on the last page or when nothing could be shown.
     */
    private View footView;

    private TextView footTextView;

    private Dialog replyDialog;

    private View dialogView;

    private EditText inputText;

    private ImageView cameraView;

    private ImageView galleryView;

    private ImageView expressionView;

    private TextView countsView;

    /**
     * Topic time from the intent extra, 0 when absent, formatted into the header by getHeaderView.
     */
    private long addtime;

    private String title;

    private String content;

    /**
     * Characters counted against the 140 limit. Each time the dialog opens it starts at the length
     * of the "#title#" prefix.
     */
    private int wordcounts = 0;

    /**
     * When set, the next edit made below the limit is not counted and the flag is cleared.
     */
    private boolean isImage = false;

    /**
     * True until the first response has been handled. It makes sure the header is added only once
     * and lets onFailure retry the first load.
     */
    private boolean isFirstLoading = true;

    /** Set once the failed first load has been requested again, so it is retried only once. */
    private boolean isFirstRetried = false;

    /**
     * Marks a load that started the refresh spinner, so the handler calls onRefreshComplete once
     * and then clears it.
     */
    private boolean isRefresh;

    /**
     * Paging state: pageIndex of the request and count of replies loaded so far. Both are reset to
     * page 1 and 0 on a pull, on a retry and after a send.
     */
    private PageBean pageBean;

    /**
     * Created on the first image picked; passed to sendReply along with imagecount.
     */
    private List<String> imageList;

    private String objectId;
    
    private String objectType;

    /**
     * Number of images added. A non-zero value lets a reply be sent with empty text; Cancel resets
     * it.
     */
    private int imagecount = 0;
    
    private String lastInputText;

    private DGridView expressionGridView;

    /**
     * Drawable resource id for each expression cell, filled in index order by
     * getExpressionAdapter. A slot whose lookup fails keeps its old value, 0 at first.
     */
    private int[] imageIds = new int[111];
    
    /**
     * Set by the footer so the next successful page is appended instead of replacing the list;
     * every handled success or failure response clears it.
     */
    private boolean isMoreClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_reply_activity);
        init();
    }

    /**
     * Reads the intent extras first because title feeds the action bar, then wires the views,
     * which must exist after setContentView. The first load starts only when a network is present.
     */
    private void init() {
        initIntentExtra();
        objectType = MICRO_TOPIC_TYPE;
        createActionBar(true, null, title, null, -1, -1, null);

        inflater = LayoutInflater.from(mContext);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_reply_list);
        mListView = pullToRefreshListView.getRefreshableView();

        inputboxView = (TextView) findViewById(R.id.topic_reply_inputbox);
        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);

        // The footer stays hidden until a page with replies arrives.
        footView.setVisibility(View.GONE);

        topicReplyList = new ArrayList<TopicReply>();
        tmpTopicReplyList = new ArrayList<TopicReply>();
        tmpTopicReplyList.addAll(topicReplyList);

        mListView.setFastScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        inputboxView.setOnClickListener(clickListener);

        DateUtil.getDateFormat(addtime, "yyyy-MM-dd HH:mm");
        pageBean = new PageBean();
        pageBean.count = 0;

        // With no network no load is started, so neither the header nor the footer appears until
        // the user pulls.
        if (AppUtil.isNetwork(mContext)) {
            showListData();
        } else {
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    private void initIntentExtra() {
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        objectId = intent.getStringExtra("objectId");
        addtime = intent.getLongExtra("addtime", 0);
        content = intent.getStringExtra("content");
    }

    /**
     * isRefresh is set before setRefreshing so that whichever callback handles the response stops
     * the spinner. The page size is 20, passed as a string like the index.
     */
    private void showListData() {
        isRefresh = true;
        pullToRefreshListView.setRefreshing();
        initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
    }
    
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull always restarts at page 1 with count 0. isMoreClicked stays false, so the
            // resulting page replaces the list.
            if (AppUtil.isNetwork(mContext)) {
                isRefresh = true;
                pageBean.pageIndex = 1;
                pageBean.count = 0;
                initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
            } else {
                // The spinner that the pull started is stopped at once, since no request will
                // complete it.
                pullToRefreshListView.onRefreshComplete();
                AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
            }
        }
    };

    /**
     * The handler reads the shared flags when the response arrives, not when the request is made.
     * A "more" request and a refresh in flight together therefore act on the same flags.
     */
    private void initReplyList(String id, String topicType, String pagSize, final String pageIndex) {
        HttpHelper.getInstance().getTopicReplyList(id, topicType, pagSize, pageIndex, new JsonHttpResponseHandler() {

            // set the list data.
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    List<TopicReply> mTopicReplyList = TopicReply.parseTopicReplyList(response);

                    if (mTopicReplyList == null || mTopicReplyList.size() < 1) {
                        // The no-result view appears only when nothing at all has loaded. An empty
                        // "more" page leaves the shown list untouched and only resets the footer
                        // below.
                        if (topicReplyList.size() < 1) {
                            if (isFirstLoading) {
                                // The header is added before setAdapter is called below, which
                                // ListView requires on releases before KitKat.
                                mListView.addHeaderView(getHeaderView());
                            }

                            isFirstLoading = false;

                            // Builds a one-item adapter whose only row is the no-result image,
                            // marked not selectable.
                            ListView.FixedViewInfo viewInfo = mListView.new FixedViewInfo();
                            viewInfo.isSelectable = false;
                            viewInfo.view = getLinearLayout();
                            ArrayList<ListView.FixedViewInfo> viewInfoList = new ArrayList<ListView.FixedViewInfo>();
                            viewInfoList.add(viewInfo);
                            HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(viewInfoList, null, null);
                            // Up to API 18 the placeholder adapter is shown. Newer releases get no
                            // adapter and a long "no comments" toast instead.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                mListView.setAdapter(headerViewListAdapter);
                            else {
                                mListView.setAdapter(null);
                                AppUtil.showLongMessage(mContext, "暂无评论");
                            }

                            if (mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(footView);
                            }
                            
                            // Pulling stays off from here until a reply is sent successfully.
                            pullToRefreshListView.setPullToRefreshEnabled(false);
                        }
                    } else {
                        // count grows by each page's size, so pages of 20 and 7 give 27.
                        pageBean.count += mTopicReplyList.size();
                        footView.setVisibility(View.VISIBLE);

                        if (isFirstLoading) {
                            mListView.addHeaderView(getHeaderView());
                        }
                        
                        // A first load or a refresh replaces the list, while a "more" load
                        // appends; for example, 20 shown plus a page of 20 gives 40.
                        if(!isMoreClicked){
                            topicReplyList.clear();
                        }
                        topicReplyList.addAll(mTopicReplyList);
                        
                        tmpTopicReplyList.clear();
                        tmpTopicReplyList.addAll(topicReplyList);
                        // A new adapter is built for every page, given the "#title#" tag string.
                        mAdapter = new TopicReplyAdapter(mContext, tmpTopicReplyList, "#" + title + "#");
                        // The last visible position is read before setAdapter, which resets the
                        // scroll, and restored at the end so the view stays put after "more".
                        int lastVisibleIndex = mListView.getLastVisiblePosition();

                        mListView.setAdapter(mAdapter);

                        isFirstLoading = false;

                        // The count check keeps the footer from being added twice across pages.
                        if (mListView.getFooterViewsCount() <= 0) {
                            mListView.addFooterView(footView);
                        }

                        // On the last page the footer goes away, so no further page can be asked
                        // for.
                        if (pageBean.isLastPage() && mListView.getFooterViewsCount() > 0) {
                            mListView.removeFooterView(footView);
                        }

                        mListView.setSelection(lastVisibleIndex);
                    }

                    // Resets the label and click state that moreItemBtnClickListener changed. This
                    // applies whether or not the page was empty.
                    footTextView.setText(getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    isMoreClicked = false;
                } catch (DxyException e) {
                    //show error message.
                    e.printStackTrace();
                    // A parse error shows its message and then puts in the same no-result state as
                    // an empty first load, even when earlier pages are on screen.
                    AppUtil.showShortMessage(mContext, e.getMessage());
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }

                    if (isFirstLoading) {
                        mListView.addHeaderView(getHeaderView());
                    }

                    isFirstLoading = false;

                    ListView.FixedViewInfo viewInfo = mListView.new FixedViewInfo();
                    viewInfo.isSelectable = true;
                    viewInfo.view = getLinearLayout();
                    ArrayList<ListView.FixedViewInfo> viewInfoList = new ArrayList<ListView.FixedViewInfo>();
                    viewInfoList.add(viewInfo);
                    HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(viewInfoList, null, null);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        mListView.setAdapter(headerViewListAdapter);
                    else {
                        mListView.setAdapter(null);
                        AppUtil.showLongMessage(mContext, "暂无评论");
                    }

                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(footView);
                    }
                    
                    pullToRefreshListView.setPullToRefreshEnabled(false);
                }
            }

            @Override
            public void onFailure(Throwable error, String string) {
                // While isFirstLoading is true (it only turns false in onSuccess), a failed first
                // load requests page 1 again at once, a single time. Other failures only show a
                // message and release the refresh and load-more state.
                if (isFirstLoading && !isFirstRetried) {
                    // The flag is set before the new request, so if that request fails too it goes
                    // to the else branch.
                    isFirstRetried = true;
                    pageBean.pageIndex = 1;
                    pageBean.count = 0;
                    initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
                } else {
                    AppUtil.showShortMessage(mContext, "加载失败, 请重试");
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    // Restores the footer so the user can tap "more" again after a failed page.
                    footTextView.setText(getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    isMoreClicked = false;
                }
            }

            // A failure without a body (no connection) or with a JSON body comes here.
            @Override
            public void onFailure(Throwable error, JSONObject response) {
                // Passes a null string so both failure shapes take the same retry-or-message path.
                onFailure(error, (String) null);
            }
        });
    }

    /**
     * Inflates a new no-result view on each call, hiding its message text and showing only the
     * tips image.
     */
    public View getLinearLayout() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView noResultImageView = (ImageView) view.findViewById(R.id.no_result_image);
        TextView tv = (TextView) view.findViewById(R.id.response_message);
        tv.setVisibility(View.GONE);
        noResultImageView.setImageResource(R.drawable.topic_detail_tips);
        noResultImageView.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Renders the topic content from the intent as HTML above the replies, with addtime formatted
     * as "yyyy-MM-dd HH:mm". The handlers call it only while isFirstLoading is true.
     */
    public View getHeaderView() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.micro_topic_reply_header, null);
        TextView contentView = (TextView) layout.findViewById(R.id.micro_topic_header_content);
        TextView timeView = (TextView) layout.findViewById(R.id.micro_topic_header_time);
        contentView.setText(Html.fromHtml(content));
        String dateString = DateUtil.getDateFormat(addtime, "yyyy-MM-dd HH:mm");
        timeView.setText(dateString);
        return layout;
    }

    /**
     * A new content view is inflated on every open while the Dialog object is reused. Each open
     * therefore starts with an empty input, a fresh watcher and the counter reset to the prefix.
     */
    private void showReplyInputDialog(View view) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);
        if (replyDialog == null) {
            replyDialog = new Dialog(thisActivity, R.style.reply_input);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        replyDialog.setContentView(dialogView, lp);

        inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
        cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
        galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
        expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
        expressionGridView = (DGridView) replyDialog.findViewById(R.id.expression_gridview);

        TextView send_cancel = (TextView) replyDialog.findViewById(R.id.reply_cancel);
        ImageView send_send = (ImageView) replyDialog.findViewById(R.id.reply_send);
        countsView = (TextView) replyDialog.findViewById(R.id.words_count);

        send_cancel.setOnClickListener(clickListener);
        send_send.setOnClickListener(clickListener);

        // Camera and gallery buttons are hidden, so only text and expressions can be added from
        // this dialog.
        cameraView.setVisibility(View.GONE);
        galleryView.setVisibility(View.GONE);
        expressionView.setOnClickListener(clickListener);
        // The expression adapter is rebuilt from the asset file on every open.
        expressionGridView.setAdapter(getExpressionAdapter());
        expressionGridView.setOnItemClickListener(itemClickListener);

        // The prefix counts toward the limit: a title "abc" gives "#abc#", 5 characters, so the
        // counter starts at 135.
        String preview = "#" + title + "#";
        wordcounts = preview.length();
        countsView.setText("" + (140-wordcounts));

        inputText.addTextChangedListener(textWatcher);
        /*
         * bring up keyboard
         */
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        // The keyboard request runs 300 ms later on a Timer thread, after show() below has been
        // called.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputText, 0);
            }
        }, 300);
        // Docks the dialog to the bottom of the window.
        replyDialog.getWindow().setGravity(Gravity.BOTTOM);
        replyDialog.show();
    }

    /**
     * One listener serves the list's input box and the dialog's buttons, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.reply_send:
                    // Sending needs non-blank text or at least one image. The dialog is dismissed
                    // before the request, and sendReply shows it again on failure.
                    if (!AppUtil.isEmpty(inputText.getText().toString()) || imagecount != 0) {
                        replyDialog.dismiss();

                        String contentString = inputText.getText().toString();
                        // The literal "[local]1[/local]" is removed from the text before it is
                        // sent.
                        contentString = contentString.replace("[local]1[/local]", "");
                        // The topic id goes in as reid, with "0" as tid.
                        sendReply(objectType, "0", objectId, contentString, "" + imagecount, imageList);
                    } else {
                        AppUtil.showShortMessage(mContext, getString(R.string.send_fail_notice));
                    }
                    break;

                case R.id.reply_camera:

                    // The camera writes to a file on external storage named by the current time in
                    // seconds; the result arrives under CAMERA_SUCCESS.
                    Intent intentcamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    // 设置相片的完整地址  
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() / 1000 + ".jpg"));
                    intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intentcamera, CAMERA_SUCCESS);
                    break;

                case R.id.reply_gallery:

                    // Opens a picker for any openable image; the result arrives under
                    // PHOTO_SUCCESS.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_SUCCESS);
                    break;

                case R.id.reply_expression:

                    if (expressionGridView.getVisibility() == View.VISIBLE) {
                        expressionGridView.setVisibility(View.GONE);
                    } else {
                        expressionGridView.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.reply_cancel:

                    // Cancel drops the image count, so an empty text can no longer be sent on the
                    // strength of earlier images.
                    imagecount = 0;
                    replyDialog.dismiss();
                    break;

                case R.id.topic_reply_inputbox:
                    // A user who is not logged in gets a confirm dialog offering the login screen
                    // instead of the reply box.
                    if(!MyApplication.userConfig.isLogin()){
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.dialog_prompt)
                                .setMessage("您未登录，是否登录？")
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent logInIntent = new Intent(mContext, LoginActivity.class);
                                        start_activity(logInIntent);
                                    }
                                }).show();
                    }else{
                        showReplyInputDialog(view);
                    }
                    break;
            }
        }
    };

    /**
     * editStart and editEnd carry positions from onTextChanged to afterTextChanged for the same
     * edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart ;
        private int editEnd ;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The 140-character budget includes the "#title#" prefix set up in
            // showReplyInputDialog. Each edit subtracts the replaced length (before) and adds the
            // inserted length (count). For example, with prefix "#abc#" (5) plus 10 typed
            // characters, wordcounts is 15 and the counter shows 125. Once the budget is reached,
            // a warning is shown; the edit is still counted (a deletion frees room), and
            // afterTextChanged removes what it inserted, from its start on.
            if (wordcounts >= 140) {
                AppUtil.showShortMessage(mContext, "您已超过字数限制");
                wordcounts -= before;
                wordcounts += count;
                countsView.setText("" + (140 - wordcounts));
                editStart = start;
            } else {
                lastInputText = inputText.getText().toString();
                if (!isImage) {
                    wordcounts -= before;
                    wordcounts += count;
                    countsView.setText("" + (140 - wordcounts));
                } else {
                    isImage = false;
                }
                // Below the limit, editStart is the caret after the edit, the same place
                // afterTextChanged reads, so nothing is cut there.
                editStart = inputText.getSelectionEnd();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over the limit, this removes what the last edit inserted, the span between its start
            // (editStart) and the caret after it. The listener is detached around delete() so the
            // deletion does not re-enter onTextChanged and change wordcounts twice.
            if(wordcounts >= 140){
                editEnd = inputText.getSelectionEnd();
                if(editEnd > editStart){
                    inputText.removeTextChangedListener(textWatcher);
                    s.delete(editStart, editEnd);
                    inputText.addTextChangedListener(textWatcher);
                    // The count is reduced by the length removed. For example, typing one
                    // character at 140 gives 141, and cutting it brings the count back to 140, so
                    // the counter shows 0.
                    wordcounts -=(editEnd-editStart);
                    countsView.setText("" + (140 - wordcounts));
                }
            }
            
        }
    };

    /**
     * Reads assets/expression.txt as a JSON object with an "expression" array. Each entry's
     * "title" names an R.drawable field, whose id is read by reflection into imageIds. Every entry
     * gets a grid cell, even one whose lookup failed. The method returns null when the JSON cannot
     * be parsed.
     */
    private SimpleAdapter getExpressionAdapter() {
        SimpleAdapter simpleAdapter = null;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String jsonString = getFromAssets("expression.txt");

        JSONArray expressionArray = null;
        try {
            // A parse failure is only logged; expressionArray stays null and the method returns a
            // null adapter.
            expressionArray = AppUtil.getJsonArray(new JSONObject(jsonString), "expression");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (expressionArray != null) {
            for (int i = 0; i < expressionArray.length(); i++) {
                try {
                    // Reads the static int field named by the entry through reflection, then
                    // parses its string form back to an int.
                    Class<R.drawable> drawableCls = R.drawable.class;
                    int resourceId =
                            Integer.parseInt(drawableCls
                                    .getDeclaredField(
                                            AppUtil.getJsonStringValue(AppUtil.getJsonObject(expressionArray, i), "title"))
                                    .get(null).toString());
                    imageIds[i] = resourceId;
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

                // The "image" key matches the from-array given to SimpleAdapter, which binds it to
                // R.id.expression_image.
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("image", imageIds[i]);
                list.add(item);
            }
            simpleAdapter = new SimpleAdapter(this, list, R.layout.single_expression_cell, new String[] { "image" }, new int[] {
                    R.id.expression_image });
        }
        return simpleAdapter;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * exception is logged and the empty result is returned.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);

            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Inserts a picked emoticon as bracketed text carrying an ImageSpan, so the field shows the
     * image while the text sent holds the name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A slot whose lookup failed holds 0, which names no resource: its empty cell inserts
            // nothing.
            if (imageIds[position] == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[position % imageIds.length]);
            ImageSpan imageSpan = new ImageSpan(TopicReplyActivity.this, bitmap);
            String str = "";
            String str2 = view.getResources().getResourceName(imageIds[position]);
            // Keeps the entry name after the last slash: "pkg:drawable/smile" becomes "smile",
            // then "[smile]".
            str = str2.substring(str2.lastIndexOf("/") + 1, str2.length());
            str = "[" + str + "]";
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The append runs through textWatcher, so the bracketed name counts toward the limit;
            // "[smile]" uses 7 characters.
            inputText.append(spannableString);

            // Closes the grid after each pick.
            expressionGridView.setVisibility(View.GONE);
        }
    };

    /**
     * Only RESULT_OK is handled; a cancelled pick or shot does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SUCCESS:
    
                    // A gallery pick is decoded from its content Uri through ImageUtil. The cached
                    // result is added to imageList and imagecount goes up by one.
                    Uri originalUri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    Bitmap bitmap = ImageUtil.saveGalleryData(originalUri, resolver);
                    if (bitmap != null) {
                        if (imageList == null) {
                            imageList = new ArrayList<String>();
                        }
                        imageList.add(ImageUtil.savePhotoCacheToLocal(data, bitmap));
                        imagecount++;
                        AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
                    } else {
                        AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
                    }
    
                    break;
    
                case CAMERA_SUCCESS:
    
                    // A camera result is decoded from header.jpg at the external storage root, run
                    // through saveCameraData, and then cached like a gallery pick.
                    Bitmap camerabitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/header.jpg");
                    if (camerabitmap != null) {
                        Bitmap bitMap = ImageUtil.saveCameraData(camerabitmap);
                        if (imageList == null) {
                            imageList = new ArrayList<String>();
                        }
                        imageList.add(ImageUtil.savePhotoCacheToLocal(data, bitMap));
                        imagecount++;
                        AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
                    } else {
                        AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
                    }
    
                    break;
            }
        }

    }

    /**
     * After a successful reply, page 1 is loaded again (with pulling allowed again) so the new reply
     * shows; a failure says so and shows the reply box again.
     */
    private void sendReply(String topicType, String tid, String reid, String cotent, String imagecount, List<String> imageList) {
        HttpHelper.getInstance().postReply(topicType, tid, reid, cotent, imagecount, imageList, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // When TopicReply.reply returns false, nothing is shown and the list stays as
                    // it was.
                    if (TopicReply.reply(response)) {
                        AppUtil.showShortMessage(mContext, getString(R.string.reply_success));
                        pullToRefreshListView.setPullToRefreshEnabled(true);
                        // Clears the list and resets paging so page 1 replaces what was shown.
                        // isRefresh is not set, so the spinner plays no part.
                        topicReplyList.clear();
                        pageBean.count = 0;
                        pageBean.pageIndex = 1;
                        initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                    // A parse error goes through onFailure, giving the same message and reopening
                    // the dialog.
                    onFailure(e);
                }
            }

            // The reply is not lost: the box comes back with the typed text for another try.
            @Override
            public void onFailure(Throwable error) {
                AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
                // The dialog is shown again only while the activity is not finishing.
                if (!isFinishing()) {
                    replyDialog.show();
                }
            }
        });
    }
    
    /**
     * Disables the footer while the next page loads and sets isMoreClicked so the page is
     * appended. The response handler restores the footer.
     */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             footTextView.setText(getString(R.string.loading));
             footTextView.setClickable(false);
             isMoreClicked = true;
             initReplyList(objectId, objectType, "20", "" + pageBean.getNextPage());    
        }
    };
}
