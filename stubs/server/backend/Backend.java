/*
 * Stand-in for the app's servers (they can't be had here): one small HTTP server on 127.0.0.1
 * port 80, and the same over https on port 443, that answers every host name in the app's code
 * (stubs/hosts points them here) from stubs/backend/data.json and from what it is sent. Passwords
 * (login, regRes) and the version check are answered over https only; its key is
 * target/backend.p12, which the build makes and the test JVM trusts. Users, codes, charges and
 * bills live in memory. The SMS gateway is a stand-in too: a sign-in code is printed on the console and
 * appended to target/sms.log; feedback is appended to target/feedback.log. The charging piles are
 * a plain stand-in whose energy grows with the real seconds since the charge started (Instant, not
 * the clock that Robolectric fakes), and the billing service always answers unpaid. The server's
 * current app version is the system property backend.version, else the data file's "version".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

/**
 * handle reads the body, merges form fields from the query and, unless the body starts with "{",
 * from the body, then routes by path: /img/ files, index.php by its a parameter, station, queue,
 * charge and bill paths; anything else gets a 404 code inside an HTTP 200 answer. Both listeners
 * share one Backend whose handle is synchronized, so users, sign-in codes and charges change one
 * request at a time. Charges are never removed, so a charge_id stays valid for progress, stop and
 * bill, and a bill exists only once stop has set end.
 */
public class Backend {

	private static final Path DATA = Paths.get("stubs/backend");
	private static final double NEAR_METRES = 6000;
	private static final Gson GSON = new Gson();
	private static final char[] KEY_PASSWORD = "backend".toCharArray();
	private static HttpServer server;
	private static HttpsServer tlsServer;

	private final JsonObject data;
	private final List<JsonObject> users;
	private final List<JsonObject> stations;
	private final Map<String, String[]> codes = new HashMap<>(); // report -> mobile, code
	private final Map<String, JsonObject> charges = new LinkedHashMap<>();
	private final Random random = new Random();

	private Backend() throws IOException {
		data = JsonParser.parseString(Files.readString(DATA.resolve("data.json"))).getAsJsonObject();
		users = objects("users");
		stations = objects("stations");
	}

