/*
 * Shows micro topics in a pull-to-refresh list, requesting pages of 20 from HttpHelper, and opens
 * TopicReplyActivity for a tapped row. The first page is requested as soon as the view is built.
 * Pulling down reloads from page 1, and the footer's load-more text asks for the next page. Every
 * load goes through initMicroTopicList, whose callbacks read the shared flags isRefresh and
 * isMoreClicked to decide whether to replace or append rows and whether to end the refresh
 * indicator, then reset them. pageBean tracks the page index and the number of topics received.
 */
package com.normenix.alabmed.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.normenix.alabmed.activity.interactive.TopicReplyActivity;
import com.normenix.alabmed.adapter.MicroTopicAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.MicroTopic;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MicroTopicFragment extends Fragment {

    private Context mContext;
    private View view;

    private ProgressDialog progress;
    /**
     * True while the pull-to-refresh indicator is showing; each completion path ends the indicator
     * and clears this flag.
     */
    private  boolean isRefresh;
    private PageBean pageBean;
    /**
     * microTopicList collects every loaded topic, and tmpMicroTopicList is the copy handed to the
     * adapter and read by row clicks. Both are refreshed together on each successful page.
     */
    private List<MicroTopic> microTopicList;
    private List<MicroTopic> tmpMicroTopicList;
    private MicroTopicAdapter mAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private View footView;
    private TextView footTextView;
    private View noResultView;
    /**
     * The footer click sets this so that the next successful response appends to the list instead
     * of replacing it.
     */
    private boolean isMoreClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.topics_list_fragment, null);
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.topics_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFastScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(refreshListener);


        pageBean = new PageBean();
        // count starts at zero and grows by each page's size; a pull-to-refresh sets it back to
        // zero.
        pageBean.count = 0;

        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        // The footer stays hidden until a page with at least one topic arrives.
        footView.setVisibility(View.GONE);

        microTopicList = new ArrayList<MicroTopic>();
        tmpMicroTopicList = new ArrayList<MicroTopic>();
        tmpMicroTopicList.addAll(microTopicList);
        listView.setOnItemClickListener(onItemClickListener);

        // Built once here, and added as a list header only when a load leaves nothing to show.
        noResultView = getLinearLayout();
        showListData();

        return view;
    }


    /**
     * Starts the first load. isRefresh is set and the indicator is shown, so the response handler
     * knows to end it.
     */
    private void showListData() {
        isRefresh = true;
        pullToRefreshListView.setRefreshing();
        initMicroTopicList("20", "" + pageBean.pageIndex);
    }





    /**
     * 下拉刷新，重新加载第一页
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            // Pulling always goes back to page 1 with a zero count. isMoreClicked is false here, so
            // the new page replaces the list.
            pageBean.pageIndex = 1;
            pageBean.count = 0;
            initMicroTopicList("20", "" + pageBean.pageIndex);
        }
    };


    private void initMicroTopicList(String pageSize, String pageIndex) {
        // Without a network connection no request is sent. The refresh indicator and the footer
        // are released.
        if (AppUtil.isNetwork(mContext)) {
            HttpHelper.getInstance().getMicroTopicList(pageSize, pageIndex, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        List<MicroTopic> mMicroTopicList = MicroTopic.parseMicroTopicList(response);
                        // A non-empty page is merged. An empty page shows the no-result view only
                        // when nothing was loaded before, so an empty load-more leaves the
                        // existing rows in place.
                        if (mMicroTopicList != null && mMicroTopicList.size() >= 1) {
                            pageBean.count += mMicroTopicList.size();

                            footView.setVisibility(View.VISIBLE);
                            // 非加载更多时清空原有数据
                            if (!isMoreClicked) {
                                microTopicList.clear();
                            }
                            microTopicList.addAll(mMicroTopicList);
                            tmpMicroTopicList.clear();
                            tmpMicroTopicList.addAll(microTopicList);

                            // A new adapter is built over the copy for every page.
                            mAdapter = new MicroTopicAdapter(mContext,
                                    tmpMicroTopicList);

                            // setAdapter scrolls the list back to the top. The last visible
                            // position is saved first and restored afterwards, which keeps the
                            // user near the rows they were reading when a page is appended.
                            int pos = listView.getLastVisiblePosition();
                            listView.setAdapter(mAdapter);
                            // The footer is added only once, however many pages arrive.
                            if (listView.getFooterViewsCount() <= 0) {
                                listView.addFooterView(footView);
                            }
                            listView.setSelection(pos);
                        } else if (microTopicList.size() < 1) {
                            listView.setAdapter(null);
                            if (listView.getHeaderViewsCount() < 2) {//2:暂时指定，表示没有头部
                                listView.addHeaderView(noResultView);
                            }
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                            // With no topics at all, pulling is turned off and the no-result
                            // header takes the list's place.
                            pullToRefreshListView.setPullToRefreshEnabled(false);
                        }
                        // Once pageBean reports the last page, the footer is removed, so no
                        // further load-more request can be made.
                        if (pageBean.isLastPage() && listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footView);
                        }
                        // Resets the footer text and clickability that the load-more click
                        // changed.
                        footTextView.setText(mContext.getString(R.string.loading_more));
                        footTextView.setClickable(true);
                        //结束下拉刷新状态
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // Cleared after each parsed response, so a later pull or first load
                        // replaces the rows.
                        isMoreClicked = false;
                    } catch (DxyException e) {
                        // A parse error clears the adapter and shows the no-result header, even if
                        // earlier pages had loaded rows.
                        e.printStackTrace();
                        AppUtil.showShortMessage(mContext, e.getMessage());
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        listView.setAdapter(null);
                        if (listView.getHeaderViewsCount() < 2) {//2:暂时指定，表示没有头部
                            listView.addHeaderView(noResultView);
                        }
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footView);
                        }
                        pullToRefreshListView.setPullToRefreshEnabled(false);
                    }

                }

                @Override
                //请求失败
                public void onFailure(Throwable throwable, String response) {
                    // A failed request keeps the rows already shown. It only restores the
                    // indicator, the footer and the flag so the user can retry.
                    AppUtil.showShortMessage(mContext, "加载失败, 请重试");
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    footTextView.setText(mContext.getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    isMoreClicked = false;
                }

                // A failure without a body (no connection) or with a JSON body comes here.
                @Override
                public void onFailure(Throwable throwable, JSONObject response) {
                    // The String cast selects the other overload, so a JSON failure gets the same
                    // handling instead of this method calling itself.
                    onFailure(throwable, (String) null);
                }
            });
        } else {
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

    /**
     * Builds the view shown when there are no topics, with the message text visible and the image
     * hidden.
     */
    public View getLinearLayout() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.no_result, null);
        ImageView responseImage = (ImageView) contentView
                .findViewById(R.id.no_result_image);
        TextView responseMessage = (TextView) contentView
                .findViewById(R.id.response_message);
        responseMessage.setVisibility(View.VISIBLE);
        responseMessage.setText("暂无微话题信息");
        responseImage.setVisibility(View.GONE);

        return contentView;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(
                    mContext,
                    TopicReplyActivity.class);
            MicroTopic microTopic = null;
            try {
                // Positions are shifted by one against the list, so position 1 is the first topic.
                // A position with no topic, such as 0 giving index -1, throws here and is caught.
                // microTopic then stays null and nothing opens.
                microTopic = tmpMicroTopicList.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // The extras carry the topic's fields to the reply screen under these keys.
            if (microTopic != null) {
                intent.putExtra("title", microTopic.title);
                intent.putExtra("objectId", microTopic.id);
                intent.putExtra("addtime", microTopic.addtime);
                intent.putExtra("content", microTopic.content);
                intent.putExtra("introduce", microTopic.introduce);
                startActivity(intent);
            }
        }
    };



    /**
     * 点击加载更多微话题
     */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Making the footer text unclickable while the request runs keeps repeated taps from
            // sending the same page twice.
            footTextView.setText(getString(R.string.loading));
            footTextView.setClickable(false);
            isMoreClicked = true;
            // getNextPage decides the index, and the response appends because isMoreClicked is now
            // true.
            initMicroTopicList("20", ""
                    + pageBean.getNextPage());
        }
    };
}
