/*
 * Shows the reports in a begin/end time range, loading them one page at a time into a
 * pull-to-refresh list. The list's adapter is bound to one shared list, medicalReports.
 * queryReport requests the page in pageIndex and appends the rows it gets back. pageIndex moves
 * forward only after a non-empty page arrives. Once the loaded count equals the server's total,
 * isAllReport stops further requests. onCreate makes the first request, and each later pull-up
 * gesture requests the next page. Tapping a row opens its detail page in WebBrowser.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.common.WebBrowser;
import com.normenix.alabmed.adapter.MedicalReportResultWithTimeListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.MedicalReport;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MedicalReportResultWithTime extends BaseActivity {
    /**
     * Number of reports asked for per request; it is passed with pageIndex on every query.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Taken unchanged from the intent extras and sent with every page request.
     */
    private String beginTime, endTime;

    @ViewInject(R.id.report_list)
    private PullToRefreshListView pullToRefreshListView;
    private ListView mList;
    private MedicalReportResultWithTimeListAdapter listAdapter;
    /**
     * Backing list shared with listAdapter. Pages are appended in place and never cleared, so the
     * adapter must be notified after each append.
     */
    private List<MedicalReport> medicalReports = new ArrayList<MedicalReport>();
    /**
     * Pages are 1-based. Because the index rises only after a non-empty page, a failed or rejected
     * request retries the same page on the next pull.
     */
    private int pageIndex = 1;
    /**
     * Becomes true once all pages are loaded and never resets. After that, pulls just close the
     * indicator.
     */
    private boolean isAllReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_report_query_result_with_time);
        createActionBar(true, null, "报告单查询", null, -1, -1, null);
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.report_list);
        // Labels describe loading more, matching the pull-up gesture that fetches the next page.
        pullToRefreshListView.setPullLabel("上拉载入更多…");
        pullToRefreshListView.setReleaseLabel("松手载入更多…");
        pullToRefreshListView.setRefreshingLabel("载入中……");

        mList = pullToRefreshListView.getRefreshableView();
        listAdapter = new MedicalReportResultWithTimeListAdapter(mContext, medicalReports);
        mList.setAdapter(listAdapter);
        mList.setOnItemClickListener(itemClickListener);
        // Only pull-up does anything; pull-down is left empty, so there is no way to reload from
        // the start.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {

            }

            @Override
            public void onPullUpToRefresh() {
                LogManager.d("onPullUpToRefresh");
                if (isAllReport) {
                    AppUtil.showShortMessage(mContext, "已加载所有报告！");
                    // No request is made here, so the indicator must be closed by hand or it would
                    // keep spinning.
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    if (AppUtil.isNetwork(mContext)) {
                        queryReport();
                    } else {
                        // Same reason: without a request, onFinish never runs to close the
                        // indicator.
                        pullToRefreshListView.onRefreshComplete();
                        AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
                    }
                }
            }
        });
        // Shows the refreshing indicator for the first page; onFinish of the query below clears
        // it.
        pullToRefreshListView.setRefreshing();

        // Loads page 1 on open, with no network check, so an offline start reports the failure
        // from onFailure.
        queryReport();
    }

    private void queryReport() {
        // The arguments are read when the call is made, so pageIndex reflects the pages loaded so
        // far.
        HttpHelper.getInstance().queryReportByTime(new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so every pull or initial load ends with the
                // indicator closed.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(String content) {
                LogManager.d(content);
                Response<MedicalReport> response = JSON.parseObject(content, new TypeReference<Response<MedicalReport>>() {
                });
                if (response.getResult() == 1) {
                    List<MedicalReport> reports = response.getRoot();
                    if (reports != null && reports.size() > 0) {
                        // Advance the page only when rows came back, so an empty page is requested
                        // again next time.
                        pageIndex++;
                        medicalReports.addAll(reports);
                        listAdapter.notifyDataSetChanged();
                    }
                    // Exact equality with the server total ends paging. With a total of 65 and
                    // pages of 30: after pages 1 and 2 the size is 60 and loading continues; page
                    // 3 adds 5, giving 65, and the flag is set.
                    if (medicalReports.size() == response.getTotal()) {
                        isAllReport = true;
                    }
                } else {
                    // A non-1 result keeps the rows already loaded and leaves pageIndex unchanged.
                    AppUtil.showShortMessage(mContext, response.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure leaves the list and page state untouched, so a later pull
                // retries the same page.
                AppUtil.showShortMessage(mContext, "报告单查询接口调用失败！");
                if (error != null) {
                    LogManager.e(error.getMessage(), error);
                }
            }
        }, beginTime, endTime, pageIndex, PAGE_SIZE);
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
                // Reads through the list, whose first row is the pull header. The header or an
                // out-of-range position leaves report null, so the tap is ignored.
                report = (MedicalReport) parent.getItemAtPosition(position);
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
     * Call this to start the screen; onCreate reads both time extras set here and sends them
     * unchanged to the server.
     */
    public static Intent getIntent(Context context, String beginTime, String endTime) {
        Intent intent = new Intent(context, MedicalReportResultWithTime.class);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);

        return intent;
    }
}
