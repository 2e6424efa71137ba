/*
 * Runs the sign-up screen. It collects account, email, mobile, verification code and a password
 * typed twice. gain() asks the server to text a code to the mobile number, and after a successful
 * send it starts a 60-second countdown that blocks new requests. register() checks the fields in
 * order and submits them with the password MD5-hashed. The shared handler stores the returned user
 * in MyApplication.userConfig and closes both this screen and LoginActivity. The isAllowGain flag
 * is read and written by the timer, the mobile text watcher and the send callback, so the button
 * state stays consistent between them.
 */
package com.normenix.alabmed.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmero.log.LogManager;
import com.evmero.utils.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.MD5Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;

import org.json.JSONObject;

@ContentView(R.layout.register)
public class Register extends BaseActivity {
    
    public static final String EXTRA_REGISTER_ACCOUNT = "register_account";

    @ViewInject(R.id.register_account)
    private EditText registerAccount;
    @ViewInject(R.id.register_email)
    private EditText registerEmail;
    @ViewInject(R.id.register_mobile)
    private EditText registerMoblie;
    @ViewInject(R.id.register_verification_code)
    private EditText registerVerificationCode;
    @ViewInject(R.id.register_password)
    private EditText registerPassword;
    @ViewInject(R.id.register_password_again)
    private EditText registerPasswordAgain;
    @ViewInject(R.id.register_gain_verification_code)
    private Button gainVerificationCode;
    @ViewInject(R.id.register)
    private Button register;
    
    /**
     * True while no countdown is running. The mobile text watcher only toggles the send button
     * while this is true, so typing during a countdown cannot re-enable it early.
     */
    private boolean isAllowGain = true;
    /**
     * Counts down 60 seconds in 1-second ticks. Each tick shows the whole seconds left, so 45000
     * ms remaining displays as 45 followed by the resend hint.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            gainVerificationCode.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后可重发").toString());
        }

        public void onFinish() {
            isAllowGain = true;
            // After the countdown ends, the button is re-enabled only if the number still has 11
            // characters, the same rule the text watcher uses. Otherwise it stays disabled until
            // the watcher sees 11 characters.
            if (registerMoblie.getText().toString().length() == 11) {
                gainVerificationCode.setEnabled(true);
            }
            gainVerificationCode.setText("获取验证码");
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up each field directly from the layout, so the views are assigned before the
        // listeners below reference them.
        setContentView(R.layout.register);
        createActionBar(true, null, getString(R.string.register), null, -1, -1, null);
        registerAccount = (EditText) findViewById(R.id.register_account);
        registerEmail = (EditText) findViewById(R.id.register_email);
        registerMoblie = (EditText) findViewById(R.id.register_mobile);
        registerVerificationCode = (EditText) findViewById(R.id.register_verification_code);
        registerPassword = (EditText) findViewById(R.id.register_password);
        registerPasswordAgain = (EditText) findViewById(R.id.register_password_again);
        gainVerificationCode = (Button) findViewById(R.id.register_gain_verification_code);
        register = (Button) findViewById(R.id.register);
        
        registerMoblie.addTextChangedListener(new TextWatcher() { 
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // This checks only the length, so "12345678901" enables the button. gain()
                // re-checks the number with StringUtils.isMobile before sending.
                if (isAllowGain) {
                    if (s.toString().length() == 11) {
                        gainVerificationCode.setEnabled(true);
                    } else {
                        gainVerificationCode.setEnabled(false);
                    }
                }
            }
        });
        
        // Both buttons route clicks to the same public methods that also carry @OnClick
        // annotations.
        register.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                register(view);
            }
        });
        
        gainVerificationCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                gain(view);
            }
        });
    }
    
    @OnKey(R.id.register_account)
    public boolean registerAccountOnKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so the account field handles keys as
        // usual.
        return false;
    }
    
    /**
     * Checks the fields top to bottom. The first failing field gets focus and a long message, and
     * the method returns without sending. The verification code is only checked for being
     * non-empty here. When everything passes, the plain password is MD5-hashed and the request
     * goes out with the shared handler field, which drives the progress dialog and the result.
     */
    @OnClick(R.id.register)
    public void register(View view) {
        String account = registerAccount.getText().toString();
        String email = registerEmail.getText().toString();
        String mobile = registerMoblie.getText().toString();
        String password = registerPassword.getText().toString();
        String passwordAgain = registerPasswordAgain.getText().toString();
        String verificationCode = registerVerificationCode.getText().toString();
        
        // Accounts shorter than 2 characters are rejected, so "a" fails and "ab" passes.
        if (StringUtils.isEmpty(account) || account.length() < 2) {
            registerAccount.requestFocus();
            AppUtil.showLongMessage(this, "用户名不能为空或者不能少于2位！");
            return;
        }
        
        if (!StringUtils.isEmail(email)) {
            registerEmail.requestFocus();
            AppUtil.showLongMessage(this, "邮箱不能为空或者不正确！");
            return;
        }
        
        if (!StringUtils.isMobile(mobile)) {
            registerMoblie.requestFocus();
            AppUtil.showLongMessage(this, "手机号码不能为空或者不正确！");
            return;
        }

        if (StringUtils.isEmpty(verificationCode)) {
            registerVerificationCode.requestFocus();
            AppUtil.showLongMessage(this, "验证码不能为空！");
            return;
        }
        
        // Passwords need at least 6 characters. "abc12" fails and "abc123" passes.
        if (StringUtils.isEmpty(password) || password.length() < 6) {
            registerPassword.requestFocus();
            AppUtil.showLongMessage(this, "密码不能为空或者不能少于6位！");
            return;
        }
        
        // The confirmation must equal the password exactly, including case.
        if (StringUtils.isEmpty(passwordAgain) || !password.equals(passwordAgain)) {
            registerPasswordAgain.requestFocus();
            AppUtil.showLongMessage(this, "确认密码不能为空或者与密码不一致！");
            return;
        }
        
        // With no network, a short message is shown and no request is made.
        if (AppUtil.isNetwork(mContext)) {
            HttpHelper.getInstance().register(account, MD5Util.encodeMD5(password), email, mobile, verificationCode, handler);
        } else {
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试！");
        }
    }
    
