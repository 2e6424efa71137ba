/*
 * Account flows against StandInServer: login checks, phone registration with SMS codes, a
 * three-step password reset, the older email registration and recovery, server failures, and a
 * code reply that arrives after its screen is gone. Each step clicks a button and then waits for
 * the toast the app shows; the server's tables and recorded SMS codes drive and check the flows.
 * The expected user ids, "1" for the existing account and "4" for a new one, are what the server's
 * data yields.
 */
package com.normenix.alabmed.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.FindPasswordActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.RegisterActivity;
import com.normenix.alabmed.activity.user.Register;
import com.normenix.alabmed.cache.ForumFavoritesCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends CoreTestBase {

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenStoresUserAndFavorites() {
		LoginActivity login = start(LoginActivity.class);
		// Both fields are empty here; each later click fills one more field, so the three toasts
		// come in the order of the app's checks.
		login.findViewById(R.id.login_btn).performClick();
		toast("用户名不能为空");
		type(login, R.id.login_username, "zhangsan");
		login.findViewById(R.id.login_btn).performClick();
		toast("密码不能为空");
		type(login, R.id.login_password, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		toast("密码错误");
		assertFalse(MyApplication.userConfig.isLogin());

		// The helper opens its own LoginActivity and waits for it to finish.
		login("zhangsan", "123456");
		assertEquals("1", MyApplication.userConfig.getUserId());
		assertEquals("张三", MyApplication.userConfig.getUserInfo().nickname);
		// Logging in also filled the forum favorites cache with the server's data for key "201".
		assertEquals("1", ForumFavoritesCache.getInstance(app).getFavorites("201", null));
	}

	@Test
	public void registerByPhoneRefusesWrongCodeAndTakenNameThenLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		Activity reg = open(started());
		// Ten digits leave the code button disabled; the eleven-digit number on the next line
		// enables it.
		type(reg, R.id.register_mobile, "1390000000");
		assertFalse(reg.findViewById(R.id.register_gain_verification_code).isEnabled());
		type(reg, R.id.register_mobile, "13900000009");
		assertTrue(reg.findViewById(R.id.register_gain_verification_code).isEnabled());
		reg.findViewById(R.id.register_gain_verification_code).performClick();
		toast("验证码已发送！");
		// Reads the code the server recorded for this number instead of guessing it.
		String code = server.lastSmsCode("13900000009");

		type(reg, R.id.register_account, "zhaoliu");
		type(reg, R.id.register_email, "zhaoliu@example.com");
		type(reg, R.id.register_password, "secret1");
		type(reg, R.id.register_password_again, "secret1");
		// Always a code different from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.register_verification_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.register).performClick();
		toast("验证码错误或已过期");
		// The right code this time, but with a username the server already has.
		type(reg, R.id.register_account, "lisi");
		type(reg, R.id.register_verification_code, code);
		reg.findViewById(R.id.register).performClick();
		toast("用户名已存在");
		// Back to the new username, with every field now valid.
		type(reg, R.id.register_account, "zhaoliu");
		reg.findViewById(R.id.register).performClick();
		toast("注册成功");

		// Success closes the registration screen and the login screen it was opened from.
		assertTrue(reg.isFinishing() && login.isFinishing());
		assertEquals("4", MyApplication.userConfig.getUserId());
		assertEquals("zhaoliu", MyApplication.userConfig.getUserInfo().username);
	}

	@Test
	public void resetPasswordInThreeStepsRefusesExpiredCodeThenNewPasswordLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.retrieve_passwd_btn).performClick();
		Activity step1 = open(started());
		type(step1, R.id.reset_password_account, "zhangsan");
		type(step1, R.id.reset_password_mobile, "13800000001");
		step1.findViewById(R.id.reset_password_gain_verification_code).performClick();
		Activity step2 = open(started());
		// Step 1 hands the matched user's id to step 2 as the uid extra.
		assertEquals("1", step2.getIntent().getStringExtra("uid"));
		type(step2, R.id.reset_password_verification_code, server.lastSmsCode("13800000001"));
		step2.findViewById(R.id.reset_password_submit_verification_code).performClick();
		Activity step3 = open(started());
		type(step3, R.id.reset_password_new_password, "newpass1");
		type(step3, R.id.reset_password_new_password_again, "newpass1");

		// The recorded SMS row is edited in place, so the server sees the changed time on the next
		// request.
		JSONObject sms = (JSONObject) server.table("sms").get(0);
		long sent = sms.getLongValue("time");
		// Makes the code older so the server reports it expired; the original time is put back
		// before the second submit.
		sms.put("time", sent - 601);
		step3.findViewById(R.id.reset_password_submit_and_login).performClick();
		toast("验证码错误或已过期");
		sms.put("time", sent);
		step3.findViewById(R.id.reset_password_submit_and_login).performClick();
		toast("重置密码成功！");
		// A successful reset finishes all three steps.
		assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());

		login("zhangsan", "newpass1");
		assertEquals("1", MyApplication.userConfig.getUserId());
	}

	@Test
	public void olderEmailRegistrationWorksWhenStarted() {
		LoginActivity login = start(LoginActivity.class);
		// Started over a LoginActivity; the assertion below shows a successful registration closes
		// both.
		RegisterActivity reg = start(RegisterActivity.class);
		// Clicked with every field empty.
		reg.findViewById(R.id.actionbar_right_btn).performClick();
		toast("请输入用户名");
		type(reg, R.id.register_username_edit, "lisi");
		type(reg, R.id.register_email_edit, "li@example.com");
		type(reg, R.id.register_password_edit, "secret1");
		type(reg, R.id.register_confirm_password_edit, "secret1");
		reg.findViewById(R.id.actionbar_right_btn).performClick();
		toast("用户名已存在");
		type(reg, R.id.register_username_edit, "zhaoliu");
		reg.findViewById(R.id.actionbar_right_btn).performClick();
		toast("注册成功");
		assertTrue(reg.isFinishing() && login.isFinishing());
		assertEquals("4", MyApplication.userConfig.getUserId());
	}

	@Test
	public void olderEmailRecoveryMailsANewPasswordThatLogsIn() {
		FindPasswordActivity find = start(FindPasswordActivity.class);
		type(find, R.id.register_username_edit, "zhangsan");
		type(find, R.id.register_email_edit, "other@example.com");
		find.findViewById(R.id.actionbar_right_btn).performClick();
		toast("用户名与邮箱不匹配");
		type(find, R.id.register_email_edit, "zhangsan@example.com");
		find.findViewById(R.id.actionbar_right_btn).performClick();
		waitFor("the recovery to close", find::isFinishing);

		// The server keeps the mails it sends; the pattern takes the run of non-space characters
		// after the phrase up to the full-width comma as the new password.
		String mail = ((JSONObject) server.table("mails").get(0)).getString("text");
		Matcher password = Pattern.compile("新密码是 (\\S+)，").matcher(mail);
		// The mail text is the failure message, so a mismatch shows what was sent.
		assertTrue(mail, password.find());
		login("zhangsan", password.group(1));
		assertEquals("1", MyApplication.userConfig.getUserId());
	}

	@Test
	public void olderEmailFormsCloseTheirProgressWhenTheServerFails() {
		// Both endpoints now answer with status 500.
		server.fail("register", 500);
		server.fail("getPassword", 500);
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.register_username_edit, "zhaoliu");
		type(reg, R.id.register_email_edit, "li@example.com");
		type(reg, R.id.register_password_edit, "secret1");
		type(reg, R.id.register_confirm_password_edit, "secret1");
		reg.findViewById(R.id.actionbar_right_btn).performClick();
		toast("注册失败，请检查网络后重试");
		// The progress dialog has been dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		FindPasswordActivity find = start(FindPasswordActivity.class);
		type(find, R.id.register_username_edit, "zhangsan");
		type(find, R.id.register_email_edit, "zhangsan@example.com");
		find.findViewById(R.id.actionbar_right_btn).performClick();
		toast("找回密码失败，请检查网络后重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void codeSentAfterLeavingTheRegistrationIsTakenQuietly() {
		ActivityController<Register> screen = Robolectric.buildActivity(Register.class).setup();
		type(screen.get(), R.id.register_mobile, "13900000009");
		screen.get().findViewById(R.id.register_gain_verification_code).performClick();
		// The screen is destroyed before the reply arrives; the test passes if the toast still
		// shows and handling the late reply throws nothing.
		screen.pause().stop().destroy(); // the reply is still on its way
		toast("验证码已发送！");
	}
}
