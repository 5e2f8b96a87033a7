/*
 * Tests the order screens against the backend: the publisher's detail with takers and replies, an
 * expired order, extending an order by chosen hours, rating and complaining about another user, a
 * grabbed order's content, reply and cancel, and voice clip playback in the detail screen and the
 * reply list. Other users and orders are created straight over HTTP with otherUser, publish and
 * publishWithPhotoAndVoice, while the device user comes from loggedInUser. Each screen is opened
 * with open(), which nests string pairs in a "bundle" extra. Server state is set up and read back
 * under a lock on server().store.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.code;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.ReplayBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** My orders: a published order's detail, extending it, rating and complaining about a user. */
@RunWith(RobolectricTestRunner.class)
public class IndentJobsTest {

	/**
	 * Calls server() before every test, ahead of the HTTP calls the helpers make.
	 */
	@Before
	public void startServer() {
		server();
	}

	/** A second user made through the server, not logged in on the device: {uid, token}. */
	private static String[] otherUser(String mobile, String name) {
		// Creates the user, names it under the store's lock, then logs in over HTTP for its token;
		// JSON errors become AssertionError so tests need not declare them.
		String uid = server().createUser(mobile, "pw");
		synchronized (server().store) {
			server().store.user(uid).name = name;
		}
		try {
			return new String[] {uid, new JSONObject(post("login?", "mobile", mobile, "pwd", "pw")).getString("token")};
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String publish(String uid, String token) {
		try {
			// Every order is 20 per person, 2 hours and 2 takers, which the detail shows as
			// "20元/人"; extending by 3 hours later gives 5.
			return new JSONObject(post("careateorder?", "uid", uid, "token", token, "city", "北京市", "address", "朝阳路1号",
					"lat", "39.92", "lng", "116.46", "money", "20", "hour", "2", "num", "2", "text", "帮忙找钥匙")).getString("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Publishes an emergency order as a multipart form with one photo (file[]) and a 3 s voice note (video). */
	private static String publishWithPhotoAndVoice(String uid, String token) {
		// Names and values alternate, so the loop steps by two and writes one form part per pair.
		String[] fields = {"uid", uid, "token", token, "city", "北京市", "address", "朝阳路1号", "lat", "39.92", "lng", "116.46",
				"money", "20", "hour", "2", "num", "2", "text", "帮忙找钥匙", "videosec", "3"};
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server().baseUrl() + "careateorder?").openConnection();
			conn.setDoOutput(true);
			// Each part opens with "--XyZ", then its header, a blank line and its value; the body
			// ends with "--XyZ--" after the photo part (file[]) and the voice part (video).
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < fields.length; i += 2) {
				body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
						.getBytes("UTF-8"));
			}
			body.write("--XyZ\r\nContent-Disposition: form-data; name=\"file[]\"; filename=\"a.png\"\r\n\r\npng\r\n".getBytes("UTF-8"));
			body.write("--XyZ\r\nContent-Disposition: form-data; name=\"video\"; filename=\"b.wav\"\r\n\r\nwav\r\n--XyZ--\r\n"
					.getBytes("UTF-8"));
			try (OutputStream out = conn.getOutputStream()) {
				body.writeTo(out);
			}
			// The new order's id is read from the JSON answer.
			return new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getString("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Needs an even number of arguments; an odd one throws ArrayIndexOutOfBoundsException at
	 * keysAndValues[i + 1].
	 */
	private static Intent open(Class<?> screen, String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", bundle);
	}

	private static String rowText(ListView list, int row, int id) {
		// Asks the adapter for a fresh row view with no view to reuse, so the text is what that
		// row alone renders.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void publishedOrderShowsItsTakersAndTheirReplies() {
		UserInfoBean me = loggedInUser("13970700001", "pw");
		String id = publish(me.getUid(), me.getToken());
		String[] taker = otherUser("13970700002", "小李");
		// code() returns the answer's result code, 1 meaning success: the taker grabs the order,
		// then replies to it.
		assertEquals(1, code("createmark?", "uid", taker[0], "token", taker[1], "tid", id));
		assertEquals(1, code("replayinfo?", "uid", taker[0], "token", taker[1], "id", id, "text", "钥匙在门口地垫下"));

		Activity screen = Robolectric.buildActivity(IndentDetailActivity.class,
				open(IndentDetailActivity.class, "Key_Id", id, "indent", "processing", "type", "1")).setup().get();
		ListView takers = (ListView) screen.findViewById(R.id.indent_single_list);
		waitFor(() -> takers.getAdapter().getCount() == 1);

		assertEquals("20元/人", text(screen, R.id.indent_detail_money_unit));
		assertEquals("帮忙找钥匙", text(screen, R.id.indent_detail_search_words));
		assertEquals("已抢单", text(screen, R.id.indent_state));
		assertEquals("1人", text(screen, R.id.single_people));
		assertEquals("小李", rowText(takers, 0, R.id.single_name));
		assertEquals("13970700002", rowText(takers, 0, R.id.single_mobile));
		ListView replies = (ListView) screen.findViewById(R.id.indent_reply_list);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("抢单人回复", rowText(replies, 0, R.id.replay_isme));
		assertEquals("钥匙在门口地垫下", rowText(replies, 0, R.id.replay_text));
		// Once the order has a taker, the panel with id indent_search_people_show is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.indent_search_people_show).getVisibility());
	}

	@Test
	public void expiredOrderOpensWithoutTheExtendButton() {
		UserInfoBean me = loggedInUser("13970700003", "pw");
		String id = publish(me.getUid(), me.getToken());
		synchronized (server().store) {
			// Setting expiry one second before now makes the order expired without waiting.
			server().store.order(id).expire = Store.now() - 1;
		}

		Activity screen = Robolectric.buildActivity(IndentDetailActivity.class,
				open(IndentDetailActivity.class, "Key_Id", id, "indent", "failure", "type", "1")).setup().get();
		waitFor(() -> !text(screen, R.id.indent_state).isEmpty());

		assertEquals("已失效", text(screen, R.id.indent_state));
		assertEquals("0人", text(screen, R.id.single_people));
		// An expired order has no taker and hides the bottom bar, so there is nothing to extend.
		assertEquals(View.GONE, screen.findViewById(R.id.indent_bottom_layout).getVisibility());
	}

	@Test
	public void extendOrderInProgressByChosenHours() {
		UserInfoBean me = loggedInUser("13970700004", "pw");
		String id = publish(me.getUid(), me.getToken());
		long expire;
		synchronized (server().store) {
			expire = server().store.order(id).expire;
		}
		Activity detail = Robolectric.buildActivity(IndentDetailActivity.class,
				open(IndentDetailActivity.class, "Key_Id", id, "indent", "processing", "type", "1")).setup().get();
		waitFor(() -> !text(detail, R.id.indent_state).isEmpty());

		assertTrue(detail.findViewById(R.id.indent_over_issue).performClick());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(OverTimeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getBundleExtra("bundle").getString("id"));
		Activity overtime = Robolectric.buildActivity(OverTimeActivity.class, next).setup().get();

		// The count starts at 1 and cannot go below it; two adds make it 3.
		overtime.findViewById(R.id.overtime_min_iv).performClick();
		assertEquals("不能再减少了~~~~", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(overtime, R.id.overtime_number_tv));
		overtime.findViewById(R.id.overtime_add_iv).performClick();
		overtime.findViewById(R.id.overtime_add_iv).performClick();
		assertEquals("3", text(overtime, R.id.overtime_number_tv));
		overtime.findViewById(R.id.overtime_yes).performClick();
		waitFor(overtime::isFinishing);

		assertEquals("延长时间成功--页面已关闭", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			// Extending by 3 moves expiry by 3 × 3600 = 10800 seconds and raises the hours from 2
			// to 5.
			assertEquals(expire + 3 * 3600L, server().store.order(id).expire);
			assertEquals(5, server().store.order(id).hour);
		}
	}

	@Test
	public void ratePublisherWithStarsAndComment() {
		String[] publisher = otherUser("13970700005", "王老板");
		loggedInUser("13970700006", "pw");
		Activity screen = Robolectric.buildActivity(SincerityActivity.class,
				open(SincerityActivity.class, "uid", publisher[0])).setup().get();
		waitFor(() -> text(screen, R.id.sincerity_name).equals("王老板"));
		RatingBar stars = (RatingBar) screen.findViewById(R.id.sincerity_bottom).findViewById(R.id.rating_bar_sincerity);

		// Clearing toasts first lets the wait below see only a toast caused by this click.
		ShadowToast.reset();
		screen.findViewById(R.id.sincerity_send_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Sending with no stars chosen is refused.
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());

		stars.setRating(4);
		((EditText) screen.findViewById(R.id.sincerity_send_text)).setText("很守信");
		ShadowToast.reset();
		screen.findViewById(R.id.sincerity_send_btn).performClick();
		ListView comments = (ListView) screen.findViewById(R.id.sincerity_list);
		waitFor(() -> comments.getAdapter().getCount() == 1);

		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// After a 4-star comment the rating bar shown for the user reads 4, and the server counts
		// 4 stars of type "1".
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.rating_bar_sendcerity)).getRating(), 0f);
		assertEquals("很守信", rowText(comments, 0, R.id.sincerity_text));
		synchronized (server().store) {
			assertEquals(4, server().store.stars(publisher[0], "1"));
		}
	}

	@Test
	public void complainAboutUserWithOneOfThreeReasons() throws Exception {
		String[] other = otherUser("13970700007", "张三");
		String me = loggedInUser("13970700008", "pw").getUid();
		Activity screen = Robolectric.buildActivity(ComplaintActivity.class,
				open(ComplaintActivity.class, "uid", other[0], "type", "1")).setup().get();

		((RadioButton) screen.findViewById(R.id.radio_button2)).setChecked(true);
		// The second reason button sends "恶意骚扰" as the complaint text, with the type "1" given to
		// the screen.
		screen.findViewById(R.id.send_text).performClick();
		waitFor(screen::isFinishing);

		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			Store.Complaint sent = server().store.complaints.get(server().store.complaints.size() - 1);
			assertEquals(me, sent.from);
			assertEquals(other[0], sent.to);
			assertEquals("1", sent.type);
			assertEquals("恶意骚扰", sent.text);
		}
		// The complained-about user's public info now counts one complaint under "tou".
		assertEquals("1", new JSONObject(post("cerityinfo?", "id", other[0])).getJSONObject("send").getString("tou"));
	}
	@Test
	public void grabbedOrderShowsItsContentAndTheReplyThreadAndCanBeCancelled() {
		String[] publisher = otherUser("13970700041", "刘先生");
		UserInfoBean me = loggedInUser("13970700042", "pw");
		String id = publishWithPhotoAndVoice(publisher[0], publisher[1]);
		assertEquals(1, code("createmark?", "uid", me.getUid(), "token", me.getToken(), "tid", id));
		assertEquals(1, code("replayinfo?", "uid", me.getUid(), "token", me.getToken(), "id", id, "text", "在三楼看到了"));
		String myReply;
		synchronized (server().store) {
			myReply = server().store.replies.get(server().store.replies.size() - 1).id;
		}
		// The publisher answers the taker's reply by its id (rid), so the thread holds two
		// replies.
		assertEquals(1, code("replayinfo?", "uid", publisher[0], "token", publisher[1], "id", id, "rid", myReply, "text", "谢谢，具体在哪？"));

		Activity screen = Robolectric.buildActivity(IndentSingleDetailActivity.class,
				open(IndentSingleDetailActivity.class, "Key_Id", id, "type", "1", "indent", "single")).setup().get();
		waitFor(() -> text(screen, R.id.indent_name).equals("刘先生"));

		assertEquals("帮忙找钥匙", text(screen, R.id.indent_single_words));
		assertEquals("20元/人", text(screen, R.id.indent_single_money_unit));
		assertEquals("已抢单", text(screen, R.id.single_state));
		// The 3-second voice note is shown as "3秒"; with a single photo only the first photo view
		// is shown.
		assertEquals("3秒", text(screen, R.id.single_mediaPlayer_time));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_photo).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.loading_photo2).getVisibility());
		ListView replies = (ListView) screen.findViewById(R.id.indent_reply_list);
		assertEquals(2, replies.getAdapter().getCount());
		// The device user's own reply is labelled "我的回复" and the publisher's "发单人回复".
		assertEquals("我的回复", rowText(replies, 0, R.id.replay_isme));
		assertEquals("在三楼看到了", rowText(replies, 0, R.id.replay_text));
		assertEquals("发单人回复", rowText(replies, 1, R.id.replay_isme));
		assertEquals("谢谢，具体在哪？", rowText(replies, 1, R.id.replay_text));

		assertTrue(screen.findViewById(R.id.title_right_btn).performClick());
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals(NearbyReplyActivity.class.getName(), reply.getComponent().getClassName());
		Activity replyScreen = Robolectric.buildActivity(NearbyReplyActivity.class, reply).setup().get();
		((EditText) replyScreen.findViewById(R.id.et_reply_words)).setText("就在三楼楼梯口");
		assertTrue(replyScreen.findViewById(R.id.tv_title_right).performClick());
		// Sending asks for confirmation in a dialog; its OK button sends the reply.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_dialog_double_ok).performClick());
		waitFor(replyScreen::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			Store.Reply sent = server().store.replies.get(server().store.replies.size() - 1);
			assertEquals(me.getUid(), sent.uid);
			assertEquals("就在三楼楼梯口", sent.text);
		}

		assertTrue(screen.findViewById(R.id.indent_single_cacel).performClick());
		// Cancelling hides the bottom bar and marks this user's grab as cancelled on the server.
		waitFor(() -> screen.findViewById(R.id.indent_single_bottom).getVisibility() == View.GONE);
		synchronized (server().store) {
			assertTrue(server().store.grab(server().store.order(id), me.getUid()).cancelled);
		}
	}

	@Test
	public void pausedVoiceCountdownStandsStill() throws Exception {
		String[] publisher = otherUser("13970700043", "刘先生");
		UserInfoBean me = loggedInUser("13970700044", "pw");
		String id = publishWithPhotoAndVoice(publisher[0], publisher[1]);
		assertEquals(1, code("createmark?", "uid", me.getUid(), "token", me.getToken(), "tid", id));
		// Every media source reports a 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<IndentSingleDetailActivity> controller = Robolectric.buildActivity(IndentSingleDetailActivity.class,
				open(IndentSingleDetailActivity.class, "Key_Id", id, "type", "1", "indent", "single")).setup();
		Activity screen = controller.get();
		waitFor(() -> text(screen, R.id.indent_name).equals("刘先生"));
		View voice = screen.findViewById(R.id.issue_mediaPlayer_open);

		voice.performClick();
		// The first click toasts while the clip downloads; the pause icon appears once it plays,
		// and a second click pauses it and brings the play icon back.
		assertEquals("正在下载请稍等", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shadowOf(voice.getBackground()).getCreatedFromResId() == R.drawable.audio_pause);
		voice.performClick();
		assertEquals(R.drawable.detail_voice_play, shadowOf(voice.getBackground()).getCreatedFromResId());
		// the countdown's timer runs its tasks in time order: once one due past its first tick (1 s) has run, any tick is sent
		CountDownLatch ticked = new CountDownLatch(1);
		// The task is scheduled on the screen's own "timer" 1200 ms ahead; once it has run, idling
		// the main looper delivers any tick, and the time must still read "3秒".
		ReflectionHelpers.<Timer>getField(screen, "timer").schedule(new TimerTask() {
			@Override
			public void run() {
				ticked.countDown();
			}
		}, 1200);
		assertTrue(ticked.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3秒", text(screen, R.id.single_mediaPlayer_time));

		// closing the screen frees its player
		MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
		controller.destroy();
		// After destroy the player must be in the END state, that is, released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void reusedReplyRowShowsOnlyItsOwnReplyAndAPausedClipResumes() {
		UserInfoBean me = loggedInUser("13970700045", "pw");
		String id = publishWithPhotoAndVoice(me.getUid(), me.getToken());
		String[] taker = otherUser("13970700046", "小王");
		assertEquals(1, code("createmark?", "uid", taker[0], "token", taker[1], "tid", id));
		assertEquals(1, code("replayinfo?", "uid", taker[0], "token", taker[1], "id", id, "text", "在这"));
		assertEquals(1, code("replayinfo?", "uid", taker[0], "token", taker[1], "id", id, "text", "见图"));
		assertEquals(1, code("replayinfo?", "uid", taker[0], "token", taker[1], "id", id, "text", "还有一张"));
		synchronized (server().store) { // the second reply: two photos and a voice clip, no text; the third: one photo
			List<Store.Reply> sent = server().store.replies;
			Store.Reply media = sent.get(sent.size() - 2);
			String photo = server().store.order(id).images.get(0);
			// Clearing the text and adding two photos and the order's voice clip makes this reply
			// media only; the last reply gets a single photo.
			media.text = "";
			media.images = List.of(photo, photo);
			media.radio = server().store.order(id).radio;
			media.videosec = 3;
			sent.get(sent.size() - 1).images = List.of(photo);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity screen = Robolectric.buildActivity(IndentDetailActivity.class,
				open(IndentDetailActivity.class, "Key_Id", id, "indent", "processing", "type", "1")).setup().get();
		ListView replies = (ListView) screen.findViewById(R.id.indent_reply_list);
		waitFor(() -> replies.getAdapter().getCount() == 3);
		int[] rows = new int[3]; // text only, media, text and one photo
		for (int i = 0; i < 3; i++) {
			ReplayBean reply = (ReplayBean) replies.getAdapter().getItem(i);
			// A reply with empty text goes in slot 1, one with no photos in slot 0, and any other
			// in slot 2, whatever order the adapter keeps.
			rows[reply.getText().isEmpty() ? 1 : reply.getImg_file().isEmpty() ? 0 : 2] = i;
		}

		// one row view shown for each reply in turn, as a scrolled list reuses it
		View row = replies.getAdapter().getView(rows[0], null, replies);
		row = replies.getAdapter().getView(rows[1], row, replies);
		// The media row hides the text part; the same view reused for the text-only row must then
		// hide the voice and photo parts.
		assertEquals(View.GONE, row.findViewById(R.id.replay_text_show).getVisibility());
		row = replies.getAdapter().getView(rows[0], row, replies);
		assertEquals(View.GONE, row.findViewById(R.id.replay_radio_show).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.replay_has_show).getVisibility());
		row = replies.getAdapter().getView(rows[1], row, replies);
		row = replies.getAdapter().getView(rows[2], row, replies);
		// Reused again for the one-photo row, the photo part shows but the second photo stays
		// hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.replay_has_show).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.replay_photo2).getVisibility());
		row = replies.getAdapter().getView(rows[1], row, replies);

		// the clip plays, is paused after a second and goes on from there
		View voice = row.findViewById(R.id.replay_mediaPlayer);
		voice.performClick();
		waitFor(() -> voice.getBackground() != null && shadowOf(voice.getBackground()).getCreatedFromResId() == R.drawable.audio_pause);
		// The main looper's clock is moved one second ahead while the clip plays; the two clicks
		// then pause and resume it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		voice.performClick();
		voice.performClick();
		MediaPlayer player = ReflectionHelpers.getField(replies.getAdapter(), "mediaPlayer");
		assertTrue(player.isPlaying());
		// Still playing at 1000 ms or later shows the clip went on from the pause point instead of
		// starting over.
		assertTrue(player.getCurrentPosition() >= 1000);
	}
}
