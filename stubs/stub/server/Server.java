/*
 * Local replacement of the app's own backend server: the API that net.tr.wxtheme.manager.WXAPIHelper,
 * api.WXBaseAPI and api.PaymentApi call (the real one can't be had). A small program on the JDK's HTTP
 * server. Its catalog (themes with their zip packages, DIY templates, wallpaper catalogs, plans,
 * recommended apps, pushes, online params, pictures) is read from the files in data/ beside it; users
 * and all they do (purchases, likes, VIP, task claims, coupon codes, DIY records, orders) live in
 * memory. It is also the upload host of the Qiniu replacement: POST upload?key=&token= stores the body,
 * GET files/<key> serves it back. "{host}" in the data stands for the address the request came to.
 * Start: main([port]) (or -Dwxtheme.server.port, default 8080), or start(port) in-process (0 takes a free
 * port).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	static final String DATA = System.getProperty("wxtheme.server.data", "stubs/stub/server/data");
	static final String[] PUBLIC = { "id", "username", "balance", "coupon_balance", "vip", "phone", "qq_name", "wechat_name", "wechat_cover" };
	static final long DAY = 24L * 3600 * 1000;

	HttpServer http;
	JSONObject config, params, wechatConfig;
	JSONArray themes, templates, imagelib, plans, apps, pushes;
	final long started = System.currentTimeMillis();
	final SecureRandom random = new SecureRandom();
	int seq = 10000;
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> coupons = new HashMap<String, String>();
	final Map<String, Integer> likes = new HashMap<String, Integer>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

	/** An answer other than 200: the status and the body {"errno":..,"error":..}. */
	static class Fail extends RuntimeException {
		final int status, errno;

		Fail(int status, int errno, String msg) {
			super(msg);
			this.status = status;
			this.errno = errno;
		}
	}

	public static Server start(int port) throws IOException {
		Server s = new Server();
		try {
			s.load();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("wxtheme.server.port", 8080));
		System.out.println("wxtheme server on http://127.0.0.1:" + s.getPort() + "/ (set -Dwxtheme.host to this)");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void load() throws IOException, JSONException {
		config = new JSONObject(read("config.json"));
		params = new JSONObject(read("params.json"));
		wechatConfig = new JSONObject(read("wechat_config.json"));
		themes = new JSONArray(read("themes.json"));
		templates = new JSONArray(read("templates.json"));
		imagelib = new JSONArray(read("imagelib.json"));
		plans = new JSONArray(read("plans.json"));
		apps = new JSONArray(read("apps.json"));
		pushes = new JSONArray(read("pushes.json"));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	void handle(HttpExchange ex) throws IOException {
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String answer;
		try {
			if (path.startsWith("static/") || path.startsWith("files/")) {
				File f = new File(DATA, path);
				byte[] bytes = path.startsWith("files/") ? files.get(path.substring(6))
						: !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
				if (bytes == null)
					throw new Fail(404, 4004, "no file " + path);
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9-]", "").split("-")[0]);
				if (from > 0) { // "bytes=<from>-": the rest of the file, so a download goes on where it stopped
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
					send(ex, from < bytes.length ? 206 : 416, type(path), Arrays.copyOfRange(bytes, Math.min(from, bytes.length), bytes.length));
					return;
				}
				send(ex, 200, type(path), bytes);
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				q.putAll(query(new String(body, StandardCharsets.UTF_8)));
			synchronized (this) {
				answer = route(path, q, body, base).toString();
			}
		} catch (Fail f) {
			status = f.status;
			answer = "{\"errno\":" + f.errno + ",\"error\":" + JSONObject.quote(f.getMessage()) + "}";
		} catch (JSONException | RuntimeException e) {
			status = 400;
			answer = "{\"errno\":4000,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		send(ex, status, "application/json; charset=utf-8", answer.replace("{host}", base).getBytes(StandardCharsets.UTF_8));
	}

	static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip"
				: path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	Object route(String path, Map<String, String> q, byte[] body, String base) throws JSONException {
		switch (path) {
		case "params":
			return onlineParams(base);
		case "user/signup":
			return signup(q.get("api.did"));
		case "upload":
			return upload(q.get("key"), q.get("token"), body);
		case "mp/message":
			return mpMessage(q.get("code"));
		case "theme/list":
			return themeList(q);
		case "diy/template/list":
			return page(templates, q, config.getInt("page_size"));
		case "imagelib/catalog":
			return catalogs();
		case "imagelib":
			return page(find(imagelib, q.get("catalog")).getJSONArray("images"), q, num(q.get("size"), 12));
		case "wechat/config":
			return wechatConfig;
		case "app/recommend":
			return apps;
		case "pay/plan":
			return plans;
		case "push/simulate":
			return pushes;
		}
		JSONObject u = users.get(q.get("api.user"));
		if (u == null)
			throw new Fail(401, 4001, "unknown user");
		switch (path) {
		case "user/bind":
			return bind(u, q.get("type"), q.get("value"), q.get("name"), q.get("cover"));
		case "theme/info":
			return themeInfo(u, q.get("id"));
		case "theme/like":
			return like(u, q.get("id"));
		case "theme/buy":
			return buyTheme(u, q.get("id"));
		case "theme/package":
			return themePackage(u, q.get("id"), q.get("version"));
		case "theme/mine":
			return myThemes(u, q);
		case "vip/cost":
			return new JSONObject().put("cost", config.getInt("vip_cost")).put("vip", u.getInt("vip"));
		case "vip/buy":
			return buyVip(u);
		case "task":
			return task(u, q.get("task"));
		case "coupon/code":
			return couponCode(u);
		case "diy/quota":
			return diyQuota(u);
		case "diy/status": // MTheme.StatusDIY codes: 3 usable, 4 a DIY theme in use
			return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("status", u.has("diy_used") ? "4" : "3")))
					.put("diyid", u.optString("diy_used"));
		case "diy/package":
			return new JSONObject().put("package", diyPackages(q.get("versions")));
		case "diy/use":
			u.put("diy_used", need(q.get("id")));
			return new JSONObject().put("diyid", u.getString("diy_used"));
		case "diy/mine":
			return values(sub(u, "diy"));
		case "diy/update":
			return diyUpdate(u, need(q.get("id")), new JSONArray(need(q.get("images"))));
		case "diy/delete":
			return new JSONObject().put("id", q.get("id")).put("deleted", sub(u, "diy").remove(need(q.get("id"))) == null ? 0 : 1);
		case "diy/uptoken":
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.put(token, u.getString("username"));
			return new JSONObject().put("uptoken", token);
		case "wechat/opens":
			return opens(u, new JSONArray(need(q.get("data"))));
		case "pay/order":
			return order(u, q.get("product_id"), q.get("channel"));
		case "pay/wechat":
			return wechatPayInfo(u, q.get("order_id"));
		case "pay/sign":
			return new JSONObject().put("data", new JSONObject().put("en_words", Base64.getEncoder().encodeToString(digest("SHA-256", need(q.get("text")).getBytes(StandardCharsets.UTF_8)))));
		case "pay/orders":
			JSONArray mine = new JSONArray();
			for (JSONObject o : orders.values())
				if (o.getString("user").equals(u.getString("username")))
					mine.put(o);
			return mine;
		}
		throw new Fail(404, 4004, "no such api " + path);
	}

	JSONObject onlineParams(String base) throws JSONException {
		JSONObject p = new JSONObject();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			String k = it.next();
			Object v = params.get(k);
			p.put(k, v instanceof String ? v : v.toString());
		}
		p.put("qiniu_host", base + "files/");
		p.put("avaible_api_hosts", base);
		return new JSONObject().put("last_modify", started).put("params", p);
	}

	/** A new user of the device, with the sign-up coins. */
	JSONObject signup(String did) throws JSONException {
		int id = ++seq;
		JSONObject u = new JSONObject().put("id", "" + id).put("username", "u" + id + Integer.toHexString(random.nextInt(0x10000)))
				.put("did", did == null ? "" : did).put("balance", config.getInt("signup_coins")).put("coupon_balance", 0).put("vip", 0);
		users.put(u.getString("username"), u);
		return userAnswer(u);
	}

	/** Binds a phone, QQ or WeChat account to the user; an account bound before logs in to its owner. */
	JSONObject bind(JSONObject u, String type, String value, String name, String cover) throws JSONException {
		String key = "mobile".equals(type) ? "phone" : "qq".equals(type) ? "qq_openid" : "wechat".equals(type) ? "wechat_openid" : null;
		if (key == null || value == null || value.isEmpty())
			throw new Fail(400, 4000, "bad binding");
		for (JSONObject owner : users.values())
			if (value.equals(owner.optString(key)))
				return userAnswer(owner);
		u.put(key, value);
		if (!"mobile".equals(type)) {
			u.put(type + "_name", name == null ? value : name);
			if (cover != null)
				u.put(type + "_cover", cover);
		}
		return userAnswer(u);
	}

	JSONObject userAnswer(JSONObject u) throws JSONException {
		return new JSONObject().put("user", new JSONObject(u, PUBLIC));
	}

	JSONObject theme(JSONObject t) throws JSONException {
		JSONObject o = new JSONObject(t.toString());
		o.remove("bundle");
		Integer n = likes.get(t.getString("id"));
		o.put("like_cnt", t.getInt("like_cnt") + (n == null ? 0 : n));
		return o;
	}

	JSONArray themeList(Map<String, String> q) throws JSONException {
		final boolean byNew = "new".equals(q.get("order"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < themes.length(); i++)
			if (String.valueOf(themes.getJSONObject(i).getInt("kind")).equals(q.get("kind")))
				list.add(theme(themes.getJSONObject(i)));
		list.sort((a, b) -> byNew ? b.optString("created").compareTo(a.optString("created")) : b.optInt("like_cnt") - a.optInt("like_cnt"));
		return page(new JSONArray(list), q, config.getInt("page_size"));
	}

	static JSONArray page(JSONArray all, Map<String, String> q, int size) throws JSONException {
		JSONArray out = new JSONArray();
		int from = (Math.max(1, num(q.get("api.page"), 1)) - 1) * size;
		for (int i = from; i < all.length() && i < from + size; i++)
			out.put(all.get(i));
		return out;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String need(String s) {
		if (s == null || s.isEmpty())
			throw new Fail(400, 4000, "missing parameter");
		return s;
	}

	static JSONObject find(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("id").equals(id))
				return list.getJSONObject(i);
		throw new Fail(404, 4004, "not found " + id);
	}

	static JSONObject sub(JSONObject u, String key) throws JSONException {
		if (!u.has(key))
			u.put(key, new JSONObject());
		return u.getJSONObject(key);
	}

	static JSONArray values(JSONObject o) throws JSONException {
		JSONArray a = new JSONArray();
		for (Iterator<String> it = o.keys(); it.hasNext();)
			a.put(o.get(it.next()));
		return a;
	}

	/** A free theme counts as bought. */
	boolean bought(JSONObject u, JSONObject t) throws JSONException {
		return t.getInt("cost") == 0 || sub(u, "themes").has(t.getString("id"));
	}

	JSONObject themeInfo(JSONObject u, String id) throws JSONException {
		JSONObject t = find(themes, id);
		return new JSONObject().put("purchase", bought(u, t) ? 1 : 0).put("like", sub(u, "liked").has(id) ? 1 : 0).put("extra", theme(t));
	}

	JSONObject like(JSONObject u, String id) throws JSONException {
		JSONObject t = find(themes, id);
		if (!sub(u, "liked").has(id)) {
			sub(u, "liked").put(id, true);
			likes.put(id, likes.containsKey(id) ? likes.get(id) + 1 : 1);
		}
		return new JSONObject().put("like_cnt", theme(t).getInt("like_cnt"));
	}

	/** Takes the price (the VIP price for a VIP, where there is one) from coupons first, then coins. */
	void pay(JSONObject u, int price) throws JSONException {
		int coupon = u.getInt("coupon_balance"), balance = u.getInt("balance");
		if (coupon + balance < price)
			throw new Fail(403, 5006, "not enough coins, " + price + " needed");
		int fromCoupon = Math.min(coupon, price);
		u.put("coupon_balance", coupon - fromCoupon).put("balance", balance - (price - fromCoupon));
	}

	JSONObject buyTheme(JSONObject u, String id) throws JSONException {
		JSONObject t = find(themes, id);
		int price = 0;
		if (!bought(u, t)) {
			price = u.getInt("vip") == 1 && t.getInt("cost_vip") >= 0 ? t.getInt("cost_vip") : t.getInt("cost");
			pay(u, price);
			sub(u, "themes").put(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		return new JSONObject().put("cost", price).put("time", sub(u, "themes").optString(id, "free")).put("version", "" + t.getInt("version"))
				.put("balance", u.getInt("balance")).put("coupon_balance", u.getInt("coupon_balance"));
	}

	JSONObject buyVip(JSONObject u) throws JSONException {
		int cost = 0;
		if (u.getInt("vip") != 1) {
			cost = config.getInt("vip_cost");
			pay(u, cost);
			u.put("vip", 1);
		}
		return userAnswer(u).put("cost", cost);
	}

	JSONObject pkg(String id, String themeId, int version, String wechat, String bundle) throws JSONException {
		return new JSONObject().put("id", id).put("tid", themeId).put("version", version).put("wechat_version", wechat)
				.put("bundle", "{host}static/" + bundle).put("size", new File(DATA, "static/" + bundle).length());
	}

	/** One package per WeChat version, its id new with each theme version; with a version given, only newer ones (an update). */
	JSONArray themePackage(JSONObject u, String id, String version) throws JSONException {
		JSONObject t = find(themes, id);
		if (!bought(u, t))
			throw new Fail(403, 5002, "theme not bought");
		JSONArray out = new JSONArray(), vs = config.getJSONArray("wechat_versions");
		if (version == null || num(version, 0) < t.getInt("version"))
			for (int i = 0; i < vs.length(); i++)
				out.put(pkg(id + "_" + t.getInt("version") + "_" + i, id, t.getInt("version"), vs.getString(i), t.getString("bundle")));
		return out;
	}

	JSONArray myThemes(JSONObject u, Map<String, String> q) throws JSONException {
		JSONArray list = new JSONArray();
		for (Iterator<String> it = sub(u, "themes").keys(); it.hasNext();)
			list.put(theme(find(themes, it.next())));
		return page(list, q, config.getInt("page_size"));
	}

	/** "all" gives every WeChat version, "current" the newest, a number the versions up to that one (75 = 7.5). */
	JSONArray diyPackages(String versions) throws JSONException {
		JSONArray out = new JSONArray(), vs = config.getJSONArray("wechat_versions");
		JSONObject p = config.getJSONObject("diy_package");
		for (int i = 0; i < vs.length(); i++) {
			String v = vs.getString(i);
			boolean take = "all".equals(versions) || ("current".equals(versions) ? i == vs.length() - 1
					: num(v.replace(".", ""), 0) <= num(versions, -1));
			if (take)
				out.put(pkg("diy_" + i, "diy", p.getInt("version"), v, p.getString("bundle")));
		}
		return out;
	}

	JSONObject diyQuota(JSONObject u) throws JSONException {
		if (u.getInt("vip") != 1)
			throw new Fail(403, 4006, "DIY themes need VIP");
		int used = sub(u, "diy").length(), quota = config.getInt("diy_quota");
		if (used >= quota)
			throw new Fail(403, 4007, "DIY quota of " + quota + " used");
		return new JSONObject().put("quota", quota).put("used", used);
	}

	/** A new record counts against the quota; an existing one is replaced. */
	JSONObject diyUpdate(JSONObject u, String id, JSONArray images) throws JSONException {
		if (!sub(u, "diy").has(id))
			diyQuota(u);
		JSONObject rec = new JSONObject().put("id", num(id, 0)).put("is_online", true).put("images", images);
		sub(u, "diy").put(id, rec);
		return rec;
	}

	/**
	 * Acts as Qiniu's upload host. Qiniu's form upload reads the token, key and file from a
	 * multipart form. Here the key and token come from the query or a urlencoded form, and the
	 * whole request body is stored as the file.
	 */
	JSONObject upload(String key, String token, byte[] body) throws JSONException {
		// The token is only looked up among those handed out by diy/uptoken, and it never expires.
		// A Qiniu upload token is a signed upload policy that Qiniu checks, including its
		// deadline.
		if (token == null || !tokens.containsKey(token))
			throw new Fail(401, 4001, "bad token");
		// Qiniu accepts keys with slashes and, when no key is given, names the file by its hash.
		// Here both are refused, so each stored key is a single path segment that files/<key>
		// serves back.
		if (key == null || key.isEmpty() || key.contains("/"))
			throw new Fail(400, 4000, "bad key");
		// A repeated key overwrites the earlier body. By default Qiniu refuses to overwrite an
		// existing key unless the upload policy allows it.
		files.put(key, body);
		// The hash is the lowercase hex SHA-1 of the body. Qiniu answers with its etag instead: a
		// URL-safe Base64 string built on SHA-1, which for small files is a prefix byte followed
		// by the SHA-1. The two differ for the same file.
		return new JSONObject().put("key", key).put("hash", hex(digest("SHA-1", body)));
	}

	JSONObject task(JSONObject u, String name) throws JSONException {
		JSONObject rule = config.getJSONObject("tasks").optJSONObject(name == null ? "" : name);
		if (rule == null)
			throw new Fail(400, 4000, "no such task " + name);
		long now = System.currentTimeMillis(), last = sub(u, "tasks").optLong(name, 0);
		String period = rule.getString("period");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		boolean valid = last == 0 || "day".equals(period) && !day.format(new Date(last)).equals(day.format(new Date(now)))
				|| "week".equals(period) && now - last >= 7 * DAY;
		if ("bind_mobile".equals(name) && !u.has("phone"))
			valid = false;
		int coins = valid ? rule.getInt("coins") : 0;
		if (valid) {
			sub(u, "tasks").put(name, now);
			u.put("balance", u.getInt("balance") + coins);
		}
		return userAnswer(u).put("valid", valid).put("cost", coins);
	}

	/** The code a user sends to the WeChat account; once it has been sent (mp/message), errno 5009. */
	JSONObject couponCode(JSONObject u) throws JSONException {
		if (u.optBoolean("coupon_used"))
			throw new Fail(403, 5009, "already followed");
		if (!u.has("coupon_code")) {
			String code;
			do {
				code = Integer.toString(100000 + random.nextInt(900000));
			} while (coupons.containsKey(code));
			u.put("coupon_code", code);
			coupons.put(code, u.getString("username"));
		}
		return new JSONObject().put("code", u.getString("coupon_code"));
	}

	/** What the WeChat account does with a message: a valid code gives its user the coupon coins once. */
	JSONObject mpMessage(String code) throws JSONException {
		JSONObject u = users.get(coupons.get(code));
		if (u == null)
			throw new Fail(404, 4004, "unknown code");
		if (u.optBoolean("coupon_used"))
			throw new Fail(403, 5009, "code used");
		u.put("coupon_used", true).put("coupon_balance", u.getInt("coupon_balance") + config.getInt("coupon_coins"));
		return new JSONObject().put("coupon", config.getInt("coupon_coins"));
	}

	JSONArray catalogs() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < imagelib.length(); i++) {
			JSONObject c = new JSONObject(imagelib.getJSONObject(i).toString());
			c.put("count", c.getJSONArray("images").length());
			c.remove("images");
			out.put(c);
		}
		return out;
	}

	JSONObject opens(JSONObject u, JSONArray days) throws JSONException {
		JSONObject opens = sub(u, "opens");
		for (int i = 0; i < days.length(); i++)
			opens.put(days.getJSONObject(i).getString("date"), days.getJSONObject(i).getInt("count"));
		return new JSONObject().put("days", opens.length());
	}

	/** Orders stay unpaid: no payment reaches this server. */
	JSONObject order(JSONObject u, String productId, String channel) throws JSONException {
		JSONObject plan = find(plans, productId);
		String id = "o" + (++seq);
		orders.put(id, new JSONObject().put("id", id).put("user", u.getString("username")).put("product_id", productId)
				.put("name", plan.getString("name")).put("price", plan.getString("value")).put("channel", channel == null ? "alipay" : channel)
				.put("status", "unpaid").put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return new JSONObject().put("id", id);
	}

	JSONObject wechatPayInfo(JSONObject u, String orderId) throws JSONException {
		JSONObject o = orders.get(orderId);
		if (o == null || !o.getString("user").equals(u.getString("username")))
			throw new Fail(404, 4004, "no such order");
		// The prepay_id is made from the order id here. In WeChat Pay a prepay_id is issued by
		// WeChat's unified-order call for an order WeChat knows.
		JSONObject p = new JSONObject().put("partner_id", config.getJSONObject("wechat_pay").getString("partner_id"))
				.put("prepay_id", "wx" + orderId).put("package", "Sign=WXPay").put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", "" + System.currentTimeMillis() / 1000);
		// The fields are listed in ASCII order, as WeChat Pay's signing rule requires. WeChat's
		// rule also includes appid and appends &key= with the merchant's API key before the MD5,
		// and this text leaves both out.
		String text = "noncestr=" + p.getString("noncestr") + "&package=Sign=WXPay&partnerid=" + p.getString("partner_id")
				+ "&prepayid=" + p.getString("prepay_id") + "&timestamp=" + p.getString("timestamp");
		return p.put("sign", hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8))).toUpperCase());
	}

	static byte[] digest(String alg, byte[] data) {
		try {
			return MessageDigest.getInstance(alg).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}
}
