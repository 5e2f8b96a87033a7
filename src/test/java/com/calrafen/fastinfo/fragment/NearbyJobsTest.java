package com.calrafen.fastinfo.fragment;

import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.pullDown;
import static com.calrafen.fastinfo.TestBackend.requestsAnswered;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.handler.MainActivityForLocationHandler;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import zrc.widget.ZrcListView;

/** The 附近 tab: the order list (refresh, pages, sort, city, keyword, relocate) and the map. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	// each test stands in its own city or corner of one, apart from the orders of the other tests
	private static final String CITY = "南京市";
	private static final double LAT = 32.2, LNG = 118.9;
	private static int users;

	private FragmentActivity host;

	@Before
	public void setUp() {
		server();
	}

	@After
	public void tearDown() {
		System.clearProperty("fastinfo.city");
		System.clearProperty("fastinfo.lat");
		System.clearProperty("fastinfo.lng");
		System.clearProperty("fastinfo.addr");
	}

	/** A new user (13966…) who publishes straight on the server. */
	private static UserInfoBean publisher() {
		UserInfoBean u = loggedInUser("13966" + String.format("%06d", ++users), "pw");
		SharedPreferencesUtil.saveLoginTag(RuntimeEnvironment.getApplication(), false);
		return u;
	}

	/** Publishes an emergency order (type 1) on the server; returns its id. */
	static String publish(UserInfoBean u, String city, String address, String money, double lat, double lng) {
		try {
			return new JSONObject(post("careateorder?", "uid", u.getUid(), "token", u.getToken(), "city", city,
					"address", address, "money", money, "hour", "3", "num", "1", "text", "急需帮助",
					"lat", String.valueOf(lat), "lng", String.valueOf(lng))).getString("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * MainActivity's part: the saved city list and the fix it saves (the device stands at lat/lng in city), the
	 * 附近 tab, then its location message (what=1).
	 */
	private void openNearbyTab(String city, double lat, double lng) {
		System.setProperty("fastinfo.city", city);
		System.setProperty("fastinfo.lat", String.valueOf(lat));
		System.setProperty("fastinfo.lng", String.valueOf(lng));
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.saveCityList(c, post("citylist?", "pid", "0"));
		SharedPreferencesUtil.saveLat(c, String.valueOf(lat));
		SharedPreferencesUtil.saveLng(c, String.valueOf(lng));
		SharedPreferencesUtil.saveCurrentCity(c, city);
		SharedPreferencesUtil.saveCurrentAddress(c, city + "某某路1号");
		SharedPreferencesUtil.saveCurrentAddressWithOutCiytName(c, "某某路1号");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout content = new FrameLayout(host);
		content.setId(View.generateViewId());
		host.setContentView(content);
		host.getSupportFragmentManager().beginTransaction().add(content.getId(), new NearbyFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivityForLocationHandler.getInstance().sendEmptyMessage(1);
	}

	private ZrcListView list() {
		return (ZrcListView) host.findViewById(R.id.nearby_list_layout);
	}

	/** A view of the list page's search bar. */
	private View bar(int id) {
		return ((View) list().getParent().getParent()).findViewById(id);
	}

	/** The addresses of the rows the list holds, top to bottom. */
	private List<String> rows() {
		List<String> l = new ArrayList<>();
		ListView lv = list();
		if (lv.getAdapter() == null) {
			return l;
		}
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.tv_nearby_address)).getText().toString());
		}
		return l;
	}

	/** Waits for a list answer that differs from the rows shown before. */
	private List<String> waitForNewRows(List<String> before) {
		waitFor(() -> list().getAdapter() != null && !rows().equals(before));
		return rows();
	}

	private void sortBy(int popupRow) {
		assertTrue(host.findViewById(R.id.iv_title_right).performClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(popupRow).performClick());
	}

	private void scrollToEnd() {
		list().setSelection(list().getAdapter().getCount() - 1);
	}

	private void search(String keyword) {
		EditText et = (EditText) bar(R.id.et_search_address);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Picks a city in the list page's city dialog. */
	private void chooseCity(String city) {
		assertTrue(bar(R.id.ll_search_city).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView cities = (ListView) dialog.findViewById(R.id.country_lvcountry);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (cities.getAdapter().getItem(i).equals(city)) {
				cities.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void browseListNextPageAndSort() {
		UserInfoBean p = publisher();
		List<String> addresses = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			// the further away, the bigger the reward, except order 6, the biggest
			addresses.add(CITY + "浏览路" + i + "号");
			publish(p, CITY, addresses.get(i - 1), i == 6 ? "9000" : String.valueOf(8000 + i), LAT + i * 0.001, LNG);
		}
		openNearbyTab(CITY, LAT, LNG);
		// the first fix loads the city's nearest ten orders; the next page adds the rest, none twice (S2)
		List<String> shown = waitForNewRows(new ArrayList<>());
		assertEquals(CITY, ((TextView) bar(R.id.tv_search_city)).getText().toString());
		assertEquals("某某路1号", ((EditText) bar(R.id.et_search_address)).getText().toString());
		assertEquals(addresses.subList(0, 10), shown);
		TextView distance = (TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.tv_nearby_distance);
		assertEquals("0.111km", distance.getText().toString());
		scrollToEnd();
		shown = waitForNewRows(shown);
		assertEquals(addresses, shown.subList(0, 12));
		assertEquals(shown.size(), new HashSet<>(shown).size());

		// by time: the newest ten first, then the next page below them
		sortBy(R.id.ll_popu_time);
		assertEquals("1", SharedPreferencesUtil.getTheOrderOfDataToShow(host));
		shown = waitForNewRows(shown);
		assertEquals(10, shown.size());
		assertEquals(addresses.get(11), shown.get(0));
		scrollToEnd();
		shown = waitForNewRows(shown);
		assertEquals(addresses.get(1), shown.get(10));
		assertEquals(addresses.get(0), shown.get(11));

		// by reward after a next page: page 1 again, biggest reward on top (S1)
		sortBy(R.id.ll_popu_reward);
		shown = waitForNewRows(shown);
		assertEquals(10, shown.size());
		assertEquals(addresses.get(5), shown.get(0));
		assertEquals(addresses.get(11), shown.get(1));

		sortBy(R.id.ll_popu_distance);
		shown = waitForNewRows(shown);
		assertEquals(addresses.subList(0, 10), shown);
	}

	@Test
	public void chooseCitySearchKeywordAndRelocate() {
		UserInfoBean p = publisher();
		String here = publish(p, "成都市", "成都市定位路2号", "20", 30.5728, 104.0668);
		publish(p, "杭州市", "杭州市西湖路1号", "30", 30.2741, 120.1551);
		publish(p, "杭州市", "杭州市北郊路9号", "30", 30.6000, 119.9000);
		openNearbyTab("成都市", 30.5728, 104.0668);
		List<String> shown = waitForNewRows(new ArrayList<>());
		assertEquals("成都市定位路2号", shown.get(0));

		// another city: its orders, nearest to me first; no keyword
		chooseCity("杭州市");
		assertEquals("杭州市", ((TextView) bar(R.id.tv_search_city)).getText().toString());
		assertEquals("", ((EditText) bar(R.id.et_search_address)).getText().toString());
		shown = waitForNewRows(shown);
		assertFalse(shown.contains("成都市定位路2号"));
		assertTrue(shown.indexOf("杭州市北郊路9号") < shown.indexOf("杭州市西湖路1号"));

		search("");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// a keyword: nearest to the place found first
		search("西湖");
		shown = waitForNewRows(shown);
		assertTrue(shown.indexOf("杭州市西湖路1号") < shown.indexOf("杭州市北郊路9号"));

		// relocate: back to where I am, once the fix is in
		assertTrue(bar(R.id.ll_search_location).performClick());
		waitFor(() -> "成都市".equals(((TextView) bar(R.id.tv_search_city)).getText().toString()));
		assertEquals("某某路1号", ((EditText) bar(R.id.et_search_address)).getText().toString());
		shown = waitForNewRows(shown);
		assertEquals("成都市定位路2号", shown.get(0));

		// a row opens its detail, measured from where I am, not from the keyword's place (S4)
		list().performItemClick(null, 0, 0);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailPersonInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(here, detail.getStringExtra("id"));
		DetailPersonInfo opened = Robolectric.buildActivity(DetailPersonInfo.class, detail).setup().get();
		TextView distance = (TextView) opened.findViewById(R.id.detail_distance_number);
		waitFor(() -> distance.getText().length() > 0);
		assertEquals("0.0KM", distance.getText().toString());
	}

	@Test
	public void ordersOnTheMapOpenTheirDetail() {
		UserInfoBean p = publisher();
		double lat = 31.9, lng = 118.6;
		String id = publish(p, CITY, CITY + "地图路5号", "55", lat + 0.005, lng);
		openNearbyTab(CITY, lat, lng);
		waitFor(() -> rows().contains(CITY + "地图路5号"));

		// the map shows the list's orders as markers
		assertTrue(host.findViewById(R.id.iv_title_left).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, host.findViewById(R.id.iv_title_right).getVisibility());
		BaiduMap map = ((MapView) host.findViewById(R.id.mv_nearby)).getMap();
		Marker marker = null;
		for (Marker m : map.getMarkers()) {
			if (id.equals(m.getExtraInfo().getString("id"))) {
				marker = m;
			}
		}
		assertEquals(lat + 0.005, marker.getPosition().latitude, 1e-9);

		// its info window shows the reward and address and opens the detail
		map.performMarkerClick(marker);
		View window = host.findViewById(R.id.ll_infowindow);
		assertEquals("55", ((TextView) window.findViewById(R.id.tv_markerinfo_money)).getText().toString());
		assertEquals(CITY + "地图路5号", ((TextView) window.findViewById(R.id.tv_markerinfo_address)).getText().toString());
		assertTrue(window.performClick());
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailPersonInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("type"));

		// another city chosen on the map: the map moves there and shows that city's orders
		String far = publish(p, "广州市", "广州市地图路7号", "77", 23.1300, 113.2644);
		View mapBar = host.findViewById(R.id.ll_nearby_searchtitle);
		assertTrue(mapBar.findViewById(R.id.ll_search_city).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView cities = (ListView) dialog.findViewById(R.id.country_lvcountry);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (cities.getAdapter().getItem(i).equals("广州市")) {
				cities.performItemClick(null, i, i);
			}
		}
		waitFor(() -> {
			for (Marker m : map.getMarkers()) {
				if (far.equals(m.getExtraInfo().getString("id"))) {
					return true;
				}
			}
			return false;
		});
		assertEquals("广州市", ((TextView) mapBar.findViewById(R.id.tv_search_city)).getText().toString());
		assertEquals(23.1291, map.getMapStatus().target.latitude, 1e-4);
	}

	/** Relocating after the device has moved: the new fix's address and the orders nearest to it. */
	@Test
	public void relocateUsesTheNewFix() {
		UserInfoBean p = publisher();
		publish(p, CITY, CITY + "旧处路1号", "10", 32.05, 119.30);
		publish(p, CITY, CITY + "新街口1号", "10", 32.05, 119.40);
		openNearbyTab(CITY, 32.05, 119.30);
		waitFor(() -> rows().indexOf(CITY + "旧处路1号") == 0);
		System.setProperty("fastinfo.lng", "119.40");
		System.setProperty("fastinfo.addr", CITY + "新街口1号");
		assertTrue(bar(R.id.ll_search_location).performClick());
		waitFor(() -> "新街口1号".equals(((EditText) bar(R.id.et_search_address)).getText().toString()));
		waitFor(() -> rows().indexOf(CITY + "新街口1号") == 0);
	}

	/** A pull that finds no orders ends, so the list can be pulled again. */
	@Test
	public void anEmptyRefreshCanBePulledAgain() {
		UserInfoBean p = publisher();
		ShadowToast.reset();
		openNearbyTab("深圳市", 22.54, 114.06);
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		pullDown(list());
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		publish(p, "深圳市", "深圳市下拉路1号", "10", 22.54, 114.06);
		pullDown(list());
		waitFor(() -> rows().contains("深圳市下拉路1号"));
	}

	/** S3: after the last page the list stops asking for more (it used to ask again for ever higher pages). */
	@Test
	public void noMorePagesAfterAnEmptyPage() {
		publish(publisher(), "武汉市", "武汉市末页路1号", "10", 30.5928, 114.3055);
		ShadowToast.reset();
		openNearbyTab("武汉市", 30.5928, 114.3055);
		// the one row fits on the screen, so the list asks for the next page at once: there is none
		List<String> shown = waitForNewRows(new ArrayList<>());
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		ListAdapter before = list().getAdapter();
		sortBy(R.id.ll_popu_time);
		waitFor(() -> list().getAdapter() != before); // the sorted list is in
		requestsAnswered(); // and so is any page the list asked for after it
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(shown, rows());
	}
}
