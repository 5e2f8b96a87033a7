// Stand-in replacement of the app's PHP backend: the money routes (account, withdrawal, income/expense list and the
// payment routes). Payment is billing: pay?/alipay?/umpmpay? answer unpaid unless a test called setPaid(true).
package backend;

import static backend.BackendServer.*;

import backend.Store.*;

import java.math.BigDecimal;
import java.util.*;

/**
 * Registers the money routes, each of which first checks uid and token against the shared Store. A
 * withdrawal only freezes its amount in money2 and logs a note. The three recharge routes credit
 * the balance only when s.paid() is true.
 */
class MoneyRoutes {
	static void register(BackendServer s) {
		Store st = s.store;

		s.route("mymoney", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			List<Object> l = new ArrayList<>();
			for (int i = st.ledger.size() - 1; i >= 0; i--) {
				Entry e = st.ledger.get(i);
				if (e.uid.equals(u.id)) l.add(obj("time", String.valueOf(e.time), "text", e.text));
			}
			return obj("money", Store.money(u.money), "id", u.id, "money2", Store.money(u.money2), "usemoney", Store.money(u.usemoney()), "list", l);
		});
		s.route("getmoney", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			if (!u.flag.equals("2")) return fail("请先完成实名认证");
			BigDecimal m = Store.parseMoney(r.p("money"));
			if (m.signum() <= 0) return fail("请输入正确的提现金额");
			if (m.compareTo(u.usemoney()) > 0) return fail("可提现余额不足");
			String type = r.p("type").equals("2") ? "2" : "1";
			if (r.p("carid").isEmpty()) return fail(type.equals("1") ? "请输入支付宝账号" : "请输入卡号");
			if (type.equals("2") && (r.p("hang").isEmpty() || r.p("name").isEmpty())) return fail("请输入开户行和持卡人姓名");
			Withdrawal w = new Withdrawal();
			w.id = st.nextId();
			w.uid = u.id;
			w.type = type;
			w.carid = r.p("carid");
			w.hang = r.p("hang");
			w.name = r.p("name");
			w.money = m;
			st.withdrawals.add(w);
			u.money2 = u.money2.add(m);
			st.ledger(u.id, "申请提现" + Store.money(m) + "元，审核中", 0, m);
			st.message(u.id, "提现申请已提交：" + Store.money(m) + "元");
			return ok("申请已提交");
		});
		s.route("mypaylist", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			String type = r.p("type").equals("2") ? "2" : "1";
			List<Entry> mine = new ArrayList<>();
			for (int i = st.ledger.size() - 1; i >= 0; i--) {
				Entry e = st.ledger.get(i);
				if (e.uid.equals(u.id) && String.valueOf(e.type).equals(type)) mine.add(e);
			}
			Map<String, List<Object>> months = new LinkedHashMap<>();
			for (Entry e : page(mine, r))
				months.computeIfAbsent(Store.date(e.time, "yyyy年M月"), k -> new ArrayList<>())
						.add(obj("data", Store.date(e.time, "M月d日 HH:mm"), "money", Store.money(e.amount)));
			List<Object> l = new ArrayList<>();
			months.forEach((month, items) -> l.add(obj("date", month, "type", type, "list", items)));
			return l;
		});
		pay(s, "pay", "充值");
		pay(s, "alipay", "支付宝充值");
		pay(s, "umpmpay", "微信充值");
	}

	/** A recharge of `money`: unpaid (code 0) unless setPaid(true); when paid the balance is credited. */
	static void pay(BackendServer s, String route, String text) {
		Store st = s.store;
		s.route(route, r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			BigDecimal m = Store.parseMoney(r.p("money"));
			if (m.signum() <= 0) return fail("请输入充值金额");
			if (!s.paid()) return fail("支付未完成");
			u.money = u.money.add(m);
			st.ledger(u.id, text + Store.money(m) + "元", 1, m);
			st.message(u.id, text + "成功：" + Store.money(m) + "元");
			return ok("支付成功", "money", Store.money(u.money));
		});
	}
}
