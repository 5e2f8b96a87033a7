package com.calrafen.fastinfo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
 * free port, with {@code fastinfo.server} pointing at it before UrlConstants is first loaded.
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
		((EditText) login.findViewById(R.id.et_login_telnum)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		assertTrue(login.findViewById(R.id.iv_login_login).performClick());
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
