/*
 * Lets the user type a name, sends it to the server when the keyboard's search key is pressed, and
 * lists the users found; tapping a row opens PrivDetailListActivity for that user. The editor
 * listener calls search, whose response handler shows and dismisses the inherited progress dialog,
 * fills userList and puts a new adapter on the list view. The item listener later reads userList
 * by row position, so the list it reads is the one the handler last stored.
 */
package com.normenix.alabmed.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.SearchUserAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity {
	private EditText searchText;
	private Button cancelBtn;
	/**
	 * Null until the first search returns; replaced by each successful search.
	 */
	private List<User> userList;
	private ImageView searchTips;
	private ListView userListView;
	private SearchUserAdapter mAdapter;

	/**
	 * The position indexes userList directly, which holds because the adapter is built from that
	 * same list in the same order.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, PrivDetailListActivity.class);
			User user = userList.get(position);
			// Besides the flag, the user's id is sent under "from", with the image and nickname.
			intent.putExtra("isSearchUser", true);
			intent.putExtra("from", user.userId);
			intent.putExtra("imageUrl", user.image);
			intent.putExtra("nickname", user.nickname);
			start_activity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_user_activity);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void init() {
		searchText = (EditText) findViewById(R.id.search_user_edit);
		cancelBtn = (Button) findViewById(R.id.search_user_cancel_btn);
		searchTips = (ImageView) findViewById(R.id.search_tips);
		userListView = (ListView) findViewById(R.id.search_user_listview);
		userListView.setOnItemClickListener(itemClickListener);
		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a request; other editor actions are ignored, and
				// an empty box is sent as an empty key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchText.getText().toString());
				}
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	private void search(String searchKey) {
		HttpHelper.getInstance().searchUser(searchKey,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// The dialog is kept in the shared field so both onSuccess and onFailure
						// can close it.
						progress = AppUtil.showProgress(thisActivity);
					}

					@Override
					public void onSuccess(JSONObject json) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							if (userList != null) {
								userList.clear();
							}
							// A DxyException from parsing jumps to the catch; a null result is
							// allowed by the check below.
							userList = User.parseList(json);
							// The tips image is hidden once at least one user comes back; with
							// zero users its visibility is left as it was.
							if (userList != null && userList.size() >= 1) {
								searchTips.setVisibility(View.GONE);
							}
							mAdapter = new SearchUserAdapter(mContext, userList);
							userListView.setAdapter(mAdapter);
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, e.getMessage());
							// the shown list was emptied above
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable,
							JSONObject jsonObject) {
						if (progress != null) {
							progress.dismiss();
						}
						// The earlier results stay on screen; only a fixed retry message is shown.
						AppUtil.showShortMessage(mContext, "搜索失败, 请重试");
					}
				});
	}
}
