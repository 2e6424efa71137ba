/*
 * Shows a paged list of Dynamics entries loaded from HttpHelper.getSjqList, with pull-to-refresh
 * to reload, a tappable footer to append the next page, and row taps that open SmInfoActivity for
 * the entry's tid. Every load goes through initDynamicList, whose callbacks read two flags the
 * caller sets beforehand: isRefresh means a pull-to-refresh spinner must be stopped, and
 * isMoreClicked means new rows are appended rather than replacing the list. Every outcome of a
 * load leaves both flags false. pageBean carries the page position between loads and is handed to
 * Dynamics.parseList. The title-bar buttons open posting or the user's profile when logged in, and
 * otherwise offer a login dialog.
 */
package com.normenix.alabmed.activity.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.BaseActivityGroup;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.interactive.PostSmListActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.SearchUserInfoActivity;
import com.normenix.alabmed.activity.more.SmInfoActivity;
import com.normenix.alabmed.adapter.GuidesListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Dynamics;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideCategoryActivity extends BaseActivity {
    private ListView listView;
    private GuidesListAdapter mAdapter;
    private View view;
    private PullToRefreshListView pullToRefreshListView;
    private View noResultView;
    private View footView;
    private TextView footTextView;
    private boolean isRefresh;//是否是下拉刷新
    private PageBean pageBean;//分页对象
    /**
     * Set only by the footer tap; when true, a successful load appends to dynamicsList instead of
     * clearing it, and a failed load calls pageBean.getPrevPage().
     */
    private boolean isMoreClicked = false;
    private Context mContext;
    /**
     * Copy of dynamicsList that backs the adapter and is indexed by row taps; it is cleared and
     * refilled from dynamicsList after each load that returns rows.
     */
    private List<Dynamics> mTempDynamicsList;
    /**
     * Holds the rows accumulated across load-more pages; any load that returns rows clears it
     * first unless isMoreClicked is set.
     */
    List<Dynamics> dynamicsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_category);
        this.mContext = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity returns to the foreground, so coming back from a detail
        // or login screen refreshes the rows; the load requests pageBean's current pageIndex and
        // replaces the rows.
        showListData();
    }

    private void initView() {
        Button leftBen = (Button) findViewById(R.id.user_left_btn);
        Button rightBen = (Button) findViewById(R.id.user_right_btn);
        TextView title = (TextView) findViewById(R.id.user_center_text);
        title.setText(R.string.tab_guide);
        leftBen.setOnClickListener(clickListener);
        rightBen.setOnClickListener(clickListener);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.guide_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFastScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        // The footer starts hidden and is attached only after the first load that returns rows, so
        // an empty list shows no load-more control.
        footView = View.inflate(mContext, R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        footView.setVisibility(View.GONE);
        dynamicsList = new ArrayList<Dynamics>();
        mTempDynamicsList = new ArrayList<Dynamics>();
        // dynamicsList is still empty here, so mTempDynamicsList also starts empty.
        mTempDynamicsList.addAll(dynamicsList);
        pageBean = new PageBean();
        pageBean.count = 0;
        noResultView = getLinearLayout();
        Button searchBtn = (Button) findViewById(R.id.guide_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索
                Intent intent = new Intent(mContext, SearchUserInfoActivity.class);
                intent.putExtra("searchType", 1);
                start_activity(intent);
            }
        });
    }

    /* 下拉刷新监听 */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        // Marking isRefresh lets the load callbacks call onRefreshComplete and hide the pull
        // spinner whatever the outcome.
        public void onRefresh() {
            isRefresh = true;
            pageBean.pageIndex = 1;//重置分页对象的数据, 重新获取第一页的数据
            initDynamicList("20", pageBean.pageIndex + "");
        }
    };

    /* 加载更多点击事件 */
    private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            footTextView.setText(getString(R.string.loading));
            // Disabling the footer stops a second tap from starting another page load while this
            // one runs; every outcome of initDynamicList makes it clickable again and restores its
            // label.
            footTextView.setClickable(false);
            isMoreClicked = true;
            // isMoreClicked must be set before the request so the success callback appends rather
            // than replaces; a failed or offline load pairs this getNextPage call with
            // pageBean.getPrevPage().
            initDynamicList("20", pageBean.getNextPage() + "");
        }
    };

    /* 列表条目监听点击事件 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(thisActivity, SmInfoActivity.class);
            Dynamics dynamics = null;
            // A tap on the pull-to-refresh header (position 0) gives index -1, and a tap on the
            // footer gives an index equal to the list size. Both throw IndexOutOfBoundsException,
            // which is caught, leaving dynamics null so nothing opens. For example, with 20 rows
            // the footer sits at position 21, which maps to index 20.
            try {
                dynamics = mTempDynamicsList.get(position - 1); //View.HeaderView 占一个位置，需要减1
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (dynamics != null) {
                intent.putExtra("tid", dynamics.tid);
                start_activity(intent);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.user_right_btn) { //右键点击事件
                // Posting requires login; without it, the same confirm dialog as the left button
                // offers LoginActivity.
                if (MyApplication.userConfig.isLogin()) {  //处于登录状态
                    Intent intent = new Intent(thisActivity, PostSmListActivity.class);
                    start_activity(intent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.dialog_prompt)
                            .setMessage("您未登录，是否登录？")
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button only closes the dialog, which
                                    // AlertDialog does by itself on a button click.
                                    return;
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

            if (v.getId() == R.id.user_left_btn) { //左键点击事件
                if (MyApplication.userConfig.isLogin()) {  //处于登录状态
                    User user = MyApplication.userConfig.getUserInfo();
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("uuid", user.userId);
                    intent.putExtra("username", user.username);
                    intent.putExtra("userimg", user.image);
                    // The profile is started through the parent BaseActivityGroup rather than this
                    // activity, so this branch requires the activity to be hosted in that group;
                    // the other buttons use this activity's own start_activity.
                    intent.putExtra("type", "1");
                    ((BaseActivityGroup) getParent()).start_activity(intent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.dialog_prompt)
                            .setMessage("您未登录，是否登录？")
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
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
    };

    /* 展示列表信息*/
    private void showListData() {
        //显示加载圈
        isRefresh = true;
        // setRefreshing shows the spinner from code, and the isRefresh flag set just above makes
        // the callbacks stop it again.
        pullToRefreshListView.setRefreshing();
        initDynamicList("20", pageBean.pageIndex + "");
    }

    /* 初始化帖子列表 */
    private void initDynamicList(String pageSize, String pageIndex) {
        // With no network no request is sent, and the else branch resets the same UI state a
        // finished request would have reset.
        if (AppUtil.isNetwork(mContext)) {
            // The page requested is taken from pageBean.pageIndex, so callers set or advance
            // pageBean before calling this method.
            HttpHelper.getInstance().getSjqList(pageBean.pageIndex, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    //服务器请求成功
                    Log.e("postJson", json.toString());
                    try {
                        // parseList receives pageBean along with the JSON, and
                        // pageBean.isLastPage() is read below after parsing; a DxyException from
                        // parsing goes to the catch branch.
                        List<Dynamics> mPostList = Dynamics.parseList(json, pageBean);
                        if (mPostList != null && mPostList.size() >= 1) {
                            // count grows by the number of rows received on every successful
                            // non-empty load, including reloads of the first page; two loads of 20
                            // rows leave it at 40.
                            pageBean.count += mPostList.size();//刷新数据成功, 数量加上本次服务器返回的条目数
                            footView.setVisibility(View.VISIBLE);
                            if (!isMoreClicked)//非加载更多, 需清空之前数据
                                dynamicsList.clear();
                            dynamicsList.addAll(mPostList);
                            mTempDynamicsList.clear();
                            mTempDynamicsList.addAll(dynamicsList);
                            // A new adapter is created and set on each load instead of notifying
                            // the old one, so the list is rebuilt from mTempDynamicsList every
                            // time.
                            mAdapter = new GuidesListAdapter(mContext, mTempDynamicsList);
                            listView.setAdapter(mAdapter);
                            if (listView.getFooterViewsCount() <= 0)//保证View加载一次
                                listView.addFooterView(footView);
                        } else if (mPostList.size() < 1) {//当前没有数据
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }
                        // This check runs after both branches, so a full page that is also the
                        // last page still ends with no footer.
                        if (pageBean.isLastPage()) { //列表已经展示到最后一页
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }
                        // Restores the footer label and tap that the load-more click changed, even
                        // when the footer was just removed.
                        footTextView.setText(getString(R.string.loading_more));
                        footTextView.setClickable(true);
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // Cleared so the next load defaults to replacing the rows.
                        isMoreClicked = false;
                    } catch (DxyException e) {
                        e.printStackTrace();
                        AppUtil.showShortMessage(mContext, e.getMessage());
                        if (isRefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isRefresh = false;
                        }
                        // On a parse error the existing rows are kept and only the footer is
                        // removed; the next load replaces the rows again.
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        isMoreClicked = false;
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    // The footer can be tapped again for the page that failed.
                    footTextView.setText(getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    // Only a failed load-more calls getPrevPage, pairing with the getNextPage call
                    // in the footer tap; refresh and resume loads leave pageBean as it is.
                    if (isMoreClicked)
                        pageBean.getPrevPage();
                    isMoreClicked = false;
                }
            });
        } else {
            // Same cleanup as onFailure, so the spinner stops and the footer can be tapped again
            // while offline.
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
                isRefresh = false;
            }
            footTextView.setText(getString(R.string.loading_more));
            footTextView.setClickable(true);
            if (isMoreClicked)
                pageBean.getPrevPage();
            isMoreClicked = false;
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
        }
    }

    /* 获取没有数据时的布局*/
    public View getLinearLayout() {
        // Builds a view with the image hidden and the message text shown; the view is returned to
        // the caller and not attached here.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.no_result_image);
        TextView tv1 = (TextView) contentView.findViewById(R.id.response_message);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("暂无信息");
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*点击后重新加载第一页数据*/
                isRefresh = true;
                // Tapping the message reloads from page 1 as a refresh, so the callbacks stop the
                // pull spinner when the load finishes.
                pageBean.pageIndex = 1;
                initDynamicList("20", pageBean.pageIndex + "");
            }
        });
        imageView.setVisibility(View.GONE);
        return contentView;
    }
}
