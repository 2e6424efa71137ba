/*
 * Shows a pull-to-refresh list of posts, loaded page by page from HttpHelper for the user id and
 * name that setUuid stored, and opens PostInfoActivity with the id of a tapped post. Loading
 * follows the same paths as the news list: creation, a pull and a footer tap all go through
 * initPostList. Its callbacks share isRefresh and isMoreClicked with the callers, and pageBean
 * holds the page index between calls. The user fields are static, so they are shared by every
 * instance, and setUuid must run before a load for the request to carry them.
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
import com.normenix.alabmed.activity.more.PostInfoActivity;
import com.normenix.alabmed.adapter.PostsListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.DyUser;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.Posts;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostFragment extends Fragment {
    /**
     * Static and assigned only in setUuid; until then, uuid and uname reach getPostList as null.
     */
    private static String uuid;
    private static String uimg;
    private static String uname;

    /**
     * True while a load started by creation or a pull is pending; the callback that sees it closes
     * the spinner and clears it.
     */
    private boolean isRefresh;
    private List<Posts> postList;

    /**
     * Set by a footer tap and cleared when that request ends. While set, a reply is appended to
     * postList and a failure steps pageBean back a page.
     */
    private boolean isMoreClicked = false;
    private PostsListAdapter mAdapter;
    /**
     * The list the adapter shows and item clicks read; it is refilled from postList after each
     * non-empty reply.
     */
    private List<Posts> mTempPostList;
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
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.post_list_fragment, null);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.post_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFastScrollEnabled(false);

        pullToRefreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(onItemClickListener);

        footView = inflater.inflate(R.layout.list_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
        footTextView.setOnClickListener(moreItemBtnClickListener);
        // Stays hidden and unattached until a non-empty page arrives.
        footView.setVisibility(View.GONE);

        postList = new ArrayList<Posts>();
        mTempPostList = new ArrayList<Posts>();
        mTempPostList.addAll(postList);

        pageBean = new PageBean();
        pageBean.count = 0;

        noResultView = getLinearLayout();
        showListData();

        return view;
    }

    private void showListData() {
        isRefresh = true;
        pullToRefreshListView.setRefreshing();
        // isRefresh is set before the spinner starts, so the answering callback closes it.
        initPostList("20", "" + this.pageBean.pageIndex);
    }

    /**
     * 下拉刷新接口
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            // Back to page 1; with isMoreClicked false, the reply replaces postList.
            pageBean.pageIndex = 1;
            initPostList("20", "" + pageBean.pageIndex);
        }
    };
    /**
     * 查看帖子详情
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Posts posts = null;

            try {
                // Position 0 is the pull-to-refresh header, so position 1 reads index 0. A
                // position outside the posts throws, is only logged, and nothing opens.
                posts = mTempPostList.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            if (posts != null) {
                Intent detail = new Intent(mContext, PostInfoActivity.class);
                Log.e("tidPost",posts.id);

                // Only the post id is passed to the detail screen.
                detail.putExtra("tid", posts.id);

                startActivity(detail);
            }


        }
    };

    private void initPostList(String pageSize,
                               String currentpage) {
        if (AppUtil.isNetwork(mContext)) {
            // The page sent is pageBean.pageIndex as it stands at call time, sent with the static
            // user id and name.
            HttpHelper.getInstance().getPostList(uuid,uname,pageBean.pageIndex, new JsonHttpResponseHandler() {


                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        Log.e("josn", json.toString());
                        List<Posts> mPostList = Posts.parseList(json, pageBean);

                        if (mPostList != null && mPostList.size() >= 1) {

                            footView.setVisibility(View.VISIBLE);
                            if (!isMoreClicked) {
                                postList.clear();
                            }
                            postList.addAll(mPostList);

                            mTempPostList.clear();
                            mTempPostList.addAll(postList);

                            // A fresh adapter per reply resets the scroll, so the last visible
                            // position is saved before setAdapter and restored after it. For
                            // example, position 20 after the first page puts the first appended
                            // post near the top.
                            mAdapter = new PostsListAdapter(mContext, mTempPostList);

                            int position = listView.getLastVisiblePosition();
                            listView.setAdapter(mAdapter);
                            // Attached on the first non-empty reply and again after any step that
                            // removed it, but never twice.
                            if (listView.getFooterViewsCount() <= 0) {
                                listView.addFooterView(footView);
                            }
                            listView.setSelection(position);
                        } else if (mPostList.size() < 1) {
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }

                        // Checked after both branches, once pageBean has been passed to the
                        // parser, so a full last page also loses the footer.
                        if (pageBean.isLastPage()) {
                            // 最后一页时移除footview
                            if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footView);
                        }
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
                        // On a parse error the posts already shown stay in place. Only the footer
                        // goes, and pulling stays enabled, so a pull can try again.
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        footTextView.setText(mContext.getString(R.string.loading_more));
                        footTextView.setClickable(true);
                        isMoreClicked = false;
                    }
                }


                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    // Sends the failure that carries a JSON body to the string overload, so both
                    // kinds of failure share one cleanup.
                    onFailure(e, (String) null);
                }

                @Override
                public void onFailure(Throwable e, String message) {
                    // Rows stay as they were. isMoreClicked is cleared so a later pull replaces
                    // the list, and the footer can be tapped again.
                    AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");

                    if (isRefresh) {
                        pullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                    }
                    footTextView.setText(mContext.getString(R.string.loading_more));
                    footTextView.setClickable(true);
                    if (isMoreClicked) {
                        // the page the tap asked for was not loaded; the next tap asks for it again
                        pageBean.getPrevPage();
                    }
                    isMoreClicked = false;
                }
            });
        } else {
            // 在网络不可用时也应该停止刷新
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
                isRefresh = false;
            }
            // The footer label and click ability are restored just as after a reply, because a tap
            // may have turned them off before the network check.
            footTextView.setText(getString(R.string.loading_more));
            footTextView.setClickable(true);
            if (isMoreClicked) {
                // the page the tap asked for was not loaded; the next tap asks for it again
                pageBean.getPrevPage();
            }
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
            // Disabled until a callback or the offline path turns it back on, so one tap sends one
            // request.
            footTextView.setClickable(false);
            // Set before the request, so the reply is appended and a failure steps the page back.
            isMoreClicked = true;
            initPostList("20", "" + pageBean.getNextPage());
        }
    };


    /**
     * Builds the empty-state view with its image hidden and the message set. It reads mContext, so
     * it needs onCreate to have run.
     */
    public View getLinearLayout() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.no_result_image);
        TextView tv1 = (TextView) layout.findViewById(R.id.response_message);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("暂无帖子信息");
        imageView.setVisibility(View.GONE);
        return layout;
    }

    /**
     * Copies the user's id, name and image into the static fields. The id and name are what each
     * later request sends. user is read directly, so it must not be null.
     */
    public static void setUuid(DyUser user) {
        uuid = user.id;
        uname = user.uName;
        uimg = user.uImg;
    }

}
