/*
 * Edits the logged-in user's own profile on the profile screen and checks what the backend stores
 * and what the screen shows when opened again. Rows open dialogs or other screens; the test
 * answers those screens itself by handing results back to the profile screen in the order it
 * started them. After saving, the store is read under its lock and a fresh profile screen must
 * show the saved values. A second case covers an age the server sends as null.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrafen.fastinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void startServer() {
		server();
	}

	private static TextView view(Activity activity, int id) {
		// The cast fails if the id belongs to a view that is not a TextView.
		return (TextView) activity.findViewById(id);
	}

	/** Taps a row of the screen and returns the dialog it opens. */
	private static View dialogOf(Activity activity, int row) {
		assertTrue(activity.findViewById(row).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's whole decor view is returned so the test can find and click its buttons by
		// id.
		return dialog.getWindow().getDecorView();
	}

	/** Answers the activity the screen started last with `resultCode` and `data`; returns the started intent. */
	private static Intent answer(Activity activity, int resultCode, Intent data) {
		// Pops the activity started most recently, so answers must be given in the same order as
		// the screens were started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(started, resultCode, data);
		return started;
	}

	private static Intent place(String address, String lat, String lng) {
		return new Intent().putExtra("address", address).putExtra("lat", lat).putExtra("lng", lng);
	}

	private static Activity openProfile() {
		// The screen loads the profile in the background; a non-empty sex text (the value or its
		// prompt) marks that the load is done.
		Activity pd = Robolectric.buildActivity(PDActivity.class).setup().get();
		waitFor(() -> view(pd, R.id.tv_pd_sex).getText().length() > 0);
		return pd;
	}

	@Test
	public void viewAndEditMyProfile() throws Exception {
		loggedInUser("13940000101", "pw");
		Activity pd = openProfile();
		// With no sex chosen the field shows its prompt as text; age and birthday stay empty and
		// only hint.
		assertEquals("请选择性别", view(pd, R.id.tv_pd_sex).getText().toString());
		// 未选择的年龄和生日只作提示，不作为资料
		assertEquals("", view(pd, R.id.tv_pd_age).getText().toString());
		assertEquals("请选择年龄", view(pd, R.id.tv_pd_age).getHint().toString());
		assertEquals("", view(pd, R.id.tv_pd_birthday).getText().toString());

		assertTrue(pd.findViewById(R.id.ll_pd_nickname).performClick());
		// Result code 7 with a "nickname" extra is what the nickname screen sends back.
		Intent nickname = answer(pd, 7, new Intent().putExtra("nickname", "小王"));
		assertEquals(NicknameActivity.class.getName(), nickname.getComponent().getClassName());

		dialogOf(pd, R.id.ll_pd_sex).findViewById(R.id.ll_modifysex_man).performClick();
		View age = dialogOf(pd, R.id.ll_pd_age);
		((NumberPicker) age.findViewById(R.id.np_modifyage)).setValue(30);
		age.findViewById(R.id.ll_modifyage_age).performClick();
		View birthday = dialogOf(pd, R.id.ll_pd_birthday);
		((DatePicker) birthday.findViewById(R.id.dp_modifybirth)).updateDate(1990, 4, 6);
		birthday.findViewById(R.id.ll_modifybirth_save).performClick();

		assertTrue(pd.findViewById(R.id.ll_pd_lifearea).performClick());
		assertEquals(ChooseAddressActivity.class.getName(),
				answer(pd, 1, place("北京市某某路1号", "39.9", "116.4")).getComponent().getClassName());
		assertTrue(pd.findViewById(R.id.ll_pd_workarea).performClick());
		answer(pd, 1, place("北京市某某路2号", "39.8", "116.3"));
		assertTrue(pd.findViewById(R.id.ll_pd_activearea).performClick());
		answer(pd, 1, place("北京市某某路3号", "39.7", "116.2"));

		assertTrue(pd.findViewById(R.id.ll_pd_avatar).performClick());
		assertTrue(pd.findViewById(R.id.system_pictures_btn).performClick());
		// The picked image leads to a crop request whose output path the screen chose.
		answer(pd, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(pd).getNextStartedActivity();
		// The cropped file is written where the crop was told to save, since no cropper runs here;
		// its parent folders may not exist yet.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pd).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "裁剪完成"));

		// Cleared so the next toast read is the save result, not an earlier one.
		ShadowToast.reset();
		assertTrue(pd.findViewById(R.id.iv_title_right).performClick());
		waitFor(pd::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			Store.User me = server().store.userByMobile("13940000101");
			assertEquals("小王", me.name);
			assertEquals("1", me.sex);
			assertEquals("30", me.age);
			// The birthday is stored without zero padding on month or day.
			assertEquals("1990-5-6", me.birthday);
			assertEquals("北京市某某路2号", me.work.address);
			assertEquals("39.7", me.act.lat);
			// The uploaded avatar is kept as a URL on the local test server.
			assertTrue(me.face.startsWith("http://127.0.0.1:"));
		}

		Activity again = openProfile();
		assertEquals("小王", view(again, R.id.tv_pd_nickname).getText().toString());
		assertEquals("男", view(again, R.id.tv_pd_sex).getText().toString());
		assertEquals("30", view(again, R.id.tv_pd_age).getText().toString());
		assertEquals("1990-5-6", view(again, R.id.tv_pd_birthday).getText().toString());
		assertEquals("北京市某某路1号", view(again, R.id.et_pd_lifearea).getText().toString());
		View agePicker = dialogOf(again, R.id.ll_pd_age);
		// The age dialog opens on the saved age.
		assertEquals(30, ((NumberPicker) agePicker.findViewById(R.id.np_modifyage)).getValue());

		// 取消裁剪：保存时不再上传上次裁剪的头像
		String face = myFace();
		assertTrue(again.findViewById(R.id.ll_pd_avatar).performClick());
		assertTrue(again.findViewById(R.id.system_pictures_btn).performClick());
		answer(again, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		// The crop is cancelled; saving afterwards must keep the face URL unchanged.
		answer(again, Activity.RESULT_CANCELED, null);
		assertTrue(again.findViewById(R.id.iv_title_right).performClick());
		waitFor(again::isFinishing);
		assertEquals(face, myFace());
	}

	private static String myFace() {
		synchronized (server().store) {
			return server().store.userByMobile("13940000101").face;
		}
	}

	@Test
	public void ageDialogOpensWhenTheServerAgeIsNull() {
		loggedInUser("13940000102", "pw");
		synchronized (server().store) {
			// The string "null" stands for the server sending no age; the dialog must still open,
			// with the picker on 0.
			server().store.userByMobile("13940000102").age = "null"; // 服务器答 "age":null
		}
		Activity pd = openProfile();
		View age = dialogOf(pd, R.id.ll_pd_age);
		assertEquals(0, ((NumberPicker) age.findViewById(R.id.np_modifyage)).getValue());
	}
}
