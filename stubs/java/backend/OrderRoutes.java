// Stand-in replacement of the app's PHP backend: the order (信单) routes — publish (type 1 应急呼 / 2 急寻人), the nearby
// list and details, grab (抢单), replies, my orders by role and state, the publisher's and the taker's order details,
// the taker's cancel, extend, rating (commentother) and complaints (reportsb). State lives in Store.
package backend;

import static backend.BackendServer.*;

import backend.BackendServer.Req;
import backend.Store.*;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the order routes and the helpers that build their answers from the shared Store.
 * publish creates an order with its expiry and position, falling back to the city centre when no
 * coordinates arrive. The list routes walk orders from the newest and page them. The detail routes
 * share detail() and item() for their keys. A take is a Grab record: cancelling only sets its
 * cancelled flag, so the record stays and blocks a second take by the same user. Replies link
 * through rid. A publisher's answer attaches to a taker's reply, going up one step when rid names
 * another publisher reply. Order state is read here but never set here. pushtime moves expire
 * forward from the later of now and the old expiry.
 */
class OrderRoutes {
	static void register(BackendServer s) {
		Store st = s.store;

		s.route("careateorder", r -> publish(st, r, "1"));
		s.route("careateorder1", r -> publish(st, r, "2"));
		s.route("indexlist", r -> {
			double[] at = origin(r, "dlat", "dlng");
			if (at[0] == 0 && at[1] == 0) at = origin(r, "lat", "lng");
			City c = Store.city(r.p("city"));
			String city = c != null ? c.name : r.p("city"), where = r.p("where");
			List<Order> l = new ArrayList<>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				Order o = st.orders.get(i);
				if (o.state <= 1 && (city.isEmpty() || city.equals("全国") || o.city.replaceAll("市$", "").equals(city.replaceAll("市$", "")))
						&& (where.isEmpty() || o.address.contains(where) || o.text.contains(where) || o.lastw.contains(where))) l.add(o);
			}
			double[] from = at;
			if (r.p("order").equals("2")) l.sort(Comparator.comparingInt(o -> Store.distance(from[0], from[1], o.lat, o.lng)));
			else if (r.p("order").equals("3")) l.sort((a, b) -> Store.parseMoney(b.money).compareTo(Store.parseMoney(a.money)));
			List<Object> out = new ArrayList<>();
			for (Order o : page(l, r)) out.add(item(o, at, String.valueOf(o.state)));
			return out;
		});
		s.route("indexinfo", r -> publicDetail(st, r));
		s.route("indexinfo2", r -> publicDetail(st, r));
		s.route("createmark", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			Order o = st.order(r.p("tid"));
			if (o == null) return fail("信单不存在");
			if (o.uid.equals(u.id)) return fail("不允许抢自己的订单");
			if (st.grab(o, u.id) != null) return fail("您已经抢过此单");
			if (o.state == 2) return fail("该信单已成交");
			if (o.state == 3) return fail("该信单已失效");
			if (o.num > 0 && st.activeGrabs(o).size() >= o.num) return fail("抢单人数已满");
			Grab g = new Grab();
			g.id = st.nextId();
			g.oid = o.id;
			g.uid = u.id;
			st.grabs.add(g);
			st.message(o.uid, "您发布的信单已被" + Store.displayName(u) + "抢单");
			return ok("抢单成功");
		});
		s.route("replayinfo", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			Order o = st.order(r.p("id"));
			if (o == null) return fail("信单不存在");
			List<String> images = first8(r.files("file[]")), audio = r.files("video");
			if (r.p("text").isEmpty() && images.isEmpty() && audio.isEmpty()) return fail("请输入回复内容");
			if (o.state >= 2) return fail("该信单已结束");
			Reply x = new Reply();
			String to;
			if (o.uid.equals(u.id)) { // the publisher answers a taker's reply
				Reply parent = reply(st, r.p("rid"));
				if (parent != null && parent.uid.equals(o.uid)) parent = reply(st, parent.rid);
				if (parent == null || !parent.oid.equals(o.id)) return fail("请选择要回复的抢单人");
				x.rid = parent.id;
				to = parent.uid;
			} else {
				Grab g = st.grab(o, u.id);
				if (g == null || g.cancelled) return fail("请先抢单");
				x.rid = r.p("rid");
				to = o.uid;
			}
			x.id = st.nextId();
			x.oid = o.id;
			x.uid = u.id;
			x.text = r.p("text");
			x.images = images;
			x.radio = audio.isEmpty() ? "" : audio.get(0);
			x.videosec = x.radio.isEmpty() ? 0 : toInt(r.p("videosec"), 0);
			st.replies.add(x);
			st.message(to, "您收到一条新的回复");
			return ok("回复成功");
		});
		s.route("myorderlist", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			boolean published = !r.p("type").equals("2");
			String want = r.p("state");
			double[] at = origin(r, "lat", "lng");
			List<Object> l = new ArrayList<>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				Order o = st.orders.get(i);
				if (published ? !o.uid.equals(u.id) : st.grab(o, u.id) == null) continue;
				String state = published ? String.valueOf(o.state) : takerState(st, o, u.id);
				if (want.equals("1") ? state.equals("3") : want.equals("2") ? state.equals("2") : state.matches("[01]")) l.add(item(o, at, state));
			}
			return page(l, r);
		});
		for (String name : List.of("myorderinfo", "successorder", "orderedinfo")) s.route(name, r -> publisherDetail(st, r));
		s.route("successorder2", r -> takerDetail(st, r));
		s.route("canclemorder", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			Order o = st.order(r.p("id"));
			if (o == null) return fail("信单不存在");
			Grab g = st.grab(o, u.id);
			if (g == null || g.cancelled || o.state >= 2) return fail("无法取消");
			g.cancelled = true;
			st.message(o.uid, Store.displayName(u) + "取消了抢单");
			return ok("已取消抢单");
		});
		s.route("pushtime", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			Order o = st.order(r.p("id"));
			if (o == null || !o.uid.equals(u.id)) return fail("信单不存在");
			if (o.done) return fail("该信单已结束");
			int hours = Math.max(1, toInt(r.p("time"), 1));
			o.expire = Math.max(o.expire, Store.now()) + hours * 3600L;
			o.hour += hours;
			return ok("延长时间成功");
		});
		s.route("commentother", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			User to = st.user(r.p("id"));
			if (to == null) return fail("用户不存在");
			if (to.id.equals(u.id)) return fail("不能评价自己");
			int star = toInt(r.p("star"), 0);
			if (star < 1 || star > 5) return fail("请选择星级");
			String type = r.p("type").equals("2") ? "2" : "1";
			st.comments.removeIf(c -> c.from.equals(u.id) && c.to.equals(to.id) && c.type.equals(type));
			Comment c = new Comment();
			c.id = st.nextId();
			c.from = u.id;
			c.to = to.id;
			c.type = type;
			c.star = star;
			c.text = r.p("text");
			st.comments.add(c);
			st.message(to.id, "您收到一条新的评价");
			return ok("评价成功");
		});
		s.route("reportsb", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(AccountRoutes.LOGIN);
			User to = st.user(r.p("id"));
			if (to == null) return fail("用户不存在");
			if (to.id.equals(u.id)) return fail("不能投诉自己");
			Complaint c = new Complaint();
			c.id = st.nextId();
			c.from = u.id;
			c.to = to.id;
			c.type = r.p("type").equals("2") ? "2" : "1";
			c.text = r.p("text");
			st.complaints.add(c);
			return ok("投诉成功");
		});
	}

	static Map<String, Object> publish(Store st, Req r, String type) {
		User u = st.auth(r.p("uid"), r.p("token"));
		if (u == null) return fail(AccountRoutes.LOGIN);
		int hour = toInt(r.p("hour"), 0);
		BigDecimal money = Store.parseMoney(r.p("money"));
		if (money.signum() <= 0) return fail("请输入酬金");
		if (hour <= 0) return fail("请输入有效时间");
		if (type.equals("2") && r.p("name").isEmpty()) return fail("请输入走失者姓名");
		Order o = new Order();
		o.id = st.nextId();
		o.uid = u.id;
		o.type = type;
		City c = Store.city(r.p("city"));
		o.city = c != null ? c.name : r.p("city");
		o.money = money.stripTrailingZeros().toPlainString();
		o.hour = hour;
		o.expire = o.time + hour * 3600L;
		o.radis = toInt(r.p("radis"), 2);
		o.text = r.p("text");
		o.images = first8(r.files("file[]"));
		List<String> audio = r.files("video");
		o.radio = audio.isEmpty() ? "" : audio.get(0);
		o.videosec = o.radio.isEmpty() ? 0 : toInt(r.p("videosec"), 0);
		double[] at;
		if (type.equals("1")) {
			o.num = Math.max(1, toInt(r.p("num"), 1));
			o.address = r.p("address");
			at = origin(r, "lat", "lng");
		} else { // anyone may take a 急寻人 order (num 0)
			o.name = r.p("name");
			o.sex = r.p("sex");
			o.age = r.p("age");
			o.height = r.p("height");
			o.weight = r.p("weight");
			o.oaddress = r.p("address");
			o.lastw = r.p("zaddress");
			o.address = !r.p("taddress").isEmpty() ? r.p("taddress") : o.lastw;
			o.lost = parseTime(r.p("ltime"));
			at = origin(r, "tlat", "tlng");
			if (at[0] == 0 && at[1] == 0) at = origin(r, "zlat", "zlng");
		}
		if (at[0] == 0 && at[1] == 0 && c != null) at = new double[] {c.lat, c.lng};
		o.lat = at[0];
		o.lng = at[1];
		st.orders.add(o);
		return ok(type.equals("1") ? "应急呼发布成功" : "急寻人发布成功", "id", o.id);
	}

	static Object publicDetail(Store st, Req r) {
		Order o = st.order(r.p("id"));
		if (o == null) return fail("信单不存在");
		o.view++;
		return detail(st, o, origin(r, "lat", "lng"), st.auth(r.p("uid"), r.p("token")));
	}

	/** The publisher's view of an order: detail + `list` (takers) + `replyinfo` [{othereply: taker reply, myreply: [my answers]}]. */
	static Object publisherDetail(Store st, Req r) {
		User u = st.auth(r.p("uid"), r.p("token"));
		if (u == null) return fail(AccountRoutes.LOGIN);
		Order o = st.order(r.p("id"));
		if (o == null || !o.uid.equals(u.id)) return fail("信单不存在");
		Map<String, Object> m = detail(st, o, origin(r, "lat", "lng"), u);
		List<Object> people = new ArrayList<>(), groups = new ArrayList<>();
		for (Grab g : st.activeGrabs(o)) {
			User t = st.user(g.uid);
			people.add(obj("uid", t.id, "name", Store.displayName(t), "mobile", t.mobile, "face", t.face,
					"getcerity", String.valueOf(st.stars(t.id, "2"))));
		}
		for (Reply x : st.replies)
			if (x.oid.equals(o.id) && !x.uid.equals(o.uid)) groups.add(obj("othereply", replyJson(x), "myreply", answers(st, x, o.uid)));
		m.put("list", people);
		m.put("replyinfo", groups);
		return m;
	}

	/** The taker's view of an order: detail (state from the taker's side) + `replyinfo` [{myreply, othereply: [publisher answers]}]. */
	static Object takerDetail(Store st, Req r) {
		User u = st.auth(r.p("uid"), r.p("token"));
		if (u == null) return fail(AccountRoutes.LOGIN);
		Order o = st.order(r.p("id"));
		if (o == null || st.grab(o, u.id) == null) return fail("您没有抢过此单");
		Map<String, Object> m = detail(st, o, origin(r, "lat", "lng"), u);
		m.put("state", takerState(st, o, u.id));
		List<Object> groups = new ArrayList<>();
		for (Reply x : st.replies)
			if (x.oid.equals(o.id) && x.uid.equals(u.id)) groups.add(obj("myreply", replyJson(x), "othereply", answers(st, x, o.uid)));
		m.put("replyinfo", groups);
		return m;
	}

	/** Every key the detail screens read. `name` is the missing person for type 2 (the publisher is `uname`);
	 *  `ltime` is the remaining-time text for type 1 but the time gone missing (unix seconds) for type 2. */
	static Map<String, Object> detail(Store st, Order o, double[] at, User viewer) {
		User p = st.user(o.uid);
		Grab g = viewer == null ? null : st.grab(o, viewer.id);
		String left = Store.remaining(o);
		return obj("type", o.type, "uid", p.id, "name", o.type.equals("2") ? o.name : Store.displayName(p),
				"uname", Store.displayName(p), "mobile", p.mobile, "face", p.face, "sendcerity", st.stars(p.id, "1"),
				"image", o.images, "bigimage", o.images, "radio", o.radio, "videosec", String.valueOf(o.videosec),
				"sex", o.sex, "age", o.age, "height", o.height, "weight", o.weight, "oaddress", o.oaddress, "lastw", o.lastw,
				"money", o.money, "view", String.valueOf(o.view), "text", o.text,
				"ltime", o.type.equals("2") ? String.valueOf(o.lost) : left, "lestime", left, "state", String.valueOf(o.state),
				"address", o.address, "distance", String.valueOf(Store.distance(at[0], at[1], o.lat, o.lng)),
				"style", g != null && !g.cancelled ? 1 : 0);
	}

	/** A list row (indexlist, myorderlist, successlist). */
	static Map<String, Object> item(Order o, double[] at, String state) {
		return obj("id", o.id, "address", o.address, "image", o.images.isEmpty() ? "" : o.images.get(0), "type", o.type,
				"distance", String.valueOf(Store.distance(at[0], at[1], o.lat, o.lng)), "money", o.money, "time", String.valueOf(o.time),
				"state", state, "ltime", Store.remaining(o), "lat", String.valueOf(o.lat), "lng", String.valueOf(o.lng));
	}

	/** An order's state as its taker sees it: 3 when they cancelled, else the order's own state. */
	static String takerState(Store st, Order o, String uid) {
		Grab g = st.grab(o, uid);
		return g.cancelled ? "3" : String.valueOf(o.state);
	}

	static Map<String, Object> replyJson(Reply x) {
		return obj("id", x.id, "text", x.text, "radio", x.radio, "videosec", String.valueOf(x.videosec), "image", x.images);
	}

	/** The replies `uid` wrote in answer to reply x. */
	static List<Object> answers(Store st, Reply x, String uid) {
		List<Object> l = new ArrayList<>();
		for (Reply a : st.replies) if (a.rid.equals(x.id) && a.uid.equals(uid)) l.add(replyJson(a));
		return l;
	}

	static Reply reply(Store st, String id) {
		for (Reply x : st.replies) if (x.id.equals(id)) return x;
		return null;
	}

	static List<String> first8(List<String> l) { return new ArrayList<>(l.subList(0, Math.min(8, l.size()))); }

	static double[] origin(Req r, String lat, String lng) { return new double[] {toDouble(r.p(lat)), toDouble(r.p(lng))}; }

	/** Unix seconds from a date-time text such as "2024-5-3 14:30"; now when it can't be read. */
	static long parseTime(String s) {
		List<Integer> n = new ArrayList<>();
		Matcher m = Pattern.compile("\\d{1,9}").matcher(s);
		while (m.find() && n.size() < 5) n.add(Integer.parseInt(m.group()));
		try {
			if (n.size() >= 3)
				return LocalDateTime.of(n.get(0), n.get(1), n.get(2), n.size() > 3 ? n.get(3) : 0, n.size() > 4 ? n.get(4) : 0)
						.atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (DateTimeException e) {
			// falls through to now
		}
		return Store.now();
	}
}
