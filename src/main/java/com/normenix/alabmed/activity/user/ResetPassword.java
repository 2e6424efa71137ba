/*
 * Handles the first of three password-reset screens. The user enters an account and an
 * 11-character mobile number. gain() asks the server to send a code for that pair, and on success
 * the handler passes the returned user id to ResetPassword2 as the "uid" extra. The static
 * instance lets ResetPassword3 close this screen through close() once the reset succeeds.
 */
package com.normenix.alabmed.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;

@ContentView(R.layout.reset_password)
public class ResetPassword extends BaseActivity {

    /**
     * Set in onCreate and read only by close(). It keeps pointing at the last created instance.
     */
    private static ResetPassword instance;
    @ViewInject(R.id.reset_password_account)
    private EditText accountText;
    @ViewInject(R.id.reset_password_mobile)
    private EditText mobileText;
    @ViewInject(R.id.reset_password_gain_verification_code)
    private Button gainVerificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.reset_password);
        createActionBar(true, null, getString(R.string.find_password), null, -1, -1, null);
        accountText = (EditText) findViewById(R.id.reset_password_account);
        mobileText = (EditText) findViewById(R.id.reset_password_mobile);
        gainVerificationCode = (Button) findViewById(R.id.reset_password_gain_verification_code);

        mobileText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is no countdown here, so the button is enabled whenever the text is
                // exactly 11 characters and disabled otherwise.
                if (s.toString().length() == 11) {
                    gainVerificationCode.setEnabled(true);
                } else {
                    gainVerificationCode.setEnabled(false);
                }
            }
        });

        gainVerificationCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gain(view);
            }
        });
    }

    /**
     * Checks that the account is non-empty, then that the mobile passes StringUtils.isMobile, then
     * that the network is available. Each failure shows a short message and focuses the relevant
     * field.
     */
    @OnClick(R.id.reset_password_gain_verification_code)
    public void gain(View view) {
        String account = accountText.getText().toString();
        String mobile = mobileText.getText().toString();

        if (StringUtils.isEmpty(account)) {
            AppUtil.showShortMessage(this, "用户名不能为空");
            accountText.requestFocus();
        } else if (StringUtils.isEmpty(mobile) || !StringUtils.isMobile(mobile)) {
            AppUtil.showShortMessage(this, "请输入正确的手机号码");
            mobileText.requestFocus();
        } else if (AppUtil.isNetwork(mContext)) {
            HttpHelper httpHelper = HttpHelper.getInstance();
            httpHelper.sendVerificationCodeWithResetPassword(account, mobile, handler);
        } else {
            AppUtil.showShortMessage(this, "网络连接错误, 请检查网络后重试！");
        }
    }

    /**
     * Its callbacks do not call the superclass. They show a progress dialog for the request and
     * report the outcome.
     */
    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        public void onStart() {
            showProgressDialog("发送验证码……");
        }

        public void onFinish() {
            dismissProgressDialog();
        }

        public void onSuccess(String content) {

            LogManager.d("response=" + content);

            Response<String> response = JSON.parseObject(content, new TypeReference<Response<String>>() {
            });
            // A result of 1 means the code was sent. The data string is taken as the user id and
            // forwarded to step two.
            if (response.getResult() == 1) {
                AppUtil.showShortMessage(ResetPassword.this, "验证码已经发送！");
                String userId = response.getData();
                start_activity(ResetPassword2.createIntent(ResetPassword.this, userId));
            } else {
                AppUtil.showShortMessage(ResetPassword.this, response.getErrorMsg());
            }
        }

        // Any transport failure shows one generic message, and the screen stays open for a retry.
        public void onFailure(Throwable error, String content) {
            AppUtil.showShortMessage(ResetPassword.this, "接口调用失败！");
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPassword.class);
    }

    /**
     * Does nothing if no instance has been created yet.
     */
    public static void close() {
        if (instance != null) {
            instance.finish();
        }
    }
}
