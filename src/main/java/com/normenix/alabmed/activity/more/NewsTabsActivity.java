/*
 * Shows three news categories in a TabHost, each tab a pull-to-refresh list that loads pages of
 * News through HttpHelper. Each tab has its own copy of the same parts: a type constant, a
 * PageBean, a collecting list and an adapter list, two flags, a refresh listener, a load-more
 * footer, a response handler and a row click listener. A request starts from init, from a pull, or
 * from a footer click; init and a pull send it only when AppUtil reports a network. The tab's
 * handler parses the reply into its PageBean and lists, then clears the flags the caller set.
 * Tapping a row opens NewsInfoActivity for that item.
 */
package com.normenix.alabmed.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.NewsListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.News;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * News list with three tabs, each supporting pull-to-refresh and paging.
 */
public class NewsTabsActivity extends BaseActivity {
    /**
     * Category passed as the first argument of getNewsList. Each tab's request code and handler
     * use only their own constant, so tab N always asks for type N.
     */
    private static final int NEWS_TYPE_1 = 1;
    private static final int NEWS_TYPE_2 = 2;
    private static final int NEWS_TYPE_3 = 3;

    /**
     * Label inside each tab's footer. A footer click changes its text and disables it; a reply
     * that parses, or a failed request, restores both.
     */
    private TextView tab1FootTextView;
    private TextView tab2FootTextView;
    private TextView tab3FootTextView;

    /**
     * Footer rows are inflated once in init. They are attached to a list only after its first
     * non-empty page. The handlers add and remove this same instance, so removeFooterView can find
     * it.
     */
    private View tab1FootView;
    private View tab2FootView;
    private View tab3FootView;

    /**
     * Created by the first non-empty reply for the tab. Later replies pass the new contents
     * through update instead of making a new adapter.
     */
    private NewsListAdapter mTab1Adapter;
    private NewsListAdapter mTab2Adapter;
    private NewsListAdapter mTab3Adapter;

    /**
     * The inner ListViews of the pull-to-refresh wrappers. Headers, footers, adapter and selection
     * are set here, while the refresh spinner and the pull switch are set on the wrappers.
     */
    private ListView mTab1ListView;
    private ListView mTab2ListView;
    private ListView mTab3ListView;

    private PullToRefreshListView mTab1PullToRefreshListView;
    private PullToRefreshListView mTab2PullToRefreshListView;
    private PullToRefreshListView mTab3PullToRefreshListView;

    /**
     * Per-tab paging state. pageIndex is the page that gets requested: a pull sets it to 1, a
     * footer click moves it on and a failed footer load moves it back. parseList receives the same
     * object with every reply, and the success path then reads isFirstPage and isLastPage from it.
     */
    private PageBean tab1PageBean;
    private PageBean tab2PageBean;
    private PageBean tab3PageBean;

    /**
     * Collecting lists. A reply that did not come from the footer replaces their contents, and a
     * footer reply appends to them.
     */
    private List<News> mNewsList1 = new ArrayList<News>();
    private List<News> mNewsList2 = new ArrayList<News>();
    private List<News> mNewsList3 = new ArrayList<News>();

    /**
     * These lists are what the adapters hold. They are refilled from mNewsListN after each page,
     * so the adapter never shares the list that collects pages. Both lists exist from the start,
     * so a refresh after an offline start has them too.
     */
    private List<News> mNewsTempList1 = new ArrayList<News>();
    private List<News> mNewsTempList2 = new ArrayList<News>();
    private List<News> mNewsTempList3 = new ArrayList<News>();

    /**
     * Set by init and by a pull before the request is sent. The handler calls onRefreshComplete
     * only while it is set and then clears it, so a footer reply never touches the spinner.
     */
    private boolean isRefresh1;
    private boolean isRefresh2;
    private boolean isRefresh3;

