/*
 * Opens the topic detail screen with the topic id nested in a "bundle" extra and checks what it
 * loads from the backend: the HTML placed in its WebView, the title, the share dialog, the back
 * button, and the server's message for an id with no topic.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.SuccessfulShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsJobsTest {

	/**
	 * Calls server() before every test so the screen's request has a backend to reach.
	 */
	@Before
	public void startServer() {
		server();
	}

	/** The detail screen as DiffuseFragment opens it: the id inside the nested "bundle". */
	static Activity openTopic(String id) {
		// The id is looked up inside the nested bundle, not as a top-level extra.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailsActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(CompanyDetailsActivity.class, intent).setup().get();
	}

	static String shownHtml(Activity screen) {
		// Null until the screen has called loadDataWithBaseURL, which is how the tests tell the
		// page has been loaded.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.webView_xml)).getLastLoadDataWithBaseURL();
		return page == null ? null : page.data;
	}

	@Test
	public void shareFromTopicDetail() {
		Activity screen = openTopic("2");
		waitFor(() -> shownHtml(screen) != null);
		assertTrue(shownHtml(screen).contains("实名认证已开放，认证通过后即可申请提现。"));
		assertEquals("动态详情", ((TextView) screen.findViewById(R.id.my_activity_title_text)).getText().toString());

		assertTrue(screen.findViewById(R.id.title_share).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SuccessfulShareDialog);
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.share_qq_friends).performClick());
		// Runs the main looper's pending work so the failed share's toast is posted and the dialog
		// is dismissed before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ平台分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		assertTrue(screen.findViewById(R.id.title_btn).performClick());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownTopicShowsTheServersMessage() {
		Activity screen = openTopic("999999");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("话题不存在", ShadowToast.getTextOfLatestToast());
		// An unknown id shows the server's message as a toast and loads no page.
		assertEquals(null, shownHtml(screen));
	}
}
