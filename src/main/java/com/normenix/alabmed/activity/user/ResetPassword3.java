/*
 * Handles the last reset screen. The user enters the new password twice, and submit() validates it
 * and sends it MD5-hashed, together with the "uid" and "code" extras passed from ResetPassword2.
 * On success the handler closes all three reset screens. Failures leave the screen open with a
 * message.
 */
package com.normenix.alabmed.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmero.log.LogManager;
import com.evmero.utils.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.MD5Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;

@ContentView(R.layout.reset_password_3)
public class ResetPassword3 extends BaseActivity {
    
    @ViewInject(R.id.reset_password_new_password)
    private EditText newPasswordText;
    @ViewInject(R.id.reset_password_new_password_again)
    private EditText newPasswordAgainText;
    @ViewInject(R.id.reset_password_submit_and_login)
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_3);
        createActionBar(true, null, getString(R.string.find_password), null, -1, -1, null);
        newPasswordText = (EditText) findViewById(R.id.reset_password_new_password);
        newPasswordAgainText = (EditText) findViewById(R.id.reset_password_new_password_again);
        submit = (Button) findViewById(R.id.reset_password_submit_and_login);
        
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                submit(view);
            }
        });
    }
    
    @OnClick(R.id.reset_password_submit_and_login)
    public void submit(View view) {
        String newPassword = newPasswordText.getText().toString();
        String newPasswordAgain = newPasswordAgainText.getText().toString();

        // The new password needs at least 6 characters. On failure the text is selected and
        // focused so the user can retype it over the old input.
        if (StringUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            newPasswordText.selectAll();
            newPasswordText.requestFocus();
            AppUtil.showShortMessage(this, "新密码不能为空或小于6位！");
        } else if (StringUtils.isEmpty(newPasswordAgain) || !newPassword.equals(newPasswordAgain)) {
            newPasswordAgainText.selectAll();
            newPasswordAgainText.requestFocus();
            AppUtil.showShortMessage(this, "确认新密码不能为空或与新密码不一致！");
        } else if (AppUtil.isNetwork(mContext)) {
            HttpHelper httpHelper = HttpHelper.getInstance();
            // Both extras are read from this screen's intent. They are only set when it was opened
            // with createIntent(Context, String, String).
            httpHelper.resetPassword(getIntent().getStringExtra("uid"), MD5Util.encodeMD5(newPassword), getIntent().getStringExtra("code"), handler);
        } else {
            AppUtil.showShortMessage(this, "网络连接错误, 请检查网络后重试！");
        }
    }

    /**
     * Its callbacks skip the superclass. They wrap the request in a progress dialog and handle the
     * server's reply.
     */
    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        public void onStart() {
            showProgressDialog("修改密码……");
        }

        public void onFinish() {
            dismissProgressDialog();
        }

        public void onSuccess(String content) {

            LogManager.d("response=" + content);

            Response<Serializable> response = JSON.parseObject(content, new TypeReference<Response<Serializable>>() {});
            // A result of 1 means the password was changed. Step one and step two are closed
            // through their static instances before this screen finishes, so the user returns to
            // whatever screen preceded the reset flow.
            if (response.getResult() == 1) {
                AppUtil.showShortMessage(ResetPassword3.this, "重置密码成功！");
                ResetPassword.close();
                ResetPassword2.close();
                ResetPassword3.this.finish();
            } else {
                AppUtil.showShortMessage(ResetPassword3.this, response.getErrorMsg());
            }
        }

        // Transport failures show one generic message. The entered passwords stay in place for a
        // retry.
        public void onFailure(Throwable error, String content) {
            AppUtil.showShortMessage(ResetPassword3.this, "接口调用失败！");
        }
    };
    
    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPassword3.class);
    }

    /**
     * Packs the user id and verification code under the "uid" and "code" keys that submit() reads.
     */
    public static Intent createIntent(Context context, String uid, String code) {
        Intent intent = new Intent(context, ResetPassword3.class);
        intent.putExtra("uid", uid);
        intent.putExtra("code", code);
        return intent;
    }
}
