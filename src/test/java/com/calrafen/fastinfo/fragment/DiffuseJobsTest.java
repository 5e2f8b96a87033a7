/*
 * Robolectric tests of DiffuseFragment, the tab with a company news list and a success-case list,
 * hosted alone in a FragmentActivity. Before each test a new host and fragment are built. The
 * tests seed topics or finished orders into the shared backend store under its lock, then trigger
 * loads through MainActivity.diffusehandler, tab taps, scrolling to the end or pulling down. They
 * check row counts, row content, started intents and location listeners. The publisher account is
 * static, so all tests and every order built by doneOrder share one user.
 */
package com.calrafen.fastinfo.fragment;

import static com.calrafen.fastinfo.TestBackend.pullDown;
import static com.calrafen.fastinfo.TestBackend.requestsAnswered;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.CaseBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.Bean.DiffuseCompanyBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.CompanyDetailsActivity;
import com.calrafen.fastinfo.activity.DetailPersonInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import backend.Store;
import zrc.widget.ZrcListView;

/**
 * The 信息 tab, DiffuseFragment, hosted in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DiffuseJobsTest {

	/**
	 * Rebuilt by openTab before every test, and again in the middle of a test that checks a newly
	 * made tab.
	 */
	private FragmentActivity host;
	private static String publisher;

	@Before
	public void openTab() throws Exception {
		// Created only during the first setup, because the static field keeps its value from one
		// test to the next.
		if (publisher == null) {
			publisher = server().createUser("13908000001", "pw");
		}
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiffuseFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle(); // laid out: both pages are in the pager
	}

	private ZrcListView list(int id) {
		return (ZrcListView) host.findViewById(id);
	}

	/** Scrolls to the last row, as a user does to load the next page, and waits for `rows` rows. */
	private static void scrollToEndFor(ZrcListView list, int rows) {
		// Selecting the last row is what makes the list ask for its next page; the wait ends once
		// the count reaches rows, for example going from 10 to 20 on the second topic page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getCount() == rows);
	}

	/** Taps the page tab with this title. */
	private void tapTab(String title) {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view whose text matches the title and clicks the parent of the first one;
		// performClick returns true only if that parent has a click listener.
		host.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(((View) found.get(0).getParent()).performClick());
	}

	/**
	 * Builds a finished order with a reward of "20", owned by publisher, with an id from
	 * store.nextId(), and appends it to the store; callers hold the store's lock while calling it.
	 */
	private static Store.Order doneOrder(String type, String address) {
		Store.Order o = new Store.Order();
		o.id = server().store.nextId();
		o.uid = publisher;
		o.type = type;
		o.address = address;
		o.money = "20";
		o.done = true;
		server().store.orders.add(o);
		return o;
	}

	@Test
	public void readCompanyTopicsAndOpenOne() throws Exception {
		synchronized (server().store) {
			// Adds twenty topics with ids 101 to 120; the last one added, id 120, is expected at
			// the top of the list.
			for (int i = 1; i <= 20; i++) {
				Store.Topic t = new Store.Topic();
				t.id = 100 + i;
				t.text = "公司动态" + i;
				t.content = "<p>第" + i + "条动态的正文</p>";
				t.time = Store.now();
				server().store.topics.add(t);
			}
		}
		// total also counts topics that were already in the store, so the last row is one of those
		// and not one added here.
		int total = server().store.topics.size();
		// the 信息 tab was tapped
		MainActivity.diffusehandler.sendEmptyMessage(3);
		ZrcListView topics = list(R.id.diffuse_company_list);
		waitFor(() -> topics.getCount() == 10);
		assertEquals("公司动态20", ((DiffuseCompanyBean) topics.getAdapter().getItem(0)).getCompanyInfo());

		scrollToEndFor(topics, 20);
		scrollToEndFor(topics, total); // page 3, not page 2 again
		// Collects the ids into a set: if a page had loaded twice, there would be fewer distinct
		// ids than total.
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < topics.getCount(); i++) {
			ids.add(((DiffuseCompanyBean) topics.getAdapter().getItem(i)).getCompanyId());
		}
		assertEquals(total, ids.size());
		assertEquals("平台正式上线", ((DiffuseCompanyBean) topics.getAdapter().getItem(total - 1)).getCompanyInfo());

		topics.setSelection(0);
		shadowOf(topics).performItemClick(0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(CompanyDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The detail intent carries the topic id as a string inside the "bundle" extra.
		assertEquals("120", opened.getBundleExtra("bundle").getString("id")); // 公司动态20

		// the success page tapped while the news refresh is out: each answer fills its own list
		topics.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The news refresh and the tab switch are both in flight; after requestsAnswered the news
		// list must still hold just its first page of 10, newest first.
		pullDown(topics);
		tapTab("成功案例");
		requestsAnswered();
		assertEquals(10, topics.getCount());
		assertEquals("公司动态20", ((DiffuseCompanyBean) topics.getAdapter().getItem(0)).getCompanyInfo());
	}

	@Test
	public void browseSuccessCasesAndOpenOneReadOnly() throws Exception {
		Store.Order first;
		synchronized (server().store) {
			// first is the oldest of 26 finished orders; the orders after it alternate between
			// type "2" for even i and "1" for odd i.
			first = doneOrder("1", "成功案例路1号");
			for (int i = 2; i <= 25; i++) {
				doneOrder(i % 2 == 0 ? "2" : "1", "成功案例路" + i + "号");
			}
			doneOrder("1", "最新成功案例路");
		}
		tapTab("成功案例");
		ZrcListView cases = list(R.id.diffuse_successful_list);
		waitFor(() -> cases.getCount() == 20);
		assertEquals("最新成功案例路", ((TextView) cases.getChildAt(0).findViewById(R.id.diffuse_successful_name)).getText().toString());
		int done;
		// Counts the finished orders from every test in the shared store, so that the count after
		// one more page is known: min(done, 40), where 40 is two pages of 20.
		synchronized (server().store) {
			done = 0;
			for (Store.Order o : server().store.orders) {
				done += o.done ? 1 : 0;
			}
		}
		scrollToEndFor(cases, Math.min(done, 40));
		int at = -1;
		for (int i = 0; i < cases.getCount(); i++) {
			if (((CaseBean) cases.getAdapter().getItem(i)).getId().equals(first.id)) {
				at = i;
			}
		}
		// Because first is the oldest, it lies past the first page of 20; if the store held only
		// this test's 26 orders, it would sit at index 25.
		assertTrue(at >= 20);

		cases.setSelection(at);
		shadowOf(cases).performItemClick(at);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailPersonInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals(first.id, opened.getStringExtra("id"));
		// The "what?" extra set to true opens the detail read-only.
		assertTrue(opened.getBooleanExtra("what?", false));
		Activity detail = Robolectric.buildActivity(DetailPersonInfo.class, opened).setup().get();
		waitFor(() -> ((TextView) detail.findViewById(R.id.detail_money_number)).getText().toString().equals("20"));
		assertEquals(View.GONE, detail.findViewById(R.id.detail_bottom_layout).getVisibility()); // no grab bar

		// the tab made anew (a new main screen, same process) loads the success page on its first visit
		openTab();
		tapTab("成功案例");
		waitFor(() -> list(R.id.diffuse_successful_list).getCount() == 20);
	}

	@Test
	public void theTabStopsItsLocationUpdatesWhenClosed() {
		LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		// Setting up the fragment registered exactly one location listener; removing the fragment
		// must bring the count down to zero.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		host.getSupportFragmentManager().beginTransaction()
				.remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void aFailedSuccessCaseRefreshCanBePulledAgain() {
		Store.Order broken;
		synchronized (server().store) {
			broken = doneOrder("2", "出错的案例");
			broken.images = null; // the server answers this list with an error
		}
		ZrcListView cases = list(R.id.diffuse_successful_list);
		// The finally block restores an empty image list even if an assertion fails, because later
		// tests share the store.
		try {
			tapTab("成功案例");
			requestsAnswered();
			pullDown(cases);
			requestsAnswered();
			// Both the first load and one pull fail, which leaves the list empty; the pull after
			// the repair must still go through.
			assertEquals(0, cases.getCount());
		} finally {
			synchronized (server().store) {
				broken.images = new ArrayList<>();
			}
		}
		pullDown(cases);
		waitFor(() -> cases.getCount() > 0);
		assertEquals("出错的案例", ((CaseBean) cases.getAdapter().getItem(0)).getAddress());
	}
}
