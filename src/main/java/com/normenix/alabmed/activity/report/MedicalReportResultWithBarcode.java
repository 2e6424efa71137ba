/*
 * Takes a barcode from its intent and, while the screen is being created, queries reports for it,
 * showing a progress dialog for the length of the request. Results fill the list, and tapping a
 * row opens that report's page in WebBrowser, using a URL built from the report id. A result other
 * than 1, or a failed request, shows a message and closes the screen. getIntent is how callers
 * supply the barcode.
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

/**
 * 条形码查询结果界面
 */
public class MedicalReportResultWithBarcode extends BaseActivity {

    private ListView mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_report_query_result_with_name);
		createActionBar(true, null, "报告单查询", null, -1, -1, null);

        // Null if the screen was started without the barcode extra that getIntent sets.
        String barcode = getIntent().getStringExtra("barcode");
        mList = (ListView)findViewById(R.id.report_list);

        // Issued in onCreate, so each recreation of the screen repeats the query.
        HttpHelper.getInstance().queryReportByBarcode(new AsyncHttpResponseHandler() {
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

                LogManager.d(content);

                // The reports arrive as the list returned by getRoot, which is handed straight to
                // the adapter.
                Response<MedicalReport> response = JSON.parseObject(content, new TypeReference<Response<MedicalReport>>() {});
                if (response.getResult() == 1) {
                    MedicalReportResultWithTimeListAdapter mAdapter = new MedicalReportResultWithTimeListAdapter(mContext, response.getRoot());
                    mList.setAdapter(mAdapter);
                    // Attached only once data arrives, so no row tap can reach the listener before
                    // the list is filled.
                    mList.setOnItemClickListener(itemClickListener);
                } else {
                    AppUtil.showShortMessage(mContext, response.getErrorMsg());
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AppUtil.showShortMessage(mContext, "报告单查询接口调用失败！");
                if (error != null) {
                    LogManager.e(error.getMessage(), error);
                }
                finish();
            };
        }, barcode);
	}
    
    /**
     * Builds a fixed list of two sample reports; each object is added before its setters run,
     * which works because the list holds the reference.
     */
    private List<MedicalReport> getListData() {
        List<MedicalReport> temp = new ArrayList<MedicalReport>();
        {
        	MedicalReport data = new MedicalReport();
        	temp.add(data);
        	data.setBarcode("2014122400001");
        	data.setName("张三");
        	data.setAge(34);
        	data.setTime("2014-12-24");
        	data.setDoctor("李医生");
        	data.setSample("血清");
        }
        {
        	MedicalReport data = new MedicalReport();
        	temp.add(data);
        	data.setBarcode("2014122400002");
        	data.setName("王五");
        	data.setAge(45);
        	data.setTime("2014-12-24");
        	data.setDoctor("李医生");
        	data.setSample("大便");
        }
        return temp;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checked before opening because the report detail is loaded from a URL in WebBrowser.
            if(AppUtil.isNetwork(mContext)) {
                String url;
                MedicalReport data = null;
                // A bad position is caught and leaves data null, in which case nothing opens.
                try {
                    data = (MedicalReport) mList.getItemAtPosition(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if(data != null) {
                    url = HttpHelper.getInstance().genReportUrl(data.getId());
                    start_activity(WebBrowser.getIntent(mContext, "报告单详情", url));
                }
            } else {
                AppUtil.showLongMessage(mContext, "网络未连接, 无法查看报告, 请检查网络后重试");
            }
        }
    };
    
    /**
     * The barcode is stored under the same "barcode" key that onCreate reads.
     */
    public static Intent getIntent(Context packageContext, String barcode) {
        Intent intent = new Intent(packageContext, MedicalReportResultWithBarcode.class);
        intent.putExtra("barcode", barcode);
        return intent;
    }
}
