/*
 * Tests the report tab's gate. A logged-out user is asked to log in. A user without hospital data
 * gets the MedicalReportPerfectData form, and one with data but no hospital login gets
 * MedicalReportLogin. After that login the entry goes straight to MedicalReportQuery. The @Before
 * step clears the in-memory access flag and imports the area and hospital databases the hospital
 * picker reads. enter, type, click and toast are small shared steps.
 */
package com.normenix.alabmed.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.db.AreaDb;
import com.normenix.alabmed.db.DBHelper;
import com.normenix.alabmed.model.Hospital;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report tab's gate, the profile completion with the hospital picker, and the hospital login. */
public class ReportAccessTest extends AppTestBase {

	@Before
	public void setUpReport() {
		MyApplication.allowedCheckReport = false; // in memory only: a new process starts without it
		AreaDb.importDb(); // as Startup does
		DBHelper.importDb();
	}

	/** Taps the report entry of tab 3 and returns the screen it opened. */
	static Activity enter() {
		Activity tab = tab("tab3");
		ListView list = tab.findViewById(R.id.medical_report_list);
		// Row 0 of tab 3's list is the report entry.
		shadowOf(list).performItemClick(0);
		return open(started());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loggedOutEntryAsksToLogIn() {
		Activity tab = tab("tab3");
		shadowOf((ListView) tab.findViewById(R.id.medical_report_list)).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未登录，是否登录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void profileCompletionPicksHospitalAndDepartmentThenAsksHospitalLogin() {
		login("zhangsan", "123456");
		Activity form = enter();
		assertEquals(MedicalReportPerfectData.class, form.getClass());
		// Submit checks fields in order: real name, hospital, then department, and each empty one
		// gets its own toast.
		click(form, R.id.submit);
		assertEquals("真实姓名不能为空！", toast());
		type(form, R.id.realname, "张三");
		click(form, R.id.submit);
		assertEquals("医院不能为空！", toast());

		// the picker: 北京市 / 北京市 / 东城区 come first; its hospitals arrive sorted by pinyin
		click(form, R.id.hospital);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity selector = open(pick);
		ListView hospitals = selector.findViewById(R.id.hospital_list);
		// The hospitals load asynchronously, so the wait is for all four of the first district.
		waitFor("the hospitals of 东城区", () -> hospitals.getAdapter().getCount() == 4);
		assertEquals("安定门社区医院", ((Hospital) hospitals.getItemAtPosition(0)).getName());
		assertEquals("东城区第一人民医院", ((Hospital) hospitals.getItemAtPosition(2)).getName());
		View sideBar = selector.findViewById(R.id.sidebar);
		long now = SystemClock.uptimeMillis();
		// The sidebar is split into 27 equal sections. A touch at 7.5/27 of its height falls
		// mid-way in the eighth, expected to be H, which jumps the list to position 3.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 7.5f / 27, 0));
		assertEquals("H", ((TextView) selector.findViewById(R.id.dialog)).getText().toString());
		assertEquals(3, hospitals.getSelectedItemPosition());
		// The filter matches on pinyin, so "dongcheng" leaves one hospital.
		type(selector, R.id.filter_edit, "dongcheng");
		assertEquals(1, hospitals.getAdapter().getCount());
		shadowOf(hospitals).performItemClick(0);
		// The selector's result code and intent are handed back to the form by hand, as the
		// platform would on return.
		shadowOf(form).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		assertEquals("东城区第一人民医院", ((EditText) form.findViewById(R.id.hospital)).getText().toString());

		click(form, R.id.submit);
		assertEquals("科室不能为空！", toast());
		click(form, R.id.dept);
		// The department field opens a dialog with a list, and its first entry is picked.
		ListView depts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		assertEquals("检验科", depts.getItemAtPosition(0));
		shadowOf(depts).performItemClick(0);
		click(form, R.id.submit);
		Intent next = started();
		assertEquals(MedicalReportLogin.class.getName(), next.getComponent().getClassName());
		// A complete submit stores the hospital code both locally and in the server's users row
		// before the hospital login opens.
		assertEquals("H001", MyApplication.userConfig.getUserInfo().hospitalCode);
		assertEquals("H001", server.table("users").getJSONObject(0).getString("hoscode"));
		// backing out of the hospital login leaves the query closed: the entry asks for that login again
		assertFalse(MyApplication.allowedCheckReport);
	}

	@Test
	public void pickedHospitalOutlivesTheFormsRecreation() {
		login("zhangsan", "123456");
		// The form is started directly. The picked hospital is passed as the "hospital" extra, and
		// the form must keep it through recreation.
		ActivityController<MedicalReportPerfectData> screen = Robolectric.buildActivity(MedicalReportPerfectData.class).setup();
		Hospital hospital = new Hospital();
		hospital.setId("H001");
		hospital.setName("东城区第一人民医院");
		Activity form = screen.get();
		click(form, R.id.hospital);
		assertEquals(HospitalSelector.class.getName(), started().getComponent().getClassName());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("hospital", hospital));
		// After recreation only the name and department are typed, so the submit can pass only if
		// the hospital was kept.
		form = screen.recreate().get(); // e.g. the screen turns
		type(form, R.id.realname, "张三");
		type(form, R.id.dept, "检验科");
		click(form, R.id.submit);
		assertEquals(MedicalReportLogin.class.getName(), started().getComponent().getClassName());
		assertEquals("H001", MyApplication.userConfig.getUserInfo().hospitalCode);
	}

	@Test
	public void hospitalLoginShowsServerMessageThenOpensQueryAndRemembersAccount() {
		// This account already has hospital data, so the entry opens the hospital login.
		login("lisi", "654321");
		Activity hospitalLogin = enter();
		assertEquals(MedicalReportLogin.class, hospitalLogin.getClass());
		type(hospitalLogin, R.id.medical_report_query_account, "DC0001");
		type(hospitalLogin, R.id.medical_report_query_password, "wrong");
		click(hospitalLogin, R.id.medical_report_login);
		// A refused login shows the server's message as a toast and leaves the flag false.
		waitFor("the refusal", () -> "查询帐号或密码错误".equals(toast()));
		assertFalse(MyApplication.allowedCheckReport);

		type(hospitalLogin, R.id.medical_report_query_password, "jy2024");
		click(hospitalLogin, R.id.medical_report_login);
		assertEquals(MedicalReportQuery.class.getName(), started().getComponent().getClassName());
		// A good login opens the query and finishes the login screen.
		assertEquals(true, hospitalLogin.isFinishing());
		// once in, the entry goes straight to the query
		assertEquals(MedicalReportQuery.class, enter().getClass());
		// a logout closes it: the next user on the device is asked for his own data
		Activity more = tab("tab5");
		click(more, R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Takes the screen that the logout starts, so it is not taken for the next screen opened.
		started();
		login("zhangsan", "123456");
		// The other account has no hospital data, so it gets the form; the logout must have
		// cleared the access flag.
		assertEquals(MedicalReportPerfectData.class, enter().getClass());
		// logged in again, the hospital login asks again, account filled in
		login("lisi", "654321");
		Activity again = enter();
		// The hospital login keeps the account from the earlier login on this device.
		assertEquals("DC0001", ((EditText) again.findViewById(R.id.medical_report_query_account)).getText().toString());
	}
}
