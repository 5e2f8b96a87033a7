/*
 * Drives the login, place picker, two-step registration, password reset and real-name screens
 * under Robolectric against the test backend, and checks each step by its toast, the saved
 * preferences and the user record on the server. Screens started by a click are read back with
 * getNextStartedActivity and rebuilt from that same intent, so each hop carries the extras the app
 * itself sends. The helpers chain in a fixed order: codeSent requests a code from step 1,
 * registStep1 types the code the server issued and reaches step 2, and cropAsked and pickPhoto
 * drive the chooser, album and crop round trip on any screen with an image. Every direct read of
 * the server's store is done inside synchronized on that store.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.clickAndWaitForToast;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.toast;
import static com.calrafen.fastinfo.TestBackend.type;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.EditTextWithClear;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The application context, used only to read what the screens saved through
	 * SharedPreferencesUtil.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Calls server() before every test, so whatever it sets up is in place before any screen is
	 * built.
	 */
	@Before
	public void startServer() {
		server();
	}

	/**
	 * Looks a user up by mobile under the store's lock; the tests compare its id, token and fields
	 * with what the device saved.
	 */
	private static Store.User user(String mobile) {
		synchronized (server().store) {
			return server().store.userByMobile(mobile);
		}
	}

	@Test
	public void logIn() {
		server().createUser("13933000001", "pw1");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// With the mobile field still empty, the click is refused locally with a prompt and no
		// wait is needed.
		click(screen, R.id.iv_login_login);
		assertEquals("请输入手机号", toast());

		type(screen, R.id.et_login_telnum, "13933000001");
		type(screen, R.id.et_login_pwd, "wrong");
		// A wrong password must leave the screen open and the login tag unset; only the right one
		// finishes the screen and saves uid and token.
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
		// Guards the equality above from passing with two empty ids.
		assertFalse(user.devicetoken.isEmpty());
	}

	/** Confirms the picked place; returns the result the caller gets. */
	private static Intent confirm(Activity picker) {
		// The picker answers with result code 1, not RESULT_OK; registerWithAProfile feeds the
		// same code back to the profile screen.
		click(picker, R.id.iv_title_right);
		assertTrue(picker.isFinishing());
		assertEquals(1, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	private static Activity openPicker() {
		// Returns only once the address field is filled, so every picker a test gets already has a
		// first location in it.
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
		// An address of a single space counts as no place, so confirming shows "位置不可用" instead of
		// finishing.
		type(picker, R.id.et_search_address, " ");
		click(picker, R.id.iv_title_right);
		assertEquals("位置不可用", toast());
		click(picker, R.id.ll_search_city);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView cities = (ListView) dialog.findViewById(R.id.country_lvcountry);
		// The dialog lists the saved city list: 8 entries, the second being "上海市"; clicking row 1
		// must close the dialog and set the city label.
		assertEquals(8, cities.getAdapter().getCount());
		assertEquals("上海市", cities.getAdapter().getItem(1));
		shadowOf(cities).performItemClick(1);
		waitFor(() -> !dialog.isShowing() && text(picker, R.id.tv_search_city).equals("上海市"));
		((MapView) picker.findViewById(R.id.mv)).getMap().performLongClick(new LatLng(31.24, 121.49));
		// A long press at (31.24, 121.49) is turned into an address, and confirm returns those
		// coordinates as the strings "31.24" and "121.49".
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
		// Searching with an empty field is refused with a prompt before any lookup.
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入地址", toast());
		address.setText("长安街8号");
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A found address puts exactly one marker on the map; waiting for it means the search has
		// finished.
		waitFor(() -> ((MapView) search.findViewById(R.id.mv)).getMap().getMarkers().size() == 1);
		place = confirm(search);
		assertEquals("长安街8号", place.getStringExtra("address"));
		assertEquals("北京市", place.getStringExtra("city"));
		// The latitude must differ from the first fix, so it came from the search, yet lie within
		// 0.01 of it.
		assertNotEquals("39.9042", place.getStringExtra("lat"));
		assertEquals(39.9042, Double.parseDouble(place.getStringExtra("lat")), 0.01);
		assertEquals(116.4074, Double.parseDouble(place.getStringExtra("lng")), 0.01);
	}

	/** A fix whose address does not start with its city shows the address whole. */
	@Test
	public void pickerShowsAFixAddressWithoutItsCityWhole() {
		// The fix address is taken from this system property here; clearing it in finally keeps
		// later tests on the default fix even if the assertion fails.
		System.setProperty("fastinfo.addr", "南京路8号");
		try {
			assertEquals("南京路8号", text(openPicker(), R.id.et_search_address));
		} finally {
			System.clearProperty("fastinfo.addr");
		}
	}

	/**
	 * Fails unless the last started screen is the expected class, then builds that class from the
	 * recorded intent.
	 */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Opens registration step 1 from the login screen and has a code sent to the mobile; returns step 1. */
	private static Activity codeSent(Activity login, String mobile) {
		click(login, R.id.iv_login_regist);
		Activity step1 = next(login, RegistActivity.class);
		type(step1, R.id.et_regist_telnum, mobile);
		clickAndWaitForToast(step1, R.id.tv_regist_getvc, "获取成功,请稍等");
		return step1;
	}

	/** Registration step 1 through the code from the server; returns step 2. */
	private static Activity registStep1(Activity step1, String mobile, String pwd) {
		// codeFor returns the code sent for this mobile, so this works only after codeSent has run
		// for the same number.
		type(step1, R.id.et_regist_vc, server().codeFor(mobile));
		type(step1, R.id.et_regist_pwd, pwd);
		type(step1, R.id.et_regist_confirmpwd, pwd);
		click(step1, R.id.iv_regist_next);
		// The check behind the next button answers later, so the test waits until step 2 has been
		// started before reading it.
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		return next(step1, Regist2Activity.class);
	}

	@Test
	public void registerAndSkipTheProfile() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity step1 = codeSent(login, "13933000011");
		// The agreement link opens AgreementTextActivity; reading the started intent also clears
		// it, so it cannot be mistaken for step 2 below.
		click(step1, R.id.agreement_text);
		assertEquals(AgreementTextActivity.class.getName(),
				shadowOf(step1).getNextStartedActivity().getComponent().getClassName());

		type(step1, R.id.et_regist_vc, "000000");
		type(step1, R.id.et_regist_pwd, "pw11");
		// Mismatched passwords are caught on the device and toast at once; only after they match
		// does the wrong code "000000" reach the server and get refused.
		type(step1, R.id.et_regist_confirmpwd, "pw12");
		click(step1, R.id.iv_regist_next);
		assertEquals("两次输入的密码不一致", toast());
		type(step1, R.id.et_regist_confirmpwd, "pw11");
		clickAndWaitForToast(step1, R.id.iv_regist_next, "验证码错误验证码不正确");
		// A refused code must start no screen.
		assertEquals(null, shadowOf(step1).getNextStartedActivity());

		Activity step2 = registStep1(step1, "13933000011", "pw11");
		// Skipping the profile finishes step 2, step 1 and the login screen alike, and leaves the
		// user logged in with the step 1 password.
		click(step2, R.id.tv_title_right);
		waitFor(step2::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing() && step1.isFinishing());
		assertTrue(SharedPreferencesUtil.getLoginTag(app));
		assertEquals(user("13933000011").id, SharedPreferencesUtil.getUserInfo(app).getUid());
		assertEquals("pw11", user("13933000011").pwd);
	}

	/** Picks a photo from the album through the chooser sheet; returns the crop the screen asks for. */
	private static IntentForResult cropAsked(Activity screen, int imageId) {
		// Clicking the image opens the chooser sheet; the album button starts an ACTION_PICK
		// request.
		click(screen, imageId);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_method_choosephoto).getVisibility());
		click(screen, R.id.system_pictures_btn);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answering the pick with a content URI makes the screen start a crop request, which is
		// returned so the caller decides how to answer it.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	/** Picks a photo; the cropper writes it where the screen asks and returns it. Returns the file. */
	private static File pickPhoto(Activity screen, int imageId) throws Exception {
		IntentForResult crop = cropAsked(screen, imageId);
		// The crop output path comes from EXTRA_OUTPUT; a 100 by 100 JPEG is written there so the
		// screen finds a file, and the bitmap is also sent back in "data".
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(out)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return out;
	}

	/** The bytes a served file URL answers. */
	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response of a URL the backend serves; the tests only need its length to
		// be above zero.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void registerWithAProfile() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity step2 = registStep1(codeSent(login, "13933000021"), "13933000021", "pw21");
		pickPhoto(step2, R.id.ci_regist_avatar);
		type(step2, R.id.et_regist_nickname, "小明");

		click(step2, R.id.ll_regist_sex);
		// Picking "woman" is shown as "女" and stored on the server as "0".
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_modifysex_woman).performClick();
		click(step2, R.id.ll_regist_age);
		Dialog age = ShadowDialog.getLatestDialog();
		((NumberPicker) age.findViewById(R.id.np_modifyage)).setValue(30);
		// The age dialog's picker is set to 30 before saving, so the label and the server both get
		// "30".
		age.findViewById(R.id.ll_modifyage_age).performClick();
		click(step2, R.id.ll_regist_birthday);
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatePicker) birthday.findViewById(R.id.dp_modifybirth)).updateDate(1990, 4, 6);
		birthday.findViewById(R.id.ll_modifybirth_save).performClick();
		assertEquals("女", text(step2, R.id.tv_regist_sex));
		assertEquals("30", text(step2, R.id.tv_regist_age));
		// DatePicker months count from zero, so updateDate(1990, 4, 6) shows and is stored as
		// "1990-5-6".
		assertEquals("1990-5-6", text(step2, R.id.tv_regist_birthday));

		click(step2, R.id.ll_regist_lifearea);
		IntentForResult choose = shadowOf(step2).getNextStartedActivityForResult();
		assertEquals(ChooseAddressActivity.class.getName(), choose.intent.getComponent().getClassName());
		// The life area is asked for with request code 4; answering with code 1 and the picker's
		// extras fills the field.
		assertEquals(4, choose.requestCode);
		shadowOf(step2).receiveResult(choose.intent, 1, new Intent().putExtra("address", "某某路1号")
				.putExtra("lat", "39.9042").putExtra("lng", "116.4074"));
		assertEquals("某某路1号", text(step2, R.id.et_regist_lifearea));

		click(step2, R.id.iv_regist2_ok);
		waitFor(step2::isFinishing);
		assertEquals("登录成功", toast());
		Store.User user = user("13933000021");
		assertEquals("小明", user.name);
		assertEquals("0", user.sex);
		assertEquals("30", user.age);
		assertEquals("1990-5-6", user.birthday);
		assertEquals("某某路1号", user.life.address);
		assertEquals("39.9042", user.life.lat);
		assertEquals("116.4074", user.life.lng);
		assertEquals(SharedPreferencesUtil.getJPushRegistrationID(app), user.devicetoken);
		// The avatar was uploaded and the server stored it as an http URL ending in .jpg that
		// serves bytes.
		assertTrue(user.face.matches("http://.*\\.jpg"));
		assertTrue(fetch(user.face).length > 0);
		UserInfoBean saved = SharedPreferencesUtil.getUserInfo(app);
		assertEquals("小明", saved.getName());
		assertEquals("某某路1号", saved.lifeAddress);
		assertEquals(user.face, saved.getFace());
	}

	/** Registers the mobile with the crop answered as given; returns the user on the server. */
	private static Store.User registerWithCrop(String mobile, int resultCode, Intent cropped) {
		Activity step2 = registStep1(codeSent(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile), mobile, "pw");
		shadowOf(step2).receiveResult(cropAsked(step2, R.id.ci_regist_avatar).intent, resultCode, cropped);
		click(step2, R.id.iv_regist2_ok);
		waitFor(step2::isFinishing);
		assertEquals("登录成功", toast());
		return user(mobile);
	}

	@Test
	public void registerAfterACancelledCrop() {
		// A cancelled crop uploads no avatar, leaving the face field empty.
		assertEquals("", registerWithCrop("13933000051", Activity.RESULT_CANCELED, null).face);
	}

	@Test
	public void registerWithACropGivenAsDataOnly() {
		// With storage reported mounted and only a bitmap in "data", the registration still ends
		// with an uploaded .jpg avatar.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		assertTrue(registerWithCrop("13933000052", Activity.RESULT_OK, cropped).face.matches("http://.*\\.jpg"));
	}

	@Test
	public void resetAForgottenPassword() {
		server().createUser("13933000031", "old31");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_login_forgetpwd);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup();
		Activity screen = controller.get();

		// A number with no account is refused with "获取失败该手机号未注册".
		type(screen, R.id.et_forgetpwd_telnum, "13933000039");
		clickAndWaitForToast(screen, R.id.tv_forgetpwd_getvc, "获取失败该手机号未注册");
		type(screen, R.id.et_forgetpwd_telnum, "13933000031");
		clickAndWaitForToast(screen, R.id.tv_forgetpwd_getvc, "获取成功,请稍等");
		// After a code is sent, the get-code button is hidden and the countdown view shown in its
		// place.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_forgetpwd_getvc).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cdtv_forgetpwd_getvc).getVisibility());

		type(screen, R.id.et_forgetpwd_vc, server().codeFor("13933000031"));
		type(screen, R.id.et_forgetpwd_newpwd, "new31");
		type(screen, R.id.et_forgetpwd_confirmpwd, "new32");
		click(screen, R.id.iv_forgetpwd_ok);
		assertEquals("两次输入的密码不一致", toast());
		type(screen, R.id.et_forgetpwd_confirmpwd, "new31");
		clickAndWaitForToast(screen, R.id.iv_forgetpwd_ok, "密码重置成功");
		assertTrue(screen.isFinishing());
		// The reset screen starts the login screen with the mobile already filled in; the new
		// password must then log in.
		controller.destroy();

		Activity again = next(screen, LoginActivity.class);
		assertEquals("13933000031", text(again, R.id.et_login_telnum));
		type(again, R.id.et_login_pwd, "new31");
		clickAndWaitForToast(again, R.id.iv_login_login, "登录成功");
		assertEquals(user("13933000031").id, SharedPreferencesUtil.getUserInfo(app).getUid());
	}

	@Test
	public void authenticateWithRealName() throws Exception {
		// Starts from an account already logged in on the device; its uid is used to read the
		// server record afterwards.
		String uid = loggedInUser("13933000041", "pw41").getUid();
		ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
		Activity screen = controller.get();
		click(screen, R.id.iv_anthentication_commit);
		assertEquals("请输入真实姓名", toast());

		((EditTextWithClear) screen.findViewById(R.id.etwc_anthentication_name)).setText("张三");
		((EditTextWithClear) screen.findViewById(R.id.etwc_anthentication_id)).setText("110105199003072312");
		// With name and id number typed but no photos, the photo prompt comes before any check of
		// the id number.
		click(screen, R.id.iv_anthentication_commit);
		assertEquals("请上传真实头像照", toast());
		File face = pickPhoto(screen, R.id.iv_anthentication_avatar);
		File id = pickPhoto(screen, R.id.iv_anthentication_idphoto);
		// 认证照片在应用自身目录
		assertTrue(face.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
		// Both photos must be written under the app's own external files directory.
		assertTrue(id.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
		click(screen, R.id.iv_anthentication_commit);
		// With photos present, this id number is refused on the device; the next one is accepted
		// and sent.
		assertEquals("无效身份证号", toast());

		((EditTextWithClear) screen.findViewById(R.id.etwc_anthentication_id)).setText("110105199003072311");
		clickAndWaitForToast(screen, R.id.iv_anthentication_commit, "数据提交成功，请等待审核");
		assertTrue(screen.isFinishing());
		Store.User user;
		synchronized (server().store) {
			user = server().store.user(uid);
		}
		// Flag "1" marks the submission as under review, on the server and in the saved user info
		// alike.
		assertEquals("1", user.flag);
		assertEquals("张三", user.rname);
		assertEquals("110105199003072311", user.icnum);
		assertTrue(fetch(user.rface).length > 0 && fetch(user.image).length > 0);
		assertEquals("1", SharedPreferencesUtil.getUserInfo(app).getAuthenticationFlag());
		controller.destroy();
		// Destroying the finished screen must delete both photo files.
		assertFalse(face.exists() || id.exists());

		// under review: shown, not editable, no commit
		Activity review = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		// Once under review, the screen hides the commit button and shows the submitted name as a
		// disabled hint.
		assertEquals(View.GONE, review.findViewById(R.id.iv_anthentication_commit).getVisibility());
		EditText name = (EditText) review.findViewById(R.id.etwc_anthentication_name).findViewById(R.id.et_edittextwithclear);
		assertEquals("张三", name.getHint().toString());
		assertFalse(name.isEnabled());
	}
}
