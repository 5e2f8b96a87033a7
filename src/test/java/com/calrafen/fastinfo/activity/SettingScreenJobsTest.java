/*
 * Robolectric tests of the settings screen and the screens it opens: the push and sound switches
 * saved to the backend, a save after logout, cache clearing through a confirm dialog, and the
 * about, agreement and guide screens. Each test builds a new SettingActivity, drives its views by
 * id, and checks toasts, dialogs, started intents, SharedPreferencesUtil values and the user
 * record in the server's store.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.code;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Runs before every test, so the helpers below can read server().store.
		server();
	}

	/**
	 * Reads a TextView in the most recently shown dialog; this throws if no dialog has been shown
	 * or the id is not in it.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/**
	 * The toast shadow is reset first so that the wait ends only on a toast raised by this save
	 * and not on one left from an earlier step; the save itself is the title bar's right button.
	 */
	private static void save(Activity settings, String expected) {
		ShadowToast.reset();
		click(settings, R.id.tv_title_right);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Holds the store's monitor while reading, so the read is ordered against any other code that
	 * synchronizes on the same store.
	 */
	private static String pushStyle(String uid) {
		synchronized (server().store) {
			return server().store.user(uid).pushStyle;
		}
	}

	@Test
	public void turnPushOffAndOnWithASound() {
		String uid = loggedInUser("13909000011", "pw11").getUid();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The push checkbox starts out checked for a newly logged-in user.
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_setting_receivepushmsg)).isChecked());

		// Unchecking push hides the sound row; after saving, JPush is stopped and the stored push
		// style is "3".
		settings.findViewById(R.id.cb_setting_receivepushmsg).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.ll_setting_voice).getVisibility());
		save(settings, "保存成功");
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals("3", pushStyle(uid));

		// Checking push again shows the row, and voice is toggled; after saving, the stored style
		// is "1", voice reminders are on and vibration reminders are off.
		settings.findViewById(R.id.cb_setting_receivepushmsg).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_voice).getVisibility());
		settings.findViewById(R.id.cb_setting_voiceremind).performClick();
		save(settings, "保存成功");
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("1", pushStyle(uid));
		assertTrue(SharedPreferencesUtil.getIsOpenVoiceReminder(app));
		assertFalse(SharedPreferencesUtil.getIsOpenVibrationReminder(app));
	}

	@Test
	public void savingAfterTheLoginWasDroppedFails() {
		UserInfoBean user = loggedInUser("13909000012", "pw12");
		// The user is logged out on the server first (answer code 1), so the token the app sends
		// is no longer valid, the save fails, and the stored push style stays at "0".
		assertEquals(1, code("loginout?", "uid", user.getUid(), "token", user.getToken()));
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		save(settings, "保存失败");
		assertEquals("0", pushStyle(user.getUid()));
	}

	@Test
	public void clearTheCache() throws Exception {
		// The file holds 2048 zero bytes, and 2048 / 1024 gives the "2.00KB" label checked below.
		File cached = new File(app.getCacheDir(), "page.json");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2.00KB", text(settings, R.id.tv_setting_cache));

		click(settings, R.id.ll_setting_clearcache);
		assertEquals("确定删除缓存数据吗？", dialogText(R.id.tv_dialog_double_title));
		// Confirming the two-button dialog deletes the file and resets the label to "0B"; a second
		// tap then shows the one-button dialog for an empty cache.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_double_ok).performClick());
		assertFalse(cached.exists());
		assertEquals("0B", text(settings, R.id.tv_setting_cache));

		click(settings, R.id.ll_setting_clearcache);
		assertEquals("暂无缓存数据！", dialogText(R.id.tv_dialog_single_title));
	}

	@Test
	public void openAboutUsTheAgreementAndTheGuide() {
		// The first-apply tag is set to false before the screens open; at the end the guide must
		// finish without starting any other activity.
		SharedPreferencesUtil.saveFirstApplyTag(app, false);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.ll_setting_aboutus);
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingAboutUs.class.getName(), about.getComponent().getClassName());
		Activity aboutUs = Robolectric.buildActivity(SettingAboutUs.class, about).setup().get();
		assertEquals("版本号：1.0", text(aboutUs, R.id.tv_setting_aboutus_version));
		click(aboutUs, R.id.tv_aboutus_serviceagreement);
		assertEquals(AgreementTextActivity.class.getName(),
				shadowOf(aboutUs).getNextStartedActivity().getComponent().getClassName());

		click(settings, R.id.ll_setting_introduce);
		Intent guide = shadowOf(settings).getNextStartedActivity();
		Activity guider = Robolectric.buildActivity(GuiderActivity.class, guide).setup().get();
		((ViewPager) guider.findViewById(R.id.vp_guider)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		click(guider, R.id.iv_bt);
		assertTrue(guider.isFinishing());
		assertNull(shadowOf(guider).getNextStartedActivity());
	}
}
