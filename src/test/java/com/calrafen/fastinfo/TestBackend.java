package com.calrafen.fastinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared test helper: one backend replacement per test JVM (per Robolectric sandbox), started on a
 * free port, with {@code fastinfo.server} pointing at it before UrlConstants is first loaded; and what a user does
 * on a screen (log in, type, click, pull a list down) and sees (text, toasts).
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {
	}

	/** The running server; starts it and sets {@code fastinfo.server} on first use. Call it in @Before. */
	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			System.setProperty("fastinfo.server", server.baseUrl());
		}
		return server;
	}

	/** POSTs a form to {@code baseUrl() + route} (route as the app spells it, e.g. "login?"); returns the body. */
	public static String post(String route, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server().baseUrl() + route).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The "code" of a route's JSON answer (1 = success). */
	public static int code(String route, String... keysAndValues) {
		try {
			return new JSONObject(post(route, keysAndValues)).getInt("code");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Creates the user on the server and logs in on LoginActivity as a user does (phone, password, the login
	 * button), which saves the user. Returns the saved user.
	 */
	public static UserInfoBean loggedInUser(String mobile, String pwd) {
		server().createUser(mobile, pwd);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_telnum, mobile);
		type(login, R.id.et_login_pwd, pwd);
		click(login, R.id.iv_login_login);
		waitFor(login::isFinishing);
		return SharedPreferencesUtil.getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Pulls the list down from its top by 120dp and lets go, as a user pulls to refresh. */
	public static void pullDown(View list) {
		float x = list.getWidth() / 2f, step = 40 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, 1 + step * Math.min(i, 3), 0));
		}
	}

	/**
	 * Waits until the requests the app has started so far are answered and handled: MyAsyncTask runs them one at a
	 * time in order (AsyncTask.execute), so a task started after them ends after them.
	 */
	public static void requestsAnswered() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Types the text into the screen's field. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(View view) {
		assertTrue(view.performClick());
	}

	public static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	/** The text the screen's view shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The latest toast's text. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits until the answer's toast (a new one) is shown. */
	public static void clickAndWaitForToast(Activity screen, int id, String expected) {
		ShadowToast.reset();
		click(screen, id);
		waitFor(() -> toast() != null);
		assertEquals(expected, toast());
	}

	/** Runs the main looper until the condition holds (answers arrive from a real background thread); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
