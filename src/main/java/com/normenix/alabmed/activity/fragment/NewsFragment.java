/*
 * Shows a pull-to-refresh list of news items, loaded page by page from HttpHelper with type
 * NEWS_TYPE_0, and opens NewsInfoActivity with the fields of a tapped item. onCreateView builds
 * the list, the footer and the empty-state view, then starts the first load. A pull reloads page
 * 1, and a footer tap asks for the next page. All three paths go through initNewsList, whose
 * asynchronous callbacks share isRefresh and isMoreClicked with the code that started them, while
 * pageBean carries the page index from call to call.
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
import com.normenix.alabmed.activity.more.NewsInfoActivity;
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

public class NewsFragment extends Fragment {

    /**
     * Set before a load started by creation or a pull; each callback calls onRefreshComplete only
     * while it is true and then clears it, so the spinner is closed once.
     */
    private boolean isRefresh;
    private List<News> newsList;
    private static final int NEWS_TYPE_0 = 0;

    /**
     * True from a footer tap until its request ends in any way; while true, a successful page is
     * appended and a failed or unsent one steps pageBean back a page.
     */
    private boolean isMoreClicked = false;
    private NewsListAdapter mAdapter;
    /**
     * Copy of newsList handed to the adapter. Item clicks read from it, so it is refilled
     * whenever newsList changes.
     */
    private List<News> mTempNewsList;
    private Context mContext;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private PageBean pageBean;
    private View view;
    private View footView;
    private View noResultView;
    private TextView footTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so the callbacks, which may run later, can load strings
        // and show toasts without going through the activity.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.news_list_fragment, null);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.news_list);
        // Item clicks, headers and footers all go on the inner ListView that the pull-to-refresh
        // widget wraps, not on the widget itself.
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFastScrollEnabled(false);

        pullToRefreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(onItemClickListener);

        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        // Hidden here and not attached to the list until the first non-empty page arrives.
        footView.setVisibility(View.GONE);

        newsList = new ArrayList<News>();
        mTempNewsList = new ArrayList<News>();
        mTempNewsList.addAll(newsList);

        pageBean = new PageBean();
        // count becomes the total that each reply gives.
        pageBean.count = 0;

        // Built once here and added as a header only while no rows show: an empty first page or a
        // parse error.
        noResultView = getLinearLayout();
        // Runs last, once every view and listener it touches exists, because the load's callbacks
        // use all of them.
        showListData();

        return view;
    }

    private void showListData() {
        // isRefresh is set before the spinner starts, so whichever callback answers first also
        // closes it.
        isRefresh = true;
        pullToRefreshListView.setRefreshing();
        initNewsList("20", "" + this.pageBean.pageIndex);
    }

    /**
     * 下拉刷新接口
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            // With pageIndex back at 1 and isMoreClicked left false, the reply replaces newsList
            // instead of extending it.
            pageBean.pageIndex=1;
            initNewsList("20", "" + pageBean.pageIndex);
        }
    };
    /**
     * 查看资讯详情
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            News news = null;

            try {
                // The pull-to-refresh header sits at position 0, so position 1 reads index 0. A
                // tap on the header (index -1) or past the last row throws, is only logged, and
                // opens nothing.
                news = mTempNewsList.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            if (news != null) {
                Intent detail = new Intent(mContext, NewsInfoActivity.class);
                detail.putExtra("title",news.title);
                detail.putExtra("objectId",news.objectid);
                detail.putExtra("content",news.content);
                detail.putExtra("addtime",news.addtime+"");
                startActivity(detail);
            }


        }
    };

    private void initNewsList(String pageSize,
                               String currentpage) {
        if (AppUtil.isNetwork(mContext)) {
            // The request is asynchronous. Each way it can end must restore the footer label,
            // close the spinner and clear isMoreClicked, or later taps and pulls act on stale
            // flags.
            HttpHelper.getInstance().getNewsList(NEWS_TYPE_0,pageBean.pageIndex,new JsonHttpResponseHandler(){


                @Override
                public void onSuccess(JSONObject json){
                    try {
                        Log.e("josn",json.toString());
                        // pageBean is passed to the parser along with the reply, and isLastPage is
                        // read only after this call.
                        List<News> mNewsList = News.parseList(json, pageBean);

                        if (mNewsList != null && mNewsList.size() >= 1) {

                            // Rows replace the no-result view, so row positions stay one past the
                            // pull-to-refresh header.
                            listView.removeHeaderView(noResultView);
                            footView.setVisibility(View.VISIBLE);
                            if (!isMoreClicked) {
                                newsList.clear();
                            }
                            newsList.addAll(mNewsList);

                            mTempNewsList.clear();
                            mTempNewsList.addAll(newsList);

                            // A new adapter is built over the refilled copy on each reply. Setting
                            // it resets the scroll, which is why the last visible position is
                            // saved just before and restored just after.
                            mAdapter = new NewsListAdapter(mContext,mTempNewsList);

                            // For example, with page 1 loaded and its last row visible, this is
                            // about 20. After the next 20 rows are appended, setSelection puts
                            // position 20 at the top, so the reader lands where the new rows begin
                            // instead of at the start.
                            int position = listView.getLastVisiblePosition();
                            listView.setAdapter(mAdapter);
                            // The count check keeps a single footer when later pages arrive.
                            if (listView.getFooterViewsCount() <= 0) {
                                listView.addFooterView(footView);
                            }
                            listView.setSelection(position);
                        } else if (newsList.size() < 1) {
                            // Only when no rows are shown. Fewer than two headers means the
                            // no-result view is not in the list yet, so it is added at most once.
                            if(listView.getHeaderViewsCount()<2){
                                listView.addHeaderView(noResultView);
                            }
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }

                        // Runs after both branches, so a non-empty last page also loses its footer
                        // and no further page can be requested.
                        if (pageBean.isLastPage()) {
                            // 最后一页时移除footview
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }
                        // Restores the label and the click ability that a footer tap took away.
                        footTextView.setText(mContext.getString(R.string.loading_more));
                        footTextView.setClickable(true);

                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        isMoreClicked = false;
                    } catch (DxyException e) {
                        e.printStackTrace();
                        AppUtil.showShortMessage(mContext, e.getMessage());
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // The adapter is cleared, so no rows show even though newsList keeps them.
                        // With the footer removed and pulling disabled, neither path can start
                        // another load from this state.
                        listView.setAdapter(null);
                        if(listView.getHeaderViewsCount()<2){
                            listView.addHeaderView(noResultView);
                        }
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        pullToRefreshListView.setPullToRefreshEnabled(false);// 不可再刷新
                    }
                }


                @Override
                public void onFailure(Throwable e) {
                    // Every failure ends here, whatever its body. Existing rows stay in place.
                    // isMoreClicked is cleared so a later pull replaces the list, and the failed
                    // page is asked for again by the next footer tap.
                    AppUtil.showShortMessage(mContext,"加载失败, 请检查网络后重试");

                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    if (isMoreClicked) {
                        pageBean.getPrevPage();
                    }
                    footTextView.setText(mContext.getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    isMoreClicked = false;
                }
            });
        } else {
            // 在网络不可用时也应该停止刷新
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
                isRefresh = false;
            }
            // No request was sent, so a footer tap's page step is undone here, just as after a
            // failed request.
            if (isMoreClicked) {
                pageBean.getPrevPage();
            }
            footTextView.setText(getString(R.string.loading_more));
            footTextView.setClickable(true);
            isMoreClicked = false;
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    /**
     * 加载更多按钮事件
     */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 点击footview时，显示为正在加载
            footTextView.setText(getString(R.string.loading));
            // The footer stays unclickable until an answer or a failure resets it, so one tap
            // sends one request.
            footTextView.setClickable(false);
            isMoreClicked = true;
            // With isMoreClicked set, the answer appends to newsList instead of replacing it.
            initNewsList("20", "" + pageBean.getNextPage());
        }
    };


    /**
     * Builds the empty-state view with its image hidden and only the message shown. It reads
     * mContext, so it needs onCreate to have run first.
     */
    public View getLinearLayout() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.no_result_image);
        TextView tv1 = (TextView) layout.findViewById(R.id.response_message);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("暂无资讯信息");
        imageView.setVisibility(View.GONE);
        return layout;
    }

}
