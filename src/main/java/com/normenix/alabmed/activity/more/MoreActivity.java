/*
 * Shows the logged-in user's portrait and name, or a login prompt, above a list of the screens
 * reached from this tab, and runs the actions behind them. The header is re-read from
 * MyApplication.userConfig on every resume. Header clicks and row clicks each go through one
 * listener and end in start. The data update chains two requests, categories first and entries
 * second, each reply handled by an UpdateHandler that stores it or shows the server's message.
 * Logout clears the user and both favorites caches and then opens LoginActivity.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.BaseActivityGroup;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.activity.path.ErrorActivity;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Medical;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "more" tab: the logged-in user (or a login prompt) and a row for each screen reached from
 * here.
 */
public class MoreActivity extends BaseActivity {

	/**
	 * The list rows follow this array: the row at position i shows ROW_NAMES[i] with ROW_ICONS[i],
	 * so the two arrays must keep the same length and order.
	 */
	private static final int[] ROW_NAMES = { R.string.more_list_personal, R.string.more_list_favorite,
			R.string.more_list_news, R.string.more_setting, R.string.more_list_feedback, R.string.more_list_about,
			R.string.more_list_update_data, R.string.more_list_search };
	private static final int[] ROW_ICONS = { R.drawable.more_icon01, R.drawable.more_icon02, R.drawable.more_icon03,
			R.drawable.more_icon04, R.drawable.more_icon05, R.drawable.more_icon06, R.drawable.more_icon07,
			R.drawable.more_icon08 };

	private SmartImageView portraitView;
	private TextView creditView;
	private Button logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		createActionBar(false, null, getString(R.string.tab_more), null, -1, -1, null);

		portraitView = (SmartImageView) findViewById(R.id.portrait);
		creditView = (TextView) findViewById(R.id.credit);
		logoutBtn = (Button) findViewById(R.id.logout);
		portraitView.setOnClickListener(clickListener);
		creditView.setOnClickListener(clickListener);
		logoutBtn.setOnClickListener(clickListener);

