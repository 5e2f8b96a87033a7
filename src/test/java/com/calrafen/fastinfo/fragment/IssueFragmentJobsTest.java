/*
 * Robolectric test of IssueFragment's missing-person form, hosted in a plain FragmentActivity. The
 * test types the fields, answers a sex dialog, then a calendar dialog followed by a time dialog,
 * returns two location picks as activity results, sets a radius picker, and supplies an album
 * photo. After submitting, it reads the newest order in the backend store and checks it field by
 * field against what was entered.
 */
package com.calrafen.fastinfo.fragment;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.type;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CalendarView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.calrafen.fastinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import backend.Store;

/**
 * Publishing a missing-person search (急寻人) on the publish tab, IssueFragment, hosted in a plain
 * FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueFragmentJobsTest {

	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		server();
		// The storage is marked mounted before the fragment exists, so the album picture can be
		// written under getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IssueFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View inDialog(int id) {
		// Looks up a view in whichever dialog was shown last; each step below opens the dialog it
		// then reads.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void publishMissingPersonSearch() throws Exception {
		String uid = loggedInUser("13955500011", "pw11").getUid();
		type(host, R.id.name, "王小明");
		type(host, R.id.age, "8");
		type(host, R.id.address, "北京市朝阳区幸福路3号");
		type(host, R.id.height, "125");
		type(host, R.id.weight, "26");
		type(host, R.id.text, "穿红色外套，戴蓝色帽子");
		type(host, R.id.hours, "24");
		type(host, R.id.money, "100");

		click(host, R.id.sex);
		inDialog(R.id.radio_sex_man).performClick();
		// Advances the main looper clock by 500 ms, so that delayed work posted after the sex
		// choice runs before the label is checked.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals("男", text(host, R.id.sex));

		// no last-seen place yet: refused
		click(host, R.id.issue_search_submit);
		assertEquals("请把提交信息填写完整...", ShadowToast.getTextOfLatestToast());

		// last seen on 2024-05-03 at 14:30: the calendar, then the clock
		click(host, R.id.time_dialog);
		// Only the day is taken from the calendar; the hour and minute come from the time picker
		// that opens afterwards.
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MAY, 3);
		((CalendarView) inDialog(R.id.calendar_view)).setDate(day.getTimeInMillis());
		// Saving the calendar dialog opens the time dialog, which then becomes the latest dialog
		// for inDialog.
		assertTrue(inDialog(R.id.save).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		TimePicker clock = (TimePicker) inDialog(R.id.tpPicker);
		clock.setHour(14);
		clock.setMinute(30);
		assertTrue(inDialog(R.id.picker_dismiss).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		// The label shows year-month-day without zero padding, followed by hour:minute.
		assertEquals("2024-5-3 14:30", text(host, R.id.dialog_back_time));

		click(host, R.id.final_address_baidu_map);
		Intent pick = shadowOf(host).getNextStartedActivity();
		// The first pick, with request code 1, fills the last-seen place (lastw); the second pick,
		// also code 1, fills the search address together with its city.
		shadowOf(host).receiveResult(pick, 1, new Intent().putExtra("address", "朝阳公园南门")
				.putExtra("lat", "39.94").putExtra("lng", "116.47"));

		click(host, R.id.address_baidu_map);
		Intent from = shadowOf(host).getNextStartedActivity();
		shadowOf(host).receiveResult(from, 1, new Intent().putExtra("address", "朝阳区某某路1号")
				.putExtra("city", "北京市").putExtra("lat", "39.93").putExtra("lng", "116.45"));

		click(host, R.id.radius_dialog);
		((NumberPicker) inDialog(R.id.radius_picker)).setValue(3);
		assertTrue(inDialog(R.id.save).performClick());

		// a photo from the album
		File picture = new File(Environment.getExternalStorageDirectory(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A small 64 by 48 JPEG written to external storage is the file the album result
			// points to.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(host, R.id.add_cearch_photo);
		assertTrue(inDialog(R.id.dialog_album).performClick());
		Intent album = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The first result reveals the second photo slot.
		assertEquals(View.VISIBLE, host.findViewById(R.id.add_cearch_photo2).getVisibility());
		// the same slot again, another pick: it replaces the photo (one photo is sent)
		click(host, R.id.add_cearch_photo);
		assertTrue(inDialog(R.id.dialog_album).performClick());
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		click(host, R.id.issue_search_submit);
		waitFor(() -> "急寻人发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit clears the form, so the name field is empty.
		assertEquals("", text(host, R.id.name));
		Store.Order order;
		synchronized (server().store) {
			// Takes the last order in the store, read under its lock, as the one just published.
			order = server().store.orders.get(server().store.orders.size() - 1);
		}
		assertEquals(uid, order.uid);
		assertEquals("2", order.type);
		assertEquals(0, order.state);
		assertEquals("王小明", order.name);
		// The choice made in the sex dialog is stored as "1"; type "2" and state 0 are the values
		// expected for a newly published search.
		assertEquals("1", order.sex);
		assertEquals("8", order.age);
		assertEquals("北京市朝阳区幸福路3号", order.oaddress);
		assertEquals("朝阳公园南门", order.lastw);
		assertEquals("北京市", order.city);
		assertEquals("朝阳区某某路1号", order.address);
		// lost is the picked local time, converted to epoch seconds in the system time zone.
		assertEquals(LocalDateTime.of(2024, 5, 3, 14, 30).atZone(ZoneId.systemDefault()).toEpochSecond(), order.lost);
		assertEquals("100", order.money);
		assertEquals(24, order.hour);
		assertEquals(3, order.radis);
		assertEquals("穿红色外套，戴蓝色帽子", order.text);
		assertEquals(1, order.images.size());
		// Only one image URL is stored, because the second pick replaced the first photo, and it
		// points at the local server.
		assertTrue(order.images.get(0).startsWith("http://127.0.0.1:"));
	}
}
