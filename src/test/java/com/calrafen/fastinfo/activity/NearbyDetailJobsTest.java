/*
 * Drives the nearby-order screens end to end against the test backend: the emergency and
 * missing-person detail screens, grabbing an order, calling its publisher and writing a reply.
 * Orders are created through the same multipart upload the app uses, then opened by id, and each
 * check reads the backend's store under its lock. Most steps happen off the main thread, so tests
 * poll with waitFor until a view shows the loaded value before asserting on it. Dialogs, toasts,
 * started activities and services, the media player and the window manager are all read through
 * Robolectric shadows.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.code;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.service.CoverPhoneNumberService;
import com.calrafen.fastinfo.util.AudioRecorder;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.HackyViewPager;
import com.calrafen.fastinfo.view.MyShowImageGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Store;

/** An order's detail (应急呼 and 急寻人), grabbing it, calling its publisher and replying to it. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDetailJobsTest {
	/**
	 * Counter behind user(); it is static and only ever increases, so every call in the run gets a
	 * new mobile number, even across tests.
	 */
	private static int users;

	@Before
	public void setUp() {
		server();
		// The device's saved position; the orders published below sit 0.01° of latitude north of
		// it on the same longitude, which the detail shows as a distance.
		SharedPreferencesUtil.saveLat(RuntimeEnvironment.getApplication(), "31.2304");
		SharedPreferencesUtil.saveLng(RuntimeEnvironment.getApplication(), "121.4737");
	}

	/** A new user (13967…), logged in on this device. */
	private static UserInfoBean user() {
		// The counter is padded to six digits, so the third user is "13967000003": eleven digits,
		// with its last four used in the masked number.
		return loggedInUser("13967" + String.format("%06d", ++users), "pw");
	}

	private static void logOut() {
		SharedPreferencesUtil.saveLoginTag(RuntimeEnvironment.getApplication(), false);
	}

	private static File file(String name, byte[] bytes) throws Exception {
		// Each file gets its own new temp directory, so two files with the same name never
		// overwrite each other.
		File f = new File(Files.createTempDirectory("nearby").toFile(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static File png(String name) throws Exception {
		// The empty file only reserves the path; ImageIO then writes a real 40×30 PNG into it.
		File f = file(name, new byte[0]);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Publishes an order as the publish screens do (multipart, photos under file[], voice under video); returns its id. */
	private static String publish(UserInfoBean u, String route, Map<String, List<File>> files, String... form) {
		// Defaults every order needs; pairs from form are put after them, so a pair with the same
		// key replaces the default.
		Map<String, String> map = new HashMap<>();
		map.put("uid", u.getUid());
		map.put("token", u.getToken());
		map.put("city", "上海市");
		map.put("money", "66");
		map.put("hour", "3");
		map.put("text", "急需帮助");
		map.put("lat", "31.2404");
		map.put("lng", "121.4737");
		// form is read as key, value, key, value; an odd count fails with an index error on the
		// last key.
		for (int i = 0; i < form.length; i += 2) {
			map.put(form[i], form[i + 1]);
		}
		// One-element array so the callback lambda can hand the answer back; the task gets the
		// URL, the form map, the file field names and the files per field.
		String[] answer = new String[1];
		new MyAsyncTask(RuntimeEnvironment.getApplication(), s -> answer[0] = s)
				.execute(server().baseUrl() + route, map, new ArrayList<>(files.keySet()), files);
		// Polls until the callback runs, since the task answers off the calling thread.
		waitFor(() -> answer[0] != null);
		try {
			// The server answers JSON holding the new order's id; any other answer fails the test
			// with that raw text as the message.
			return new JSONObject(answer[0]).getString("id");
		} catch (Exception e) {
			throw new AssertionError(answer[0], e);
		}
	}

	private static String emergency(UserInfoBean u) {
		return publish(u, "careateorder?", new HashMap<>(), "address", "上海市南京路1号", "num", "1");
	}

	private static String missingPerson(UserInfoBean u) {
		return publish(u, "careateorder1?", new HashMap<>(), "name", "小明", "sex", "1", "age", "8", "height", "130",
				"weight", "30", "address", "江苏南京", "zaddress", "人民广场", "ltime", "2026-12-01 08:30",
				"zlat", "31.2404", "zlng", "121.4737");
	}

	private static <T extends Activity> T open(Class<T> screen, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The two-button dialog now showing: its title; clicks its right button when ok. */
	private static String answerDialog(boolean ok) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String title = ((TextView) d.findViewById(R.id.tv_dialog_double_title)).getText().toString();
		assertTrue(d.findViewById(ok ? R.id.ll_dialog_double_ok : R.id.ll_dialog_double_cancel).performClick());
		return title;
	}

	private static Store.Order order(String id) {
		// The store is read under its own lock, as every store access in these tests does.
		synchronized (server().store) {
			return server().store.order(id);
		}
	}

	@Test
	public void openDetailsWithPhotosAndVoice() throws Exception {
		UserInfoBean p = user();
		Map<String, List<File>> files = new HashMap<>();
		files.put("file[]", List.of(png("a.png"), png("b.png")));
		files.put("video", List.of(file("v.wav", "voice".getBytes())));
		String id = publish(p, "careateorder?", files, "address", "上海市南京路1号", "num", "1", "videosec", "5");
		logOut();

		DetailPersonInfo detail = open(DetailPersonInfo.class, id);
		// The money text turns "66" only once the detail has loaded, so it marks the point where
		// all other fields are filled.
		waitFor(() -> text(detail, R.id.detail_money_number).equals("66"));
		// Masking keeps the first three and last four digits: user "13967000001" shows as
		// "139****0001".
		assertEquals("139****" + p.getMobile().substring(7), text(detail, R.id.person_phone_info));
		assertEquals("急需帮助", text(detail, R.id.detail_words_content));
		assertEquals("待抢单", text(detail, R.id.detail_grabsingle_number));
		// 0.01° of latitude is about 1.112 km, shown with three decimals and "KM".
		assertEquals("1.112KM", text(detail, R.id.detail_distance_number));
		// Opening the detail counts one view, both on screen and in the store.
		assertEquals("1", text(detail, R.id.detail_browse_number));
		assertEquals(1, order(id).view);

		// a photo opens full screen on the pictures' pager
		MyShowImageGridView photos = (MyShowImageGridView) detail.findViewById(R.id.msigv);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo should open the pager on index 1 with every image URL of the
		// order.
		photos.performItemClick(null, 1, 0);
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(order(id).images, full.getStringArrayListExtra("bigimages"));
		Activity pictures = Robolectric.buildActivity(MyShowImageGridView.ShowImageActivity.class, full).setup().get();
		assertEquals(1, findPager(pictures).getCurrentItem());
		assertEquals(2, findPager(pictures).getAdapter().getCount());

		// the voice is downloaded, then plays and pauses
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		assertTrue(detail.findViewById(R.id.detail_voice_bg).performClick());
		// The saved voice keeps the last path segment of the order's voice URL as its file name.
		String name = order(id).radio.substring(order(id).radio.lastIndexOf('/') + 1);
		File saved = new File(Environment.getExternalStorageDirectory() + "/android/data/com/xinerkuaifei/media", name);
		// "voice" is five bytes, so length 5 means the whole download landed; the progress dialog
		// must also be closed.
		waitFor(() -> saved.length() == 5 && !ShadowDialog.getLatestDialog().isShowing());
		ImageView control = (ImageView) detail.findViewById(R.id.detail_voice_play_btn);
		// While playing the control shows the pause icon; a second tap switches it back to the
		// play icon.
		assertEquals(R.drawable.audio_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
		assertTrue(detail.findViewById(R.id.detail_voice_bg).performClick());
		assertEquals(R.drawable.detail_voice_play, shadowOf(control.getDrawable()).getCreatedFromResId());

		// a missing-person order opens on its own detail
		String lost = missingPerson(p);
		DetailSerachPersonActivity person = open(DetailSerachPersonActivity.class, lost);
		waitFor(() -> text(person, R.id.detail_search_name).equals("小明"));
		assertEquals("男", text(person, R.id.detail_search_sex));
		assertEquals("8", text(person, R.id.detail_search_age));
		assertEquals("江苏南京", text(person, R.id.detail_search_address));
		assertEquals("人民广场", text(person, R.id.detail_search_lase_location));
		assertEquals("2026-12-01 08:30:00", text(person, R.id.detail_serach_missing_time));
		assertEquals("139****" + p.getMobile().substring(7), text(person, R.id.search_person_name));
		assertEquals(View.GONE, person.findViewById(R.id.rlshowimage).getVisibility());
		// not grabbed: a tap on the call icon shows no number and dials nothing (S8)
		Dialog before = ShadowDialog.getLatestDialog();
		View call = person.findViewById(R.id.detail_search_call_icon);
		long t = SystemClock.uptimeMillis();
		// Real down/up touch events, then the main looper is drained so any posted reaction runs
		// before the check.
		call.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		call.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void voiceCountsDownWhereTheDecimalMarkIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// German formats decimals with a comma; the countdown must still read "4.9".
		Locale.setDefault(Locale.GERMANY);
		try {
			String id = publish(user(), "careateorder?", Map.of("video", List.of(file("v.wav", "voice".getBytes()))),
					"address", "上海市南京路1号", "num", "1", "videosec", "5");
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
			DetailPersonInfo detail = open(DetailPersonInfo.class, id);
			waitFor(() -> text(detail, R.id.detail_money_number).equals("66"));
			assertTrue(detail.findViewById(R.id.detail_voice_bg).performClick());
			// The 5000 ms clip counts down from 5, so the first tick shows 4.9 seconds left.
			waitFor(() -> text(detail, R.id.detail_voice_playtime).equals("4.9"));
		} finally {
			// The default locale is process-wide, so it is put back even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void missingPersonDetailShowsAFaceWhoseAddressHasNoExtension() throws Exception {
		// Storage is marked mounted so the avatar can be written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoBean p = user();
		synchronized (server().store) {
			// The face is a file URI whose name "face" has no extension; the saved avatar must
			// still appear as face.jpg.
			server().store.user(p.getUid()).face = png("face").toURI().toString();
		}
		open(DetailSerachPersonActivity.class, missingPerson(p));
		File saved = new File(Environment.getExternalStorageDirectory() + "/android/data/com/xinerkuaifei/avatar", "face.jpg");
		waitFor(saved::exists);
	}

	@Test
	public void reusedPhotoCellShowsItsOwnPhoto() throws Exception {
		File wide = file("wide.png", new byte[0]);
		// A 60×20 image, told apart from the 40×30 one by its width.
		ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", wide);
		String id = publish(user(), "careateorder?", Map.of("file[]", List.of(png("a.png"), wide)),
				"address", "上海市南京路1号", "num", "1");
		DetailPersonInfo detail = open(DetailPersonInfo.class, id);
		GridView photos = (GridView) detail.findViewById(R.id.msigv);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		// the first photo's cell, reused for the second photo
		ViewGroup cell = (ViewGroup) photos.getAdapter().getView(1, photos.getAdapter().getView(0, null, photos), photos);
		ImageView shown = (ImageView) cell.getChildAt(0);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60);
	}

	/** ShowImageActivity's pager: the one child of its content's root. */
	private static HackyViewPager findPager(Activity a) {
		// Relies on the pager being the first child of the root view placed in the content frame.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (HackyViewPager) root.getChildAt(0);
	}

	@Test
	public void grabAnOrder() {
		UserInfoBean p = user();
		String id = emergency(p);
		logOut();

		// logged out: asked to log in first
		DetailPersonInfo detail = open(DetailPersonInfo.class, id);
		waitFor(() -> text(detail, R.id.detail_money_number).equals("66"));
		// With no user logged in, grabbing asks to log in and, on OK, starts the login screen.
		assertTrue(detail.findViewById(R.id.detail_grab_single).performClick());
		assertEquals("您尚未登录，是否立即登录", answerDialog(true));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// the publisher may not grab their own order
		SharedPreferencesUtil.saveUserInfo(detail, p);
		SharedPreferencesUtil.saveLoginTag(detail, true);
		DetailPersonInfo own = open(DetailPersonInfo.class, id);
		waitFor(() -> text(own, R.id.detail_money_number).equals("66"));
		assertTrue(own.findViewById(R.id.detail_grab_single).performClick());
		assertEquals("是否立即抢单", answerDialog(true));
		// The dialog is confirmed, but the server refuses the publisher's own order and the screen
		// shows its message as a toast.
		assertEquals("不允许抢自己的订单", ShadowToast.getTextOfLatestToast());

		// another user grabs it: the number shows and the reply screen is offered
		UserInfoBean taker = user();
		DetailPersonInfo theirs = open(DetailPersonInfo.class, id);
		waitFor(() -> text(theirs, R.id.detail_money_number).equals("66"));
		assertTrue(theirs.findViewById(R.id.detail_grab_single).performClick());
		assertEquals("是否立即抢单", answerDialog(true));
		// After the first dialog a second one follows once the grab succeeds, so the test polls
		// for its title.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			View title = d.findViewById(R.id.tv_dialog_double_title);
			return d.isShowing() && title != null && ((TextView) title).getText().toString().equals("抢单成功，立即回复");
		});
		// Once grabbed, the full number replaces the masked one and the grab button stops taking
		// clicks.
		assertEquals(p.getMobile(), text(theirs, R.id.person_phone_info));
		assertFalse(theirs.findViewById(R.id.detail_grab_single).isClickable());
		synchronized (server().store) {
			// The store's grab for the same taker still gives a non-null answer once the order is
			// theirs.
			assertTrue(server().store.grab(server().store.order(id), taker.getUid()) != null);
		}
		// Accepting the reply offer opens the reply screen for this order.
		answerDialog(true);
		Intent reply = shadowOf(theirs).getNextStartedActivity();
		assertEquals(NearbyReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(id, reply.getStringExtra("id"));
	}

	@Test
	public void callThePublisherAfterGrabbing() {
		UserInfoBean p = user();
		String id = missingPerson(p);
		UserInfoBean taker = user();
		// The order is grabbed through the backend directly; code 1 is the success answer.
		assertEquals(1, code("createmark?", "uid", taker.getUid(), "token", taker.getToken(), "tid", id));

		// The controller is kept so the test can walk the screen through pause, resume and
		// destroy.
		ActivityController<DetailSerachPersonActivity> screen = Robolectric.buildActivity(DetailSerachPersonActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailSerachPersonActivity.class).putExtra("id", id)).setup();
		DetailSerachPersonActivity detail = screen.get();
		waitFor(() -> text(detail, R.id.search_person_phone_info).equals(p.getMobile()));
		// With the order already grabbed, the thread button does not take clicks.
		assertFalse(detail.findViewById(R.id.detail_serach_thread).isClickable());

		assertTrue(detail.findViewById(R.id.detail_search_call_icon).performClick());
		// The call dialog's title is the publisher's full number; OK dials it and starts the cover
		// service.
		assertEquals(p.getMobile(), answerDialog(true));
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + p.getMobile()), call.getData());
		Intent cover = shadowOf(detail).getNextStartedService();
		assertEquals(CoverPhoneNumberService.class.getName(), cover.getComponent().getClassName());

		// the cover runs over the call, and goes when the detail is back on top
		CoverPhoneNumberService service = Robolectric.buildService(CoverPhoneNumberService.class, cover).create().get();
		assertTrue(coverShown());
		// Coming back to the front must stop the cover service.
		screen.pause().stop().restart().start().resume();
		assertEquals(CoverPhoneNumberService.class.getName(), shadowOf(detail).getNextStoppedService().getComponent().getClassName());
		// onDestroy is called directly because the stop is only recorded by the shadow; it removes
		// the floating view.
		service.onDestroy();
		assertFalse(coverShown());

		// closing the detail frees its player
		MediaPlayer player = ReflectionHelpers.getField(detail, "mediaPlayer");
		screen.destroy();
		// END is the state a player reaches once released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/** The publisher's avatar can't be fetched: the detail says so and closes. */
	@Test
	public void missingPersonWithUnreachableAvatarCloses() {
		UserInfoBean p = user();
		synchronized (server().store) {
			// Port 1 on the local host takes no connections, so the avatar fetch fails.
			server().store.user(p.getUid()).face = "http://127.0.0.1:1/face.png";
		}
		DetailSerachPersonActivity person = open(DetailSerachPersonActivity.class, missingPerson(p));
		waitFor(person::isFinishing);
		assertEquals("页面解析数据异常", ShadowToast.getTextOfLatestToast());
	}

	/** Whether the service's floating cover is on the screen. */
	private static boolean coverShown() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Every view added through the window manager is searched for the cover's text view.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.tv_service_suspension) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void replyWithTextPhotoAndVoice() throws Exception {
		UserInfoBean p = user();
		String id = emergency(p);
		UserInfoBean taker = user();
		assertEquals(1, code("createmark?", "uid", taker.getUid(), "token", taker.getToken(), "tid", id));
		NearbyReplyActivity reply = open(NearbyReplyActivity.class, id);

		// Sending with no text is refused with a toast before anything is uploaded.
		assertTrue(reply.findViewById(R.id.tv_title_right).performClick());
		assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());

		((EditText) reply.findViewById(R.id.et_reply_words)).setText("我在附近，马上到");
		// a photo from the album, cropped
		GridView grid = (GridView) reply.findViewById(R.id.gv_reply);
		// The last grid cell is the add-photo cell, which opens the picture chooser.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.rl_method_choosepicture).getVisibility());
		assertTrue(reply.findViewById(R.id.system_pictures_btn).performClick());
		Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album answers with a real PNG file, which leads to a crop request.
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("album.png"))));
		Intent crop = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries its bitmap under "data"; the grid then holds the new photo plus
		// the add cell.
		shadowOf(reply).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(2, grid.getAdapter().getCount());

		// a voice held for three seconds
		View talk = reply.findViewById(R.id.rl_reply_audioarea);
		long down = SystemClock.uptimeMillis();
		// Pressing the talk area starts recording, and the on-screen timer counts while it is
		// held.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		File audioDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com/xinerkuaifei/audio/");
		waitFor(() -> text(reply, R.id.tv_reply_audiotimelength).equals("3"));
		for (File f : audioDir.listFiles()) {
			// Fills the recorded files with bytes, since no real audio is captured here, so the
			// upload has content.
			Files.write(f.toPath(), "sound".getBytes());// what the microphone recorded
		}
		// Releasing three seconds after the press ends the take; its length is shown and the play
		// control appears.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("3", text(reply, R.id.tv_reply_audiolength));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_reply_audiocontrol).getVisibility());

		assertTrue(reply.findViewById(R.id.tv_title_right).performClick());
		// Confirming the dialog uploads the reply; the screen finishes and the store gets its
		// text, one photo, the .wav voice and its length.
		assertEquals("确认立即回复", answerDialog(true));
		waitFor(reply::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			// The newest reply is the last one in the store's list.
			Store.Reply sent = server().store.replies.get(server().store.replies.size() - 1);
			assertEquals(taker.getUid(), sent.uid);
			assertEquals(id, sent.oid);
			assertEquals("我在附近，马上到", sent.text);
			assertEquals(1, sent.images.size());
			assertTrue(sent.radio.endsWith(".wav"));
			assertEquals(3, sent.videosec);
		}
	}

	/** Holds the talk area for three counted seconds, as the microphone fills the file; returns its path. */
	private static String recordReply(NearbyReplyActivity reply) throws Exception {
		View talk = reply.findViewById(R.id.rl_reply_audioarea);
		long down = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor(() -> text(reply, R.id.tv_reply_audiotimelength).equals("3"));
		File newest = null;
		// The recorder's folder comes from a private static field; the file with the greatest name
		// is taken as the latest take.
		for (File f : new File((String) ReflectionHelpers.getStaticField(AudioRecorder.class, "mSdRootPath1")).listFiles()) {
			if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
				newest = f;
			}
		}
		// Fixed bytes are written before release, as if the microphone had filled the file.
		Files.write(newest.toPath(), "sound".getBytes());
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		return newest.getPath();
	}

	@Test
	public void playAfterClearingAPausedVoicePlaysTheNewOne() throws Exception {
		// Every clip reports 3000 ms, so playback can pause half a second in.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		NearbyReplyActivity reply = open(NearbyReplyActivity.class, emergency(user()));
		recordReply(reply);
		assertTrue(reply.findViewById(R.id.iv_reply_audiocontrol).performClick());
		// Plays for half a second, then pauses, then clears the paused take before recording a
		// second one.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertTrue(reply.findViewById(R.id.iv_reply_audiocontrol).performClick()); // pause
		assertTrue(reply.findViewById(R.id.iv_reply_clearaudio).performClick());
		String second = recordReply(reply);
		assertTrue(reply.findViewById(R.id.iv_reply_audiocontrol).performClick());
		MediaPlayer player = ReflectionHelpers.getField(reply, "mediaPlayer");
		// The player must be set to the second recording's path, not keep the cleared one.
		assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
	}

	/** The reply screen is recreated (e.g. turned) before any photo was taken. */
	@Test
	public void replyScreenRecreatedBeforeAPhoto() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyReplyActivity.class).putExtra("id", emergency(user()));
		ActivityController<NearbyReplyActivity> screen = Robolectric.buildActivity(NearbyReplyActivity.class, intent).setup();
		// Recreating before any photo was taken must still build a working screen with its title.
		screen.recreate();
		assertEquals("回复", text(screen.get(), R.id.tv_title_name));
	}

	/** A reply screen closed, another one opens and draws (the first one's add-photo image was shared and recycled). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void secondReplyScreenDraws() {
		String id = emergency(user());
		Robolectric.buildActivity(NearbyReplyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearbyReplyActivity.class).putExtra("id", id)).setup().destroy();
		View again = open(NearbyReplyActivity.class, id).getWindow().getDecorView();
		// Native graphics mode makes drawing touch real bitmaps, so drawing into a bitmap the size
		// of the window fails if a shared image was recycled.
		again.draw(new Canvas(Bitmap.createBitmap(again.getWidth(), again.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