    @OnClick(R.id.register_gain_verification_code)
    public void gain(View view) {
        // The mobile number is re-validated with StringUtils.isMobile, because the text watcher
        // only looked at its length.
        String mobile = registerMoblie.getText().toString();

        if (!StringUtils.isMobile(mobile)) {
            registerMoblie.requestFocus();
            AppUtil.showLongMessage(this, "手机号码不正确！");
        } else if (AppUtil.isNetwork(mContext)) {
            HttpHelper.getInstance().sendVerificationCode(mobile, new AsyncHttpResponseHandler() {
                public void onStart() {
                    super.onStart();
                    showProgressDialog("发送验证码……");
                };
                
                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
                
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    
                    // The body is parsed with fastjson into a Response, and a result of 1 is
                    // treated as success. Any other result shows the server's error message and
                    // leaves the button state unchanged.
                    Response<Serializable> response = JSON.parseObject(content, new TypeReference<Response<Serializable>>() {});
                    if (response.getResult() == 1) {
                        AppUtil.showLongMessage(Register.this, "验证码已发送！");
                        // Disables the button and clears isAllowGain before the countdown starts,
                        // so the watcher cannot re-enable the button mid-countdown. The null check
                        // covers the timer being cleared in onDestroy.
                        gainVerificationCode.setEnabled(false);
                        isAllowGain = false;
                        if (timer != null) {
                            timer.start();
                        }
                    } else {
                        AppUtil.showLongMessage(Register.this, response.getErrorMsg());
                    }
                }
                
                @Override
                public void onFailure(Throwable error, String content) {
                    // Only the superclass runs here. The progress dialog still closes through
                    // onFinish, and no message is shown.
                    super.onFailure(error, content);
                }
            });
        } else {
            AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试！");
        }
    }

    /**
     * Receives the registration response. onStart and onFinish bracket the request with a progress
     * dialog.
     */
    private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
        
        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("注册……");
        }
        
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(JSONObject content) {
            LogManager.d("response=" + content.toString());
            
            // On success, the returned user's nickname, username, email, phone and password are
            // overwritten with the form's current text. Nickname and username both take the
            // account value. The user and its id are then saved in MyApplication.userConfig.
            Response<User> response = JSON.parseObject(content.toString(), new TypeReference<Response<User>>() {});
            if (response.getResult() == 1) {
                User user = response.getData();
                user.nickname = registerAccount.getText().toString();
                user.username = user.nickname;
                user.email = registerEmail.getText().toString();
                user.phone = registerMoblie.getText().toString();
                user.password = registerPassword.getText().toString();
                MyApplication.userConfig.setUserId(user.userId);
                MyApplication.userConfig.setUserInfo(user);

                AppUtil.showShortMessage(mContext, "注册成功");
                
                // Closes this screen and the login screen, using the static
                // LoginActivity.instance.
                Register.this.finish();
                LoginActivity.instance.finish();
            } else {
                AppUtil.showShortMessage(mContext, response.getErrorMsg());
            }
        }
    };

    /**
     * Cancels the countdown so no tick or finish callback touches views after destruction. Nulling
     * the timer makes the send callback skip timer.start().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Builds an explicit intent for this activity with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, Register.class);
    }
}
