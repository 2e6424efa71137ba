/*
 * Drives the hospital report query screen under Robolectric: one test per query tab, plus the
 * barcode scanner and the served report page. The @Before method logs the app user in and signs in
 * with the hospital account on the screen that ReportAccessTest.enter() returns. It keeps the
 * query screen that this login leads to in query, and every test starts from that screen. Each
 * test switches tab through queryTab, fills the inputs by typing, scanning or pick, taps the query
 * button and checks the toast for each rejected input. An accepted query is followed into the
 * screen opened from started(), where results waits for the list to fill and row reads one bound
 * row.
 */
package com.normenix.alabmed.activity.report;

import static com.normenix.alabmed.activity.report.ReportAccessTest.click;
import static com.normenix.alabmed.activity.report.ReportAccessTest.enter;
import static com.normenix.alabmed.activity.report.ReportAccessTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.common.WebBrowser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The three queries of the report screen, the scanner and the report page, as hospital account DC0001. */
public class ReportQueryTest extends AppTestBase {
	private MedicalReportQuery query;

	@Before
	public void openQuery() {
		MyApplication.allowedCheckReport = false;
		login("lisi", "654321");
		// The cast in the last step holds only if this login leads to MedicalReportQuery;
		// otherwise openQuery fails with a ClassCastException before any test runs.
		Activity hospitalLogin = enter();
		ReportAccessTest.type(hospitalLogin, R.id.medical_report_query_account, "DC0001");
		ReportAccessTest.type(hospitalLogin, R.id.medical_report_query_password, "jy2024");
		click(hospitalLogin, R.id.medical_report_login);
		query = (MedicalReportQuery) open(started());
	}