    /**
     * True from a footer click until its reply. While it is set, onSuccess keeps the earlier rows
     * and onFailure steps the page back.
     */
    private boolean isMoreClicked1;
    private boolean isMoreClicked2;
    private boolean isMoreClicked3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must come after setContentView, because every findViewById in it searches the
        // more_news layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_news);
        init();
    }

    private void init() {
        final String title = getString(R.string.more_list_news);
        createActionBar(true, title, null, null, -1, -1, null);
        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup has to run before addTab when the TabHost is found by id rather than supplied by a
        // TabActivity.
        tabHost.setup();
        // Each tab inflates its own indicator, because one view can have only one parent and so
        // cannot serve two tabs.
        RelativeLayout tab_item0 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab0 = tabHost.newTabSpec("tab1");
        TextView tab_text0 = (TextView) tab_item0.findViewById(R.id.indicator);
        final String tab_txt0 = getString(R.string.more_news_tab_1);
        tab_text0.setText(tab_txt0);
        // The content id is the same pull-to-refresh view that is looked up again below, so each
        // tab shows its own list.
        tab0.setIndicator(tab_item0).setContent(R.id.news_tab1);

        RelativeLayout tab_item1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab2");
        TextView tab_text1 = (TextView) tab_item1.findViewById(R.id.indicator);
        final String tab_txt1 = getString(R.string.more_news_tab_2);
        tab_text1.setText(tab_txt1);
        tab1.setIndicator(tab_item1).setContent(R.id.news_tab2);

        RelativeLayout tab_item2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab3");
        TextView tab_text2 = (TextView) tab_item2.findViewById(R.id.indicator);
        final String tab_txt2 = getString(R.string.more_news_tab_3);
        tab_text2.setText(tab_txt2);
        tab2.setIndicator(tab_item2).setContent(R.id.news_tab3);

        tabHost.addTab(tab0);
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.setCurrentTab(0);

        // Each wrapper is fetched by the same id that its tab uses as content.
        mTab1PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_tab1);
        mTab2PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_tab2);
        mTab3PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_tab3);
        // getRefreshableView returns the ListView inside the wrapper. Item clicks, headers and
        // footers are set on that ListView.
        mTab1ListView = mTab1PullToRefreshListView.getRefreshableView();
        mTab2ListView = mTab2PullToRefreshListView.getRefreshableView();
        mTab3ListView = mTab3PullToRefreshListView.getRefreshableView();

        tab1PageBean = new PageBean();
        tab2PageBean = new PageBean();
        tab3PageBean = new PageBean();

        // count is the tab's total, as each reply gives it; 0 until the first reply.
        tab1PageBean.count = 0;
        tab2PageBean.count = 0;
        tab3PageBean.count = 0;

        mTab1PullToRefreshListView.setOnRefreshListener(refreshListener1);
        mTab2PullToRefreshListView.setOnRefreshListener(refreshListener2);
        mTab3PullToRefreshListView.setOnRefreshListener(refreshListener3);

        // All three footers come from the same layout, and each is inflated separately so that
        // each list has its own row and label.
        LayoutInflater flater = LayoutInflater.from(mContext);
        tab1FootView = flater.inflate(R.layout.list_footview, null);
        tab1FootTextView = (TextView) tab1FootView.findViewById(R.id.tv_next_ten);
        // Each footer label requests the next page of its own tab. The footers are not attached
        // yet, so this click can only happen after a reply has added them.
        tab1FootTextView.setOnClickListener(moreItemBtnClickListener1);

        tab2FootView = flater.inflate(R.layout.list_footview, null);
        tab2FootTextView = (TextView) tab2FootView.findViewById(R.id.tv_next_ten);
        tab2FootTextView.setOnClickListener(moreItemBtnClickListener2);

        tab3FootView = flater.inflate(R.layout.list_footview, null);
        tab3FootTextView = (TextView) tab3FootView.findViewById(R.id.tv_next_ten);
        tab3FootTextView.setOnClickListener(moreItemBtnClickListener3);

        // Attached whether or not there is a network now, so rows a later pull loads open too.
        mTab1ListView.setOnItemClickListener(itemClickListener1);
        mTab2ListView.setOnItemClickListener(itemClickListener2);
        mTab3ListView.setOnItemClickListener(itemClickListener3);
        // With no network, all three lists stay without an adapter or footer and only a short
        // message is shown. A later pull with a network can still load each tab.
        if (AppUtil.isNetwork(mContext)) {
            showTab1ListData();
            showTab2ListData();
            showTab3ListData();
        } else {
            AppUtil.showShortMessage(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef, \u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
        }
    }

    /**
     * Starts the initial load for tab 1.
     */
    private void showTab1ListData() {
        // Order of the load: first the collecting list is ensured, then the flag is set, the
        // spinner is shown, and the request is sent for the PageBean's current pageIndex.
        if (mNewsList1 == null) {
            mNewsList1 = new ArrayList<News>();
        }
        // Both lists are made with the activity (empty), so these checks leave them as they are.
        if (mNewsTempList1 == null) {
            mNewsTempList1 = new ArrayList<News>();
            mNewsTempList1.addAll(mNewsList1);
        }
        // Set before the request so that its handler closes the spinner that setRefreshing opens
        // here.
        isRefresh1 = true;
        mTab1PullToRefreshListView.setRefreshing();
        // No code here sets pageIndex, so the request uses the starting value of the new PageBean.
        HttpHelper.getInstance().getNewsList(NEWS_TYPE_1, tab1PageBean.pageIndex, jsonHttpResponseHandler1);
    }

    /**
     * Same steps as showTab1ListData, using tab 2's lists, spinner and handler.
     */
    private void showTab2ListData() {
        if (mNewsList2 == null) {
            mNewsList2 = new ArrayList<News>();
        }
        if (mNewsTempList2 == null) {
            mNewsTempList2 = new ArrayList<News>();
            mNewsTempList2.addAll(mNewsList2);
        }
        isRefresh2 = true;
        mTab2PullToRefreshListView.setRefreshing();
        HttpHelper.getInstance().getNewsList(NEWS_TYPE_2, tab2PageBean.pageIndex, jsonHttpResponseHandler2);
    }

    /**
     * Same steps as showTab1ListData, using tab 3's lists, spinner and handler.
     */
    private void showTab3ListData() {
        if (mNewsList3 == null) {
            mNewsList3 = new ArrayList<News>();
        }
        if (mNewsTempList3 == null) {
            mNewsTempList3 = new ArrayList<News>();
            mNewsTempList3.addAll(mNewsList3);
        }
        isRefresh3 = true;
        mTab3PullToRefreshListView.setRefreshing();
        HttpHelper.getInstance().getNewsList(NEWS_TYPE_3, tab3PageBean.pageIndex, jsonHttpResponseHandler3);
    }

    /**
     * Runs when the user pulls tab 1. It restarts paging at page 1 and zeroes count. The reply
     * then replaces the collected rows instead of adding to them, unless isMoreClicked1 is still
     * set from a footer click.
     */
    PullToRefreshBase.OnRefreshListener refreshListener1 = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(AppUtil.isNetwork(mContext)) {
                isRefresh1 = true;
                tab1PageBean.pageIndex = 1;
                tab1PageBean.count = 0;
                HttpHelper.getInstance().getNewsList(NEWS_TYPE_1, tab1PageBean.pageIndex, jsonHttpResponseHandler1);
            } else {
                // Without a network no handler will run for this pull, so the spinner it opened is
                // closed here.
                mTab1PullToRefreshListView.onRefreshComplete();
                AppUtil.showShortMessage(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef, \u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            }
        }
    };

    /**
     * Tab 2 counterpart of refreshListener1: it resets tab 2's page to 1 and count to 0, or closes
     * the spinner when offline.
     */
    PullToRefreshBase.OnRefreshListener refreshListener2 = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(AppUtil.isNetwork(mContext)) {
                isRefresh2 = true;
                tab2PageBean.pageIndex = 1;
                tab2PageBean.count = 0;
                HttpHelper.getInstance().getNewsList(NEWS_TYPE_2, tab2PageBean.pageIndex, jsonHttpResponseHandler2);
            } else {
                mTab2PullToRefreshListView.onRefreshComplete();
                AppUtil.showShortMessage(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef, \u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            }
        }
    };

    /**
     * Tab 3 counterpart of refreshListener1: it resets tab 3's page to 1 and count to 0, or closes
     * the spinner when offline.
     */
    PullToRefreshBase.OnRefreshListener refreshListener3 = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(AppUtil.isNetwork(mContext)) {
                isRefresh3 = true;
                tab3PageBean.pageIndex = 1;
                tab3PageBean.count = 0;
                HttpHelper.getInstance().getNewsList(NEWS_TYPE_3, tab3PageBean.pageIndex, jsonHttpResponseHandler3);
            } else {
                mTab3PullToRefreshListView.onRefreshComplete();
                AppUtil.showShortMessage(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef, \u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            }
        }
    };

    /**
     * Footer click for tab 1. It moves the PageBean on one page and requests it, and
     * isMoreClicked1 makes the reply append. There is no network check here; a failed request goes
     * to onFailure, which steps the page back.
     */
    View.OnClickListener moreItemBtnClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tab1FootTextView.setText("\u6b63\u5728\u52a0\u8f7d...");
            // The label stays disabled until the handler enables it again, so a second tap cannot
            // move pageIndex on again while a page is still loading.
            tab1FootTextView.setClickable(false);
            tab1PageBean.getNextPage();
            isMoreClicked1 = true;
            HttpHelper.getInstance().getNewsList(NEWS_TYPE_1, tab1PageBean.pageIndex, jsonHttpResponseHandler1);
        }
    };

    /**
     * Tab 2 counterpart of moreItemBtnClickListener1, using tab 2's footer label and PageBean.
     */
    View.OnClickListener moreItemBtnClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tab2FootTextView.setText("\u6b63\u5728\u52a0\u8f7d...");
            tab2FootTextView.setClickable(false);
            tab2PageBean.getNextPage();
            isMoreClicked2 = true;
            HttpHelper.getInstance().getNewsList(NEWS_TYPE_2, tab2PageBean.pageIndex, jsonHttpResponseHandler2);
        }
    };

    /**
     * Tab 3 counterpart of moreItemBtnClickListener1, using tab 3's footer label and PageBean.
     */
    View.OnClickListener moreItemBtnClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tab3FootTextView.setText("\u6b63\u5728\u52a0\u8f7d...");
            tab3FootTextView.setClickable(false);
            tab3PageBean.getNextPage();
            isMoreClicked3 = true;
            HttpHelper.getInstance().getNewsList(NEWS_TYPE_3, tab3PageBean.pageIndex, jsonHttpResponseHandler3);
        }
    };

    /**
     * Handles every tab 1 reply, whether it came from init, a pull or the footer. isRefresh1 and
     * isMoreClicked1 tell which one it was.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandler1 = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // parseList may throw DxyException, which is handled by the catch below. It also
                // receives the PageBean, and the paging checks further down read it afterwards.
                List<News> resultList = News.parseList(response, tab1PageBean);

                if (resultList != null && resultList.size() > 0) {
                    tab1FootView.setVisibility(View.VISIBLE);
                    // A reply that is not from the footer replaces the rows. For example, a pull
                    // after three pages have loaded leaves only the new page 1.
                    if (!isMoreClicked1) {
                        mNewsList1.clear();
                    }
                    if (tab1PageBean.isFirstPage()) {
                        mTab1ListView.setSelection(0);
                    } else {
                        // Worked example: with pageIndex 3, row (3 - 1) * 20 + 2 = 42 is selected.
                        mTab1ListView.setSelection(((tab1PageBean.pageIndex - 1) * 20) + 2);
                    }
                    // The rows are appended after the optional clear, so footer loads keep the
                    // pages in the order they arrived.
                    mNewsList1.addAll(resultList);
                    mNewsTempList1.clear();
                    mNewsTempList1.addAll(mNewsList1);

                    // The last visible position is read before the adapter is set again. That row
                    // is selected again at the end of this branch, after the footer is in place.
                    int newIndex = mTab1ListView.getLastVisiblePosition();

                    if (mTab1Adapter == null) {
                        mTab1Adapter = new NewsListAdapter(mContext, mNewsTempList1);
                    } else {
                        mTab1Adapter.update(mNewsTempList1);
                    }
                    // setAdapter runs on every non-empty reply, with the same adapter once it
                    // exists.
                    mTab1ListView.setAdapter(mTab1Adapter);

                    // The count check ensures the footer is added only once, even though every
                    // non-empty reply passes through here.
                    if (mTab1ListView.getFooterViewsCount() <= 0) {
                        mTab1ListView.addFooterView(tab1FootView);
                    }
                    mTab1ListView.setSelection(newIndex);
                } else {
                    // Only when no items have been loaded at all is the list swapped for
                    // a no-result header and pull-to-refresh turned off. An empty later page leaves the
                    // loaded items in place.
                    if (mNewsList1.size() < 1) {
                        // The no-result header is added only while there are fewer than two headers, so
                        // repeated empty responses don't add it again.
                        if (mTab1ListView.getHeaderViewsCount() < 2) {
                            mTab1ListView.addHeaderView(getLinearLayout());
                        }
                        // With no adapter, the list shows only its header views, so the no-result
                        // view is what remains on screen.
                        mTab1ListView.setAdapter(null);
                        if (mTab1ListView.getFooterViewsCount() > 0) {
                            mTab1ListView.removeFooterView(tab1FootView);
                        }
                        // No code here turns pull-to-refresh back on, so this tab cannot be
                        // reloaded again in this activity instance.
                        mTab1PullToRefreshListView.setPullToRefreshEnabled(false);
                    }
                }
                // Runs after both branches. Once the PageBean reports the last page the footer is
                // removed, so no page past the end can be requested from it.
                if (tab1PageBean.isLastPage() && mTab1ListView.getFooterViewsCount() > 0) {
                    mTab1ListView.removeFooterView(tab1FootView);
                }
                // After every parsed reply the footer label gets its normal text back and can be
                // clicked again.
                tab1FootTextView.setText(R.string.list_next_ten);
                tab1FootTextView.setClickable(true);
                // Only a request from init or a pull has a spinner to close.
                if (isRefresh1) {
                    mTab1PullToRefreshListView.onRefreshComplete();
                    isRefresh1 = false;
                }
                // Cleared last, because the branch above reads it to decide between clear and
                // append.
                isMoreClicked1 = false;
            } catch (DxyException e) {
                e.printStackTrace();
                AppUtil.showShortMessage(mContext, e.getMessage());
                if (isRefresh1) {
                    mTab1PullToRefreshListView.onRefreshComplete();
                    isRefresh1 = false;
                }
                if (mTab1ListView.getHeaderViewsCount() < 2) {
                    mTab1ListView.addHeaderView(getLinearLayout());
                }
                mTab1ListView.setAdapter(null);
                if (mTab1ListView.getFooterViewsCount() > 0) {
                    mTab1ListView.removeFooterView(tab1FootView);
                }
                mTab1PullToRefreshListView.setPullToRefreshEnabled(false);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Every failure ends here, whatever its body. The rows stay as they were; the footer
            // is given back and the failed page is asked for again by the next footer click.
            AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
            if (isRefresh1) {
                mTab1PullToRefreshListView.onRefreshComplete();
                isRefresh1 = false;
            }
            if (isMoreClicked1) {
                // getPrevPage undoes the footer's getNextPage. For example, a click that moved the
                // page from 2 to 3 and then failed leaves pageIndex at 2, so the next click asks
                // for 3 again.
                tab1PageBean.getPrevPage();
                isMoreClicked1 = false;
            }
            tab1FootTextView.setText(R.string.list_next_ten);
            tab1FootTextView.setClickable(true);
        }
    };

    /**
     * Tab 2 counterpart of jsonHttpResponseHandler1, working on tab 2's lists, views, PageBean and
     * flags in the same order.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandler2 = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                List<News> resultList = News.parseList(response, tab2PageBean);

                if (resultList != null && resultList.size() > 0) {
                    tab2FootView.setVisibility(View.VISIBLE);
                    // Only a footer reply keeps the tab 2 rows that were already collected.
                    if (!isMoreClicked2) {
                        mNewsList2.clear();
                    }
                    if (tab2PageBean.isFirstPage()) {
                        mTab2ListView.setSelection(0);
                    } else {
                        // With pageIndex 2, this selects row (2 - 1) * 20 + 2 = 22.
                        mTab2ListView.setSelection(((tab2PageBean.pageIndex - 1) * 20) + 2);
                    }
                    mNewsList2.addAll(resultList);
                    mNewsTempList2.clear();
                    mNewsTempList2.addAll(mNewsList2);

                    int newIndex = mTab2ListView.getLastVisiblePosition();

                    if (mTab2Adapter == null) {
                        mTab2Adapter = new NewsListAdapter(mContext, mNewsTempList2);
                    } else {
                        mTab2Adapter.update(mNewsTempList2);
                    }
                    mTab2ListView.setAdapter(mTab2Adapter);

                    if (mTab2ListView.getFooterViewsCount() <= 0) {
                        mTab2ListView.addFooterView(tab2FootView);
                    }
                    mTab2ListView.setSelection(newIndex);
                } else {
                    // The no-result view replaces the list only while nothing is collected; an
                    // empty later page leaves the rows as they were.
                    if (mNewsList2.size() < 1) {
                        if (mTab2ListView.getHeaderViewsCount() < 2) {
                            mTab2ListView.addHeaderView(getLinearLayout());
                        }
                        mTab2ListView.setAdapter(null);
                        if (mTab2ListView.getFooterViewsCount() > 0) {
                            mTab2ListView.removeFooterView(tab2FootView);
                        }
                        mTab2PullToRefreshListView.setPullToRefreshEnabled(false);
                    }
                }
                // The footer is removed once the PageBean for tab 2 reports the last page.
                if (tab2PageBean.isLastPage() && mTab2ListView.getFooterViewsCount() > 0) {
                    mTab2ListView.removeFooterView(tab2FootView);
                }
                tab2FootTextView.setText(R.string.list_next_ten);
                tab2FootTextView.setClickable(true);
                if (isRefresh2) {
                    mTab2PullToRefreshListView.onRefreshComplete();
                    isRefresh2 = false;
                }
                isMoreClicked2 = false;
            } catch (DxyException e) {
                e.printStackTrace();
                AppUtil.showShortMessage(mContext, e.getMessage());
                if (isRefresh2) {
                    mTab2PullToRefreshListView.onRefreshComplete();
                    isRefresh2 = false;
                }
                 if (mTab2ListView.getHeaderViewsCount() < 2) {
                     mTab2ListView.addHeaderView(getLinearLayout());
                }
                 mTab2ListView.setAdapter(null);
                 if (mTab2ListView.getFooterViewsCount() > 0) {
                     mTab2ListView.removeFooterView(tab2FootView);
                 }
                mTab2PullToRefreshListView.setPullToRefreshEnabled(false);
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // Same failure handling as tab 1.
            AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
            if (isRefresh2) {
                mTab2PullToRefreshListView.onRefreshComplete();
                isRefresh2 = false;
            }
            if (isMoreClicked2) {
                tab2PageBean.getPrevPage();
                isMoreClicked2 = false;
            }
            tab2FootTextView.setText(R.string.list_next_ten);
            tab2FootTextView.setClickable(true);
        }
    };

    /**
     * Tab 3 counterpart of jsonHttpResponseHandler1, working on tab 3's lists, views, PageBean and
     * flags in the same order.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandler3 = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                List<News> resultList = News.parseList(response, tab3PageBean);

                if (resultList != null && resultList.size() > 0) {
                    tab3FootView.setVisibility(View.VISIBLE);
                    // Only a footer reply keeps the tab 3 rows that were already collected.
                    if (!isMoreClicked3) {
                        mNewsList3.clear();
                    }
                    if (tab3PageBean.isFirstPage()) {
                        mTab3ListView.setSelection(0);
                    } else {
                        mTab3ListView.setSelection(((tab3PageBean.pageIndex - 1) * 20) + 2);
                    }
                    mNewsList3.addAll(resultList);
                    mNewsTempList3.clear();
                    mNewsTempList3.addAll(mNewsList3);

                    int newIndex = mTab3ListView.getLastVisiblePosition();

                    if (mTab3Adapter == null) {
                        mTab3Adapter = new NewsListAdapter(mContext, mNewsTempList3);
                    } else {
                        mTab3Adapter.update(mNewsTempList3);
                    }
                    mTab3ListView.setAdapter(mTab3Adapter);

                    if (mTab3ListView.getFooterViewsCount() <= 0) {
                        mTab3ListView.addFooterView(tab3FootView);
                    }
                    mTab3ListView.setSelection(newIndex);
                } else {
                    // The no-result view replaces the list only while nothing is collected; an
                    // empty later page leaves the rows as they were.
                    if (mNewsList3.size() < 1) {
                        if (mTab3ListView.getHeaderViewsCount() < 2) {
                            mTab3ListView.addHeaderView(getLinearLayout());
                        }
                        mTab3ListView.setAdapter(null);
                        if (mTab3ListView.getFooterViewsCount() > 0) {
                            mTab3ListView.removeFooterView(tab3FootView);
                        }
                        mTab3PullToRefreshListView.setPullToRefreshEnabled(false);
                    }
                }
                // The footer is removed once the PageBean for tab 3 reports the last page.
                if (tab3PageBean.isLastPage() && mTab3ListView.getFooterViewsCount() > 0) {
                    mTab3ListView.removeFooterView(tab3FootView);
                }
                tab3FootTextView.setText(R.string.list_next_ten);
                tab3FootTextView.setClickable(true);
                if (isRefresh3) {
                    mTab3PullToRefreshListView.onRefreshComplete();
                    isRefresh3 = false;
                }
                isMoreClicked3 = false;
            } catch (DxyException e) {
                e.printStackTrace();
                AppUtil.showShortMessage(mContext, e.getMessage());
                if (isRefresh3) {
                    mTab3PullToRefreshListView.onRefreshComplete();
                    isRefresh3 = false;
                }
                if (mTab3ListView.getHeaderViewsCount() < 2) {
                    mTab3ListView.addHeaderView(getLinearLayout());
                }
                mTab3ListView.setAdapter(null);
                if (mTab3ListView.getFooterViewsCount() > 0) {
                    mTab3ListView.removeFooterView(tab3FootView);
                }
                mTab3PullToRefreshListView.setPullToRefreshEnabled(false);
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // Same failure handling as tab 1.
            AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
            if (isRefresh3) {
                mTab3PullToRefreshListView.onRefreshComplete();
                isRefresh3 = false;
            }
            if (isMoreClicked3) {
                tab3PageBean.getPrevPage();
                isMoreClicked3 = false;
            }
            tab3FootTextView.setText(R.string.list_next_ten);
            tab3FootTextView.setClickable(true);
        }
    };

    /**
     * Opens NewsInfoActivity for the tapped row. It passes the item's title, content and objectid,
     * the last under the key objectId.
     */
    private AdapterView.OnItemClickListener itemClickListener1 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            News news = null;
            try {
                // The click position is shifted down by one before it is looked up in the list the
                // adapter shows. A tap at position 0 asks for index -1, and one on the no-result
                // header of an empty tab for index 0; both are caught.
                news = mNewsTempList1.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // A row opens only if the lookup found it. A caught lookup leaves news null, and the
            // tap then does nothing.
            if(news != null) {
                Intent intent = new Intent(mContext, NewsInfoActivity.class);
                intent.putExtra("title", news.title);
                intent.putExtra("objectId", news.objectid);
                intent.putExtra("content", news.content);
                // start_activity is inherited from BaseActivity and receives the finished intent.
                start_activity(intent);
            }
        }
    };

    /**
     * Same as itemClickListener1, but reads mNewsTempList2, the list the tab 2 adapter shows.
     */
    private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            News news = null;
            try {
                news = mNewsTempList2.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if(news != null) {
                Intent intent = new Intent(mContext, NewsInfoActivity.class);
                intent.putExtra("title", news.title);
                intent.putExtra("objectId", news.objectid);
                intent.putExtra("content", news.content);
                start_activity(intent);
            }
        }
    };

    /**
     * Same as itemClickListener1, but reads mNewsTempList3, the list the tab 3 adapter shows.
     */
    private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            News news = null;
            try {
                news = mNewsTempList3.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if(news != null) {
                Intent intent = new Intent(mContext, NewsInfoActivity.class);
                intent.putExtra("title", news.title);
                intent.putExtra("objectId", news.objectid);
                intent.putExtra("content", news.content);
                start_activity(intent);
            }
        }
    };

    /**
     * Inflates a new no-result view on each call, with its message text hidden and the news tip
     * image shown. Each caller adds the result as a header of one list, so every call needs its
     * own instance.
     */
    public View getLinearLayout() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.no_result_image);
        TextView textView = (TextView) view.findViewById(R.id.response_message);
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.more_news_tips);
        return view;
    }

}
