/*
 * Password-recovery screen: the action bar's right button triggers the listener, which checks that
 * the username and email are both filled and then sends them through HttpHelper.getPassword. The
 * shared handler shows a progress dialog on start and dismisses it on either outcome. It closes
 * the screen only when User.registerParse reports success, and otherwise shows the parse error or
 * a network message.
 */
package com.normenix.alabmed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.normenix.alabmed.R;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity {
	private EditText usernameEdit;
	private EditText emailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		init();
	}

	/**
	 * The right-button title and selector background make the action bar's right button the submit
	 * control; -1 means no icon.
	 */
	private void init() {
		createActionBar(true, null, getString(R.string.find_password), getString(R.string.register_commit),
				-1, R.drawable.actionbar_btn_selector, clickListener);
		usernameEdit = (EditText) findViewById(R.id.register_username_edit);
		emailEdit = (EditText) findViewById(R.id.register_email_edit);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Username is checked before email, so only the first empty field's hint is shown per
			// tap.
			if (AppUtil.isEmpty(usernameEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_username_hint));
			} else if (AppUtil.isEmpty(emailEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_email_hint));
			} else {
				HttpHelper.getInstance().getPassword(usernameEdit.getText().toString(),
						emailEdit.getText().toString(), handler);
			}
		}
	};
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			progress = AppUtil.showProgress(thisActivity);
		};

		@Override
		public void onSuccess(JSONObject response) {
			if (progress != null) {
				progress.dismiss();
			}
			try {
				// A true result finishes the screen; false leaves it open without a message, and a
				// DxyException shows its text as a toast.
				boolean result = User.registerParse(response);
				if (result) {
					finish();
				}
			} catch (DxyException e) {
				e.printStackTrace();
				AppUtil.showShortMessage(mContext, e.getMessage());
			}
		};

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			if (progress != null) {
				progress.dismiss();
			}
			// Any transport failure gets the same fixed message, whatever error or errorResponse
			// holds.
			AppUtil.showShortMessage(mContext, "找回密码失败，请检查网络后重试");
		};
	};
}
