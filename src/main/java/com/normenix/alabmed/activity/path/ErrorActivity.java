/*
 * Serves two purposes, chosen by the "type" extra: correcting a medical entry or sending general
 * feedback. init reads the extras and sets the title and hint to match. The commit button sends
 * the typed text through HttpHelper.correct or HttpHelper.feedback, and one shared handler reports
 * the result and closes the screen on success.
 */
package com.normenix.alabmed.activity.path;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.util.AppUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ErrorActivity extends BaseActivity {
	/**
	 * Values accepted in the "type" extra; any other value leaves the bar untitled and makes
	 * commit send nothing.
	 */
	public static final int TYPE_CORRECT = 1;
	public static final int TYPE_FEEDBACK = 2;
	private int type;
	private int id;
	private int medical_type;
	private String title;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		// Only a warning; the screen still opens and a submit can still be tried.
		if (!AppUtil.isNetwork(mContext)) {
			AppUtil.showLongMessage(mContext, "当前网络未连接, 请检查网络后反馈");
		}
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// A missing type means feedback; a missing id gives 0, a missing objectType gives 1, and
		// title may be null.
		type = getIntent().getIntExtra("type", TYPE_FEEDBACK);
		id = getIntent().getIntExtra("id", 0);
		medical_type = getIntent().getIntExtra("objectType", 1);
		title = getIntent().getStringExtra("title");

		editText = (EditText) findViewById(R.id.error_edit);
		if (type == TYPE_CORRECT) {
			createActionBar(true, null,
					getString(R.string.path_detail_error), null, -1, -1, null);
			editText.setHint(R.string.path_detail_error_hint);
		} else if (type == TYPE_FEEDBACK) {
			createActionBar(true, null,
					getString(R.string.more_list_feedback), null, -1, -1, null);
			editText.setHint(R.string.more_feedback_hint);
		}

		Button clearBtn = (Button) findViewById(R.id.error_clear_btn);
		Button commitBtn = (Button) findViewById(R.id.error_commit_btn);
		clearBtn.setOnClickListener(clickListener);
		commitBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.error_clear_btn) {
				editText.setText("");
			} else if (v.getId() == R.id.error_commit_btn) {
				// Only a fully empty box is refused; text made only of spaces is sent.
				if (editText.getText().toString().length() > 0) { // 不能为空
					if (type == TYPE_CORRECT) {
						// A correction also sends the entry's id, object type and title so the
						// server knows which entry it concerns.
						HttpHelper
								.getInstance()
								.correct(id, medical_type, title,
										editText.getText().toString(), handler);
					} else if (type == TYPE_FEEDBACK) {
						HttpHelper.getInstance().feedback(
								editText.getText().toString(), handler);
					}
				} else {
					AppUtil.showShortMessage(mContext, "请先填写内容");
					return;
				}
			}
		}
	};

	/**
	 * 提交回调
	 */
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			progress = AppUtil.showProgress(thisActivity);
		}

		@Override
		public void onSuccess(JSONObject json) {
			if (progress != null) {
				progress.dismiss();
			}
			// Success is judged by the "success" field equal to 1; the server's errorMsg is
			// appended to the success message and the screen closes.
			if (AppUtil.getJsonIntegerValue(json, "success") == 1) {
				AppUtil.showShortMessage(mContext, "提交成功,"
						+ AppUtil.getJsonStringValue(json, "errorMsg"));
				finish();
			} else {
				// On any other value the screen stays open with the text intact so the user can
				// resubmit.
				AppUtil.showShortMessage(mContext,
						AppUtil.getJsonStringValue(json, "errorMsg"));
			}
		}

		@Override
		public void onFailure(Throwable throwable, JSONObject jsonObject) {
			if (progress != null) {
				progress.dismiss();
			}
			// A network or HTTP failure keeps the screen and the typed text.
			AppUtil.showShortMessage(mContext, "提交失败, 请检查网络后重试");
		}
	};
}