	/** Starts the server once per JVM; a second call finds the port taken by the first. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		Backend backend = new Backend();
		server.createContext("/", backend::handle);
		server.start();
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		tlsServer.createContext("/", backend::handle);
		tlsServer.start();
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get("target/backend.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEY_PASSWORD);
			// Conscrypt, the TLS that Robolectric puts first for the app: the JDK's own TLS fails once
			// Conscrypt's EC parameters come first.
			SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Stops the server, as when the servers can't be reached; start() brings up a fresh one. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			tlsServer.stop(0);
			server = null;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		if (!body.startsWith("{")) {
			params.putAll(form(body));
		}
		if (path.startsWith("/img/")) {
			Path file = DATA.resolve("img").resolve(Paths.get(path).getFileName().toString());
			send(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readAllBytes(file) : new byte[0], "image/png");
			return;
		}
		boolean tls = exchange instanceof HttpsExchange;
		JsonElement answer;
		if (path.equals("/index.php") && "init".equals(params.get("a"))) {
			answer = api(JsonParser.parseString(body).getAsJsonObject(), tls);
		} else if (path.equals("/index.php") && "nav".equals(params.get("a"))) {
			answer = ok(data.get("nav"));
		} else if (path.equals("/index.php") && "checkversion".equals(params.get("a"))) {
			answer = tls ? checkVersion(params.get("vcode")) : fail("403", "message", "请使用 https");
		} else if (path.startsWith("/shooter/charge/charge!")) {
			String action = path.substring(path.indexOf('!') + 1).replace(".action", "");
			boolean bare = exchange.getRequestHeaders().getFirst("Host").startsWith("api.station.example");
			answer = stations(action, params, bare);
		} else if (path.equals("/queue/siteList")) {
			answer = siteList(near(Double.parseDouble(params.get("lng")), Double.parseDouble(params.get("lat"))), params);
		} else if (path.equals("/queue/siteInfo")) {
			answer = siteInfo(params.get("siteId"));
		} else if (path.startsWith("/app/station/app/charge/")) {
			answer = charge(path.substring(path.lastIndexOf('/') + 1), params, body);
		} else if (path.equals("/api/bill")) {
			answer = bill(params.get("charge_id"));
		} else if (path.equals("/api/pay")) {
			answer = obj("code", 402, "message", "未支付：支付服务暂不可用，账单 " + params.get("bill_id") + " 仍为未支付");
		} else {
			answer = fail("404", "message", "没有这个接口：" + path);
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	// ---- accounts: body {"cmd":C,"data":{...}}, answered as {"code":"200","data":…} or {"code":…,"info":…}

	private JsonObject api(JsonObject request, boolean tls) throws IOException {
		JsonObject in = request.getAsJsonObject("data");
		String cmd = request.get("cmd").getAsString();
		if (!tls && (cmd.equals("login") || cmd.equals("regRes"))) {
			return fail("403", "info", "请使用 https");
		}
		switch (cmd) {
		case "signIn": {
			String mobile = str(in, "mobile");
			String code = String.format("%06d", random.nextInt(1000000));
			String report = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			codes.put(report, new String[] {mobile, code});
			String sms = mobile + " → " + code;
			System.out.println("[SMS] " + sms);
			append("sms.log", sms);
			return ok(obj("report", report));
		}
		case "verify": {
			if (!codeMatches(in)) {
				return fail("400", "info", "验证码错误");
			}
			JsonObject user = userBy("mobile", str(in, "mobile"));
			JsonObject out = obj("report", str(in, "report"));
			if (user != null) {
				out.add("user", publicUser(user));
			}
			return ok(out);
		}
		case "regRes": {
			if (!codeMatches(in)) {
				return fail("400", "info", "验证码错误");
			}
			if (!str(in, "password").equals(str(in, "confirm_password"))) {
				return fail("400", "info", "两次密码不一致");
			}
			if (userBy("mobile", str(in, "mobile")) != null) {
				return fail("400", "info", "该手机号已注册");
			}
			JsonObject user = obj("userid", String.valueOf(10001 + users.size()), "nickname", str(in, "nickname"),
					"username", str(in, "nickname"), "mobile", str(in, "mobile"), "password", str(in, "password"));
			users.add(user);
			return ok(obj("user", publicUser(user)));
		}
		case "login": {
			JsonObject user = userBy("mobile", str(in, "mobile"));
			if (user == null || !str(user, "password").equals(str(in, "password"))) {
				return fail("400", "info", "账号或密码错误");
			}
			return ok(obj("report", Long.toHexString(random.nextLong() & Long.MAX_VALUE), "user", publicUser(user)));
		}
		case "userInfo": {
			JsonObject user = userBy("userid", str(in, "uid"));
			return user == null ? fail("404", "info", "用户不存在") : ok(obj("user", publicUser(user)));
		}
		case "feedback":
			append("feedback.log", str(in, "uid") + "\t" + str(in, "content") + "\t" + str(in, "relation"));
			return ok(new JsonObject());
		default:
			return fail("400", "info", "未知命令：" + cmd);
		}
	}

	private boolean codeMatches(JsonObject in) {
		String[] sent = codes.get(str(in, "report"));
		return sent != null && sent[0].equals(str(in, "mobile")) && sent[1].equals(str(in, "code"));
	}

	private JsonObject userBy(String field, String value) {
		for (JsonObject user : users) {
			if (str(user, field).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private static JsonObject publicUser(JsonObject user) {
		return obj("userid", str(user, "userid"), "nickname", str(user, "nickname"), "username", str(user, "username"));
	}

	private JsonObject checkVersion(String vcode) {
		String current = System.getProperty("backend.version", data.get("version").getAsString());
		if (compareVersions(vcode, current) < 0) {
			return ok(obj("status", 1, "updateurl", data.get("updateurl").getAsString()));
		}
		return ok(obj("status", 0));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---- stations

	private JsonElement stations(String action, Map<String, String> params, boolean bare) {
		List<JsonObject> found = new ArrayList<>();
		switch (action) {
		case "jwsearch":
			found = near(Double.parseDouble(params.get("longitude")), Double.parseDouble(params.get("latitude")));
			break;
		case "addrsearch": {
			JsonArray tips = new JsonArray();
			for (JsonObject station : stations) {
				if (holdsWords(str(station, "name") + str(station, "address"), params.get("address"))) {
					tips.add(obj("name", str(station, "name"), "latitude", station.get("latitude"), "longitude", station.get("longitude")));
				}
			}
			return bare ? tips : ok(tips);
		}
		case "adsearch":
			for (JsonObject station : stations) {
				if (matches(station, "inter", params) && matches(station, "type", params) && matches(station, "pay", params)) {
					found.add(station);
				}
			}
			break;
		default:
			return fail("404", "message", "没有这个接口：" + action);
		}
		if (bare) {
			return siteList(found, params);
		}
		JsonArray out = new JsonArray();
		for (JsonObject station : found) {
			JsonObject copy = station.deepCopy();
			copy.addProperty("chargefreeMess", price(station, "powerPrice"));
			copy.addProperty("servicefreeInformation", price(station, "servicePrice"));
			out.add(copy);
		}
		return ok(out);
	}

	private static boolean holdsWords(String text, String words) {
		for (String word : words.trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(JsonObject station, String field, Map<String, String> params) {
		String code = params.getOrDefault(field, "0");
		return code.equals("0") || station.getAsJsonArray(field).contains(JsonParser.parseString(code));
	}

	/** Stations within NEAR_METRES of the point, nearest first. */
	private List<JsonObject> near(double lng, double lat) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject station : stations) {
			if (distance(station, lng, lat) <= NEAR_METRES) {
				found.add(station);
			}
		}
		found.sort((a, b) -> Double.compare(distance(a, lng, lat), distance(b, lng, lat)));
		return found;
	}

	/** The {result:{nearbySites:[…]}} form, distance in metres from lng/lat when they are sent. */
	private static JsonObject siteList(List<JsonObject> stations, Map<String, String> params) {
		JsonArray sites = new JsonArray();
		for (JsonObject station : stations) {
			long metres = params.containsKey("lng") ? Math.round(distance(station, Double.parseDouble(params.get("lng")), Double.parseDouble(params.get("lat")))) : 0;
			sites.add(obj("siteId", str(station, "siteId"), "title", str(station, "name"), "address", str(station, "address"),
					"lat", station.get("latitude"), "lng", station.get("longitude"),
					"acPileCount", station.get("slowChargingPileCount"), "dcPileCount", station.get("fastChargingPileCount"), "distance", metres));
		}
		return obj("result", obj("nearbySites", sites));
	}

	private JsonObject siteInfo(String siteId) {
		JsonObject station = station(siteId);
		if (station == null) {
			return fail("404", "message", "站点不存在");
		}
		JsonArray piles = new JsonArray();
		for (String did : dids(station)) {
			piles.add(obj("did", did, "status", openCharge(did) == null ? "空闲" : "充电中", "title", "交流桩" + did.substring(4)));
		}
		return obj("result", obj("acPiles", piles));
	}

	/** A site's AC piles: its id followed by 01, 02, … up to its slow pile count. */
	private static List<String> dids(JsonObject station) {
		List<String> dids = new ArrayList<>();
		for (int i = 1; i <= station.get("slowChargingPileCount").getAsInt(); i++) {
			dids.add(str(station, "siteId") + String.format("%02d", i));
		}
		return dids;
	}

	// ---- charging and bills

	private JsonObject charge(String action, Map<String, String> params, String body) {
		if (action.equals("start")) {
			String did = str(JsonParser.parseString(body).getAsJsonObject(), "did");
			JsonObject station = did.length() == 6 ? station(did.substring(0, 4)) : null;
			if (station == null || !dids(station).contains(did)) {
				return fail("404", "info", "电桩不存在");
			}
			if (openCharge(did) != null) {
				return fail("409", "info", "电桩正在使用");
			}
			String id = String.valueOf(charges.size() + 1);
			charges.put(id, obj("charge_id", id, "did", did, "start", Instant.now().toEpochMilli()));
			return ok(obj("charge_id", id, "ctrl_mode", "remote"));
		}
		JsonObject charge = charges.get(params.get("charge_id"));
		if (charge == null) {
			return fail("404", "message", "充电记录不存在");
		}
		if (action.equals("progress")) {
			boolean open = !charge.has("end");
			return ok(obj("charge_id", str(charge, "charge_id"), "status", open ? "充电中" : "已结束", "delay_time", 0,
					"end_time", open ? "" : String.valueOf(charge.get("end").getAsLong() / 1000),
					"start_time", String.valueOf(charge.get("start").getAsLong() / 1000),
					"total_power", String.format(Locale.US, "%.4f", energy(charge))));
		}
		if (action.equals("stop") && !charge.has("end")) {
			charge.addProperty("end", Instant.now().toEpochMilli());
			return obj("code", "200");
		}
		return fail("400", "message", "充电已结束");
	}

	private JsonObject bill(String chargeId) {
		JsonObject charge = charges.get(chargeId);
		if (charge == null || !charge.has("end")) {
			return fail("404", "message", "账单不存在");
		}
		JsonObject station = station(str(charge, "did").substring(0, 4));
		double kwh = energy(charge);
		double power = kwh * station.get("powerPrice").getAsDouble();
		double service = kwh * station.get("servicePrice").getAsDouble();
		return obj("bill_id", "B" + chargeId, "charge_id", chargeId, "did", str(charge, "did"),
				"create_time", String.valueOf(charge.get("end").getAsLong() / 1000),
				"total_time", String.valueOf((charge.get("end").getAsLong() - charge.get("start").getAsLong()) / 1000),
				"power_fee", money(power), "service_fee", money(service), "delay_fee", money(0), "total_fee", money(power + service),
				"user_type", "qq", "user_code", "demouser1", "is_paid", 0);
	}

	/** kWh: the pile's power times the hours from start to stop (or to now while charging). */
	private double energy(JsonObject charge) {
		long end = charge.has("end") ? charge.get("end").getAsLong() : Instant.now().toEpochMilli();
		return data.get("pilePowerKw").getAsDouble() * (end - charge.get("start").getAsLong()) / 3600000.0;
	}

	private JsonObject openCharge(String did) {
		for (JsonObject charge : charges.values()) {
			if (str(charge, "did").equals(did) && !charge.has("end")) {
				return charge;
			}
		}
		return null;
	}

	// ---- helpers

	private List<JsonObject> objects(String field) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement object : data.getAsJsonArray(field)) {
			list.add(object.getAsJsonObject());
		}
		return list;
	}

	private JsonObject station(String siteId) {
		for (JsonObject station : stations) {
			if (str(station, "siteId").equals(siteId)) {
				return station;
			}
		}
		return null;
	}

	private static double distance(JsonObject station, double lng, double lat) {
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(station.get("latitude").getAsDouble());
		double dLng = Math.toRadians(station.get("longitude").getAsDouble() - lng);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}

	private static String price(JsonObject station, String field) {
		return money(station.get(field).getAsDouble()) + "元/度";
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String str(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject ok(JsonElement data) {
		return obj("code", "200", "data", data);
	}

	private static JsonObject fail(String code, String messageField, String message) {
		return obj("code", code, messageField, message);
	}

	private static JsonObject obj(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			object.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		}
		return object;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void append(String log, String line) throws IOException {
		Files.createDirectories(Paths.get("target"));
		Files.writeString(Paths.get("target", log), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
