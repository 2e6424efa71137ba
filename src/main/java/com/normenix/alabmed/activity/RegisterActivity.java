/*
 * Registration screen: the action bar's right button runs the listener, which checks the four
 * fields in order, requires the two passwords to match and needs a network. It then sends the
 * username, the MD5Util.encodeMD5 result of the password and the email through
 * HttpHelper.register. On a success result, the handler builds a User from the form and the
 * returned id and stores it in MyApplication.userConfig. It then finishes both this screen and the
 * login screen held in LoginActivity.instance.
 */
package com.normenix.alabmed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.MD5Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity {
	private EditText usernameEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_old);
		if (!AppUtil.isNetwork(mContext)) {
			AppUtil.showLongMessage(mContext, "当前网络连接错误, 请检查网络后注册");
		}
		init();
	}

	private void init() {
		createActionBar(true, null, getString(R.string.register),
				getString(R.string.register_commit), -1,
				R.drawable.actionbar_btn_selector, clickListener);
		usernameEdit = (EditText) findViewById(R.id.register_username_edit);
		emailEdit = (EditText) findViewById(R.id.register_email_edit);
		passwordEdit = (EditText) findViewById(R.id.register_password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.register_confirm_password_edit);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		// Checks stop at the first problem, in this order: username, email, password,
		// confirmation, password match, network. So two empty fields produce only the username
		// hint.
		@Override
		public void onClick(View v) {
			// 数据的提交
			if (AppUtil.isEmpty(usernameEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_username_hint));
			} else if (AppUtil.isEmpty(emailEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_email_hint));
			} else if (AppUtil.isEmpty(passwordEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_password_hint));
			} else if (AppUtil.isEmpty(confirmPasswordEdit.getText().toString())) {
				AppUtil.showShortMessage(mContext, getString(R.string.register_confirm_password_hint));
			} else if (!passwordEdit
							.getText()
							.toString()
							.equals(confirmPasswordEdit
									.getText()
									.toString())) {
				AppUtil.showShortMessage(mContext, "两次密码不一致");
			} else if (AppUtil.isNetwork(mContext)) {
				HttpHelper.getInstance().register(usernameEdit.getText().toString(),
						MD5Util.encodeMD5(passwordEdit.getText().toString()),
						emailEdit.getText().toString(), handler);
			} else {
				AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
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
				// A true result creates the stored user from the form fields, because only the id
				// is read back from the response's "data" object.
				boolean result = User.registerParse(response);
				if (result) {
					User user = new User();
					user.nickname = usernameEdit.getText().toString();
					// Username and nickname are both taken from the username field.
					user.username = user.nickname;
					user.email = emailEdit.getText().toString();
					user.password = passwordEdit.getText().toString();
					JSONObject jObjData = AppUtil.getJsonObject(response, "data");
					user.userId = AppUtil.getJsonStringValue(jObjData, "id");
					// The id from "data" is stored even if empty, unlike the login path, which
					// checks first.
					MyApplication.userConfig.setUserId(user.userId);
					MyApplication.userConfig.setUserInfo(user);

					AppUtil.showShortMessage(mContext, "注册成功");
					// Both screens close so that registration returns past the login screen; this
					// relies on LoginActivity.instance having been set by its onCreate.
					finish();
					LoginActivity.instance.finish();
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
			// Any transport failure shows this fixed message, and the form keeps its input for a
			// retry.
			AppUtil.showShortMessage(mContext, "注册失败，请检查网络后重试");
		};
	};

}