		// Each row is a map keyed by the same "icon" and "name" strings that the SimpleAdapter
		// below binds to the row's icon and name views.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ROW_NAMES.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", ROW_ICONS[i]);
			row.put("name", getString(ROW_NAMES[i]));
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.personal_list);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.personal_listitem, new String[] { "icon", "name" },
				new int[] { R.id.listitem_icon, R.id.listitem_name }));
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a login or logout made elsewhere shows on return.
		initUserInfo();
	}

	private void initUserInfo() {
		User user = MyApplication.userConfig.getUserInfo();
		if (MyApplication.userConfig.isLogin() && user != null) {
			portraitView.setImageUrl(user.image, R.drawable.more_usercenter_default);
			// The nickname is shown when it is not empty, otherwise the username.
			creditView.setText(AppUtil.isNotEmpty(user.nickname) ? user.nickname : user.username);
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			// Logged out, or logged in with no stored user info: the default picture, the login
			// text and no logout button.
			portraitView.setImageResource(R.drawable.more_usercenter_default);
			creditView.setText(R.string.user_login);
			logoutBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * As a tab of MainTabs the group starts the screen, with its transition.
	 */
	private void start(Intent intent) {
		if (getParent() instanceof BaseActivityGroup) {
			((BaseActivityGroup) getParent()).start_activity(intent);
		} else {
			// Any other parent, or none, falls back to this activity's own start_activity.
			start_activity(intent);
		}
	}

	/**
	 * The own profile, or the login first when nobody is logged in.
	 */
	private void openPersonal() {
		if (MyApplication.userConfig.isLogin()) {
			User user = MyApplication.userConfig.getUserInfo();
			// The profile is opened with the user's id and name as the "uuid" and "username"
			// extras.
			Intent intent = new Intent(mContext, PersonalActivity.class);
			intent.putExtra("uuid", user.userId);
			intent.putExtra("username", user.username);
			start(intent);
		} else {
			start(new Intent(mContext, LoginActivity.class));
		}
	}

	/**
	 * 更新数据: the categories, then the entries changed since the last update (type "0" = every
	 * type), written into the local knowledge tables; the time is recorded once both are stored.
	 */
	private void updateData() {
		// Without a network no request is sent, and the progress dialog is never shown.
		if (!AppUtil.isNetwork(mContext)) {
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
			return;
		}
		showProgressDialog("正在更新数据……");
		// The second request goes out only from inside the first save, so entries are fetched only
		// after the categories were stored without error.
		HttpHelper.getInstance().updateMedicalSort(new UpdateHandler() {
			@Override
			void save(JSONObject json) throws DxyException {
				mDb.saveCategories(Medical.parseList(json));
				HttpHelper.getInstance().updateMedicalInfo("0", new UpdateHandler() {
					@Override
					void save(JSONObject json) throws DxyException {
						mDb.saveDetails(MedicalDetail.parseList(json));
						// The time is recorded only after both saves returned without throwing.
						// The first reply's success path returns before dismissing, so the dialog
						// stays open until this point.
						MyApplication.appConfig.setLastUpdateTime();
						dismissProgressDialog();
						AppUtil.showShortMessage(mContext, "数据更新完成");
					}
				});
			}
		});
	}

	/**
	 * A reply of the data update: saved when the server says success, else its message is shown
	 * and the update stops.
	 */
	private abstract class UpdateHandler extends JsonHttpResponseHandler {
		abstract void save(JSONObject json) throws DxyException;

		@Override
		public void onSuccess(JSONObject json) {
			try {
				// A "success" value of 1 means the reply is stored; any other value shows the
				// error body built from the reply.
				if (AppUtil.getJsonIntegerValue(json, "success") == 1) {
					save(json);
					// Returning here skips the dismiss below, because the save decides when the
					// dialog closes; a DxyException from save falls through to the dismiss
					// instead.
					return;
				}
				AppUtil.showShortMessage(mContext, ErrorType.constructErrorBody(json).getErrorBody());
			} catch (DxyException e) {
				AppUtil.showShortMessage(mContext, e.getMessage());
			}
			dismissProgressDialog();
		}

		@Override
		public void onFailure(Throwable error, JSONObject json) {
			// A failed reply stores nothing; categories saved by an earlier reply in the chain
			// stay saved.
			dismissProgressDialog();
			AppUtil.showShortMessage(mContext, "数据更新失败, 请检查网络后重试");
		}
	}

	private void logout() {
		new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt).setMessage("您确定退出登录吗？")
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the login, then marks both kinds of favorites for a first sync
						// and empties their local caches, so the next user does not see the
						// previous user's favorites.
						MyApplication.userConfig.clear();
						MyApplication.appConfig.setIsFirstSynFav(true);
						ForumFavoritesCache.getInstance(mContext).clear();
						MyApplication.appConfig.setIsFirstSynNewsFav(true);
						NewsFavoritesCache.getInstance(mContext).clear();
						// With NEW_TASK and CLEAR_TOP, Android clears the activities above an
						// existing login screen in the task.
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						start(intent);
						// This tab stays (finishing it would close MainTabs); its header shows the
						// login prompt now.
						initUserInfo();
					}
				}).show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The portrait and the name both open the profile, or the login screen; the logout
			// button asks for confirmation first.
			switch (v.getId()) {
			case R.id.portrait:
			case R.id.credit:
				openPersonal();
				break;
			case R.id.logout:
				logout();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stays null for rows that act on their own (personal and update data), so nothing
			// more is started for them.
			Intent intent = null;
			// The switch uses the row's string id rather than the position, so each action stays
			// tied to its row if ROW_NAMES is reordered.
			switch (ROW_NAMES[position]) {
			case R.string.more_list_personal:
				openPersonal();
				break;
			case R.string.more_list_favorite:
				intent = new Intent(mContext, FavoriteTabsActivity.class);
				break;
			case R.string.more_list_news:
				intent = new Intent(mContext, NewsTabsActivity.class);
				break;
			case R.string.more_setting:
				intent = new Intent(mContext, SettingActivity.class);
				break;
			case R.string.more_list_feedback:
				intent = new Intent(mContext, ErrorActivity.class);
				intent.putExtra("type", ErrorActivity.TYPE_FEEDBACK);
				break;
			case R.string.more_list_about:
				intent = new Intent(mContext, AboutUsActivity.class);
				break;
			case R.string.more_list_update_data:
				updateData();
				break;
			case R.string.more_list_search:
				intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("searchType", SearchActivity.TYPE_SEARCH_INDICATION);
				break;
			}
			if (intent != null) {
				start(intent);
			}
		}
	};
}
