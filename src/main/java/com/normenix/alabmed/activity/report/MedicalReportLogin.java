/*
 * Collects a hospital query account and password and sends them through
 * HttpHelper.loginHospitalUser. A progress dialog is shown from the start of the request to its
 * end. On result 1, report checking is unlocked for this process and the account is saved for next
 * time. The query screen then opens and this screen closes. Empty fields are rejected before any
 * request is sent.
 */
package com.normenix.alabmed.activity.report;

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
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.util.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;

public class MedicalReportLogin extends BaseActivity {
    private EditText accountText;
    private EditText passwordText;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_report_login);
        createActionBar(true, null, "报告查询", null, -1, -1, null);

        accountText = (EditText) findViewById(R.id.medical_report_query_account);
        passwordText = (EditText) findViewById(R.id.medical_report_query_password);
        login = (Button) findViewById(R.id.medical_report_login);

        // A saved account is prefilled and focus moves to the password field, so the user only
        // types the password.
        if (StringUtils.isNotEmpty(MyApplication.appConfig.getHospitalAccount())) {
            accountText.setText(MyApplication.appConfig.getHospitalAccount());
            passwordText.requestFocus();
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountText.getText().toString();
                final String password = passwordText.getText().toString();
                // The account is checked first, then the password; only one message is shown per
                // tap.
                if (AppUtil.isEmpty(account)) {
                    AppUtil.showShortMessage(mContext, "查询帐号不能为空！");
                    accountText.requestFocus();
                } else if (AppUtil.isEmpty(password)) {
                    AppUtil.showShortMessage(mContext, "查询密码不能为空！");
                    passwordText.requestFocus();
                } else {
                    HttpHelper.getInstance().loginHospitalUser(new AsyncHttpResponseHandler() {
                        // onStart and onFinish bracket the request, so the progress dialog closes
                        // after both success and failure.
                        @Override
                        public void onStart() {
                            showProgressDialog("登录……");
                        }

                        @Override
                        public void onFinish() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(String content) {
                            // Only the result code and error message of the response are read, so
                            // the payload type is left as Serializable.
                            com.normenix.alabmed.model.Response<Serializable> resp = JSON.parseObject(content, new TypeReference<com.normenix.alabmed.model.Response<Serializable>>() {
                            });
                            if (resp.getResult() == 1) {
                                // A static flag that MedicalReport checks to skip this login on
                                // the next tap.
                                MyApplication.allowedCheckReport = true;
                                // Only the account is stored, not the password, so it is prefilled
                                // next time.
                                MyApplication.appConfig.setHospitalAccount(account);
                                Intent intent = new Intent(mContext, MedicalReportQuery.class);
                                start_activity(intent);
                                // finish removes this screen, so going back from the query does
                                // not return to the login.
                                finish();
                            } else {
                                // A non-1 result shows the server's error message and leaves the
                                // fields for another try.
                                AppUtil.showShortMessage(mContext, resp.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A transport failure shows a fixed message and logs the error when
                            // one is given.
                            AppUtil.showShortMessage(mContext, "登录医院帐号接口调用失败！");
                            if (error != null)
                                LogManager.e(error.getMessage(), error);
                        }
                    }, account, password);
                }
            }
        });
    }

    /**
     * Used by MedicalReport to open this screen inside its activity group.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, MedicalReportLogin.class);
        return intent;
    }

}
