/*
 * Walks the settings screens against the test backend: feedback, password change, the two-step
 * phone number change, nickname editing and the service agreement page. Each test logs a user in
 * where needed, drives the screen with the shared click, type and toast helpers, and then checks
 * both the screen and the backend, either through its store under lock or by trying a login. Steps
 * that go to the server are awaited with waitFor before asserting.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.clickAndWaitForToast;
import static com.calrafen.fastinfo.TestBackend.code;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.toast;
import static com.calrafen.fastinfo.TestBackend.type;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Before
	public void startServer() {
		server();
	}

	@Test
	public void sendFeedback() {
		String uid = loggedInUser("13900000001", "pw1").getUid();
		Activity screen = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();

		click(screen, R.id.iv_setting_feedback_commit);
		// Empty feedback is refused with a toast before any request.
		assertEquals("请输入建议反馈内容", toast());

		// The text carries spaces on both ends; the store must receive it trimmed.
		type(screen, R.id.et_setting_feedback, " 希望能按距离排序 ");
		click(screen, R.id.iv_setting_feedback_commit);
		waitFor(screen::isFinishing);
		assertEquals("反馈成功", toast());
		synchronized (server().store) {
			// The newest feedback is the last entry in the store's list.
			Store.Feedback sent = server().store.feedback.get(server().store.feedback.size() - 1);
			assertEquals(uid, sent.uid);
			assertEquals("希望能按距离排序", sent.text);
		}
	}

	@Test
	public void changePassword() {
		loggedInUser("13900000002", "old123");
		Activity screen = Robolectric.buildActivity(SettingModifyPwd.class).setup().get();

		type(screen, R.id.et_setting_modifypwd_originalpwd, "old123");
		type(screen, R.id.et_setting_modifypwd_newpwd, "new456");
		type(screen, R.id.et_setting_modifypwd_confirm, "new457");
		click(screen, R.id.iv_setting_modifypwd_save);
		// A mismatched confirmation is caught on the screen; no request is needed for it.
		assertEquals("两次输入的密码不一致", toast());

		type(screen, R.id.et_setting_modifypwd_originalpwd, "wrong");
		type(screen, R.id.et_setting_modifypwd_confirm, "new456");
		// Reset so the wait below sees only the toast of the wrong-password attempt.
		ShadowToast.reset();
		click(screen, R.id.iv_setting_modifypwd_save);
		waitFor(() -> toast() != null);
		assertFalse(screen.isFinishing());
		// The failed attempt leaves the old password working; login answers 1 for success.
		assertEquals(1, code("login?", "mobile", "13900000002", "pwd", "old123"));

		type(screen, R.id.et_setting_modifypwd_originalpwd, "old123");
		click(screen, R.id.iv_setting_modifypwd_save);
		waitFor(screen::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(1, code("login?", "mobile", "13900000002", "pwd", "new456"));
		// After the change the new password logs in and the old one answers 0.
		assertEquals(0, code("login?", "mobile", "13900000002", "pwd", "old123"));
	}

	@Test
	public void changePhoneNumberInTwoSteps() {
		loggedInUser("13900000003", "pw3");
		Activity step1 = Robolectric.buildActivity(SettingModifytpnActivity.class).setup().get();
		assertEquals("13900000003",
				((TextView) step1.findViewById(R.id.tv_setting_modifytpn_originaltpn)).getText().toString());

		click(step1, R.id.iv_setting_modifytpn_next);
		assertEquals("验证码不能为空", toast());

		// A code is requested for the current number; codeFor reads what the backend sent to it.
		clickAndWaitForToast(step1, R.id.tv_setting_modifytpn_verificationcode_fororiginaltpn, "获取成功,请稍等");
		type(step1, R.id.et_setting_modifytpn_verificationcode_fororiginaltpn, server().codeFor("13900000003"));
		click(step1, R.id.iv_setting_modifytpn_next);
		waitFor(step1::isFinishing);
		// The first step finishes and starts the second, passing along its intent.
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(SettingModifytpnActivityForCommit.class.getName(), next.getComponent().getClassName());

		Activity step2 = Robolectric.buildActivity(SettingModifytpnActivityForCommit.class, next).setup().get();
		type(step2, R.id.et_setting_newtpn, "13900000033");
		clickAndWaitForToast(step2, R.id.tv_setting_modifytpn_verificationcode_fornewtpn, "获取成功,请稍等");
		click(step2, R.id.iv_setting_modifytpn_commit);
		// Committing with no code typed is refused with a toast.
		assertEquals("请输入验证码", toast());

		type(step2, R.id.et_setting_modifytpn_verificationcode_fororiginaltpn, server().codeFor("13900000033"));
		click(step2, R.id.iv_setting_modifytpn_commit);
		waitFor(step2::isFinishing);
		assertEquals("修改成功", toast());
		// The user now logs in with the new number and the same password, and the first step shows
		// it when opened again.
		assertEquals(1, code("login?", "mobile", "13900000033", "pwd", "pw3"));
		Activity again = Robolectric.buildActivity(SettingModifytpnActivity.class).setup().get();
		assertEquals("13900000033",
				((TextView) again.findViewById(R.id.tv_setting_modifytpn_originaltpn)).getText().toString());
	}

	@Test
	public void editNicknameReturnsItToTheCaller() {
		Intent intent = new Intent().putExtra("nickname", "老王");
		Activity screen = Robolectric.buildActivity(NicknameActivity.class, intent).setup().get();
		assertEquals("老王", ((EditText) screen.findViewById(R.id.et_modifynickname)).getText().toString());

		// A nickname of only spaces counts as empty and keeps the screen open.
		type(screen, R.id.et_modifynickname, "  ");
		click(screen, R.id.tv_title_right);
		assertEquals("无效的昵称，请重新填写", toast());
		assertFalse(screen.isFinishing());

		type(screen, R.id.et_modifynickname, "小李");
		click(screen, R.id.tv_title_right);
		assertTrue(screen.isFinishing());
		// Result code 7 and the "nickname" extra are what the profile screen reads back.
		assertEquals(7, shadowOf(screen).getResultCode());
		assertEquals("小李", shadowOf(screen).getResultIntent().getStringExtra("nickname"));
	}

	@Test
	public void readServiceAgreement() throws Exception {
		Activity screen = Robolectric.buildActivity(AgreementTextActivity.class).setup().get();
		assertEquals(screen.getString(R.string.title_agreement_text),
				((TextView) screen.findViewById(R.id.my_activity_title_text)).getText().toString());
		WebView page = (WebView) screen.findViewById(R.id.services);
		// The page is loaded from the app's assets, and that asset must contain the agreement's
		// title text.
		assertEquals("file:///android_asset/services.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = screen.getAssets().open("services.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务协议"));
		}

		// The title's back button closes the screen.
		click(screen, R.id.title_btn);
		assertTrue(screen.isFinishing());
	}
}
