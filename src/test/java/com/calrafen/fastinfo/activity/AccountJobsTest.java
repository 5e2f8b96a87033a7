package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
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

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits until the answer's toast (a new one) is shown. */
	private static void clickAndWaitForToast(Activity activity, int id, String expected) {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> toast() != null);
		assertEquals(expected, toast());
	}

	private static Store.User user(String mobile) {
		synchronized (server().store) {
			return server().store.userByMobile(mobile);
		}
	}

	@Test
	public void logIn() {
		server().createUser("13933000001", "pw1");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

		click(screen, R.id.iv_login_login);
		assertEquals("请输入手机号", toast());

		type(screen, R.id.et_login_telnum, "13933000001");
		type(screen, R.id.et_login_pwd, "wrong");
		clickAndWaitForToast(screen, R.id.iv_login_login, "登录失败手机号或密码错误");
		assertFalse(screen.isFinishing());
		assertFalse(SharedPreferencesUtil.getLoginTag(app));

		type(screen, R.id.et_login_pwd, "pw1");
		clickAndWaitForToast(screen, R.id.iv_login_login, "登录成功");
		assertTrue(screen.isFinishing());
		assertTrue(SharedPreferencesUtil.getLoginTag(app));
		Store.User user = user("13933000001");
		assertEquals(user.id, SharedPreferencesUtil.getUserInfo(app).getUid());
		assertEquals(user.token, SharedPreferencesUtil.getUserInfo(app).getToken());
		// FIApplication saved the push registration id; login sends it as devicetoken
		assertEquals(SharedPreferencesUtil.getJPushRegistrationID(app), user.devicetoken);
		assertFalse(user.devicetoken.isEmpty());
	}

	/** Confirms the picked place; returns the result the caller gets. */
	private static Intent confirm(Activity picker) {
		click(picker, R.id.iv_title_right);
		assertTrue(picker.isFinishing());
		assertEquals(1, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	private static Activity openPicker() {
		Activity picker = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
		waitFor(() -> text(picker, R.id.et_search_address).length() > 0);
		return picker;
	}

	@Test
	public void pickPlace() {
		// the city list as the start screen saves it
		SharedPreferencesUtil.saveCityList(app, post("citylist?"));

		// by the first location fix
		Intent place = confirm(openPicker());
		assertEquals("某某路1号", place.getStringExtra("address"));
		assertEquals("北京市", place.getStringExtra("city"));
		assertEquals("39.9042", place.getStringExtra("lat"));
		assertEquals("116.4074", place.getStringExtra("lng"));

		// by city from the dialog, then a long press there
		Activity picker = openPicker();
		type(picker, R.id.et_search_address, " ");
		click(picker, R.id.iv_title_right);
		assertEquals("位置不可用", toast());
		click(picker, R.id.ll_search_city);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView cities = (ListView) dialog.findViewById(R.id.country_lvcountry);
		assertEquals(8, cities.getAdapter().getCount());
		assertEquals("上海市", cities.getAdapter().getItem(1));
		shadowOf(cities).performItemClick(1);
		waitFor(() -> !dialog.isShowing() && text(picker, R.id.tv_search_city).equals("上海市"));
		((MapView) picker.findViewById(R.id.mv)).getMap().performLongClick(new LatLng(31.24, 121.49));
		waitFor(() -> text(picker, R.id.et_search_address).equals("上海市某某路1号"));
		place = confirm(picker);
		assertEquals("上海市某某路1号", place.getStringExtra("address"));
		assertEquals("上海市", place.getStringExtra("city"));
		assertEquals("31.24", place.getStringExtra("lat"));
		assertEquals("121.49", place.getStringExtra("lng"));

		// by address search
		Activity search = openPicker();
		EditText address = (EditText) search.findViewById(R.id.et_search_address);
		address.setText("");
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入地址", toast());
		address.setText("长安街8号");
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ((MapView) search.findViewById(R.id.mv)).getMap().getMarkers().size() == 1);
		place = confirm(search);
		assertEquals("长安街8号", place.getStringExtra("address"));
		assertEquals("北京市", place.getStringExtra("city"));
		assertNotEquals("39.9042", place.getStringExtra("lat"));
		assertEquals(39.9042, Double.parseDouble(place.getStringExtra("lat")), 0.01);
		assertEquals(116.4074, Double.parseDouble(place.getStringExtra("lng")), 0.01);
	}
}
