/*
 * Robolectric test of IndentFragment, the my-orders tab, hosted in a plain FragmentActivity.
 * Orders are published through the backend's create-order request, and their expiry and done flags
 * are changed in the store under its lock. A second user publishes an order that the first user
 * grabs. The tab is then opened with indenthandler message 200 and its rows are read through the
 * list adapters. Pager tabs are clicked through the indicator's child views, and a second openTab
 * checks that a newly built tab loads its data again.
 */
package com.calrafen.fastinfo.fragment;

import static com.calrafen.fastinfo.TestBackend.code;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.view.ViewPagerIndicatorView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/**
 * My orders tab: published orders by state with the next page, and the orders I grabbed.
 */
@RunWith(RobolectricTestRunner.class)
public class IndentFragmentJobsTest {

	private FragmentActivity host;
	private Fragment fragment;

	@Before
	public void startServer() {
		// Runs before the test, so server().store can be read and changed.
		server();
	}

	/**
	 * Posts a create-order request with a fixed city, coordinates, reward and text, and returns
	 * the new order's id from the JSON answer; any failure, including a missing id, becomes an
	 * AssertionError.
	 */
	private static String publish(String uid, String token, String address) {
		try {
			return new JSONObject(post("careateorder?", "uid", uid, "token", token, "city", "北京市", "address", address,
					"lat", "39.92", "lng", "116.46", "money", "20", "hour", "2", "num", "1", "text", "帮忙找钥匙")).getString("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The tab as MainActivity shows it: the fragment in its activity, then message 200 to indenthandler. */
	private void openTab() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new IndentFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Sends message 200 only after the pending transaction has run, so the fragment is
		// attached when the message is handled.
		MainActivity.indenthandler.sendEmptyMessage(200);
	}

	private ListView list(int id) {
		// The list ids belong to pages the fragment builds, so the method waits until the view can
		// be found before casting it.
		waitFor(() -> fragment.getView().findViewById(id) != null);
		return (ListView) fragment.getView().findViewById(id);
	}

	private void tab(int pager, int index) {
		ViewPagerIndicatorView view = (ViewPagerIndicatorView) fragment.getView().findViewById(pager);
		// The index is the position of a child in the indicator's tab view; 1 and 2 are used below
		// for the expired and finished lists.
		assertTrue(((ViewGroup) view.tabIndicatorView).getChildAt(index).performClick());
	}

	private static String rowAddress(ListView list, int row) {
		// Builds the row view from the adapter with no recycled view, so rows that are off screen
		// can also be read.
		View item = list.getAdapter().getView(row, null, list);
		return ((TextView) item.findViewById(R.id.diffuse_successful_name)).getText().toString();
	}

	@Test
	public void seeMyOrdersByStateAndTheNextPage() throws Exception {
		UserInfoBean me = loggedInUser("13970700031", "pw");
		// Publishes 22 orders that stay in progress, newest first: row 0 is number 22, row 10 is
		// number 12, and row 21 is number 1, on the third page.
		for (int i = 1; i <= 22; i++) {
			publish(me.getUid(), me.getToken(), "朝阳路" + i + "号");
		}
		String expired = publish(me.getUid(), me.getToken(), "失效路1号");
		String done = publish(me.getUid(), me.getToken(), "成交路1号");
		synchronized (server().store) {
			// One order gets an expiry one second in the past and another is marked done, so each
			// should appear only on its own tab.
			server().store.order(expired).expire = Store.now() - 1;
			server().store.order(done).done = true;
		}
		server().createUser("13970700032", "pw");
		String other, otherToken;
		try {
			JSONObject login = new JSONObject(post("login?", "mobile", "13970700032", "pwd", "pw"));
			other = login.getString("uid");
			otherToken = login.getString("token");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		String grabbed = publish(other, otherToken, "抢单路1号");
		// The logged-in user grabs the other user's order; code 1 means the backend accepted it.
		assertEquals(1, code("createmark?", "uid", me.getUid(), "token", me.getToken(), "tid", grabbed));

		openTab();
		ListView processing = list(R.id.indent_processing_listview);
		waitFor(() -> processing.getAdapter() != null && processing.getAdapter().getCount() == 10);
		assertEquals("朝阳路22号", rowAddress(processing, 0));

		// next page, then the page after it (the last two)
		processing.setSelection(9);
		waitFor(() -> processing.getAdapter().getCount() == 20);
		assertEquals("朝阳路12号", rowAddress(processing, 10));
		processing.setSelection(19);
		// Waits for at least 22 rows, then idles the looper so that any further page answer lands
		// before the exact count of 22 is asserted.
		waitFor(() -> processing.getAdapter().getCount() >= 22);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, processing.getAdapter().getCount());
		assertEquals("朝阳路1号", rowAddress(processing, 21));

		// the next tab tapped before the first one's answer: each answer fills its own list
		tab(R.id.indent_viewpager, 1);
		tab(R.id.indent_viewpager, 2);
		ListView failure = list(R.id.indent_failure_listview);
		waitFor(() -> failure.getAdapter() != null && failure.getAdapter().getCount() == 1);
		assertEquals("失效路1号", rowAddress(failure, 0));
		ListView transaction = list(R.id.indent_transation_listview);
		waitFor(() -> transaction.getAdapter() != null && transaction.getAdapter().getCount() == 1);
		assertEquals("成交路1号", rowAddress(transaction, 0));

		fragment.getView().findViewById(R.id.indent_mygrabsingle_btn).performClick();
		ListView single = list(R.id.indent_single_listview);
		waitFor(() -> single.getAdapter() != null && single.getAdapter().getCount() == 1);
		assertEquals("抢单路1号", rowAddress(single, 0));

		// a grabbed row opens its detail
		single.performItemClick(single.getChildAt(0), 0, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		// The class is compared by its name as a string.
		assertEquals("com.calrafen.fastinfo.activity.IndentSingleDetailActivity", next.getComponent().getClassName());
		assertEquals(grabbed, next.getBundleExtra("bundle").getString("Key_Id"));
		// The "indent" value "single" marks the detail as opened from the grabbed list.
		assertEquals("single", next.getBundleExtra("bundle").getString("indent"));

		// the tab made anew (a new main screen, same process) loads its expired orders again
		openTab();
		// Idles so the new fragment's pages exist before the tab is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		tab(R.id.indent_viewpager, 1);
		ListView again = list(R.id.indent_failure_listview);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
	}
}
