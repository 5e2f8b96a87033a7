// Stand-in replacement of the app's PHP backend (…/xiner/web/home/index.php/index/<route>): its whole state, kept in
// memory. Routes and tests lock on the Store instance (the server does so around every route). Fields are public so
// tests can read them and set up cases (a user's balance or auth flag, an order's expiry).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;

public class Store {
	/** The city table (id, name, centre). citylist answers from it; the Baidu search stand-in geocodes with it. */
	public static final class City {
		public final String id, name;
		public final double lat, lng;
		City(String id, String name, double lat, double lng) { this.id = id; this.name = name; this.lat = lat; this.lng = lng; }
	}
	public static final List<City> CITIES = List.of(
			new City("1", "北京市", 39.9042, 116.4074), new City("2", "上海市", 31.2304, 121.4737),
			new City("3", "广州市", 23.1291, 113.2644), new City("4", "深圳市", 22.5431, 114.0579),
			new City("5", "杭州市", 30.2741, 120.1551), new City("6", "成都市", 30.5728, 104.0668),
			new City("7", "武汉市", 30.5928, 114.3055), new City("8", "南京市", 32.0603, 118.7969));

	/** A city by id or by name (with or without the trailing 市); null if none. */
	public static City city(String idOrName) {
		String s = idOrName == null ? "" : idOrName.replaceAll("市$", "");
		for (City c : CITIES) if (c.id.equals(s) || c.name.replaceAll("市$", "").equals(s)) return c;
		return null;
	}

	public static class Place { public String address = "", lat = "", lng = ""; }

	public static class User {
		public String id, mobile, pwd, token = "", name = "", age = "", birthday = "", sex = "", face = "", devicetoken = "";
		/** push style 0 sound+vibrate, 1 sound, 2 vibrate, 3 silent */
		public String pushStyle = "0";
		/** real-name state: 0 none, 1 under review, 2 verified, 3 failed */
		public String flag = "0", rname = "", icnum = "", rface = "", image = "";
		public long time = now();
		/** balance and the frozen part of it (withdrawals under review) */
		public BigDecimal money = BigDecimal.ZERO, money2 = BigDecimal.ZERO;
		public Place life = new Place(), work = new Place(), act = new Place();
		public BigDecimal usemoney() { return money.subtract(money2); }
	}

	public static class Code { public String code; public long time; }

	public static class Order {
		public String id, uid, type, city = "", address = "", money = "0", text = "", radio = "";
		public double lat, lng;
		public int hour, num, radis, videosec, view;
		public List<String> images = new ArrayList<>();
		public long time = now(), expire;
		/** 0 waiting, 1 taken, 2 done, 3 expired: recomputed by refresh() */
		public int state;
		public boolean done;
		// type 2 (急寻人) only: the missing person, home address, last-seen place, time gone missing (unix seconds)
		public String name = "", sex = "", age = "", height = "", weight = "", oaddress = "", lastw = "";
		public long lost;
	}

	/** A take (抢单) of an order by a user. */
	public static class Grab { public String id, oid, uid; public long time = now(); public boolean cancelled; }

	/** A reply on an order; rid = the reply it answers (publisher replies answer a taker's reply). */
	public static class Reply {
		public String id, oid, uid, rid = "", text = "", radio = "";
		public List<String> images = new ArrayList<>();
		public int videosec;
	}

	public static class Message { public String id, uid, title; public long time = now(); }

	/** A ledger line: type 0 note, 1 income, 2 expense. */
	public static class Entry { public String uid, text; public int type; public BigDecimal amount; public long time = now(); }

	public static class Withdrawal { public String id, uid, type, carid, hang, name, status = "0"; public BigDecimal money; public long time = now(); }

	public static class Topic { public int id; public String text, content; public long time; }

	/** A rating of user `to` by `from`: type 1 as publisher (sendcerity), 2 as taker (getcerity). */
	public static class Comment { public String id, from, to, type, text; public int star; public long time = now(); }

	/** A complaint about user `to`: type 1 as publisher, 2 as taker; counted in `tou`. */
	public static class Complaint { public String id, from, to, type, text; public long time = now(); }

	public static class Feedback { public String uid, text; public long time = now(); }

