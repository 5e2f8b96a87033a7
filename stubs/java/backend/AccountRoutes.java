// Stand-in replacement of the app's PHP backend: the account routes (login, registration, SMS codes, passwords,
// mobile, profile, real-name, credit page, push style, feedback, cities, messages). State lives in Store.
package backend;

import static backend.BackendServer.*;

import backend.BackendServer.Req;
import backend.Store.*;

import java.util.*;

class AccountRoutes {
	static final String LOGIN = "请先登录";

	static void register(BackendServer s) {
		Store st = s.store;
		Random random = new Random();

		s.route("sendcode", r -> {
			String mobile = r.p("mobile");
			if (mobile.isEmpty()) return fail("请输入手机号");
			User u = st.userByMobile(mobile);
			if (r.p("type").equals("1") && u != null) return fail("该手机号已注册");
			if (r.p("type").equals("2") && u == null) return fail("该手机号未注册");
			Code c = new Code();
			c.code = String.valueOf(100000 + random.nextInt(900000));
			c.time = Store.now();
			st.codes.put(mobile, c);
			// The code is only printed to standard output and kept in codes for codeFor; no SMS
			// goes out here, unlike the real backend, which must deliver the code to the phone.
			System.out.println("[backend] 短信验证码 " + mobile + ": " + c.code);
			return ok("验证码已发送");
		});
		s.route("rightcode", r -> {
			Code c = st.codes.get(r.p("mobile"));
			if (c == null || Store.now() - c.time > 600) return fail("请先获取验证码");
			if (!c.code.equals(r.p("code"))) return fail("验证码不正确");
			st.verified.add(r.p("mobile"));
			return ok("验证成功");
		});
		s.route("basicregist", r -> {
			String mobile = r.p("mobile");
			if (mobile.isEmpty() || r.p("pwd").isEmpty()) return fail("请输入手机号和密码");
			if (st.userByMobile(mobile) != null) return fail("该手机号已注册");
			String bad = useCode(st, mobile);
			if (bad != null) return fail(bad);
			User u = st.addUser(mobile, r.p("pwd"));
			applyProfile(u, r);
			st.message(u.id, "欢迎注册，完成实名认证后即可申请提现");
			return ok("注册成功");
		});
		s.route("login", r -> {
			User u = st.userByMobile(r.p("mobile"));
			if (u == null || !u.pwd.equals(r.p("pwd"))) return fail("手机号或密码错误");
			if (!r.p("devicetoken").isEmpty()) u.devicetoken = r.p("devicetoken");
			if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
			return userAnswer(st, u, "登录成功", "uid", u.id, "token", u.token, "flag", u.flag);
		});
		s.route("loginout", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u != null) u.token = "";
			return ok("退出成功");
		});
		s.route("forget", r -> {
			User u = st.userByMobile(r.p("mobile"));
			if (u == null) return fail("该手机号未注册");
			if (r.p("pwd").isEmpty()) return fail("请输入新密码");
			String bad = useCode(st, u.mobile);
			if (bad != null) return fail(bad);
			u.pwd = r.p("pwd");
			u.token = "";
			return ok("密码重置成功");
		});
		s.route("pwdiftrue", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			return u.pwd.equals(r.p("pwd")) ? ok("密码正确") : fail("原密码错误");
		});
		s.route("updatepwd", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			if (r.p("pwd").isEmpty()) return fail("请输入新密码");
			u.pwd = r.p("pwd");
			return ok("修改成功");
		});
		s.route("updatemobile", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			String mobile = r.p("mobile");
			if (mobile.isEmpty()) return fail("请输入新手机号");
			if (st.userByMobile(mobile) != null) return fail("该手机号已被使用");
			String bad = useCode(st, mobile);
			if (bad != null) return fail(bad);
			u.mobile = mobile;
			return ok("修改成功");
		});
		s.route("fankui", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			if (r.p("text").isEmpty()) return fail("请输入反馈内容");
			Feedback f = new Feedback();
			f.uid = u.id;
			f.text = r.p("text");
			st.feedback.add(f);
			return ok("反馈成功");
		});
		s.route("citylist", r -> {
			List<Object> l = new ArrayList<>();
			for (City c : Store.CITIES) l.add(obj("id", c.id, "value", c.name));
			return l;
		});
		s.route("realname", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			if (u.flag.equals("2")) return fail("您已通过实名认证");
			if (r.p("name").isEmpty() || r.p("icard").isEmpty()) return fail("请填写真实姓名和身份证号");
			u.rname = r.p("name");
			u.icnum = r.p("icard");
			if (!r.files("file").isEmpty()) u.rface = r.files("file").get(0);
			if (!r.files("video").isEmpty()) u.image = r.files("video").get(0);
			u.flag = "1";
			st.message(u.id, "实名认证资料已提交，请等待审核");
			return userAnswer(st, u, "，请等待审核");
		});
		s.route("userinfo", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			return obj("face", u.face, "birthday", u.birthday, "age", u.age, "name", u.name, "sex", u.sex,
					"shenghuo", place(u.life), "gongzuo", place(u.work), "huodong", place(u.act),
					"sendcerity", String.valueOf(st.stars(u.id, "1")), "getcerity", String.valueOf(st.stars(u.id, "2")));
		});
		s.route("updateuserinfo", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			applyProfile(u, r);
			return ok("修改成功", "list", obj("face", u.face, "name", u.name));
		});
		s.route("setpushstyle", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			if (!r.p("style").matches("[0-3]")) return fail("推送方式不正确");
			u.pushStyle = r.p("style");
			return ok("保存成功");
		});
		s.route("cerityinfo", r -> {
			User u = st.user(r.p("id"));
			if (u == null) return List.of();
			List<Object> cs = new ArrayList<>();
			for (int i = st.comments.size() - 1; i >= 0; i--) {
				Comment c = st.comments.get(i);
				User from = st.user(c.from);
				if (c.to.equals(u.id)) cs.add(obj("name", from == null ? "" : Store.displayName(from), "star", String.valueOf(c.star),
						"text", c.text, "time", String.valueOf(c.time), "uid", c.from));
			}
			return obj("name", Store.displayName(u), "face", u.face, "sendcerity", st.stars(u.id, "1"), "getcerity", st.stars(u.id, "2"),
					"send", counts(st, u.id, "1"), "get", counts(st, u.id, "2"), "comments", cs);
		});
		s.route("mymessage", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			List<Object> l = new ArrayList<>();
			for (int i = st.messages.size() - 1; i >= 0; i--) {
				Message m = st.messages.get(i);
				if (m.uid.equals(u.id)) l.add(obj("id", m.id, "title", m.title, "time", String.valueOf(m.time)));
			}
			return page(l, r);
		});
		s.route("delmymessage", r -> {
			User u = st.auth(r.p("uid"), r.p("token"));
			if (u == null) return fail(LOGIN);
			st.messages.removeIf(m -> m.uid.equals(u.id) && (r.p("id").isEmpty() || m.id.equals(r.p("id"))));
			return ok(r.p("id").isEmpty() ? "清空成功" : "删除成功");
		});
	}

	/** Checks that the mobile passed rightcode and uses that up; null if fine. */
	static String useCode(Store st, String mobile) {
		if (!st.verified.contains(mobile)) return "请先验证手机号";
		st.verified.remove(mobile);
		st.codes.remove(mobile);
		return null;
	}

	/** Sets the profile fields present in the request (basicregist, updateuserinfo); the avatar is file part `file`. */
	static void applyProfile(User u, Req r) {
		if (!r.p("name").isEmpty()) u.name = r.p("name");
		if (r.p("age").matches("\\d{1,3}")) u.age = r.p("age");
		if (r.p("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) u.birthday = r.p("birthday");
		if (r.p("sex").matches("[01]")) u.sex = r.p("sex");
		if (!r.p("devicetoken").isEmpty()) u.devicetoken = r.p("devicetoken");
		setPlace(u.life, r, "larea", "lat", "lng");
		setPlace(u.work, r, "garea", "glat", "glng");
		setPlace(u.act, r, "harea", "hlat", "hlng");
		if (!r.files("file").isEmpty()) u.face = r.files("file").get(0);
	}

	static void setPlace(Place p, Req r, String a, String lat, String lng) {
		if (r.p(a).isEmpty()) return;
		p.address = r.p(a);
		p.lat = r.p(lat);
		p.lng = r.p(lng);
	}

	static Object place(Place p) { return p.address.isEmpty() ? "" : obj("address", p.address, "lat", p.lat, "lng", p.lng); }

	/** The login/realname answer: code 1, message, extra keys, the user under `list` and the three places. */
	static Map<String, Object> userAnswer(Store st, User u, String message, Object... kv) {
		Map<String, Object> m = ok(message, kv);
		m.put("list", obj("age", u.age, "birthday", u.birthday, "devicetoken", u.devicetoken, "face", u.face,
				"getcerity", String.valueOf(st.stars(u.id, "2")), "icnum", u.icnum, "id", u.id, "image", u.image, "mobile", u.mobile,
				"money", Store.money(u.money), "name", u.name, "sendcerity", String.valueOf(st.stars(u.id, "1")), "sex", u.sex,
				"time", String.valueOf(u.time), "rname", u.rname, "rface", u.rface, "flag", u.flag));
		m.put("shenghuo", place(u.life));
		m.put("gongzuo", place(u.work));
		m.put("huodong", place(u.act));
		return m;
	}

	/** Credit counters as publisher (type "1": orders published) or taker ("2": orders taken): all, sucess, sourc, tou. */
	static Map<String, Object> counts(Store st, String uid, String type) {
		int all = 0, done = 0, tou = 0;
		if (type.equals("1")) {
			for (Order o : st.orders) if (o.uid.equals(uid)) { all++; if (o.state == 2) done++; }
		} else {
			for (Grab g : st.grabs) if (g.uid.equals(uid)) { all++; if (st.order(g.oid).state == 2) done++; }
		}
		for (Complaint c : st.complaints) if (c.to.equals(uid) && c.type.equals(type)) tou++;
		return obj("all", String.valueOf(all), "sucess", String.valueOf(done), "sourc", (all == 0 ? 0 : Math.round(100f * done / all)) + "%", "tou", String.valueOf(tou));
	}
}
