/*
 * Loads the forum boards from the server when the view is created and shows them in an expandable
 * list with every group opened. A progress dialog is shown while the request runs and dismissed on
 * success or failure. Tapping a child board opens ForumListActivity with that board's bid and
 * title.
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
import android.widget.ExpandableListView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.interactive.ForumListActivity;
import com.normenix.alabmed.adapter.ForumBoardAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.ForumBoard;
import com.normenix.alabmed.model.ForumBoardChild;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class ForumBoardFragment extends Fragment {

    private List<ForumBoard> forumBoardList;
    private ForumBoardAdapter mAdapter;
    private ExpandableListView exListView;
    private Context mContext;
    private String uid;
    private ProgressDialog progress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        uid = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_board_list, null);
        exListView = (ExpandableListView) view.findViewById(R.id.forum_board_list);
        exListView.setOnChildClickListener(childClickListener);
        initForumBoardList(uid);
        return view;
    }

    private void initForumBoardList(String uid) {
        HttpHelper.getInstance().getForumBoardList(new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is created when the request starts; the null checks below guard
                // against the case where no dialog was made.
                progress = AppUtil.showProgress(getActivity());
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (progress != null) {
                    progress.dismiss();
                }

                try {
                    forumBoardList = ForumBoard.parseList(json);
                    mAdapter = new ForumBoardAdapter(mContext, forumBoardList);
                    exListView.setAdapter(mAdapter);
                    // Read before any group is expanded, so with all groups collapsed the flat
                    // count equals the group count, and the loop expands groups 0 to n-1.
                    int groupCount = exListView.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        exListView.expandGroup(i);
                    }
                } catch (DxyException e) {
                    // A parse error is only logged; no list and no message appear.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (progress != null) {
                    progress.dismiss();
                }
                AppUtil.showShortMessage(mContext, "加载失败, 请重试");
            }
        });
    }

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // mAdapter is set only after a successful load, and there are no children to click
            // before that.
            ForumBoardChild item = (ForumBoardChild) mAdapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(getActivity(), ForumListActivity.class);
            intent.putExtra("bid", item.bid);
            intent.putExtra("title", item.title);
            startActivity(intent);
            // Returning false reports the click as not consumed.
            return false;
        }
    };
}
