// Stand-in replacement of the app's PHP backend, which can't be had: a small working HTTP server in plain JDK Java
// (com.sun.net.httpserver) that keeps its state in memory (Store) and serves every route the app calls under
// /xiner/web/home/index.php/index/<route> (a URL's trailing '?' never reaches the path).
// Requests: POST, urlencoded or multipart/form-data (file parts stored in a temp dir under unique names and
// served back by absolute URL at /files/NAME); a missing value, "" and "null" are the same. Answers: UTF-8 JSON,
// `code` 1/0 with `message`, never null. The routes live in AccountRoutes, MoneyRoutes, OrderRoutes and NewsRoutes.
//
// Java API (tests): start(port) (0 = a free port); baseUrl() = "http://127.0.0.1:PORT/xiner/web/home/index.php/index/";
// codeFor(mobile) = the last SMS code sent to that mobile (also printed to System.out), null if none;
// setPaid(true) makes the payment routes (pay?, alipay?, umpmpay?) answer paid and credit the balance, otherwise they
// answer unpaid; createUser(mobile, pwd) registers a user and returns its uid; `store` is the whole state (lock on it):
// users (by uid; userByMobile), codes, verified, orders, grabs, replies, messages, ledger, withdrawals, topics,
// comments, complaints, feedback, and Store.CITIES. main(args): port from args[0], default 8080.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	static final String INDEX = "/xiner/web/home/index.php/index/";

	/** One route: answers a request with a Map (JSON object) or a List (JSON array). */
	public interface Route { Object handle(Req r); }

	/** A parsed request: text parameters and, per multipart field name, the URLs of the stored files. */
	public static final class Req {
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, List<String>> files = new LinkedHashMap<>();

		/** The trimmed value, "" when missing, empty or "null". */
		public String p(String key) {
			String v = params.get(key);
			return v == null || v.trim().equals("null") ? "" : v.trim();
		}

		/** The URLs of the files stored under this field name. */
		public List<String> files(String key) { return files.getOrDefault(key, List.of()); }
	}

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;
	private final Path dir;
	private volatile boolean paid;
	private int fileSeq;

	private BackendServer(int port) throws IOException {
		dir = Files.createTempDirectory("backend-files");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		AccountRoutes.register(this);
		MoneyRoutes.register(this);
		OrderRoutes.register(this);
		NewsRoutes.register(this);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.http.start();
		return s;
	}

	public String baseUrl() { return host() + INDEX; }

	String host() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	public String codeFor(String mobile) {
		synchronized (store) {
			Store.Code c = store.codes.get(mobile);
			return c == null ? null : c.code;
		}
	}

	public void setPaid(boolean paid) { this.paid = paid; }

	boolean paid() { return paid; }

	public String createUser(String mobile, String pwd) {
		synchronized (store) {
			if (store.userByMobile(mobile) != null) throw new IllegalStateException("mobile taken: " + mobile);
			return store.addUser(mobile, pwd).id;
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening at " + s.baseUrl());
	}

	void route(String name, Route r) { routes.put(name, r); }

	// ---- answers ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String message, Object... kv) {
		Map<String, Object> m = obj("code", 1, "message", message);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(String message) { return obj("code", 0, "message", message); }

	static int toInt(String s, int dflt) {
		try { return (int) Math.round(Double.parseDouble(s)); } catch (RuntimeException e) { return dflt; }
	}

	static double toDouble(String s) {
		try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; }
	}

	/** One page of a list (page from 1, limit default 10). */
	static <T> List<T> page(List<T> all, Req r) {
		int limit = Math.max(1, toInt(r.p("limit"), 10)), from = (Math.max(1, toInt(r.p("page"), 1)) - 1) * limit;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object v : (Collection<?>) o) { sb.append(sep); write(sb, v); sep = ","; }
			sb.append(']');
		} else if (o instanceof BigDecimal) {
			sb.append(((BigDecimal) o).toPlainString());
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			String s = o == null ? "" : o.toString();
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
			if (!path.startsWith(INDEX)) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
			String name = path.substring(INDEX.length());
			Route route = routes.get(name);
			if (route == null) { send(ex, 404, "text/plain", "no route".getBytes()); return; }
			Req r = new Req();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) parseMultipart(body, b.group(1), r);
			else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r);
			System.out.println("[backend] " + name + " " + r.params + (r.files.isEmpty() ? "" : " files " + r.files));
			Object out;
			synchronized (store) {
				store.refresh();
				out = route.handle(r);
				store.refresh();
			}
			send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String s, Req r) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary, Req r) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			int hdrEnd = indexOf(body, crlf2, start);
			int next = hdrEnd < 0 ? -1 : indexOf(body, delim, hdrEnd + 4);
			if (next < 0) break;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			int from = hdrEnd + 4, to = Math.max(from, next - 2); // the CRLF before the next delimiter is not content
			Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				if (!f.find()) r.params.put(n.group(1), new String(body, from, to - from, StandardCharsets.UTF_8));
				else if (to > from) r.files.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(save(f.group(1), Arrays.copyOfRange(body, from, to)));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Stores an upload under a unique name with its extension and returns its absolute URL. */
	private String save(String filename, byte[] data) throws IOException {
		Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(filename);
		String name;
		synchronized (this) { name = "f" + (++fileSeq) + "_" + Long.toHexString(System.nanoTime() & 0xffffff) + "." + (m.find() ? m.group(1) : "dat"); }
		Files.write(dir.resolve(name), data);
		return host() + "/files/" + name;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path p = dir.resolve(name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(p)) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"wav", "audio/wav", "amr", "audio/amr", "mp3", "audio/mpeg", "m4a", "audio/mp4").getOrDefault(ext, "application/octet-stream");
		send(ex, 200, type, Files.readAllBytes(p));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(data); }
	}
}
