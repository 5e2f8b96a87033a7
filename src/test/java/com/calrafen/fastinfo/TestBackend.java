package com.calrafen.fastinfo;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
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
	 * Creates the user on the server, logs in through its {@code login?} answer and saves that answer
	 * with SharedPreferencesUtil (saveUserInfo, saveLoginTag) as LoginActivity does. Returns the saved user.
	 */
	public static UserInfoBean loggedInUser(String mobile, String pwd) {
		server().createUser(mobile, pwd);
		try {
			JSONObject json = new JSONObject(post("login?", "mobile", mobile, "pwd", pwd));
			UserInfoBean user = new UserInfoBean();
			JSONObject list = json.getJSONObject("list");
			for (Iterator<String> keys = list.keys(); keys.hasNext();) {
				String key = keys.next();
				try {
					UserInfoBean.class.getField(key).set(user, list.getString(key));
				} catch (NoSuchFieldException notSaved) {
					// LoginActivity keeps only the bean's fields
				}
			}
			user.setUid(json.getString("uid"));
			user.setToken(json.getString("token"));
			user.setAuthenticationFlag(json.getString("flag"));
			Context context = RuntimeEnvironment.getApplication();
			SharedPreferencesUtil.saveUserInfo(context, user);
			SharedPreferencesUtil.saveLoginTag(context, true);
			return user;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
