/*
 * Searches users by name like the private-message search and shows them in the same layout, but a
 * tapped row opens PersonalActivity with that user's id and nickname. Pressing the keyboard's
 * search key calls search; its handler shows and closes the inherited progress dialog, stores the
 * parsed users in userList and attaches a fresh adapter. The item listener reads userList by
 * position, so it always sees the list from the last successful response.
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

public class SearchUserInfoActivity extends BaseActivity {
	private EditText searchText;
	private Button cancelBtn;
	/**
	 * Stays null until a search succeeds.
	 */
	private List<User> userList;
	private ImageView searchTips;
	private ListView userListView;
	private SearchUserAdapter mAdapter;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id is passed as "uuid" and the nickname as "username".
			Intent intent = new Intent(mContext, PersonalActivity.class);
			User user = userList.get(position);
			intent.putExtra("uuid", user.userId);
			intent.putExtra("username", user.nickname);
			start_activity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, or Android throws when the feature is requested.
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
				// Any action other than search does nothing here; the text is sent even when
				// empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchText.getText().toString());
				}
				// False keeps the editor's default action handling.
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
						// Stored in the inherited field so either completion callback can dismiss
						// it.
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
							// Parsing can throw DxyException, handled below, or return null, which
							// the next check tolerates.
							userList = User.parseList(json);
							// With no users returned, the tips image keeps whatever visibility it
							// had.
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
						// Shown for any failed request; the list keeps its previous contents.
						AppUtil.showShortMessage(mContext, "搜索失败, 请重试");
					}
				});
	}
}
