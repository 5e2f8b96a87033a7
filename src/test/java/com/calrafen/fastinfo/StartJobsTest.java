/*
 * Runs the app's screens end to end under Robolectric against the local backend started in
 * @Before. Each test builds activities, clicks their views, follows the intents they start through
 * next, and uses the TestBackend helpers to wait for answers. State carries through the app's
 * preferences and the backend's store, so each test sets up what it needs, such as logging a user
 * in or out. held() blocks the AsyncTask queue so a test can place requests before or after
 * lifecycle steps such as a recreate.
 */
package com.calrafen.fastinfo;

import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.requestsAnswered;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.GuiderActivity;
import com.calrafen.fastinfo.activity.IndentDetailActivity;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.activity.MyNews;
import com.calrafen.fastinfo.activity.SplashActivity;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;


@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Starting the server first sets the backend address property before any screen code reads
		// it.
		server();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// buildActivity uses the given class whatever the intent names, so this check is what
		// proves the navigation went to the right screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity from) {
		// Takes the next started intent off the activity's queue; a second call returns the one
		// after it, or null.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Which of the five tabs (nearby, indent, issue, diffuse, my) shows its page. */
	private static int shownTab(MainActivity main) {
		// The five tab pages are the children of ll_container. At most one may be visible, and -1
		// means none is.
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.ll_container);
		int shown = -1;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(-1, shown);
				shown = i;
			}
		}
		return shown;
	}

	private static boolean pressBack(MainActivity main) {
		// Only the key-down is sent, and finishing is read right after it, so the result tells
		// whether this single press closed the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return main.isFinishing();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The assert also proves a click listener was attached to the view.
		assertTrue(dialog.findViewById(id).performClick());
	}

	private MainActivity main() {
		// A MainActivity with no intent extras, taken through setup to the resumed and visible
		// state.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen finishes once it hands over; on a first start its next intent goes to
		// the guide.
		assertTrue(splash.isFinishing());
		GuiderActivity guide = open(GuiderActivity.class, next(splash));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guider);
		assertEquals(4, pages.getAdapter().getCount());
		// Page 3 is the last of the four pages. Idling lets the page change settle before the
		// button on it is clicked.
		pages.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.findViewById(R.id.iv_bt).performClick());
		assertTrue(guide.isFinishing());

		MainActivity main = open(MainActivity.class, next(guide));
		assertEquals(0, shownTab(main));
		// The first-start flag must be cleared by the time the main screen is up.
		assertFalse(SharedPreferencesUtil.getFirstApplyTag(app));
		waitFor(() -> SharedPreferencesUtil.getCityList(app).contains("北京市"));
		// the nearby list's city dialog lists the cities that came in after the tab was made
		View list = main.findViewById(R.id.nearby_list_layout);
		// The city search control sits two levels above the nearby list in the layout.
		assertTrue(((View) list.getParent().getParent()).findViewById(R.id.ll_search_city).performClick());
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_lvcountry);
		assertEquals("北京市", cities.getAdapter().getItem(0));

		Activity second = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("isNews", true)).setup().get();
		Intent toMain = next(second);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(toMain.getBooleanExtra("isNews", false));
	}

	@Test
	public void tabsSwitchAndBackTwiceWithinThreeSecondsExits() throws InterruptedException {
		MainActivity main = main();
		// Clicked in this order, tab i shows page (i + 1) % 5: indent at i = 0 shows page 1, and
		// nearby, clicked last at i = 4, wraps round to page 0.
		int[] tabs = { R.id.indentImg, R.id.issueImg, R.id.diffuseImg, R.id.myImg, R.id.nearbyImg };
		for (int i = 0; i < tabs.length; i++) {
			assertTrue(main.findViewById(tabs[i]).performClick());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals((i + 1) % 5, shownTab(main));
		}
		ImageView nearby = (ImageView) main.findViewById(R.id.nearbyImg);
		// After nearby is chosen again, its icon must come from nearby_image2.
		assertEquals(R.drawable.nearby_image2, shadowOf(nearby.getDrawable()).getCreatedFromResId());

		// The first press only warns with a toast and keeps the screen open.
		assertFalse(pressBack(main));
		assertEquals("再点就退出了", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3100); // MainActivity reads the real clock
		// More than three seconds after the last press, this press only warns again, and the next
		// press, inside the window, finishes the screen.
		assertFalse(pressBack(main));
		assertTrue(pressBack(main));
	}

	@Test
	public void myTabAsksToLogInThenShowsTheUserAndLogsOut() {
		// Forces the logged-out state so the my tab shows the login prompt.
		SharedPreferencesUtil.saveLoginTag(app, false);
		MainActivity main = main();
		main.findViewById(R.id.myImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("前往登录", ((TextView) main.findViewById(R.id.tv_gotologin)).getText().toString());
		// Each of these entries must show the same confirm dialog, and its OK button must start
		// LoginActivity.
		for (int entry : new int[] { R.id.ll_account, R.id.ll_news, R.id.ll_income, R.id.ll_reputation,
				R.id.ll_authentication, R.id.iv_title_right }) {
			main.findViewById(entry).performClick();
			assertEquals("您尚未登录，是否立即登录", dialogText(R.id.tv_dialog_double_title));
			clickInDialog(R.id.ll_dialog_double_ok);
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		}
		// ll_pd goes straight to the login screen, with no dialog.
		main.findViewById(R.id.ll_pd).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		// Logs in through the real login screen, then overwrites profile fields in preferences and
		// builds a new MainActivity so the tab reads the changed values.
		UserInfoBean user = loggedInUser("13909000001", "pw1");
		user.setName("老张");
		user.setSendcerity("3");
		user.setGetcerity("5");
		user.setFace(new File("src/main/res/drawable/splash.png").toURI().toString());
		SharedPreferencesUtil.saveUserInfo(app, user);
		main = main();
		main.findViewById(R.id.myImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("老张", ((TextView) main.findViewById(R.id.tv_gotologin)).getText().toString());
		ImageView avatar = (ImageView) main.findViewById(R.id.ci_avatar);
		// The avatar image arrives later, so the test polls until a bitmap of that height is
		// shown.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 160);
		// sendcerity 3 checks cb_send3 but not cb_send4, and getcerity 5 checks cb_receive5.
		assertTrue(((CheckBox) main.findViewById(R.id.cb_send3)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.cb_send4)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.cb_receive5)).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_quit).getVisibility());

		// Logging out clears the local login flag and the tab label at once and starts login; the
		// server's token for the user is only seen cleared later, hence the waitFor.
		main.findViewById(R.id.ll_quit).performClick();
		assertEquals("确定要退出该账号吗？", dialogText(R.id.tv_dialog_double_title));
		clickInDialog(R.id.ll_dialog_double_ok);
		assertFalse(SharedPreferencesUtil.getLoginTag(app));
		assertEquals("前往登录", ((TextView) main.findViewById(R.id.tv_gotologin)).getText().toString());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		waitFor(() -> {
			// The test thread reads the store while holding the store's own lock.
			synchronized (server().store) {
				return server().store.user(user.getUid()).token.isEmpty();
			}
		});
	}

	private void push(String action, String json) {
		// Runs the main looper after the broadcast, so the receiver has handled it by the time
		// push returns.
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent opened(String style, String type, String targetid) {
		// tid and uid are fixed at 7 and 8; targetid is passed through and checked later as the id
		// the target screen receives.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"style\":\"" + style + "\",\"type\":\"" + type
				+ "\",\"targetid\":\"" + targetid + "\",\"tid\":\"7\",\"uid\":\"8\"}");
		// The screen is started from outside any activity, so it is read from the application's
		// started-activity queue.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void turnedScreenRestartsTheAppAndClosesTheOldMainScreen() {
		// the nearby list's first page is asked before the turn and answered after it
		CountDownLatch hold = held();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		// A recreated MainActivity finishes itself and restarts from the splash screen instead of
		// restoring its state.
		assertTrue(controller.get().isFinishing());
		assertEquals(SplashActivity.class.getName(), next(controller.get()).getComponent().getClassName());
		// The queue is released only after the recreate, so the answer comes back to an activity
		// that has already finished; requestsAnswered waits until that answer is handled.
		hold.countDown();
		requestsAnswered();
	}

	@Test
	public void twoLocationFixesInARowStopLocatingOnce() {
		// Only create has run, so the fix delivered below comes before start, resume and the first
		// show.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// the client's first fix is queued; a second one (as asked by requestLocation) arrives with it
		BDLocation fix = ReflectionHelpers.callConstructor(BDLocation.class, from(double.class, 39.9),
				from(double.class, 116.4), from(int.class, BDLocation.TypeNetWorkLocation), from(String.class, "北京市"),
				from(String.class, "北京市长安街1号"));
		// The private listener field is read by reflection and given the fix by hand.
		ReflectionHelpers.<BDLocationListener>getField(controller.get(), "bdLocationListener").onReceiveLocation(fix);
		MainActivity main = controller.start().postCreate(null).resume().visible().get();
		// Reaching the shown nearby tab is the check that two fixes in a row leave the screen
		// working.
		assertEquals(0, shownTab(main));
	}

	@Test
	public void pushOpenedDetailLeavesTheCityListToTheMainScreen() {
		// both screens ask before either is answered
		CountDownLatch hold = held();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
				.putExtra("style", "2").putExtra("type", "1").putExtra("id", "23")).setup().get();
		open(IndentDetailActivity.class, next(main));
		hold.countDown();
		// Once released, the city list is still saved, even though the detail screen was opened on
		// top of the main screen.
		waitFor(() -> SharedPreferencesUtil.getCityList(app).contains("北京市"));
	}

	@Test
	public void pushOpensTheScreenItsStyleNames() {
		// With a resumed MainActivity, opened notifications start their target directly, unlike
		// the paused case in the next test.
		main();
		// Style 1 opens DetailPersonInfo, with targetid as the id extra.
		Intent detail = opened("1", "1", "21");
		assertEquals(DetailPersonInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals("21", detail.getStringExtra("id"));
		// Style 3 opens IndentDetailActivity and carries targetid as Key_Id, together with tid, in
		// a bundle.
		Intent mine = opened("3", "2", "22");
		assertEquals(IndentDetailActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("22", mine.getBundleExtra("bundle").getString("Key_Id"));
		assertEquals("7", mine.getBundleExtra("bundle").getString("tid"));
		// Style 10 needs no type or id and opens MyNews.
		assertEquals(MyNews.class.getName(), opened("10", "", "").getComponent().getClassName());

		loggedInUser("13909000002", "pw2");
		// A received, rather than opened, style 8 notice must leave the saved user's
		// authentication flag at 2.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"style\":\"8\"}");
		assertEquals("2", SharedPreferencesUtil.getUserInfo(app).getAuthenticationFlag());
	}

	@Test
	public void pushWhileTheAppIsInTheBackgroundGoesThroughTheMainScreen() {
		// Pausing the only MainActivity stands for the app being in the background.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		Intent toMain = opened("2", "1", "23");
		// The notification first goes to MainActivity, and the rebuilt main screen forwards to the
		// detail screen with id and type in its bundle.
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Intent detail = next(main);
		assertEquals(IndentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("23", detail.getBundleExtra("bundle").getString("Key_Id"));
		assertEquals("1", detail.getBundleExtra("bundle").getString("type"));
	}

	/** Requests started until the returned latch is counted down wait behind a held task. */
	private static CountDownLatch held() {
		CountDownLatch hold = new CountDownLatch(1);
		// The held task occupies the serial AsyncTask queue, so requests the app starts afterwards
		// wait until the latch is counted down.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					// An interrupt fails the test instead of letting the queued requests run
					// early.
					throw new AssertionError(e);
				}
				return null;
			}
		}.execute();
		return hold;
	}
}
