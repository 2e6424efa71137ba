/*
 * An Android screen that lists the comments on one news item and lets the user post a new one. The
 * item comes in as a serializable extra, and every request uses its id and category. init wires a
 * pull-to-refresh list, a "load more" footer and a submit button, then starts the first fetch.
 * Every page load goes through initCommentList, which uses the shared fields isRefresh, pageBean
 * and requestState. isRefresh decides whether a response replaces or extends the list.
 * pageBean.count decides whether more pages exist. requestState stops pull-down and the footer
 * from starting a load while one is running. A successful post resets paging and reloads page one.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.evmero.utils.IpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.adapter.NewsCommentListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsComment extends BaseActivity {

    /**
     * Key under which getIntent stores the news item and init reads it back.
     */
    private static final String EXTRA_NEWS = "news";
    /**
     * Source of the id, category and title passed to every comment request, so it must be set
     * before any listener fires.
     */
    private NewsHomePush news;
    /**
     * The injected value is overwritten in init by findViewById, so the list works either way.
     */
    @ViewInject(R.id.news_comment_list)
    private PullToRefreshListView pullToRefreshListView;
    private EditText comment;
    private Button submitComment;
    private ListView commentListView;
    /**
     * Footer holding the "load more" text; it is added to or removed from the list depending on
     * whether the last page came back full.
     */
    private View footView;
    private TextView footTextView;

    private LayoutInflater inflater; // 布局装载
    private NewsCommentListAdapter commentListAdapter;
    private ViewGroup mRoot;
    // 根视图与内容区的高度差
    private int rootViewHeightOffset = 0;
    /**
     * Shared with the adapter and changed in place (clear/addAll), each change followed by
     * notifyDataSetChanged.
     */
    private List<com.normenix.alabmed.model.NewsComment> newsComments = new ArrayList<>();
    /**
     * pageIndex is the page last asked for; count is how many comments have been appended since
     * the last reset, and it drives end-of-list detection.
     */
    private PageBean pageBean = new PageBean();
    /**
     * Set just before each initCommentList call and read when the response arrives, so a newer
     * call changes how an older pending response is merged.
     */
    private boolean isRefresh;
    /**
     * True from a request's onStart to its onFinish; only pull-down and the footer check it, while
     * pull-up, posting and the first load do not.
     */
    private boolean requestState = false;// 请求标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment);
        inflater = LayoutInflater.from(mContext);
        mRoot = (ViewGroup) findViewById(R.id.root);
        if (mRoot != null) {
            mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Height of the whole window minus this layout's height; when the window
                    // shrinks the layout for the soft keyboard this grows, e.g. 1920 - 1780 = 140.
                    final int tmpOffset = mRoot.getRootView().getHeight() - mRoot.getHeight();
                    // Acts only when the offset changes, so repeated layout passes with the same
                    // height do nothing.
                    if (tmpOffset != rootViewHeightOffset) {
                        rootViewHeightOffset = tmpOffset;
                        if (rootViewHeightOffset <= 100) {
                            // 高度差不超过100时让输入框失去焦点
                            comment.clearFocus();
                        }
                    }
                }
            });
        }
        // Runs after the listener is attached; the listener only fires on a later layout pass, by
        // which time init has assigned comment.
        init();
    }


    /**
     * @Title: init
     * @Description: 界面初始化
     */
    private void init() {
        news = (NewsHomePush) getIntent().getSerializableExtra(EXTRA_NEWS);
        createActionBar(true, null, "资讯评论", null, -1, -1, null);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_comment_list);
        // The inner ListView is where the adapter and footer are attached; the wrapper only
        // supplies the pull gestures.
        commentListView = pullToRefreshListView.getRefreshableView();
        // 列表底部“加载更多”
        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        // 初始化时，不显示“加载更多”选项
        footView.setVisibility(View.GONE);
        comment = (EditText) findViewById(R.id.comment);
        submitComment = (Button) findViewById(R.id.submit_comment);
        // 指定上拉下拉刷新监听器
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                LogManager.d("onPullDownToRefresh");
                // While a request is running a pull-down does nothing here; the indicator stays
                // until that request's onFinish calls onRefreshComplete.
                if (!requestState) {
                    if (AppUtil.isNetwork(mContext)) {
                        // 评论列表初始化 刷新
                        isRefresh = true;
                        // Page one and a zero count start the paging over, so the next response
                        // replaces the list.
                        pageBean.pageIndex = 1;
                        pageBean.count = 0;
                        initCommentList(news.getId(), news.getCategoryId(), 20, pageBean.pageIndex);
                    } else {
                        pullToRefreshListView.onRefreshComplete();
                        AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
                    }
                }

            }

            @Override
            public void onPullUpToRefresh() {
                LogManager.d("onPullUpToRefresh");
                // A count that is not a multiple of 20 means the last page was short: 45 gives 5,
                // so loading stops; 40 gives 0, so page three is requested. When the total is an
                // exact multiple, one extra request comes back empty.
                if (pageBean.count % 20 != 0) {
                    AppUtil.showShortMessage(mContext, "已加载所有评论！");
                    pullToRefreshListView.onRefreshComplete();
                } else if (AppUtil.isNetwork(mContext)) {
                    // Append mode, so the next page is added after the current comments.
                    isRefresh = false;
                    // 评论列表下一页刷新
                    initCommentList(news.getId(), news.getCategoryId(), 20, pageBean.getNextPage());
                } else {
                    pullToRefreshListView.onRefreshComplete();
                    AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
                }

            }
        });

        // Only logs scroll state and positions; no paging is triggered by scrolling.
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                LogManager.d("scrollState=" + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogManager.d("firstVisibleItem=" + firstVisibleItem + ",visibleItemCount=" + visibleItemCount
                        + ",totalItemCount=" + totalItemCount);

            }
        });

        submitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commmentText = comment.getText().toString();
                // 内容不能为空
                if (!AppUtil.isEmpty(commmentText)) {
                    // Posting needs a logged-in user; otherwise a dialog offers to open the login
                    // screen.
                    if (MyApplication.userConfig.isLogin()) {//已登录
                        if (MyApplication.isNetwork()) {
                            // Arguments after the handler are the news id, category, title, the
                            // device IP from IpUtil, and the comment text.
                            HttpHelper.getInstance().newsComment(
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            showProgressDialog("提交评论……");
                                        }

                                        @Override
                                        public void onFinish() {
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onSuccess(String responseString) {
                                            Response<Serializable> response = JSON.parseObject(responseString, new TypeReference<Response<Serializable>>() {
                                            });
                                            // A result of 1 marks success; the input is cleared
                                            // and paging is reset so the list reloads from page
                                            // one.
                                            if (response.getResult() == 1) {
                                                AppUtil.showLongMessage(mContext, "发表成功！");
                                                comment.setText("");
                                                closeInput();
                                                isRefresh = true;
                                                pageBean.pageIndex = 1;
                                                pageBean.count = 0;
                                                initCommentList(news.getId(), news.getCategoryId(), 20, pageBean.pageIndex);
                                            } else {
                                                // Any other result shows the server's error message,
                                                // and the typed text is kept.
                                                AppUtil.showLongMessage(mContext, response.getErrorMsg());
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable, String s) {
                                            AppUtil.showShortMessage(mContext, "评论接口调用失败！");
                                            // The throwable may be null, so it is logged only when
                                            // present.
                                            if (throwable != null) {
                                                LogManager.e(throwable.getMessage(), throwable);
                                            }
                                        }
                                    },
                                    news.getId(),
                                    news.getCategoryId(),
                                    news.getTitle(),
                                    IpUtil.getIp(mContext),
                                    commmentText
                            );
                        } else {
                            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试！");
                        }
                    } else {//未登录
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.dialog_prompt)
                                .setMessage("您未登录，是否登录？")
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        start_activity(intent);
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // 初始化listview(设置adapter等)
        commentListAdapter = new NewsCommentListAdapter(mContext, newsComments);
        // Set once; later changes go through the shared list and notifyDataSetChanged, never a new
        // adapter.
        commentListView.setAdapter(commentListAdapter);

        // 调用接口自动刷新一下
        if (AppUtil.isNetwork(mContext)) {
            isRefresh = true;
            // Shows the refresh indicator for the first load; onFinish of that request hides it.
            pullToRefreshListView.setRefreshing();
            initCommentList(news.getId(), news.getCategoryId(), 20, pageBean.pageIndex);
        } else {
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    /**
     * Fetches one page of comments and merges it into newsComments. It clears the list first when
     * isRefresh is set and otherwise appends. It then shows or hides the footer by page size and,
     * in onFinish, resets the footer and refresh indicator.
     */
    private void initCommentList(String newsId, String categoryId, int pageSize, int pageIndex) {
        HttpHelper.getInstance().getNewsComments(
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        requestState = true;
                    }

                    @Override
                    public void onFinish() {
                        requestState = false;
                        // Restores the footer text and clickability that the footer click changes
                        // while loading.
                        footTextView.setText(getString(R.string.loading_more));
                        footTextView.setClickable(true);
                        pullToRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        LogManager.d(responseString);
                        Response<com.normenix.alabmed.model.NewsComment> response = JSON.parseObject(responseString, new TypeReference<Response<com.normenix.alabmed.model.NewsComment>>() {
                        });
                        if (response.getResult() == 1) {
                            // Comments for the page come from the response's root list.
                            List<com.normenix.alabmed.model.NewsComment> tmpComments = response.getRoot();
                            if (tmpComments != null && tmpComments.size() > 0) {
                                if (isRefresh) {
                                    // 如果是刷新,清空原有列表数据
                                    newsComments.clear();
                                }
                                // Counted before the append so the pull-up check sees the running
                                // total, e.g. 20 + 13 = 33.
                                pageBean.count += tmpComments.size();
                                newsComments.addAll(tmpComments);
                                commentListAdapter.notifyDataSetChanged();
                                // 满一页(20条)时显示listview的脚，否则去掉，因为没多余的数据了
                                if (tmpComments.size() == 20) {
                                    if (commentListView.getFooterViewsCount() == 0) {
                                        footView.setVisibility(View.VISIBLE);
                                        commentListView.addFooterView(footView);
                                    }
                                } else {
                                    // 如果该页条数不满一页
                                    if (commentListView.getFooterViewsCount() > 0) {
                                        footView.setVisibility(View.GONE);
                                        commentListView.removeFooterView(footView);
                                    }
                                }
                            } else {
                                // 如果没有数据且footView已经被add,则删除footView
                                if (commentListView.getFooterViewsCount() > 0) {
                                    footView.setVisibility(View.GONE);
                                    commentListView.removeFooterView(footView);
                                }
                            }
                        } else {
                            // A non-1 result shows the server's message and leaves the list and
                            // count as they were.
                            AppUtil.showShortMessage(mContext, response.getErrorMsg());
                        }
                    }
                },
                newsId,
                categoryId,
                pageSize,
                pageIndex
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取评论总数
     */
    private void loadNewsCommentTotal() {
        // Asks for the comment total of this news item. A non-1 result shows the server's message,
        // and a failed call shows a toast and logs the throwable when present.
        HttpHelper.getInstance().getNewsCommentTotal(
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        LogManager.d(responseString);
                        Response<Integer> response = JSON.parseObject(responseString, new TypeReference<Response<Integer>>() {
                        });
                        if (response.getResult() != 1) {
                            AppUtil.showShortMessage(mContext, response.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        AppUtil.showShortMessage(mContext, "获取评论数接口调用失败！");
                        if (throwable != null) {
                            LogManager.e(throwable.getMessage(), throwable);
                        }
                    }
                },
                news.getId(),
                news.getCategoryId()
        );
    }

    /**
     * 创建打开资讯评论界面的Intent
     *
     * @param context
     * @param news
     * @return
     */
    public static Intent getIntent(Context context, NewsHomePush news) {
        // Puts the item as a Serializable extra under EXTRA_NEWS, the form init expects.
        Intent intent = new Intent(context, NewsComment.class);
        intent.putExtra(EXTRA_NEWS, news);
        return intent;
    }


    /**
     * 列表底部“加载更多”点击监听
     */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!requestState) {
                if (AppUtil.isNetwork(mContext)) {
                    // The footer shows a loading label and stops taking clicks until onFinish
                    // restores both, so a second tap cannot request the same page twice.
                    footTextView.setText(getString(R.string.loading));
                    footTextView.setClickable(false);
                    // 加载下一页数据
                    isRefresh = false;
                    initCommentList(news.getId(), news.getCategoryId(), 20, pageBean.getNextPage());
                } else {
                    pullToRefreshListView.onRefreshComplete();
                    AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
                }

            }
        }
    };
}
