// Stand-in for the app's backend (our own code, state in memory, seeded from seed.json), for the tests and the start command.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private static final List<String> ROUTES = Arrays.asList("login/dologin", "login/dofindpwd",
			"w_WholesaleInfo/updatePwd", "w_WholesaleInfo/getDesp", "w_WholesaleInfo/edit",
			"w_Merchandise/getClass", "w_Merchandise/getList", "w_Merchandise/getBaseInfo", "w_Merchandise/brand",
			"w_Merchandise/unit", "w_Merchandise/addByBarcode", "w_Merchandise/detail", "w_Merchandise/update",
			"qiniu/getToken", "w_order/", "w_order/detail", "w_order/cancel", "w_order/receive", "w_order/deliver",
			"w_StorePromotion/", "w_StorePromotion/add", "w_StorePromotion/edit", "w_StorePromotion/open",
			"w_StorePromotion/close", "w_StorePromotion/delete", "w_BrandPromotion/add", "w_BrandPromotion/edit",
			"w_BrandPromotion/open", "w_BrandPromotion/close", "w_BrandPromotion/delete");

	/** A failure answer: event code and Chinese message. */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String event;

		Fail(String event, String msg) {
			super(msg);
			this.event = event;
		}
	}

	static {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final JSONObject account;
	private final Map<String, JSONObject> categories = new LinkedHashMap<>(), subtypes = new LinkedHashMap<>(),
			brands = new LinkedHashMap<>(), units = new LinkedHashMap<>(), bases = new LinkedHashMap<>(),
			goods = new LinkedHashMap<>(), buyers = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
			storePromos = new LinkedHashMap<>(), brandPromos = new LinkedHashMap<>();
	private int nextGoodsId, nextPromoId;
	private final String token = newToken(); // the session token: every login issues this same one, never rotated
	private boolean loggedIn; // no token is accepted before the first login

	private Backend(int port) throws IOException {
		JSONObject seed;
		try {
			seed = new JSONObject(readSeed());
			account = seed.getJSONObject("account");
			JSONArray cats = seed.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				categories.put(c.getString("id"), c);
				JSONArray subs = c.getJSONArray("subtypes");
				for (int j = 0; j < subs.length(); j++) {
					JSONObject s = subs.getJSONObject(j);
					s.put("parent", c.getString("id"));
					subtypes.put(s.getString("id"), s);
				}
			}
			index(seed, "brands", brands);
			index(seed, "units", units);
			index(seed, "baseGoods", bases);
			index(seed, "goods", goods);
			index(seed, "buyers", buyers);
			index(seed, "orders", orders);
			index(seed, "storePromotions", storePromos);
			index(seed, "brandPromotions", brandPromos);
			for (JSONObject g : goods.values())
				if (g.opt("promotion") == null) g.put("promotion", JSONObject.NULL);
			int lineId = 1;
			for (JSONObject o : orders.values()) {
				JSONArray lines = o.getJSONArray("lines");
				for (int i = 0; i < lines.length(); i++) lines.getJSONObject(i).put("id", String.valueOf(lineId++));
			}
			nextGoodsId = maxId(goods) + 1;
			nextPromoId = Math.max(maxId(storePromos), maxId(brandPromos)) + 1;
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	/** Starts a stand-in with a fresh state from the seed; port 0 takes a free port. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(port);
		b.server.start();
		return b;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.url());
	}

	private static String readSeed() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/server/seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
	}

	private static String newToken() {
		byte[] b = new byte[12];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder("tk");
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static void index(JSONObject seed, String key, Map<String, JSONObject> into) throws JSONException {
		JSONArray arr = seed.getJSONArray(key);
		for (int i = 0; i < arr.length(); i++) into.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
	}

	private static int maxId(Map<String, JSONObject> m) {
		int max = 0;
		for (String id : m.keySet()) max = Math.max(max, Integer.parseInt(id));
		return max;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			if ("GET".equals(method) && path.matches("/img/[A-Za-z0-9_-]{1,64}\\.png")) {
				send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
			} else if ("POST".equals(method) && "/web/index.php".equals(path)) {
				Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
				Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null || host.isEmpty()) host = "127.0.0.1:" + server.getAddress().getPort();
				String body = answer(q, f, host).toString();
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parses url-encoded pairs (UTF-8); tolerates empty pieces such as a leading '&'. */
	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				m.put("\u0000bad", "");
			}
		}
		return m;
	}

	/** A solid square, its colour derived from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int h = name.hashCode() * 0x9E3779B1; // spread near names apart
		Color c = Color.getHSBColor((h >>> 16) / 65536f, 0.45f + (h & 0xff) / 1024f, 0.75f + ((h >>> 8) & 0xff) / 1280f);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private synchronized JSONObject answer(Map<String, String> q, Map<String, String> f, String host) {
		JSONObject res = new JSONObject();
		try {
			try {
				String key = q.getOrDefault("c", "").trim() + "/" + q.getOrDefault("a", "").trim();
				if (!"app".equals(q.get("m")) || !"wholesale".equals(q.get("app")) || !ROUTES.contains(key))
					throw new Fail("404", "接口不存在");
				if (f.containsKey("\u0000bad")) throw new Fail("400", "参数编码错误");
				if (!key.startsWith("login/")) {
					if (!loggedIn || !token.equals(f.get("token"))) throw new Fail("401", "登录已失效");
					if (!"2".equals(f.get("group"))) throw new Fail("400", "参数错误: group");
				}
				JSONObject obj = route(key, f, host);
				if (!obj.has("token")) obj.put("token", token);
				res.put("event", "200");
				res.put("obj", obj);
			} catch (Fail e) {
				res.put("event", e.event);
				res.put("msg", e.getMessage());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return res;
	}

	private JSONObject route(String key, Map<String, String> f, String host) throws Fail, JSONException {
		JSONObject obj = new JSONObject();
		String[] ca = key.split("/", -1);
		switch (key) {
		case "login/dologin": {
			String u = need(f, "username"), p = need(f, "password"), g = need(f, "group");
			if (!"2".equals(g) || !u.equals(account.getString("username")) || !p.equals(account.getString("password")))
				throw new Fail("401", "用户名或密码错误");
			loggedIn = true;
			return obj.put("token", token);
		}
		case "login/dofindpwd": {
			String u = need(f, "username"), p = need(f, "password");
			need(f, "group");
			if (!u.equals(account.getString("username"))) throw new Fail("404", "用户不存在");
			if (p.length() < 6) throw new Fail("400", "密码长度不能少于6位");
			account.put("password", p);
			return obj.put("token", "");
		}
		case "w_WholesaleInfo/updatePwd": {
			String o = need(f, "oldPwd"), n = need(f, "newPwd");
			if (!o.equals(account.getString("password"))) throw new Fail("403", "原密码错误");
			if (n.length() < 6) throw new Fail("400", "新密码长度不能少于6位");
			account.put("password", n);
			return obj;
		}
		case "w_WholesaleInfo/getDesp":
			return obj.put("desp", account.getString("desp"));
		case "w_WholesaleInfo/edit": {
			String d = f.getOrDefault("desp", "").trim();
			if (d.isEmpty()) throw new Fail("400", "公司介绍不能为空");
			if (d.codePointCount(0, d.length()) > 1000) throw new Fail("400", "公司介绍不能超过1000字");
			account.put("desp", d);
			return obj;
		}
		case "w_Merchandise/getClass": {
			JSONArray list = new JSONArray();
			for (JSONObject c : categories.values())
				list.put(new JSONObject().put("id", c.getString("id")).put("type", c.getString("type")));
			return obj.put("list", list);
		}
		case "w_Merchandise/getList": {
			String mtype = f.getOrDefault("mtype", "0").trim();
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject g : goods.values()) {
				boolean in = mtype.equals("0") || (mtype.equals("-1") && g.getString("status").equals("0"))
						|| (mtype.equals("-2") && g.get("promotion") != JSONObject.NULL)
						|| mtype.equals(subtypes.get(base(g).getString("typeid")).getString("parent"));
				if (in) hits.add(0, g); // newest first
			}
			JSONArray list = new JSONArray();
			for (JSONObject g : page(hits, f)) {
				JSONObject b = base(g), pr = g.getJSONArray("prices").getJSONObject(0);
				Object p = g.get("promotion");
				list.put(new JSONObject().put("id", g.getString("id")).put("baseid", g.getString("baseid"))
						.put("smallimg", img(host, b.getString("img") + "-small")).put("status", g.getString("status"))
						.put("type", typeText(b.getString("typeid"))).put("businessType", g.getString("businessType"))
						.put("name", b.getString("name")).put("spec", b.getString("spec"))
						.put("price", pr.getString("price")).put("unit", unitName(pr.getString("unitid")))
						.put("discount", p == JSONObject.NULL ? "null" : ((JSONObject) p).getString("discount"))
						.put("limitcount", p == JSONObject.NULL ? "null" : ((JSONObject) p).getString("limitcount")));
			}
			return obj.put("list", list);
		}
		case "w_Merchandise/getBaseInfo": {
			String code = f.getOrDefault("barcode", "").trim();
			for (JSONObject b : bases.values()) {
				if (!b.getString("barcode").equals(code)) continue;
				return obj.put("baseInfo", new JSONObject().put("id", b.getString("id")).put("barcode", code)
						.put("brandid", b.getString("brandid")).put("name", b.getString("name"))
						.put("spec", b.getString("spec")).put("unitid", b.getString("unitid"))
						.put("typeid", b.getString("typeid")).put("smallimg", img(host, b.getString("img") + "-small"))
						.put("bigimg", img(host, b.getString("img") + "-big")).put("unit", unitName(b.getString("unitid")))
						.put("brand", brands.get(b.getString("brandid")).getString("brand"))
						.put("type", typeText(b.getString("typeid"))));
			}
			throw new Fail("404", "该条码没有对应的商品");
		}
		case "w_Merchandise/brand": {
			JSONArray list = new JSONArray();
			for (JSONObject b : brands.values()) list.put(new JSONObject().put("id", b.getString("id")).put("brand", b.getString("brand")));
			return obj.put("brands", list);
		}
		case "w_Merchandise/unit": {
			JSONArray list = new JSONArray();
			for (JSONObject u : units.values()) list.put(new JSONObject().put("id", u.getString("id")).put("unit", u.getString("unit")));
			return obj.put("units", list);
		}
		case "w_Merchandise/addByBarcode": {
			JSONObject g = new JSONObject().put("id", String.valueOf(nextGoodsId));
			goodsFields(f, g);
			nextGoodsId++;
			goods.put(g.getString("id"), g);
			return obj;
		}
		case "w_Merchandise/update": {
			JSONObject g = goods.get(need(f, "id"));
			if (g == null) throw new Fail("404", "商品不存在");
			goodsFields(f, g);
			return obj;
		}
		case "w_Merchandise/detail": {
			JSONObject g = goods.get(need(f, "mid"));
			if (g == null) throw new Fail("404", "商品不存在");
			JSONObject b = base(g);
			JSONArray prices = new JSONArray(), rows = g.getJSONArray("prices");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				prices.put(new JSONObject().put("unitid", r.getString("unitid")).put("unit", unitName(r.getString("unitid")))
						.put("price", r.getString("price")).put("ratio", r.getString("ratio")));
			}
			Object p = g.get("promotion");
			return obj.put("barcode", b.getString("barcode")).put("brand", brands.get(b.getString("brandid")).getString("brand"))
					.put("mname", b.getString("name")).put("spec", b.getString("spec"))
					.put("bigimg", img(host, b.getString("img") + "-big")).put("businessType", g.getString("businessType"))
					.put("price", prices).put("merchandisePromotion", p == JSONObject.NULL ? p : new JSONObject(p.toString()));
		}
		case "qiniu/getToken":
			return obj.put("uptoken", "stand-in-uptoken");
		case "w_order/": {
			Set<String> want = new HashSet<>(Arrays.asList(f.getOrDefault("type", "0").trim().split("\\|")));
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject o : orders.values())
				if (want.contains("0") || want.contains(o.getString("status"))) hits.add(o);
			hits.sort((x, y) -> Long.compare(Long.parseLong(y.optString("orderdate")), Long.parseLong(x.optString("orderdate"))));
			JSONArray list = new JSONArray();
			for (JSONObject o : page(hits, f)) {
				JSONObject by = buyers.get(o.getString("buyer"));
				list.put(new JSONObject().put("id", o.getString("id")).put("headimg", img(host, by.getString("headimg")))
						.put("payment", o.getString("payment")).put("status", o.getString("status"))
						.put("finishdate", o.getString("finishdate")).put("orderdate", o.getString("orderdate"))
						.put("name", by.getString("name")).put("rec_name", by.getString("rec_name"))
						.put("areaname", by.getString("areaname")).put("address", by.getString("address"))
						.put("phone", by.getString("phone")).put("total", money(orderTotal(o, true))));
			}
			return obj.put("list", list);
		}
		case "w_order/detail": {
			JSONObject o = order(f), by = buyers.get(o.getString("buyer"));
			JSONArray detail = new JSONArray(), lines = o.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject l = lines.getJSONObject(i), g = goods.get(l.getString("mid"));
				String ratio = "1";
				JSONArray rows = g.getJSONArray("prices");
				for (int j = 0; j < rows.length(); j++)
					if (rows.getJSONObject(j).getString("unitid").equals(l.getString("unitid"))) ratio = rows.getJSONObject(j).getString("ratio");
				detail.put(new JSONObject().put("id", l.getString("id")).put("mname", base(g).getString("name"))
						.put("unit", unitName(l.getString("unitid"))).put("ratio", ratio)
						.put("baseunit", unitName(rows.getJSONObject(0).getString("unitid")))
						.put("price", l.getString("price")).put("quantity", l.getString("quantity")));
			}
			return obj.put("orderDetail", new JSONObject().put("id", o.getString("id")).put("rec_name", by.getString("rec_name"))
					.put("phone", by.getString("phone")).put("status", o.getString("status")).put("payment", o.getString("payment"))
					.put("finishdate", o.getString("finishdate")).put("areaname", by.getString("areaname"))
					.put("address", by.getString("address")).put("ordernum", o.getString("ordernum"))
					.put("orderdate", o.getString("orderdate")).put("wname", account.getString("wname"))
					.put("parttotal", money(orderTotal(o, true))).put("ordertotal", money(orderTotal(o, false)))
					.put("carriage", money(dec(o, "carriage"))).put("mpsave", money(dec(o, "mpsave")))
					.put("bpsave", money(dec(o, "bpsave"))).put("wpsave", money(dec(o, "wpsave")))
					.put("bpdonate", o.optString("bpdonate", "")).put("wpdonate", o.optString("wpdonate", ""))
					.put("detail", detail));
		}
		case "w_order/cancel":
		case "w_order/receive":
		case "w_order/deliver": {
			JSONObject o = order(f);
			String from = o.getString("status"), to;
			if (ca[1].equals("cancel") && (from.equals("1") || from.equals("2") || from.equals("3"))) to = "7";
			else if (ca[1].equals("receive") && from.equals("2")) to = "3";
			else if (ca[1].equals("deliver") && from.equals("3")) to = "4";
			else throw new Fail("409", "订单状态不允许此操作");
			o.put("status", to).put("finishdate", String.valueOf(System.currentTimeMillis() / 1000));
			return obj;
		}
		case "w_StorePromotion/": {
			JSONArray list = new JSONArray();
			for (JSONObject p : storePromos.values()) list.put(promoItem(p, "1", "", "全店促销"));
			for (JSONObject p : brandPromos.values()) {
				String brand = brands.get(p.getString("bid")).getString("brand");
				list.put(promoItem(p, "2", brand, brand + "品牌促销"));
			}
			return obj.put("list", list);
		}
		default: // the promotion writes: w_StorePromotion/* and w_BrandPromotion/*
			Map<String, JSONObject> promos = ca[0].equals("w_StorePromotion") ? storePromos : brandPromos;
			JSONObject p;
			if (ca[1].equals("add")) {
				p = new JSONObject().put("id", String.valueOf(nextPromoId));
				if (promos == brandPromos) {
					String bid = need(f, "bid");
					if (!brands.containsKey(bid)) throw new Fail("400", "品牌不存在");
					p.put("bid", bid);
				}
				promoFields(f, p);
				nextPromoId++;
				promos.put(p.getString("id"), p);
				return obj.put("status", "true");
			}
			p = promos.get(need(f, "id"));
			if (p == null) throw new Fail("404", "促销不存在");
			if (ca[1].equals("edit")) promoFields(f, p);
			else if (ca[1].equals("open")) p.put("status", "1");
			else if (ca[1].equals("close")) p.put("status", "0");
			else promos.remove(p.getString("id"));
			return obj.put("status", "true");
		}
	}

	// ---- goods ----

	private JSONObject base(JSONObject g) throws JSONException {
		return bases.get(g.getString("baseid"));
	}

	private String typeText(String subtypeId) throws JSONException {
		JSONObject s = subtypes.get(subtypeId);
		return categories.get(s.getString("parent")).getString("type") + "|" + s.getString("type");
	}

	private String unitName(String id) throws JSONException {
		JSONObject u = units.get(id);
		return u == null ? "" : u.getString("unit");
	}

	/** Checks the add/update form and, only when all is well, writes it into g. */
	private void goodsFields(Map<String, String> f, JSONObject g) throws Fail, JSONException {
		String baseid = need(f, "baseid"), bt = need(f, "businessType"), st = need(f, "status");
		if (!bases.containsKey(baseid)) throw new Fail("400", "基础商品不存在");
		if (!Arrays.asList("1", "2", "3").contains(bt)) throw new Fail("400", "经营方式错误");
		if (!st.equals("0") && !st.equals("1")) throw new Fail("400", "上下架状态错误");
		JSONArray in;
		try {
			in = new JSONArray(need(f, "prices"));
		} catch (JSONException e) {
			throw new Fail("400", "价格参数错误");
		}
		List<JSONObject> rows = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		int baseRows = 0;
		for (int i = 0; i < in.length(); i++) {
			JSONObject r = in.optJSONObject(i);
			if (r == null) throw new Fail("400", "价格参数错误");
			String unitid = str(r.opt("unitid"), "");
			if (!units.containsKey(unitid)) throw new Fail("400", "单位不存在");
			if (!seen.add(unitid)) throw new Fail("400", "单位重复");
			BigDecimal ratio = num(str(r.opt("ratio"), ""), "换算比例"), price = num(str(r.opt("price"), ""), "价格");
			if (ratio.signum() <= 0 || price.signum() <= 0) throw new Fail("400", "换算比例和价格必须大于0");
			String isbase = str(r.opt("isbase"), "0");
			if (!isbase.equals("0") && !isbase.equals("1")) throw new Fail("400", "价格参数错误");
			JSONObject row = new JSONObject().put("unitid", unitid).put("ratio", ratio.stripTrailingZeros().toPlainString())
					.put("price", money(price));
			if (isbase.equals("1")) {
				if (ratio.compareTo(BigDecimal.ONE) != 0) throw new Fail("400", "基本单位的换算比例必须为1");
				baseRows++;
				rows.add(0, row); // base unit first
			} else {
				rows.add(row);
			}
		}
		if (baseRows != 1) throw new Fail("400", "必须有且只有一个基本单位");
		JSONArray prices = new JSONArray(rows);
		Object promotion = JSONObject.NULL;
		String ps = f.getOrDefault("promotion", "").trim();
		if (!ps.isEmpty() && !ps.equals("null")) {
			JSONObject pr;
			try {
				pr = new JSONObject(ps);
			} catch (JSONException e) {
				throw new Fail("400", "促销参数错误");
			}
			String discount = discount(str(pr.opt("discount"), "1"));
			long limit = whole(str(pr.opt("limitcount"), "0"), "限购数量");
			long b = whole(str(pr.opt("begints"), ""), "促销开始时间"), e = whole(str(pr.opt("endts"), ""), "促销结束时间");
			String pst = str(pr.opt("status"), "1");
			if (limit < 0) throw new Fail("400", "限购数量不能小于0");
			if (e <= b) throw new Fail("400", "促销结束时间必须晚于开始时间");
			if (discount.equals("1") && limit == 0) throw new Fail("400", "请至少选择一种促销方式");
			if (!pst.equals("0") && !pst.equals("1")) throw new Fail("400", "促销状态错误");
			promotion = new JSONObject().put("discount", discount).put("limitcount", String.valueOf(limit))
					.put("begints", String.valueOf(b)).put("endts", String.valueOf(e)).put("status", pst);
		}
		g.put("baseid", baseid).put("businessType", bt).put("status", st).put("prices", prices).put("promotion", promotion);
	}

	// ---- orders ----

	private JSONObject order(Map<String, String> f) throws Fail {
		JSONObject o = orders.get(need(f, "id"));
		if (o == null) throw new Fail("404", "订单不存在");
		return o;
	}

	/** Sum of price*quantity over the lines; with net, less the savings plus the carriage. */
	private static BigDecimal orderTotal(JSONObject o, boolean net) throws JSONException {
		BigDecimal sum = BigDecimal.ZERO;
		JSONArray lines = o.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			sum = sum.add(new BigDecimal(l.getString("price")).multiply(new BigDecimal(l.getString("quantity"))));
		}
		if (!net) return sum;
		return sum.subtract(dec(o, "mpsave")).subtract(dec(o, "bpsave")).subtract(dec(o, "wpsave")).add(dec(o, "carriage"));
	}

	private static BigDecimal dec(JSONObject o, String key) {
		return new BigDecimal(o.optString(key, "0"));
	}

	// ---- promotions ----

	private static JSONObject promoItem(JSONObject p, String type, String brand, String title) throws JSONException {
		return new JSONObject().put("id", p.getString("id")).put("title", title).put("type", type).put("brand", brand)
				.put("begints", p.getString("begints")).put("endts", p.getString("endts"))
				.put("discount", p.getString("discount")).put("quota", p.getString("quota"))
				.put("donate", p.getString("donate")).put("status", p.getString("status"));
	}

	/** Checks a store/brand promotion form and, only when all is well, writes it into p. */
	private void promoFields(Map<String, String> f, JSONObject p) throws Fail, JSONException {
		long b = whole(need(f, "begints"), "开始时间"), e = whole(need(f, "endts"), "结束时间");
		if (e <= b) throw new Fail("400", "结束时间必须晚于开始时间");
		String discount = discount(f.getOrDefault("discount", "").trim().isEmpty() ? "1" : f.get("discount").trim());
		String quota = f.getOrDefault("quota", "").trim().isEmpty() ? "-1" : f.get("quota").trim();
		if (!quota.equals("-1")) {
			long qv = whole(quota, "满赠金额");
			if (qv <= 0) throw new Fail("400", "满赠金额必须大于0");
			quota = String.valueOf(qv);
		}
		String donate = quota.equals("-1") ? "" : f.getOrDefault("donate", "").trim();
		if (!quota.equals("-1") && donate.isEmpty()) throw new Fail("400", "赠品不能为空");
		if (discount.equals("1") && quota.equals("-1")) throw new Fail("400", "至少选择一种促销");
		String st = f.getOrDefault("status", "").trim();
		if (st.isEmpty()) st = p.optString("status", "1");
		if (!st.equals("0") && !st.equals("1")) throw new Fail("400", "促销状态错误");
		p.put("begints", String.valueOf(b)).put("endts", String.valueOf(e)).put("discount", discount)
				.put("quota", quota).put("donate", donate).put("status", st);
	}

	// ---- small helpers ----

	private static String need(Map<String, String> f, String key) throws Fail {
		String v = f.get(key);
		if (v == null || v.trim().isEmpty()) throw new Fail("400", "缺少参数: " + key);
		return v.trim();
	}

	private static String str(Object o, String dflt) {
		return o == null || o == JSONObject.NULL ? dflt : String.valueOf(o).trim();
	}

	private static long whole(String s, String what) throws Fail {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail("400", what + "格式错误");
		}
	}

	private static BigDecimal num(String s, String what) throws Fail {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail("400", what + "格式错误");
		}
	}

	/** A discount in (0,1], written plainly: "1", "0.85" (so 1.0 becomes "1", as the screens compare to "1"). */
	private static String discount(String s) throws Fail {
		BigDecimal d = num(s, "折扣");
		if (d.signum() <= 0 || d.compareTo(BigDecimal.ONE) > 0) throw new Fail("400", "折扣必须大于0且不大于1");
		return d.stripTrailingZeros().toPlainString();
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> f) throws Fail {
		long cur = whole(f.getOrDefault("currentpage", "1"), "页码"), size = whole(f.getOrDefault("pagesize", "10"), "每页条数");
		if (cur < 1 || size < 1) throw new Fail("400", "分页参数错误");
		long from = (cur - 1) * size;
		if (from >= all.size()) return new ArrayList<>();
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static String img(String host, String name) {
		return "http://" + host + "/img/" + name + ".png";
	}
}