	/** The page of the query tab (tab1..tab3), shown as a tap on the tab shows it. */
	private View queryTab(String tag) {
		((TabHost) query.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		// The tab's fragment may not exist right after setCurrentTabByTag, so the wait keeps the
		// next line from calling getView on null.
		waitFor(tag, () -> query.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return query.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static ListView results(Activity screen, int count) {
		// The list id holds either the pull-to-refresh wrapper or a plain ListView, depending on
		// the screen, and only the inner ListView has the adapter. For the wrapper the awaited
		// count includes its header row, so 30 reports are awaited as 31.
		ListView list = screen.findViewById(R.id.report_list) instanceof PullToRefreshListView
				? ((PullToRefreshListView) screen.findViewById(R.id.report_list)).getRefreshableView()
				: (ListView) screen.findViewById(R.id.report_list);
		waitFor(count + " reports", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter bind a fresh row, so the text comes from the data
		// at that adapter position rather than from what is drawn. Under a header row, report n
		// sits at position n + 1.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void typedBarcodeOfOwnHospitalListsItsReport() {
		View page = queryTab("tab1");
		EditText barcode = page.findViewById(R.id.medical_report_query_barcode);
		View button = page.findViewById(R.id.medical_report_query);
		// Ten characters fail the length rule, and the second barcode has twelve characters but
		// another hospital's prefix. The lowercase dc0001 prefix is expected to pass, so the test
		// relies on the prefix check ignoring case.
		barcode.setText("DC00010000");
		button.performClick();
		assertEquals("请输入12位条形码！", toast());
		barcode.setText("CY0005000001");
		button.performClick();
		assertEquals("非本医院的条形码！", toast());
		barcode.setText("dc0001000003");
		button.performClick();
		ListView list = results(open(started()), 1);
		assertEquals("陈静", row(list, 0, R.id.name));
	}

	@Test
	public void scannedBarcodeFillsTheFieldAndQueries() {
		View page = queryTab("tab1");
		page.findViewById(R.id.medical_report_query_barcode_scan).performClick();
		// The scan button starts the scanner for a result. The test builds that scanner from the
		// same intent, lets it show a code and hands its result code and data back to the query
		// screen.
		IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		CaptureActivityTest.show(scanner, "DC0001000007");
		shadowOf(query).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Receiving the result is expected both to fill the field and to start the query, without
		// a second tap.
		assertEquals("DC0001000007", ((EditText) page.findViewById(R.id.medical_report_query_barcode)).getText().toString());
		ListView list = results(open(started()), 1);
		assertEquals("周强", row(list, 0, R.id.name));
	}

	/** Picks the date in the field's picker, as a user does. */
	private static void pick(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from 0 to 11 while pick takes 1 to 12, so pick(end, 2024, 4, 2)
		// sets month index 3.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
	}

	@Test
	public void dateRangeRulesThenPagesOfThirtyUntilAllAreLoaded() {
		View page = queryTab("tab2");
		View begin = page.findViewById(R.id.medical_report_query_begin_time);
		View end = page.findViewById(R.id.medical_report_query_end_time);
		View button = page.findViewById(R.id.medical_report_query);
		// With only the begin date set, the query is refused for a missing date. Next comes an end
		// date before the begin date. Then comes 1 January to 2 April, which the screen refuses as
		// longer than three months, while 31 March is accepted further down.
		pick(begin, 2024, 1, 1);
		button.performClick();
		assertEquals("请设置正确的查询日期！", toast());
		pick(end, 2023, 12, 31);
		button.performClick();
		assertEquals("开始日期不能大于截至日期！", toast());
		pick(end, 2024, 4, 2);
		button.performClick();
		assertEquals("最多只能查询3个月的记录", toast());

		JSONArray reports = server.table("reports");
		// A two-digit i keeps every barcode at twelve characters, from DC0001000010 to
		// DC0001000039. Each clone copies report 0 and changes only the id, barcode and time, and
		// the time falls inside the range.
		for (int i = 10; i < 40; i++) { // 30 more reports of the account in the range: 36 in all
			reports.add(((JSONObject) reports.getJSONObject(0).clone()).fluentPut("id", "X" + i)
					.fluentPut("barcode", "DC00010000" + i).fluentPut("time", "2024-02-10 08:00"));
		}
		pick(end, 2024, 3, 31);
		button.performClick();
		MedicalReportResultWithTime results = (MedicalReportResultWithTime) open(started());
		ListView list = results(results, 30 + 1); // a page, under the list's pull header row
		PullToRefreshListView pull = results.findViewById(R.id.report_list);
		pullUp(list, pull);
		results(results, 36 + 1);
		pullUp(list, pull);
		assertEquals("已加载所有报告！", toast());

		// a tap on the first report (under the header row) opens that report, the newest
		shadowOf(list).performItemClick(1);
		assertTrue(started().getStringExtra("url").endsWith("/id/R006"));
	}

	private static void pullUp(ListView list, PullToRefreshListView pull) {
		list.setSelection(list.getCount() - 1);
		waitFor("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The touch starts ten pixels above the wrapper's lower edge, so it lands inside the
		// wrapper. The first move, 20 px up, starts the pull, which the stub allows only at the
		// list's bottom, hence the scroll and wait above. The second move reaches 200 px, past the
		// 60 dp release threshold at densities up to about 3.3, so the up event starts the load.
		float y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y - 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y - 200, 0));
	}

	@Test
	public void patientNameListsReportsAndOneOpensAsServedPage() throws Exception {
		View page = queryTab("tab3");
		EditText name = page.findViewById(R.id.medical_report_query_name);
		View button = page.findViewById(R.id.medical_report_query);
		button.performClick();
		assertEquals("请输入患者姓名！", toast());
		name.setText("刘明");
		button.performClick();
		// Two reports match the name in a plain list without a header, and row 0 (DC0001000005) is
		// the one opened next.
		ListView list = results(open(started()), 2);
		assertEquals("DC0001000005", row(list, 0, R.id.barcode));
		shadowOf(list).performItemClick(0);

		Intent detail = started();
		WebBrowser browser = (WebBrowser) open(detail);
		WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.web_container)).getChildAt(0);
		String url = detail.getStringExtra("url");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The same URL is then fetched directly, so the served page itself must carry the barcode
		// and name lines.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("条形码：DC0001000005") && html.contains("姓名：刘明"));
		}
	}
}
