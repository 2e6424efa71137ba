/*
 * Pull-to-refresh list of topics fetched from HttpHelper twenty at a time. onCreateView wires the
 * list, a load-more footer and the no-result view, then showListData starts the first request. The
 * refresh listener, the footer's click listener and showListData all lead into initTopicList,
 * whose handler rebuilds the adapter from topicList through mTempTopicList and restores the footer
 * and refresh state. Three pieces of shared state decide each outcome: isRefresh means a spinner
 * must be stopped, isMoreClicked means rows are appended, and pageBean holds the page index and
 * the number of rows loaded. A row tap opens TopicDetailActivity with the topic's fields as
 * extras.
 */
package com.normenix.alabmed.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.interactive.TopicDetailActivity;
import com.normenix.alabmed.adapter.TopicsAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.Topic;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsTopicsFragment extends Fragment{
    /**
     * The application context, not the activity, so response callbacks still have a context for
     * messages and strings; the detail intent and the adapter are built with it too.
     */
    private Context mContext;
    private TopicsAdapter mAdapter;
    private View view;
    /**
     * topicList accumulates every page loaded. mTempTopicList is refilled from it after each
     * non-empty response and is what the adapter and the click handler read.
     */
    private List<Topic> topicList, mTempTopicList;
    private ListView listView;
    private View noResultView;
    private View footView;
    private TextView footTextView;
    private boolean isRefresh;//是否是下拉刷新
    private PullToRefreshListView pullToRefreshListView;
    /**
     * count is set to 0 on creation and on refresh and grows by each page's size; the next page
     * number and the last-page test are taken from this object.
     */
    private PageBean pageBean;//分页对象
    /**
     * Set only by the footer tap; the success path, onFailure and the no-network path clear it.
     */
    private boolean isMoreClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.topics_list_fragment, null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.topics_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFastScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(onItemClickListener);

        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        // The footer stays hidden until the first non-empty page arrives, and it is attached to
        // the list only then.
        footView.setVisibility(View.GONE);

        topicList = new ArrayList<Topic>();
        mTempTopicList = new ArrayList<Topic>();
        // topicList is still empty here, so both lists start empty.
        mTempTopicList.addAll(topicList);
        pageBean = new PageBean();
        pageBean.count = 0;
        // The no-result view is built once and reused, so the header-count checks below can tell
        // whether it is already attached.
        noResultView = getLinearLayout();
        // The first load starts as soon as the view exists, on every onCreateView, because the
        // lists and the PageBean above are recreated each time.
        showListData();
        return view;
    }

    /* 下拉刷新监听 */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            // isRefresh makes the response stop the pull spinner; isMoreClicked stays false, so
            // the first page replaces the rows.
            isRefresh = true;
            pageBean.pageIndex = 1;//重置分页对象的数据, 重新获取第一页的数据
            pageBean.count = 0;
            initTopicList("20", pageBean.pageIndex + "");
        }
    };

    /* 列表条目监听点击事件 */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The intent is built before the index check but is started only when a topic was
            // found.
            Intent intent = new Intent(mContext, TopicDetailActivity.class);

            Topic topic = null;
            try {
                // The pull-to-refresh list puts its own header at position 0, so adapter rows
                // start at position 1. A tap on the footer gives index topicList.size(), which is
                // past the end. A tap on noResultView while the list is empty gives index 0 of an
                // empty list. Both throw, are caught here and leave topic null, so no detail
                // screen opens.
                topic = mTempTopicList.get(position-1);//View.HeaderView占一个位置
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (topic != null) {
                // These extra keys must match the ones TopicDetailActivity reads.
                intent.putExtra("id", topic.id);
                intent.putExtra("title", topic.title);
                intent.putExtra("addtime", topic.addtime);
                intent.putExtra("opening", topic.opening);
                intent.putExtra("content", topic.content);
                intent.putExtra("ending", topic.ending);
                startActivity(intent);
            }
        }
    };

    /* 加载更多点击事件 */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            footTextView.setText(getString(R.string.loading));
            // The button stays unclickable until a response or a failure arrives, so repeated
            // taps cannot send duplicate requests for the same page.
            footTextView.setClickable(false);
            isMoreClicked = true;
            // Page size and page index are both sent as strings.
            initTopicList("20", pageBean.getNextPage() + "");
        }
    };

    /* 展示列表信息*/
    private void showListData() {
        //显示加载圈
        isRefresh = true;
        // isRefresh is set first so that whichever branch ends the request also calls
        // onRefreshComplete and hides this spinner.
        pullToRefreshListView.setRefreshing();
        initTopicList("20", pageBean.pageIndex + "");
    }

    /* 初始化Topics */
    private void initTopicList(String pagesize, String pageindex) {
        // Connectivity is checked before any request; offline, the else branch undoes the loading
        // state at once.
        if (AppUtil.isNetwork(mContext)) {
            HttpHelper.getInstance().getTopicList(pagesize, pageindex, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Every response body is written to logcat at error level under the tag
                    // jsonStr.
                    Log.e("jsonStr", json.toString());
                    try {
                        // parseList may throw DxyException, which the catch below handles; a null
                        // or empty result goes to the branches that follow.
                        List<Topic> mTopicList = Topic.parseList(json);
                        if (mTopicList != null && mTopicList.size() >= 1) {
                            // With full pages, count is 20 after the first page and 40 after one
                            // more tap.
                            pageBean.count += mTopicList.size();//刷新数据成功, 数量加上本次服务器返回的条目数
                            // Made visible on each non-empty page; on the last page it is removed
                            // from the list below rather than hidden.
                            footView.setVisibility(View.VISIBLE);
                            // isMoreClicked is the only thing that tells an appended page apart
                            // from a first load or a pull refresh. A first load or a refresh
                            // replaces the rows; a "more" tap adds to them.
                            if (!isMoreClicked)//非加载更多, 需清空之前数据
                                topicList.clear();
                            topicList.addAll(mTopicList);
                            mTempTopicList.clear();
                            // The adapter and the click handler both read mTempTopicList, so
                            // adapter positions and list indexes stay in step.
                            mTempTopicList.addAll(topicList);
                            // A new adapter is built for every response rather than notifying the
                            // old one.
                            mAdapter = new TopicsAdapter(mContext, mTempTopicList);
                            // The index must be read before setAdapter, because a new adapter
                            // resets the scroll. For example, if row 19 of page one was last
                            // visible, the list returns to row 19 after page two is appended, and
                            // the new rows appear below it.
                            int index = listView.getLastVisiblePosition();
                            listView.setAdapter(mAdapter);
                            // The footer is added once and afterwards only shown, hidden or
                            // removed.
                            if (listView.getFooterViewsCount() <= 0)//保证View加载一次
                                listView.addFooterView(footView);
                            // After a pull refresh, the saved index is the last row visible before
                            // the refresh, not the top of the list.
                            listView.setSelection(index);
                        } else if (topicList.size() < 1) {//当前没有数据
                            listView.setAdapter(null);
                            // The refresh header already counts as one header view, so fewer than
                            // two means noResultView has not been added yet. This keeps repeated
                            // empty responses from stacking copies of it.
                            if (listView.getHeaderViewsCount() < 2) //保证View加载一次
                                listView.addHeaderView(noResultView);
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                            // Pull refresh is turned off in the empty state, and nothing in this
                            // class turns it back on.
                            pullToRefreshListView.setPullToRefreshEnabled(false);//设置在无任何列表数据的情况下,不能下拉刷新
                        }
                        // This check runs after both branches, so the footer also goes away when
                        // the page that was just appended is the last one.
                        if (pageBean.isLastPage()) { //列表已经展示到最后一页
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }
                        // The "more" tap disabled this button and showed the loading text. Both
                        // are restored here once a response has been parsed.
                        footTextView.setText(mContext.getString(R.string.loading_more));
                        footTextView.setClickable(true);
                        // Guarded by isRefresh, so a load-more request leaves the pull state
                        // alone.
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // This is reset so the next refresh replaces the rows instead of appending
                        // to them.
                        isMoreClicked = false;
                    } catch (DxyException e) {
                        e.printStackTrace();
                        AppUtil.showShortMessage(mContext, e.getMessage());
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // A parse error empties the visible list whatever was shown before: the
                        // adapter is dropped and the no-result header takes its place.
                        listView.setAdapter(null);
                        if (listView.getHeaderViewsCount() < 2) //保证View加载一次
                            listView.addHeaderView(noResultView);
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        pullToRefreshListView.setPullToRefreshEnabled(false);//设置在无任何列表数据的情况下,不能下拉刷新
                    }
                }

                // Every failure ends here, whatever its body. The footer is given back; the next
                // "more" tap asks for the same page, as count still holds only the rows loaded.
                @Override
                public void onFailure(Throwable throwable) {
                    AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    footTextView.setText(mContext.getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    isMoreClicked = false;
                }
            });
        } else {
            // The same reset as onFailure, done at once because no request is sent.
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
                isRefresh = false;
            }
            footTextView.setText(mContext.getString(R.string.loading_more));
            footTextView.setClickable(true);
            isMoreClicked = false;
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    /* 获取没有数据时的布局*/
    public View getLinearLayout() {
        // Called once from onCreateView; the view it returns is the one the header-count checks
        // look for, and only its message text is shown.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.no_result_image);
        TextView tv1 = (TextView) contentView.findViewById(R.id.response_message);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("暂无专题信息");
        imageView.setVisibility(View.GONE);
        return contentView;
    }
}
