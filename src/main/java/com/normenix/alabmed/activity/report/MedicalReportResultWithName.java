/*
 * Shows the medical reports found for the patient name passed in through getIntent. onCreate reads
 * that name and starts one asynchronous query. A progress dialog stays up while the query runs. A
 * successful, non-empty result fills the list and enables taps. A failed call or a result code
 * other than 1 shows a message and closes the screen. Tapping a row opens the report's detail page
 * in WebBrowser, but only while the network is available.
 */
package com.normenix.alabmed.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.common.WebBrowser;
import com.normenix.alabmed.adapter.MedicalReportResultWithTimeListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.MedicalReport;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MedicalReportResultWithName extends BaseActivity {
    private ListView mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_report_query_result_with_name);
        createActionBar(true, null, "报告单查询", null, -1, -1, null);
        // The key matches the extra written by getIntent; without it the name is null and is still
        // sent with the query.
        final String name = getIntent().getStringExtra("name");
        mList = (ListView) findViewById(R.id.report_list);
        // The handler's callbacks run in order: onStart, then onSuccess or onFailure, then
        // onFinish, so the dialog opened in onStart is always dismissed.
        HttpHelper.getInstance().queryReportByName(new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog("查询中……");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(String content) {
                Response<MedicalReport> response = JSON.parseObject(content, new TypeReference<Response<MedicalReport>>() {
                });
                // A result of 1 is the only success code. An empty or null root still keeps the
                // screen open, with an empty list and the server's message.
                if (response.getResult() == 1) {
                    if (response.getRoot() != null && response.getRoot().size() > 0) {
                        mList.setAdapter(new MedicalReportResultWithTimeListAdapter(mContext, response.getRoot()));
                        // The click listener is set only once rows exist, so an empty screen has
                        // no tap handling.
                        mList.setOnItemClickListener(itemClickListener);
                    } else {
                        AppUtil.showShortMessage(mContext, response.getErrorMsg());
                    }
                } else {
                    AppUtil.showShortMessage(mContext, response.getErrorMsg());
                    // Any result other than 1 closes this screen after the message is shown.
                    MedicalReportResultWithName.this.finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AppUtil.showShortMessage(mContext, "报告单查询接口调用失败！");
                if (error != null) {
                    LogManager.e(error.getMessage(), error);
                }
                // A transport failure also closes the screen; the error is logged only when one
                // was supplied.
                MedicalReportResultWithName.this.finish();
            }
        }, name);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a network the detail page could not load, so the tap is refused with a
            // message.
            if (!AppUtil.isNetwork(mContext)) {
                AppUtil.showLongMessage(mContext, "网络未连接, 无法查看报告, 请检查网络后重试");
                return;
            }
            MedicalReport report = null;
            try {
                // Reads the item straight from the adapter set in onSuccess; an out-of-range
                // position leaves report null and the tap does nothing.
                report = (MedicalReport) mList.getItemAtPosition(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (report != null) {
                // The detail URL is built from the report's id and opened in the in-app browser.
                start_activity(WebBrowser.getIntent(mContext, "报告单详情",
                        HttpHelper.getInstance().genReportUrl(report.getId())));
            }
        }
    };

    /**
     * Builds a fixed list of two sample reports with literal barcodes, ages, dates and sample
     * types.
     */
    private List<MedicalReport> getListData() {
        List<MedicalReport> list = new ArrayList<MedicalReport>();
        MedicalReport report = new MedicalReport();
        list.add(report);
        report.setBarcode("2014122400001");
        report.setName("张三");
        report.setAge(34);
        report.setTime("2014-12-24");
        report.setDoctor("李医生");
        report.setSample("血清");

        report = new MedicalReport();
        list.add(report);
        report.setBarcode("2014122400002");
        report.setName("王五");
        report.setAge(45);
        report.setTime("2014-12-24");
        report.setDoctor("李医生");
        report.setSample("大便");

        return list;
    }

    /**
     * Call this to start the screen; onCreate reads the "name" extra set here.
     */
    public static Intent getIntent(Context context, String name) {
        Intent intent = new Intent(context, MedicalReportResultWithName.class);
        intent.putExtra("name", name);

        return intent;
    }
}