	public final Map<String, User> users = new LinkedHashMap<>();
	/** last verification code per mobile */
	public final Map<String, Code> codes = new HashMap<>();
	/** mobiles whose code was checked by rightcode and not yet used */
	public final Set<String> verified = new HashSet<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Grab> grabs = new ArrayList<>();
	public final List<Reply> replies = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Entry> ledger = new ArrayList<>();
	public final List<Withdrawal> withdrawals = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Complaint> complaints = new ArrayList<>();
	public final List<Feedback> feedback = new ArrayList<>();
	private int seq;

	public Store() {
		String[][] seed = {
				{"平台正式上线", "平台正式上线，发布应急呼、急寻人，附近的人帮您第一时间传递信息。"},
				{"实名认证开放", "实名认证已开放，认证通过后即可申请提现。"},
				{"急寻人成功案例分享", "多位用户通过急寻人找到了走失的家人，感谢每一位提供线索的热心人。"}};
		for (int i = 0; i < seed.length; i++) {
			Topic t = new Topic();
			t.id = i + 1;
			t.text = seed[i][0];
			t.content = seed[i][1];
			t.time = now() - (seed.length - i) * 86400L;
			topics.add(t);
		}
	}

	public static long now() { return System.currentTimeMillis() / 1000; }

	public String nextId() { return String.valueOf(++seq); }

	public User user(String id) { return id == null ? null : users.get(id); }

	public User userByMobile(String mobile) {
		for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	/** The user if uid and token match a logged-in session, else null. */
	public User auth(String uid, String token) {
		User u = user(uid);
		return u != null && !u.token.isEmpty() && u.token.equals(token) ? u : null;
	}

	public User addUser(String mobile, String pwd) {
		User u = new User();
		u.id = nextId();
		u.mobile = mobile;
		u.pwd = pwd;
		users.put(u.id, u);
		return u;
	}

	public Order order(String id) {
		for (Order o : orders) if (o.id.equals(id)) return o;
		return null;
	}

	public Grab grab(Order o, String uid) {
		for (Grab g : grabs) if (g.oid.equals(o.id) && g.uid.equals(uid)) return g;
		return null;
	}

	public List<Grab> activeGrabs(Order o) {
		List<Grab> l = new ArrayList<>();
		for (Grab g : grabs) if (g.oid.equals(o.id) && !g.cancelled) l.add(g);
		return l;
	}

	/** Recomputes every order's state from its flags, grabs and expiry. */
	public void refresh() {
		long now = now();
		for (Order o : orders)
			o.state = o.done ? 2 : now >= o.expire ? 3 : activeGrabs(o).isEmpty() ? 0 : 1;
	}

	public void message(String uid, String title) {
		Message m = new Message();
		m.id = nextId();
		m.uid = uid;
		m.title = title;
		messages.add(m);
	}

	public void ledger(String uid, String text, int type, BigDecimal amount) {
		Entry e = new Entry();
		e.uid = uid;
		e.text = text;
		e.type = type;
		e.amount = amount;
		ledger.add(e);
	}

	/** Stars 0..5: the rounded mean of the ratings `uid` got as publisher (type "1") or taker ("2"); 0 with none. */
	public int stars(String uid, String type) {
		int n = 0, sum = 0;
		for (Comment c : comments) if (c.to.equals(uid) && c.type.equals(type)) { n++; sum += c.star; }
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	/** The name shown for a user: the nickname, else the masked mobile. */
	public static String displayName(User u) {
		return !u.name.isEmpty() ? u.name : u.mobile.length() >= 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.mobile;
	}

	public static String money(BigDecimal m) { return m.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	public static BigDecimal parseMoney(String s) {
		try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { return BigDecimal.ZERO; }
	}

	public static String date(long sec, String pattern) { return new SimpleDateFormat(pattern).format(new Date(sec * 1000)); }

	/** Integer metres between two points; 0 when the origin is unknown (0,0). */
	public static int distance(double lat1, double lng1, double lat2, double lng2) {
		if (lat1 == 0 && lng1 == 0) return 0;
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}

	/** Remaining-time text of an order, e.g. "2小时30分". */
	public static String remaining(Order o) {
		if (o.state == 2) return "已成交";
		long s = o.expire - now();
		if (s <= 0) return "已过期";
		long m = (s + 59) / 60, h = m / 60, d = h / 24;
		return d > 0 ? d + "天" + h % 24 + "小时" : h > 0 ? h + "小时" + m % 60 + "分" : m + "分钟";
	}
}
