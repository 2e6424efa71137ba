/*
 * Handles the second reset screen. It accepts the texted code, checks only that it is six
 * characters long, and forwards it with the "uid" extra received from ResetPassword to
 * ResetPassword3. No network call is made here, and close() lets ResetPassword3 finish this screen
 * after a successful reset.
 */
package com.normenix.alabmed.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmero.utils.StringUtils;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.reset_password_2)
public class ResetPassword2 extends BaseActivity {

    /**
     * Set in onCreate and used by close(). It refers to the most recently created instance.
     */
    private static ResetPassword2 instance;
    @ViewInject(R.id.reset_password_verification_code)
    private EditText verificationCodeText;
    @ViewInject(R.id.reset_password_submit_verification_code)
    private Button submitVerificationCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.reset_password_2);
        createActionBar(true, null, getString(R.string.find_password), null, -1, -1, null);
        verificationCodeText = (EditText) findViewById(R.id.reset_password_verification_code);
        submitVerificationCode = (Button) findViewById(R.id.reset_password_submit_verification_code);
        
        submitVerificationCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                submit(view);
            }
        });
    }
    
    @OnClick(R.id.reset_password_submit_verification_code)
    public void submit(View view) {
        String verificationCode = verificationCodeText.getText().toString();
        
        // Only the length is checked. "12345" is rejected and "abc123" passes, because the content
        // is not required to be digits.
        if (StringUtils.isEmpty(verificationCode) || verificationCode.length() != 6) {
            AppUtil.showShortMessage(this, "请输入正确的验证码！");
            return;
        }
        
        // The uid comes from the extra set by createIntent(Context, String). If the screen was
        // opened with the one-argument createIntent, getStringExtra returns null, and that null is
        // passed on unchanged.
        start_activity(ResetPassword3.createIntent(this, getIntent().getStringExtra("uid"), verificationCode));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPassword2.class);
    }

    /**
     * Stores the user id under "uid", the key submit() reads.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, ResetPassword2.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * Safe to call before any instance exists, because it then does nothing.
     */
    public static void close() {
        if (instance != null) {
            instance.finish();
        }
    }
}
