/*
 * Drives IssueEmergencyActivity under Robolectric against the local TestBackend server and checks
 * which order it posts, and which toasts, dialogs and started activities it produces. Each test
 * logs a user in (or clears the login tag), opens the screen through open(), and acts through
 * clicks, typing and raw touch events. It then reads the server's Store under its lock through
 * ordersOf. Camera and map results are fed back with receiveResult. A recording is faked by
 * record(), which fills the file the screen's recorder chose and registers it with
 * ShadowMediaPlayer. Fields of the screen and of AudioRecorder are read by reflection, so the
 * tests depend on those field names.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.type;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.AudioRecorder;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** Publishing an emergency call (应急呼) on IssueEmergencyActivity. */
@RunWith(RobolectricTestRunner.class)
public class IssueEmergencyJobsTest {

	@Before
	public void setUp() {
		// Runs before every test so the backend is up before any screen sends a request.
		server();
		// The camera picture and the recordings live on external storage, which the tests also
		// write to directly.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opened from the publish tab's icon: talk? false; the place comes from the saved location fix. */
	private static IssueEmergencyActivity open() {
		Context context = RuntimeEnvironment.getApplication();
		// These saved values are what the voice-only test later finds as the order's city and
		// address when no place is picked on the map.
		SharedPreferencesUtil.saveCurrentCity(context, "北京市");
		SharedPreferencesUtil.saveCurrentAddressWithOutCiytName(context, "某某路1号");
		SharedPreferencesUtil.saveLat(context, "39.9");
		SharedPreferencesUtil.saveLng(context, "116.4");
		Bundle bundle = new Bundle();
		bundle.putBoolean("talk?", false);
		Intent intent = new Intent(context, IssueEmergencyActivity.class).putExtra("bundle", bundle);
		// setup() takes the activity through create, start and resume, so its views can be clicked
		// at once.
		return Robolectric.buildActivity(IssueEmergencyActivity.class, intent).setup().get();
	}

	/**
	 * Acts on whichever dialog was shown last, such as the photo source chooser or the radius
	 * picker, so it must follow the click that opens it.
	 */
	private static void clickInDialog(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	private static List<Store.Order> ordersOf(String uid) {
		// Holds the store's monitor, as every test here does around store access, and copies the
		// matching orders into a new list that callers use outside the lock.
		synchronized (server().store) {
			List<Store.Order> l = new ArrayList<>();
			for (Store.Order o : server().store.orders) {
				if (o.uid.equals(uid)) {
					l.add(o);
				}
			}
			return l;
		}
	}

	private static void touch(View view, int action) {
		// Down time and event time are equal and the point is (1,1). Dispatching straight to the
		// view skips click handling, so the screen's touch handling sees exactly DOWN, UP or
		// CANCEL.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void publishEmergencyCallWithTextPhotoAndPickedPlace() throws Exception {
		String uid = loggedInUser("13955500001", "pw1").getUid();
		IssueEmergencyActivity screen = open();

		// a photo from the camera: the camera app writes the picture where it was asked to
		click(screen, R.id.add_photo);
		clickInDialog(R.id.dialog_photo);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a null intent, so the picture can only come from this 64×48
		// JPEG written beforehand.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.add_photo2).getVisibility());
		// a new picture for that photo takes its place
		click(screen, R.id.add_photo);
		clickInDialog(R.id.dialog_photo);
		// A second camera result for the same slot replaces the picture, so add_photo3 stays
		// hidden and the order ends with one image.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(View.GONE, screen.findViewById(R.id.add_photo3).getVisibility());

		// the place picked on the map
		click(screen, R.id.emergency_baidu_map);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChooseAddressActivity.class.getName(), pick.getComponent().getClassName());
		// Result code 1 rather than RESULT_OK is what makes the screen take the map pick. All
		// extras are strings, and "39.12" later comes back as the double 39.12.
		shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("address", "天津市南京路8号")
				.putExtra("city", "天津市").putExtra("lat", "39.12").putExtra("lng", "117.2"));
		assertEquals("天津市南京路8号", ((TextView) screen.findViewById(R.id.choose_address)).getText().toString());

		click(screen, R.id.show_popupwindow);
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.radius_picker)).setValue(5);
		// Saving the picker at 5 shows "5" and later becomes order.radis 5.
		clickInDialog(R.id.save);
		assertEquals("5", ((TextView) screen.findViewById(R.id.radius_num)).getText().toString());

		type(screen, R.id.pople_size, "3");
		type(screen, R.id.text_description, "南京路口有老人摔倒，需要帮忙");
		// Two presses of time_add give order.hour 2.
		click(screen, R.id.time_add);
		click(screen, R.id.time_add);

		// Validation runs in order: an empty reward is refused first, then "05" is refused for its
		// leading zero. Neither reaches the server, as the empty order list shows.
		click(screen, R.id.submit);
		assertEquals("酬金金额不能为空...", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.recompense_edit, "05");
		click(screen, R.id.submit);
		assertEquals("酬金不能为0或以0开头...", ShadowToast.getTextOfLatestToast());
		assertTrue(ordersOf(uid).isEmpty());

		type(screen, R.id.recompense_edit, "20");
		click(screen, R.id.submit);
		// Submission finishes asynchronously. The screen finishing is the sign that the server
		// accepted the order.
		waitFor(screen::isFinishing);
		assertEquals("应急呼发布成功...", ShadowToast.getTextOfLatestToast());
		Store.Order order = ordersOf(uid).get(0);
		assertEquals("1", order.type);
		assertEquals(0, order.state);
		assertEquals("天津市南京路8号", order.address);
		assertEquals("天津市", order.city);
		assertEquals(39.12, order.lat, 1e-9);
		assertEquals("20", order.money);
		assertEquals(2, order.hour);
		assertEquals(3, order.num);
		assertEquals(5, order.radis);
		assertEquals("南京路口有老人摔倒，需要帮忙", order.text);
		assertEquals(1, order.images.size());
		// The single image is an upload URL served by the local server. radio stays empty because
		// nothing was recorded.
		assertTrue(order.images.get(0).startsWith("http://127.0.0.1:"));
		assertEquals("", order.radio);
	}

	@Test
	public void publishEmergencyCallWithVoiceOnly() throws Exception {
		String uid = loggedInUser("13955500002", "pw2").getUid();
		IssueEmergencyActivity screen = open();
		View talk = screen.findViewById(R.id.talk_down);
		type(screen, R.id.recompense_edit, "8");
		type(screen, R.id.time_edit, "3");

		// a press too short to count is refused and not kept: with no text, submit sends nothing
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals("录音时长不能短于1秒！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.talk_is_show).getVisibility());
		// This click must post nothing; the check that no order exists comes after the recording.
		click(screen, R.id.submit);

		// hold to record on this screen (the screen was opened without a recording)
		record(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.talk_is_show).getVisibility());
		assertTrue(ordersOf(uid).isEmpty());

		// submitted where the decimal mark is a comma: the seconds still reach the server as a number
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		click(screen, R.id.submit);
		// The locale is restored right after the click, so only the submit sees GERMANY and later
		// tests run with the usual default.
		Locale.setDefault(locale);
		waitFor(screen::isFinishing);
		assertEquals("应急呼发布成功...", ShadowToast.getTextOfLatestToast());
		List<Store.Order> orders = ordersOf(uid);
		assertEquals(1, orders.size());
		Store.Order order = orders.get(0);
		assertEquals("", order.text);
		assertTrue(order.radio.startsWith("http://127.0.0.1:") && order.radio.endsWith(".wav"));
		// Only a lower bound is checked, since the press is timed on a real clock.
		assertTrue(order.videosec >= 1);
		// With no map pick, city and address fall back to the values saved in open().
		assertEquals("北京市", order.city);
		assertEquals("某某路1号", order.address);
	}

	/**
	 * Holds the talk button until the screen's count (on a real timer) passes 1.2 s. MediaRecorder is shadowed and
	 * writes nothing, so the test writes a few bytes into the file the screen records to, as the microphone would.
	 */
	private static String record(IssueEmergencyActivity screen) throws Exception {
		View talk = screen.findViewById(R.id.talk_down);
		touch(talk, MotionEvent.ACTION_DOWN);
		// The file the screen just started recording into is taken to be the one whose name sorts
		// last in the recorder's directory.
		File newest = null;
		for (File f : new File((String) ReflectionHelpers.getStaticField(AudioRecorder.class, "mSdRootPath1")).listFiles()) {
			if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
				newest = f;
			}
		}
		// Gives the otherwise empty file some content.
		Files.write(newest.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// A 3000 ms duration with no preparation delay, so the shadowed player has media to report
		// for this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// timer_num is a Float counted on a real timer. Passing 1.2 clears the one-second minimum,
		// so the release is not refused as too short.
		waitFor(() -> ReflectionHelpers.<Float>getField(screen, "timer_num") > 1.2f);
		touch(talk, MotionEvent.ACTION_UP);
		return newest.getPath();
	}

	@Test
	public void playAfterDeletingAPausedRecordingPlaysTheNewOne() throws Exception {
		loggedInUser("13955500003", "pw3");
		IssueEmergencyActivity screen = open();
		String first = record(screen);
		click(screen, R.id.mediaPlayer_open);
		// Lets playback run for 500 ms of looper time before the second click pauses it.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		click(screen, R.id.mediaPlayer_open); // pause
		// The same player object is checked again after the second recording, so it must be reused
		// rather than replaced.
		MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
		assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());

		click(screen, R.id.mediaPlayer_remove);
		String second = record(screen);
		click(screen, R.id.mediaPlayer_open);
		// After a delete and a new recording, play must load the second file into the kept player,
		// not resume the first.
		assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}

	/** The system recreates the screen while the camera is open; the picture still lands, and the old screen's player is freed. */
	@Test
	public void cameraPictureAfterTheScreenWasRecreated() throws Exception {
		// open() is called only to save the location preferences and build the intent. A fresh
		// controller is then kept, so recreate() is available.
		ActivityController<IssueEmergencyActivity> screen = Robolectric.buildActivity(IssueEmergencyActivity.class, open().getIntent()).setup();
		MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
		click(screen.get(), R.id.add_photo);
		clickInDialog(R.id.dialog_photo);
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		// recreate() destroys this instance and builds a new one, while the camera intent captured
		// before still belongs to the pending request.
		screen.recreate();
		// END is the shadow state after release, so the old instance's player was freed on
		// destroy.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result goes to the new instance from screen.get(), and its photo slot still updates.
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.add_photo2).getVisibility());
	}

	/** A press cancelled by the system stops the microphone and the count. */
	@Test
	public void cancelledPressStopsRecording() throws Exception {
		IssueEmergencyActivity screen = open();
		touch(screen.findViewById(R.id.talk_down), MotionEvent.ACTION_DOWN);
		touch(screen.findViewById(R.id.talk_down), MotionEvent.ACTION_CANCEL);
		// The static recorder is cleared by the cancel.
		assertNull(AudioRecorder.mediaRecorder);
		// Waits past the 1.2 s mark in real time, then runs pending main-looper work, so a count
		// still running would have raised timer_num above 0.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, ReflectionHelpers.<Float>getField(screen, "timer_num"), 0f);
	}

	@Test
	public void publishingWhileLoggedOutAsksToLogIn() {
		// Clearing the login tag makes submit ask to log in instead of posting.
		SharedPreferencesUtil.saveLoginTag(RuntimeEnvironment.getApplication(), false);
		IssueEmergencyActivity screen = open();
		click(screen, R.id.submit);
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		assertEquals("当前未登录!是否前往登录？",
				((TextView) dialog.findViewById(R.id.tv_dialog_double_title)).getText().toString());
		// Confirming both opens LoginActivity and dismisses the dialog.
		click(dialog.findViewById(R.id.ll_dialog_double_ok));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}
}
