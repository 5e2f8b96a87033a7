/*
 * Checks the wallet screens (balance and lines, recharge, withdrawal, monthly income, messages and
 * credit) against the TestBackend server. Each test logs a user in and seeds the backend, either
 * in the Store under its lock or through post() calls to server endpoints. It then builds a screen
 * with Robolectric and waits with waitFor until the asynchronous load appears in views or list
 * adapters. Row text is read by asking the adapter for a fresh row view, so no layout pass is
 * needed. A recharge succeeds only while server().setPaid(true) is on, and that switch is reset in
 * a finally block.
 */
package com.calrafen.fastinfo.activity;

import static com.calrafen.fastinfo.TestBackend.click;
import static com.calrafen.fastinfo.TestBackend.loggedInUser;
import static com.calrafen.fastinfo.TestBackend.post;
import static com.calrafen.fastinfo.TestBackend.pullDown;
import static com.calrafen.fastinfo.TestBackend.server;
import static com.calrafen.fastinfo.TestBackend.text;
import static com.calrafen.fastinfo.TestBackend.type;
import static com.calrafen.fastinfo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.Store;
import zrc.widget.ZrcListView;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@Before
	public void startServer() {
		server();
	}

	/** The text of view `id` in row `pos` of a list, as the list shows it. */
	private static String row(ListView list, int pos, int id) {
		// A null convertView makes the adapter build a new row each call, so this works for lists
		// that were never laid out.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// A missing adapter counts as zero rows. This lets waitFor poll before the first response,
		// and after clearing all messages.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static Store.User user(String mobile) {
		// Every caller here holds the store's lock around this call.
		return server().store.userByMobile(mobile);
	}

	private static Activity myAccount() {
		Activity account = Robolectric.buildActivity(MyAccount.class).setup().get();
		// The loaded balance always carries a currency sign, so even a zero balance ("￥0.00")
		// differs from the initial "0.00" and the wait ends.
		waitFor(() -> !text(account, R.id.tv_myaccount_balance).equals("0.00"));
		return account;
	}

	@Test
	public void seeBalanceAndLinesThenPullToRefresh() {
		String uid = loggedInUser("13940000001", "pw").getUid();
		synchronized (server().store) {
			user("13940000001").money = new BigDecimal("12.5");
			// Seeds a balance of 12.5 and one ledger line of type 1 for the same amount.
			server().store.ledger(uid, "悬赏收入12.50元", 1, new BigDecimal("12.5"));
		}
		Activity account = myAccount();
		ZrcListView lines = (ZrcListView) account.findViewById(R.id.zlv_accountdetails);
		assertEquals("￥12.50", text(account, R.id.tv_myaccount_balance));
		assertEquals(1, rows(lines));
		assertEquals("悬赏收入12.50元", row(lines, 0, R.id.tv_adapter_accountdetails_content));
		// Loading the account also saves the amount locally, formatted to two decimals.
		assertEquals("12.50", SharedPreferencesUtil.getAmountInfoBean(account).getUsemoney());

		synchronized (server().store) {
			user("13940000001").money = new BigDecimal("20");
			server().store.ledger(uid, "悬赏收入7.50元", 1, new BigDecimal("7.5"));
		}
		// The pull refetches both the balance and the lines. The newest line then sits at row 0.
		pullDown(lines);
		waitFor(() -> rows(lines) == 2);
		assertEquals("￥20.00", text(account, R.id.tv_myaccount_balance));
		assertEquals("悬赏收入7.50元", row(lines, 0, R.id.tv_adapter_accountdetails_content));
	}

	@Test
	public void rechargeIsUnpaidUnlessTheTestPays() {
		loggedInUser("13940000002", "pw");
		Activity account = myAccount();
		click(account, R.id.iv_myaccount_recharge);
		Intent open = shadowOf(account).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), open.getComponent().getClassName());

		Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, open).setup().get();
		click(pay, R.id.iv_recharge_ok);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.edit_money, "50");
		click(pay, R.id.iv_recharge_ok);
		// tv_wxresult is looked up until it exists, which marks the end of the payment attempt.
		waitFor(() -> pay.findViewById(R.id.tv_wxresult) != null);
		assertEquals("充值失败：支付未完成", text(pay, R.id.tv_wxresult));
		synchronized (server().store) {
			// An unpaid recharge leaves the stored balance unchanged.
			assertEquals("0.00", Store.money(user("13940000002").money));
		}

		// A second payment screen built from the same intent starts without the failed attempt's
		// state.
		Activity wechat = Robolectric.buildActivity(WXPayEntryActivity.class, open).setup().get();
		click(wechat, R.id.cb_weixinzhifu_recharge);
		assertTrue(((CheckBox) wechat.findViewById(R.id.cb_weixinzhifu_recharge)).isChecked());
		assertTrue(!((CheckBox) wechat.findViewById(R.id.cb_zhifubao_recharge)).isChecked());
		type(wechat, R.id.edit_money, "50");
		// Reset in finally, so a failure here cannot leave later tests with recharges that always
		// succeed.
		server().setPaid(true);
		try {
			click(wechat, R.id.iv_recharge_ok);
			waitFor(() -> wechat.findViewById(R.id.tv_wxresult) != null);
		} finally {
			server().setPaid(false);
		}
		assertEquals("充值成功，账户余额￥50.00", text(wechat, R.id.tv_wxresult));
		// The title's left control finishes the payment screen, and a freshly built account screen
		// then shows the new balance.
		click(wechat, R.id.ll_title_left);
		assertTrue(wechat.isFinishing());
		assertEquals("￥50.00", text(myAccount(), R.id.tv_myaccount_balance));
		synchronized (server().store) {
			assertEquals("微信充值50.00元", server().store.ledger.get(server().store.ledger.size() - 1).text);
		}
	}

	@Test
	public void withdrawToAlipayOnceVerified() {
		loggedInUser("13940000003", "pw");
		synchronized (server().store) {
			user("13940000003").money = new BigDecimal("100");
		}
		Activity account = myAccount();
		click(account, R.id.iv_myaccount_applycash);
		Intent open = shadowOf(account).getNextStartedActivity();
		Activity apply = Robolectric.buildActivity(MyAccountApply.class, open).setup().get();
		assertEquals("100.00", text(apply, R.id.tv_extractioncash_availablebalance));

		type(apply, R.id.et_extractioncash, "30");
		click(apply, R.id.iv_extractioncash_apply);
		// Without verification the request is refused before any card or account check.
		assertEquals("您尚未认证，是否立即认证", ShadowToast.getTextOfLatestToast());

		synchronized (server().store) {
			// Verification is set both in the store and in the locally saved user info, because
			// the apply screen is not recreated after the flag changes.
			user("13940000003").flag = "2";
		}
		UserInfoBean saved = SharedPreferencesUtil.getUserInfo(apply);
		saved.setAuthenticationFlag("2");
		SharedPreferencesUtil.saveUserInfo(apply, saved);
		click(apply, R.id.cb_yinhangka_apply);
		assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_yinhangka).getVisibility());
		click(apply, R.id.iv_extractioncash_apply);
		// The bank card option shows the card field and needs a number, so it is refused while
		// empty.
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());

		click(apply, R.id.cb_zhifubao_apply);
		assertEquals(View.GONE, apply.findViewById(R.id.ll_yinhangka).getVisibility());
		type(apply, R.id.et_zhifubao, "pay@example.com");
		click(apply, R.id.iv_extractioncash_apply);
		waitFor(apply::isFinishing);
		assertEquals("申请已提交，请等待工作人员审核", ShadowToast.getTextOfLatestToast());
		synchronized (server().store) {
			Store.Withdrawal w = server().store.withdrawals.get(server().store.withdrawals.size() - 1);
			// The Alipay option records type "1", with the account in carid. Usable money drops by
			// the request: 100 − 30 = 70.00.
			assertEquals("1", w.type);
			assertEquals("pay@example.com", w.carid);
			assertEquals("70.00", Store.money(user("13940000003").usemoney()));
		}
	}

	@Test
	public void incomeAndSpendingByMonthOnTwoTabs() {
		String uid = loggedInUser("13940000004", "pw").getUid();
		synchronized (server().store) {
			// One income line (type 1) and one spending line (type 2).
			server().store.ledger(uid, "悬赏收入", 1, new BigDecimal("12.5"));
			server().store.ledger(uid, "悬赏支出", 2, new BigDecimal("5"));
		}
		Activity income = Robolectric.buildActivity(InComeActivity.class).setup().get();
		ListView in = (ListView) income.findViewById(R.id.phlv_myincome_in);
		ListView out = (ListView) income.findViewById(R.id.phlv_myincome_out);
		// Each tab lists a month header row followed by its item, so each has two rows.
		waitFor(() -> rows(in) == 2 && rows(out) == 2);
		// The header uses the backend's current month, so the expected text follows the clock
		// rather than a fixed date.
		String month = Store.date(Store.now(), "yyyy年M月");
		assertEquals(month, row(in, 0, R.id.tv_sectionlistview_section));
		assertEquals("+12.50", row(in, 1, R.id.tv_sectionlistview_item_right));
		assertEquals(month, row(out, 0, R.id.tv_sectionlistview_section));
		assertEquals("-5.00", row(out, 1, R.id.tv_sectionlistview_item_right2));

		click(income, R.id.rl_myincome_out);
		// The out and in tabs switch the pager to pages 1 and 0.
		assertEquals(1, ((ViewPager) income.findViewById(R.id.vp_myincome)).getCurrentItem());
		click(income, R.id.rl_myincome_in);
		assertEquals(0, ((ViewPager) income.findViewById(R.id.vp_myincome)).getCurrentItem());
	}

	@Test
	public void myMessagesListNextPageAndClearAll() {
		String uid = loggedInUser("13940000005", "pw").getUid();
		synchronized (server().store) {
			for (int i = 1; i <= 25; i++) {
				// 25 messages are seeded, more than the first page holds.
				server().store.message(uid, "消息" + i);
			}
		}
		Activity news = Robolectric.buildActivity(MyNews.class).setup().get();
		ZrcListView list = (ZrcListView) news.findViewById(R.id.zlv_mynews);
		// The first page holds 20 rows, newest first, so "消息25" is at the top.
		waitFor(() -> rows(list) == 20);
		assertEquals("消息25", row(list, 0, R.id.tv_adapter_accountdetails_content));

		// Selecting the last loaded row makes the list fetch the next page, which brings the total
		// to 25 with "消息1" last.
		list.setSelection(19);
		waitFor(() -> rows(list) == 25);
		assertEquals("消息1", row(list, 24, R.id.tv_adapter_accountdetails_content));

		click(news, R.id.tv_title_right);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("是否清空消息", ((TextView) dialog.findViewById(R.id.tv_dialog_double_title)).getText().toString());
		// Confirming the dialog clears the messages on the server and removes the list's adapter.
		dialog.findViewById(R.id.ll_dialog_double_ok).performClick();
		waitFor(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(list.getAdapter());
		// The server's own answer confirms nothing is left.
		assertEquals("[]", post("mymessage?", "uid", uid, "token", SharedPreferencesUtil.getUserInfo(news).getToken()));
	}

	@Test
	public void myCreditShowsStarsCountersAndComments() throws Exception {
		UserInfoBean me = loggedInUser("13940000006", "pw");
		server().createUser("13940000007", "pw");
		JSONObject other = new JSONObject(post("login?", "mobile", "13940000007", "pwd", "pw"));
		String otherUid = other.getString("uid"), otherToken = other.getString("token");
		// The second user leaves two comments about the first: a 4-star one of type 1 and a 2-star
		// one of type 2.
		post("commentother?", "uid", otherUid, "token", otherToken, "id", me.getUid(), "star", "4", "text", "很守时", "type", "1");
		post("commentother?", "uid", otherUid, "token", otherToken, "id", me.getUid(), "star", "2", "text", "回复慢", "type", "2");
		// One report and one order by the logged-in user give the expected complaint count 1,
		// order count 1 and success rate 0%.
		post("reportsb?", "uid", otherUid, "token", otherToken, "id", me.getUid(), "type", "2", "text", "未到场");
		post("careateorder?", "uid", me.getUid(), "token", me.getToken(), "money", "10", "hour", "2", "address", "某某路1号");

		Activity credit = Robolectric.buildActivity(MyPersonalIntegrity.class).setup().get();
		// The nickname being filled marks the end of the profile load.
		waitFor(() -> text(credit, R.id.tv_nickname_personalsincerity).length() > 0);
		// Nicknames show the mobile with its middle four digits masked.
		assertEquals("139****0006", text(credit, R.id.tv_nickname_personalsincerity));
		// The 4-star comment checks the fourth send star but not the fifth; the 2-star comment
		// checks the second receive star but not the third.
		assertTrue(((CheckBox) credit.findViewById(R.id.cb_send4_ps)).isChecked());
		assertTrue(!((CheckBox) credit.findViewById(R.id.cb_send5_ps)).isChecked());
		assertTrue(((CheckBox) credit.findViewById(R.id.cb_receive2_ps)).isChecked());
		assertTrue(!((CheckBox) credit.findViewById(R.id.cb_receive3_ps)).isChecked());
		assertEquals("1", text(credit, R.id.tv_sum_send));
		assertEquals("0%", text(credit, R.id.tv_success_send));
		assertEquals("1", text(credit, R.id.tv_complaitet_receive));
		ListView comments = (ListView) credit.findViewById(R.id.lv_personintegrity_comments);
		assertEquals(2, rows(comments));
		// Comments list newest first, so the later 2-star comment is row 0.
		assertEquals("回复慢", row(comments, 0, R.id.tv_comment_text));
		assertEquals("139****0007", row(comments, 1, R.id.tv_comment_name));
	}
}
