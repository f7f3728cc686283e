/*
 * Each request goes through handle, which waits the configured delay and then routes by path. JSON
 * posts go to api, which parses the envelope, calls call and turns any Fail or other runtime error
 * into the error reply. Before each method runs, call runs advance, so order progress depends on
 * request traffic rather than on a timer. Users, drivers, areas and orders are plain maps from
 * Json.parse. Keys starting with "_" are server-only and are stripped by pub before reaching a
 * reply. api and the test hooks synchronize on the server instance, so the in-memory state is
 * changed by one request at a time.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Stand-in for the app's backend, for tests and manual runs on 127.0.0.1 (JDK only).
 *
 * It answers:
 * - POST (any path but /crash; the app uses /api): the JSON envelope {TypeName, Method, Token, Parms}
 *   for every method HttpMgr sends. Replies are always HTTP 200, "application/json; charset=utf-8",
 *   "Cache-Control: no-store", and are {Success, TypeName, Method, Result} or
 *   {Success:false, TypeName, Method, Error:"#code:description"}.
 *   Public: App.*, Area.*, User.Exist/GetValidateCode/Register/Login/Logout, User.Update with a
 *   valid code, and Drive.CreateDriveOrder with isQuick (the quick order without login, for a phone
 *   that was sent a code). Everything else needs the token of the user's last Login, else "#-1000:..." (so a
 *   second Login supersedes the first device's token).
 * - GET /plan/s?name=&date=&key= : the flight lookup, {"reason":"Successed!","result":[AirPlan]} from
 *   flights.json on the given date (any other reason when not found).
 * - GET /pic/NAME and /update/NAME : files of the data folder (photos, splash, update package).
 * - POST /crash : crash reports, kept in memory (crashReports()) and logged as one line.
 *
 * Data (folder: system property stubserver.data, default stubs/server/data): drivers.json (drivers
 * with photo, stars, phone, position in 上海/北京 and a car each), areas.json (cities with airports,
 * drive start charges and km rule, car types and car-hire price rows), vouchers.json (Recharge codes
 * and the coupon grants for Register/ShareSns/ShareDriver), users.json (seed user 13800138000,
 * password MD5("123456") upper case), flights.json, app.json (latest version 1.1, build 2, optional).
 * State lives in memory, fresh at each start. Verification codes are printed as "[SMS] ..." lines.
 *
 * Dispatch (no driver app exists, so this server moves orders on, checked at every request):
 * - Drive order for now: waiting (1) until its 2nd GetUserOrderInfo or 10 s after creation, then the
 *   requested driver if free, else the nearest free driver within 50 km (any distance without a fix)
 *   is assigned (4); none free: refused (8). A booking (bookTime > 0) is booked (2) until its book time,
 *   then dispatched the same way (none free: expired, 4096).
 * - Car-hire order: submitted (1); from its 2nd GetOrderSureDrivers it is offered the free cars of its
 *   area whose type is in its mask, nearest first (up to 5). UserSureOrder confirms one (2); it is in
 *   service (0x42) half-way and completed (0x80) FINISH after confirmation, without waiting for the
 *   booked time.
 * - An assigned drive order completes (128) FINISH after assignment. FINISH is 60 s (system property
 *   stubserver.finishSeconds, read at each request). Trip length is simulated: 5 + (order sequence * 7 mod 26) km, 3 min per
 *   km + 20 min for car hire. Drive fee = start charge of the assignment time's slot + the km rule;
 *   car-hire fee = the area's price row (the client's estimate formula).
 *
 * Payments: card binding and web top-ups belong to the payment provider, which is not here; orders stay
 * unpaid (RealAmount = the fee, ShouldAmount = the fee less the order's coupons). Balance and
 * IsBindCredit change only by User.Recharge (voucher code), User.BoundCancel, or a test's
 * setCardBound/addBalance.
 *
 * Each reply waits stubserver.replyDelayMs (system property, read at each request; default 0), as a phone
 * network's would; the start command sets 150.
 *
 * Start: java -cp target/test-classes stubserver.CarAidServer 8086   (from the project root)
 */
public final class CarAidServer {
	private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	private static final long DISPATCH_MS = 10_000, CODE_MS = 10 * 60_000, DAY_MS = 86_400_000L;
	private static final double RADIUS_M = 50_000;
	private static final int WAIT = 1, BOOK = 2, ACCEPT = 4, REFUSE = 8, DONE = 128, COMMENTED = 512, EXPIRED = 4096;
	private static final int SUBMIT = 1, SURE = 2, CANCEL = 4, SERVING = 0x40, COMPLETE = 0x80;

	private final HttpServer _http;
	private final Path _dir;
	private final Random _rnd = new Random();
	private final Map<String, Map<String, Object>> _users = new LinkedHashMap<>();
	private final Map<String, String> _codes = new HashMap<>();
	private final Map<String, Long> _codeTimes = new HashMap<>();
	private final List<Map<String, Object>> _drivers = new ArrayList<>();
	private final List<Map<String, Object>> _areas = new ArrayList<>();
	private final Map<String, Object> _serviceNames;
	private final Map<String, Map<String, Object>> _vouchers = new HashMap<>();
	private final Map<String, Object> _grants;
	private final List<Object> _flights;
	private final Map<String, Object> _app;
	private final Map<String, Map<String, Object>> _driveOrders = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> _carOrders = new LinkedHashMap<>();
	private final List<String> _crashes = new ArrayList<>();
	private int _seq;

	private CarAidServer(int port) throws IOException {
		_dir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
		long now = System.currentTimeMillis();
		for (Object o : (List<?>) load("drivers.json")) {
			Map<String, Object> d = map(o);
			List<Object> comments = new ArrayList<>();
			for (Object c : list(d.get("Comments"))) {
				Map<String, Object> cm = map(c);
				cm.put("CommentTime", now - n(cm, "DaysAgo") * DAY_MS);
				cm.remove("DaysAgo");
				comments.add(cm);
			}
			d.put("Comments", comments);
			_drivers.add(d);
		}
		Map<String, Object> areas = map(load("areas.json"));
		_serviceNames = map(areas.get("ServiceNames"));
		for (Object o : list(areas.get("Areas"))) {
			Map<String, Object> a = map(o);
			List<Object> rows = new ArrayList<>();
			for (Object r : list(a.get("Prices"))) {
				Map<String, Object> row = new LinkedHashMap<>();
				List<Object> fields = list(areas.get("PriceFields"));
				for (int i = 0; i < fields.size(); i++)
					row.put((String) fields.get(i), list(r).get(i));
				rows.add(row);
			}
			a.put("Prices", rows);
			_areas.add(a);
		}
		Map<String, Object> v = map(load("vouchers.json"));
		for (Object o : list(v.get("Codes")))
			_vouchers.put(s(map(o), "No").toUpperCase(), map(o));
		_grants = map(v.get("Grants"));
		for (Object o : (List<?>) load("users.json")) {
			Map<String, Object> u = map(o);
			List<Object> seeds = list(u.remove("Coupons"));
			u.put("Token", "");
			u.put("_coupons", new ArrayList<Map<String, Object>>());
			_users.put(s(u, "UserID"), u);
			for (Object c : seeds)
				grant(u, map(c), now);
		}
		_flights = list(load("flights.json"));
		_app = map(load("app.json"));
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_http.createContext("/", this::handle);
		_http.start();
	}

	public static CarAidServer start(int port) {
		try {
			return new CarAidServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		_http.stop(0);
	}

	public int getPort() {
		return _http.getAddress().getPort();
	}

	public static void main(String[] args) {
		CarAidServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/api (data: "
				+ server._dir.toAbsolutePath() + ")");
	}

	/** Billing side: the payment provider bound (or dropped) the user's card. */
	public synchronized void setCardBound(String phone, boolean bound) {
		Map<String, Object> u = _users.get(phone);
		u.put("IsBindCredit", bound);
		u.put("BankId", bound ? "招商银行" : "");
		u.put("BankCodeNo", bound ? phone.substring(phone.length() - 4) : "");
	}

	/** Billing side: a web top-up of the user's balance went through. */
	public synchronized void addBalance(String phone, double amount) {
		Map<String, Object> u = _users.get(phone);
		u.put("Balance", money(d(u, "Balance") + amount));
	}

	/** Release side: the latest version must be installed (Forced 1) or may be skipped (0, app.json's). */
	public synchronized void setForcedUpdate(boolean forced) {
		_app.put("Forced", forced ? 1 : 0);
	}

	/** SMS side: the verification code last sent to the phone and not yet used. */
	public synchronized String sentCode(String phone) {
		return _codes.get(phone);
	}

	public synchronized List<String> crashReports() {
		return new ArrayList<>(_crashes);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Thread.sleep(Long.getLong("stubserver.replyDelayMs", 0));
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			if (ex.getRequestMethod().equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (path.equals("/crash")) {
					synchronized (this) {
						_crashes.add(body);
					}
					String head = body.split("\n", 2)[0];
					System.out.println("[crash-report sdk] " + body.length() + " chars: " + head.substring(0, Math.min(100, head.length())));
					send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", api(body, base).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/plan/s")) {
				send(ex, 200, "application/json; charset=utf-8", flight(query(ex)).getBytes(StandardCharsets.UTF_8));
			} else if ((path.startsWith("/pic/") || path.startsWith("/update/")) && !path.contains("..")
					&& Files.isRegularFile(_dir.resolve(path.substring(path.indexOf('/', 1) + 1)))) {
				String name = path.substring(path.indexOf('/', 1) + 1);
				send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png",
						Files.readAllBytes(_dir.resolve(name)));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (type.startsWith("application/json"))
			ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private synchronized String api(String body, String base) {
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			Map<String, Object> req = map(Json.parse(body));
			reply.put("TypeName", s(req, "TypeName"));
			reply.put("Method", s(req, "Method"));
			Map<String, Object> p = req.get("Parms") instanceof Map ? map(req.get("Parms")) : new HashMap<>();
			Object result = call(s(req, "TypeName"), s(req, "Method"), s(req, "Token"), p, base);
			reply.put("Success", true);
			reply.put("Result", result);
		} catch (Fail f) {
			reply.put("Success", false);
			reply.put("Error", "#" + f._code + ":" + f.getMessage());
		} catch (RuntimeException e) {
			reply.putIfAbsent("TypeName", "");
			reply.putIfAbsent("Method", "");
			reply.put("Success", false);
			reply.put("Error", "#400:请求无法处理(" + e + ")");
		}
		return Json.write(reply);
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int _code;

		Fail(int code, String msg) {
			super(msg);
			_code = code;
		}
	}

	// ---------------------------------------------------------------- methods

	private Object call(String type, String method, String token, Map<String, Object> p, String base) {
		long now = System.currentTimeMillis();
		advance(now);
		switch (type + "." + method) {
		case "App.GetAppActivityInfo":
			return base + "/pic/" + s(_app, "Promo");
		case "App.GetLastAppVersion": {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("Version", _app.get("Version"));
			r.put("BuildNo", _app.get("BuildNo"));
			r.put("Url", base + "/update/" + s(_app, "File"));
			r.put("Size", Math.max(0.01, Math.round(size(s(_app, "File")) / 10485.76) / 100.0));
			r.put("Info", _app.get("Info"));
			r.put("Forced", _app.get("Forced"));
			return r;
		}
		case "User.Exist":
			return _users.containsKey(s(p, "phoneNo")) ? 1 : 0;
		case "User.GetValidateCode": {
			String phone = s(p, "phoneNo");
			if (!phone.matches("1\\d{10}"))
				throw new Fail(101, "手机号码格式不正确");
			String code = String.format("%06d", _rnd.nextInt(1_000_000));
			_codes.put(phone, code);
			_codeTimes.put(phone, now);
			System.out.println("[SMS] to " + phone + ": 您的验证码是[" + code + "],10分钟内有效。");
			return obj("ValidCode", code);
		}
		case "User.Register": {
			String phone = s(p, "userId");
			if (_users.containsKey(phone))
				throw new Fail(102, "该号码已经注册过了");
			checkCode(phone, s(p, "validCode"), now);
			if (s(p, "password").isEmpty())
				throw new Fail(104, "密码不能为空");
			Map<String, Object> u = new LinkedHashMap<>();
			u.put("UserID", phone);
			u.put("NickName", s(p, "nickName"));
			u.put("UserType", 1);
			u.put("AreaCode", 0);
			u.put("Balance", 0.0);
			u.put("Token", "");
			u.put("ValidCode", s(p, "validCode"));
			u.put("Password", s(p, "password").toUpperCase());
			u.put("BankId", "");
			u.put("BankCodeNo", "");
			u.put("IsBindCredit", false);
			u.put("_coupons", new ArrayList<Map<String, Object>>());
			_users.put(phone, u);
			grant(u, map(_grants.get("Register")), now);
			return "";
		}
		case "User.Login": {
			Map<String, Object> u = _users.get(s(p, "userId"));
			if (u == null)
				throw new Fail(105, "该号码未注册");
			if (!s(u, "Password").equals(s(p, "password").toUpperCase()))
				throw new Fail(106, "密码错误");
			u.put("Token", Long.toHexString(_rnd.nextLong()) + Long.toHexString(now));
			u.put("_version", s(p, "version"));
			return pub(u);
		}
		case "User.Logout":
			for (Map<String, Object> u : _users.values())
				if (!token.isEmpty() && token.equals(u.get("Token")))
					u.put("Token", "");
			return "";
		case "User.Update": {
			Map<String, Object> u;
			if (!s(p, "validCode").isEmpty()) {
				u = _users.get(s(p, "userId"));
				if (u == null)
					throw new Fail(105, "该号码未注册");
				checkCode(s(p, "userId"), s(p, "validCode"), now);
				u.put("ValidCode", s(p, "validCode"));
			} else {
				u = auth(token);
			}
			if (!s(p, "password").isEmpty())
				u.put("Password", s(p, "password").toUpperCase());
			if (!s(p, "nickName").isEmpty())
				u.put("NickName", s(p, "nickName"));
			return "";
		}
		case "Area.GetAreaServiceByCoordinate": {
			Map<String, Object> a = nearArea(d(p, "lon"), d(p, "lat"));
			Map<String, Object> r = obj("AreaName", a == null ? "" : a.get("AreaName"));
			r.put("AreaCode", a == null ? "" : a.get("AreaCode"));
			r.put("OpenServiceType", a == null ? 0 : a.get("OpenServiceType"));
			r.put("AirPorts", a == null ? "" : String.join(",", strings(a.get("Airports"))));
			return r;
		}
		case "Area.GetAirport": {
			List<Object> r = new ArrayList<>();
			Map<String, Object> a = area(s(p, "areaName"));
			if (a != null)
				for (String name : strings(a.get("Airports")))
					r.add(obj("Name", name));
			return r;
		}
		case "Area.GetAreaPriceRule": {
			Map<String, Object> a = openArea(s(p, "areaName"));
			List<Object> rows = new ArrayList<>();
			for (Object o : list(a.get("Prices")))
				rows.add(priceInfo(a, map(o)));
			Map<String, Object> r = obj("AreaName", a.get("AreaName"));
			r.put("AreaCode", a.get("AreaCode"));
			r.put("UseCarPrices", rows);
			return r;
		}
		case "Area.GetChargeRule2": {
			Map<String, Object> a = nearArea(d(p, "lon"), d(p, "lat"));
			if (a == null || (n(a, "OpenServiceType") & 1) == 0)
				throw new Fail(301, "你所在的城市暂未开通代驾服务");
			Map<String, Object> rule = map(a.get("Drive"));
			Map<String, Object> r = obj("AreaName", a.get("AreaName"));
			r.put("StartCharges", a.get("StartCharges"));
			r.put("ChargeDes", String.format("起步价含%d公里,超出后每%d公里加收%s元,不足%d公里按%d公里计。"
					+ "起步价按司机接单时间所在时段计算。", n(rule, "LimitKm"), n(rule, "UnitKm"),
					Json.write(rule.get("UnitKmMoney")), n(rule, "UnitKm"), n(rule, "UnitKm")));
			return r;
		}
		case "Area.GetAreaCarType": {
			Map<String, Object> a = openArea(s(p, "areaName"));
			List<Object> r = new ArrayList<>();
			for (Object o : list(a.get("Prices"))) {
				Map<String, Object> row = map(o);
				if ((n(row, "ServiceType") & n(p, "serviceType")) != 0) {
					Map<String, Object> t = obj("ServiceType", row.get("ServiceType"));
					t.put("CarType", row.get("CarType"));
					t.put("CarTypeName", carTypeName(a, n(row, "CarType")));
					r.add(t);
				}
			}
			return r;
		}
		case "Area.GetOpenService": {
			Map<String, Object> a = area(s(p, "areaName"));
			Map<String, Object> r = obj("AreaCode", a == null ? "" : a.get("AreaCode"));
			r.put("OpenServiceType", a == null ? 0 : a.get("OpenServiceType"));
			r.put("CenterLongitude", a == null ? "" : s(a, "Lon"));
			r.put("CenterLatitude", a == null ? "" : s(a, "Lat"));
			return r;
		}
		case "Drive.CreateDriveOrder":
			if (token.isEmpty() && Boolean.TRUE.equals(p.get("isQuick"))) {
				Map<String, Object> guest = obj("UserID", s(p, "phoneNo"));
				guest.put("ValidCode", _codeTimes.containsKey(s(p, "phoneNo")) ? "sms" : "");
				return createDriveOrder(guest, p, now);
			}
			return userCall(type + "." + method, auth(token), p, base, now);
		default:
			return userCall(type + "." + method, auth(token), p, base, now);
		}
	}

	private Object userCall(String call, Map<String, Object> u, Map<String, Object> p, String base, long now) {
		String phone = s(u, "UserID");
		switch (call) {
		case "User.GetInfo":
			return pub(u);
		case "User.RegisterPushToken":
			u.put("_pushToken", s(p, "pushToken"));
			return "";
		case "User.Recharge": {
			if (!s(p, "type").equals("102"))
				throw new Fail(401, "该充值方式请在支付页面完成");
			Map<String, Object> v = _vouchers.get(s(p, "no").trim().toUpperCase());
			if (v == null || v.containsKey("UsedBy"))
				throw new Fail(402, "充值卡号无效或已被使用");
			v.put("UsedBy", phone);
			if (s(v, "Kind").equals("balance"))
				u.put("Balance", money(d(u, "Balance") + d(v, "Amount")));
			else
				grant(u, v, now);
			return "";
		}
		case "User.BoundCancel":
			u.put("IsBindCredit", false);
			u.put("BankId", "");
			u.put("BankCodeNo", "");
			return "";
		case "User.GetDriverComments": {
			List<Object> r = new ArrayList<>();
			for (Object c : list(driver(s(p, "driverId")).get("Comments")))
				r.add(0, pub(map(c)));
			return r;
		}
		case "User.GetCommonlyDrivers": {
			List<Map<String, Object>> used = new ArrayList<>();
			List<Map<String, Object>> orders = new ArrayList<>(_driveOrders.values());
			Collections.reverse(orders);
			for (Map<String, Object> o : orders)
				if (phone.equals(o.get("UserID")) && !s(o, "DriverID").isEmpty() && !used.contains(driver(s(o, "DriverID"))))
					used.add(driver(s(o, "DriverID")));
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> dr : page(used, n(p, "pageIndex"), n(p, "pageSize")))
				r.add(driverInfo(dr, base, 0));
			return r;
		}
		case "User.GetUserOrderInfo": {
			Map<String, Object> o = driveOrder(phone, s(p, "orderNo"));
			o.put("_polls", n(o, "_polls") + 1);
			advance(now);
			int st = n(o, "Status");
			Map<String, Object> r = obj("OrderNo", o.get("OrderNo"));
			r.put("Status", (st & EXPIRED) != 0 ? 100 : (st & (DONE | COMMENTED)) != 0 ? 8 : (st & REFUSE) != 0 ? 4
					: (st & ACCEPT) != 0 ? 3 : (st & BOOK) != 0 ? 2 : 1);
			Map<String, Object> dr = s(o, "DriverID").isEmpty() ? null : driver(s(o, "DriverID"));
			r.put("DriverID", s(o, "DriverID"));
			r.put("TrueName", dr == null ? "" : dr.get("TrueName"));
			r.put("PhoneNo", dr == null ? "" : dr.get("PhoneNo"));
			r.put("Picture", dr == null ? "" : base + "/pic/" + s(dr, "Photo"));
			r.put("Longitude", dr == null ? "" : s(dr, "Lon"));
			r.put("Latitude", dr == null ? "" : s(dr, "Lat"));
			return r;
		}
		case "User.CreateInvoice": {
			Map<String, Object> o = _driveOrders.get(s(p, "orderNo"));
			if (o == null || !phone.equals(o.get("UserID"))) {
				o = _carOrders.get(s(p, "orderNo"));
				if (o == null || !phone.equals(o.get("_user")))
					throw new Fail(501, "订单不存在");
			}
			if ((n(o, "Status") & (DONE | COMMENTED)) == 0)
				throw new Fail(502, "订单尚未完成,不能开具发票");
			double sum = d(o, "_invoiced") + d(p, "theAmount");
			if (d(p, "theAmount") <= 0 || sum > d(o, "ShouldAmount") + 0.001)
				throw new Fail(503, "发票金额超出订单可开票金额");
			if (s(p, "title").isEmpty() || s(p, "addressee").isEmpty() || s(p, "address").isEmpty())
				throw new Fail(504, "请填写发票抬头和邮寄信息");
			o.put("_invoiced", money(sum));
			list(o.computeIfAbsent("_invoices", k -> new ArrayList<>())).add(new LinkedHashMap<>(p));
			return "";
		}
		case "Driver.GetDrivers": {
			double lon = d(p, "lon"), lat = d(p, "lat");
			List<Map<String, Object>> near = new ArrayList<>();
			for (Map<String, Object> dr : _drivers)
				if (dist(dr, lon, lat) <= d(p, "distance") && score(dr) >= n(p, "score") && n(dr, "DriverAge") >= n(p, "driverAge"))
					near.add(dr);
			near.sort(Comparator.comparingDouble(dr -> dist(dr, lon, lat)));
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> dr : page(near, n(p, "pageIndex"), n(p, "pageSize")))
				r.add(driverInfo(dr, base, Math.round(dist(dr, lon, lat))));
			return r;
		}
		case "Coupon.GetCoupons": {
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> c : coupons(u))
				if ((n(c, "Status") & n(p, "status")) != 0)
					r.add(c);
			return r;
		}
		case "Coupon.ShareSns":
			grant(u, map(_grants.get("ShareSns")), now);
			return "";
		case "Coupon.ShareDriver": {
			Map<String, Object> g = new LinkedHashMap<>(map(_grants.get("ShareDriver")));
			g.put("Desc", s(g, "Desc") + "(推荐给" + s(p, "sharedPhoneNo") + ")");
			grant(u, g, now);
			return "";
		}
		case "Drive.CreateDriveOrder":
			return createDriveOrder(u, p, now);
		case "Drive.GetUserOrders": {
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> o : _driveOrders.values())
				if (phone.equals(o.get("UserID")) && (n(o, "Status") & n(p, "status")) != 0
						&& (s(p, "orderNo").isEmpty() || s(p, "orderNo").equals(o.get("OrderNo"))))
					r.add(0, driveInfo(o, base));
			return r;
		}
		case "Drive.CommentOrder": {
			Map<String, Object> o = driveOrder(phone, s(p, "orderNo"));
			comment(o, u, n(p, "score"), s(p, "content"), now);
			o.put("Status", n(o, "Status") | COMMENTED);
			return "";
		}
		case "UseCar.CreateOrder":
			return createCarOrder(u, p, now);
		case "UseCar.GetOrderSureDrivers": {
			Map<String, Object> o = carOrder(phone, s(p, "orderNo"));
			o.put("_polls", n(o, "_polls") + 1);
			List<Object> r = new ArrayList<>();
			if (n(o, "Status") != SUBMIT)
				return r;
			if (!o.containsKey("_offers") && n(o, "_polls") >= 2)
				o.put("_offers", offers(o));
			for (Object id : list(o.get("_offers"))) {
				Map<String, Object> dr = driver((String) id);
				if (dr.get("Busy") == null)
					r.add(carInfo(o, dr, base));
			}
			return r;
		}
		case "UseCar.UserSureOrder": {
			Map<String, Object> o = carOrder(phone, s(p, "orderNo"));
			Map<String, Object> dr = _drivers.stream().filter(x -> x.get("DriverID").equals(s(p, "driverId"))).findFirst().orElse(null);
			if (n(o, "Status") != SUBMIT)
				throw new Fail(602, "订单已确认或已取消");
			if (dr == null || dr.get("Busy") != null || !list(o.get("_offers")).contains(s(p, "driverId"))
					|| !s(map(dr.get("Car")), "CarNo").equals(s(p, "carNo")))
				throw new Fail(603, "该车辆已不可用,请选择其他车辆");
			dr.put("Busy", o.get("OrderNo"));
			o.put("DriverID", dr.get("DriverID"));
			o.put("CarNo", s(map(dr.get("Car")), "CarNo"));
			o.put("CarType", n(map(dr.get("Car")), "CarType"));
			o.put("Status", SURE);
			o.put("_confirmed", now);
			return "";
		}
		case "UseCar.UserCancelOrder": {
			Map<String, Object> o = carOrder(phone, s(p, "orderNo"));
			int st = n(o, "Status");
			if ((st & (SERVING | COMPLETE)) != 0)
				throw new Fail(604, "订单已在服务中,无法取消");
			if (st != CANCEL && (st & SURE) != 0)
				driver(s(o, "DriverID")).remove("Busy");
			o.put("Status", CANCEL);
			return "";
		}
		case "UseCar.UserMessage":
			carOrder(phone, s(p, "orderNo")).put("MessageID", n(p, "messageId"));
			return "";
		case "UseCar.UserCommentOrder":
			comment(carOrder(phone, s(p, "orderNo")), u, n(p, "scoreStar"), s(p, "content"), now);
			return "";
		case "UseCar.GetUserOrders": {
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> o : _carOrders.values())
				if (phone.equals(o.get("_user")) && (n(o, "Status") & n(p, "status")) != 0
						&& (s(p, "orderNo").isEmpty() || s(p, "orderNo").equals(o.get("OrderNo"))))
					r.add(0, carOrderInfo(o, base));
			return r;
		}
		default:
			throw new Fail(404, "未知的接口 " + call);
		}
	}

	// ---------------------------------------------------------------- users and coupons

	private Map<String, Object> auth(String token) {
		for (Map<String, Object> u : _users.values())
			if (!token.isEmpty() && token.equals(u.get("Token")))
				return u;
		throw new Fail(-1000, "你的帐号已在其他地方登录");
	}

	private void checkCode(String phone, String code, long now) {
		if (code.isEmpty() || !code.equals(_codes.get(phone)) || now - _codeTimes.get(phone) > CODE_MS)
			throw new Fail(103, "验证码错误或已过期");
		_codes.remove(phone);
	}

	private void grant(Map<String, Object> u, Map<String, Object> g, long now) {
		Map<String, Object> c = obj("CouponNo", String.format("YH%06d", ++_seq));
		c.put("CouponDesc", s(g, "Desc"));
		c.put("Amount", d(g, "Amount"));
		c.put("Status", 1);
		c.put("OrderNo", "");
		c.put("ExpiredTime", n(g, "Days") > 0 ? now + n(g, "Days") * DAY_MS : 0);
		coupons(u).add(c);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> coupons(Map<String, Object> u) {
		List<Map<String, Object>> l = (List<Map<String, Object>>) u.get("_coupons");
		long now = System.currentTimeMillis();
		for (Map<String, Object> c : l)
			if (n(c, "Status") == 1 && d(c, "ExpiredTime") > 0 && d(c, "ExpiredTime") < now)
				c.put("Status", 4);
		return l;
	}

	private void comment(Map<String, Object> o, Map<String, Object> u, int score, String content, long now) {
		if ((n(o, "Status") & (DONE | COMMENTED)) == 0)
			throw new Fail(505, "订单尚未完成,不能评价");
		o.put("Score", score);
		o.put("CommentContent", content);
		List<Object> comments = list(driver(s(o, "DriverID")).get("Comments"));
		comments.removeIf(c -> o.get("OrderNo").equals(map(c).get("_order")));
		Map<String, Object> c = obj("CommentContent", content);
		c.put("Score", score);
		c.put("UserID", u.get("UserID"));
		c.put("NickName", u.get("NickName"));
		c.put("CommentTime", now);
		c.put("_order", o.get("OrderNo"));
		comments.add(c);
	}

	// ---------------------------------------------------------------- drive orders

	private Object createDriveOrder(Map<String, Object> u, Map<String, Object> p, long now) {
		if (s(u, "ValidCode").isEmpty())
			throw new Fail(201, "请先到个人中心进行验证");
		if (!s(p, "driverId").isEmpty())
			driver(s(p, "driverId"));
		List<Map<String, Object>> used = new ArrayList<>();
		Object sel = p.get("coupons") instanceof String ? Json.parse((String) p.get("coupons")) : p.get("coupons");
		for (Object no : list(sel)) {
			Map<String, Object> c = coupons(u).stream().filter(x -> x.get("CouponNo").equals(no)).findFirst().orElse(null);
			if (c == null || n(c, "Status") != 1)
				throw new Fail(202, "优惠券" + no + "不可用");
			used.add(c);
		}
		String no = orderNo("D", now);
		double off = 0;
		for (Map<String, Object> c : used) {
			c.put("Status", 2);
			c.put("OrderNo", no);
			off += d(c, "Amount");
		}
		long callin = d(p, "callinTime") > 0 ? (long) d(p, "callinTime") : now;
		Map<String, Object> o = obj("OrderNo", no);
		o.put("UserID", u.get("UserID"));
		o.put("DriverID", "");
		o.put("StartAddress", s(p, "bookAddr"));
		o.put("BookAddress", s(p, "bookAddr"));
		o.put("CreateTime", now);
		o.put("StartServiceTime", 0);
		o.put("BookTime", callin + n(p, "bookTime") * 1000L);
		o.put("ServiceKilometer", 0);
		o.put("RealAmount", 0);
		o.put("TransferAmount", 0);
		o.put("ShouldAmount", 0);
		o.put("Score", -1);
		o.put("CommentContent", "");
		o.put("Status", n(p, "bookTime") > 0 ? BOOK : WAIT);
		o.put("_seq", _seq);
		o.put("_wanted", s(p, "driverId"));
		o.put("_lon", d(p, "longitude"));
		o.put("_lat", d(p, "latitude"));
		o.put("_contact", s(p, "contact"));
		o.put("_contactPhone", s(p, "contactPhone"));
		o.put("_driverCount", n(p, "driverCount"));
		o.put("_balancePay", n(p, "balancePay"));
		o.put("_couponAmount", off);
		_driveOrders.put(no, o);
		return no;
	}

	private void dispatch(Map<String, Object> o, long now) {
		double lon = d(o, "_lon"), lat = d(o, "_lat");
		Map<String, Object> best = null;
		for (Map<String, Object> dr : _drivers) {
			if (dr.get("Busy") != null || (lon != 0 || lat != 0) && dist(dr, lon, lat) > RADIUS_M)
				continue;
			if (dr.get("DriverID").equals(o.get("_wanted"))) {
				best = dr;
				break;
			}
			if (best == null || dist(dr, lon, lat) < dist(best, lon, lat))
				best = dr;
		}
		if (best == null) {
			o.put("Status", n(o, "Status") == BOOK ? EXPIRED : REFUSE);
			return;
		}
		best.put("Busy", o.get("OrderNo"));
		o.put("DriverID", best.get("DriverID"));
		o.put("StartServiceTime", now);
		o.put("Status", ACCEPT);
	}

	private void finishDrive(Map<String, Object> o) {
		Map<String, Object> dr = driver(s(o, "DriverID"));
		Map<String, Object> a = nearArea(d(dr, "Lon"), d(dr, "Lat"));
		Map<String, Object> rule = map(a.get("Drive"));
		int km = 5 + n(o, "_seq") * 7 % 26;
		Calendar cal = Calendar.getInstance(ZONE);
		cal.setTimeInMillis((long) d(o, "StartServiceTime"));
		int t = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		double fee = d(map(list(a.get("StartCharges")).get(0)), "Money");
		for (Object sc : list(a.get("StartCharges")))
			if (minutes(s(map(sc), "StartTime")) <= t && (t < minutes(s(map(sc), "EndTime")) || s(map(sc), "EndTime").equals("23:59")))
				fee = d(map(sc), "Money");
		fee += Math.ceil(Math.max(0, km - n(rule, "LimitKm")) / (double) n(rule, "UnitKm")) * d(rule, "UnitKmMoney");
		o.put("ServiceKilometer", km);
		o.put("RealAmount", money(fee));
		o.put("ShouldAmount", money(Math.max(0, fee - d(o, "_couponAmount"))));
		o.put("Status", DONE);
		dr.remove("Busy");
		dr.put("DriveTimes", n(dr, "DriveTimes") + 1);
	}

	private Map<String, Object> driveInfo(Map<String, Object> o, String base) {
		Map<String, Object> r = pub(o);
		Map<String, Object> dr = s(o, "DriverID").isEmpty() ? null : driver(s(o, "DriverID"));
		r.put("TrueName", dr == null ? "" : dr.get("TrueName"));
		r.put("PhoneNo", dr == null ? "" : dr.get("PhoneNo"));
		r.put("DriveTimes", dr == null ? 0 : dr.get("DriveTimes"));
		r.put("Picture", dr == null ? "" : base + "/pic/" + s(dr, "Photo"));
		r.put("DriverScore", dr == null ? 0 : score(dr));
		return r;
	}

	private Map<String, Object> driveOrder(String phone, String no) {
		Map<String, Object> o = _driveOrders.get(no);
		if (o == null || !phone.equals(o.get("UserID")))
			throw new Fail(501, "订单不存在");
		return o;
	}

	// ---------------------------------------------------------------- car-hire orders

	private Object createCarOrder(Map<String, Object> u, Map<String, Object> p, long now) {
		if (s(u, "ValidCode").isEmpty())
			throw new Fail(201, "请先到个人中心进行验证");
		if (!Boolean.TRUE.equals(u.get("IsBindCredit")))
			throw new Fail(203, "请先绑定信用卡");
		Map<String, Object> a = s(p, "areaName").isEmpty() ? nearArea(d(p, "lon"), d(p, "lat")) : area(s(p, "areaName"));
		if (a == null || (n(a, "OpenServiceType") & 2) == 0)
			throw new Fail(302, "你所在的城市,并未开通订车业务");
		int st = n(p, "serviceType"), mask = n(p, "carType");
		if (price(a, st, mask) == null)
			throw new Fail(204, "该城市没有所选的服务或车型");
		String no = orderNo("U", now);
		Map<String, Object> o = obj("OrderNo", no);
		o.put("ServiceType", st);
		o.put("CarType", mask);
		o.put("BookAddress", s(p, "bookAddr"));
		o.put("StartAddress", s(p, "bookAddr"));
		o.put("EndAddress", s(p, "endAddr"));
		o.put("Longitude", s(p, "lon"));
		o.put("Latitude", s(p, "lat"));
		o.put("BookTime", bookTime(s(p, "bookTime"), now));
		o.put("FlightNo", s(p, "flightNo"));
		o.put("MessageID", 0);
		o.put("Status", SUBMIT);
		o.put("DriverID", "");
		o.put("CarNo", "");
		o.put("_user", u.get("UserID"));
		o.put("_area", a.get("AreaName"));
		o.put("_seq", _seq);
		o.put("_message", s(p, "message"));
		_carOrders.put(no, o);
		return no;
	}

	private List<Object> offers(Map<String, Object> o) {
		Map<String, Object> a = area(s(o, "_area"));
		double lon = d(o, "Longitude") != 0 ? d(o, "Longitude") : d(a, "Lon");
		double lat = d(o, "Latitude") != 0 ? d(o, "Latitude") : d(a, "Lat");
		List<Map<String, Object>> cars = new ArrayList<>();
		for (Map<String, Object> dr : _drivers)
			if (dr.get("Busy") == null && nearArea(d(dr, "Lon"), d(dr, "Lat")) == a
					&& (n(map(dr.get("Car")), "CarType") & n(o, "CarType")) != 0
					&& price(a, n(o, "ServiceType"), n(map(dr.get("Car")), "CarType")) != null)
				cars.add(dr);
		cars.sort(Comparator.comparingDouble(dr -> dist(dr, lon, lat)));
		List<Object> ids = new ArrayList<>();
		for (Map<String, Object> dr : cars.subList(0, Math.min(5, cars.size())))
			ids.add(dr.get("DriverID"));
		return ids;
	}

	private void finishCar(Map<String, Object> o) {
		Map<String, Object> a = area(s(o, "_area"));
		Map<String, Object> rule = price(a, n(o, "ServiceType"), n(o, "CarType"));
		int km = 5 + n(o, "_seq") * 7 % 26, min = km * 3 + 20;
		double overKm = Math.ceil(Math.max(0, km - n(rule, "LimitKm")) / (double) n(rule, "UnitKm")) * d(rule, "UnitKmMoney");
		double overTime = Math.ceil(Math.max(0, min - n(rule, "LimitTime")) / (double) n(rule, "UnitTime")) * d(rule, "UnitTimeMoney");
		o.put("ServiceKilometer", km);
		o.put("ServiceTime", min);
		o.put("MinAmount", d(rule, "MinMoney"));
		o.put("OverKmAmount", money(overKm));
		o.put("OverTimeAmount", money(overTime));
		o.put("ReturnAmount", 0);
		o.put("OtherAmount", 0);
		o.put("OtherAmountDesc", "无");
		o.put("ShouldAmount", money(d(rule, "MinMoney") + overKm + overTime));
		o.put("Status", COMPLETE);
		Map<String, Object> dr = driver(s(o, "DriverID"));
		dr.remove("Busy");
		dr.put("UsecarTimes", n(dr, "UsecarTimes") + 1);
	}

	private Map<String, Object> carInfo(Map<String, Object> o, Map<String, Object> dr, String base) {
		Map<String, Object> car = map(dr.get("Car"));
		Map<String, Object> r = obj("OrderNo", o.get("OrderNo"));
		r.put("DriverID", dr.get("DriverID"));
		r.put("FamilyName", dr.get("TrueName"));
		r.put("UseCarTimes", dr.get("UsecarTimes"));
		r.put("Score", score(dr));
		r.put("CarNo", car.get("CarNo"));
		r.put("CarType", car.get("CarType"));
		r.put("Color", car.get("Color"));
		r.put("VehicleType", car.get("VehicleType"));
		r.put("CarTypeName", carTypeName(area(s(o, "_area")), n(car, "CarType")));
		r.put("Longitude", s(dr, "Lon"));
		r.put("Latitude", s(dr, "Lat"));
		r.put("Picture", base + "/pic/" + s(dr, "Photo"));
		r.put("Thumbnail", base + "/pic/" + s(car, "Photo"));
		r.put("LimitNumber", car.get("LimitNumber"));
		return r;
	}

	private Map<String, Object> carOrderInfo(Map<String, Object> o, String base) {
		Map<String, Object> r = pub(o);
		if (!s(o, "DriverID").isEmpty()) {
			Map<String, Object> dr = driver(s(o, "DriverID"));
			Map<String, Object> info = carInfo(o, dr, base);
			for (String k : new String[] { "FamilyName", "UseCarTimes", "VehicleType", "CarTypeName", "Picture", "Color", "LimitNumber" })
				r.put(k, info.get(k));
			r.put("DriverScore", score(dr));
			r.put("DriverAge", dr.get("DriverAge"));
			r.put("CarPictureUrl", info.get("Thumbnail"));
		}
		return r;
	}

	private Map<String, Object> carOrder(String phone, String no) {
		Map<String, Object> o = _carOrders.get(no);
		if (o == null || !phone.equals(o.get("_user")))
			throw new Fail(501, "订单不存在");
		return o;
	}

	/** Moves orders on by the rules in the class comment. */
	private void advance(long now) {
		long finish = Long.getLong("stubserver.finishSeconds", 60) * 1000;
		for (Map<String, Object> o : _driveOrders.values()) {
			int st = n(o, "Status");
			if (st == WAIT && (n(o, "_polls") >= 2 || now - d(o, "CreateTime") >= DISPATCH_MS) || st == BOOK && now >= d(o, "BookTime"))
				dispatch(o, now);
			if (n(o, "Status") == ACCEPT && now - d(o, "StartServiceTime") >= finish)
				finishDrive(o);
		}
		for (Map<String, Object> o : _carOrders.values()) {
			int st = n(o, "Status");
			if ((st & SURE) != 0 && now - d(o, "_confirmed") >= finish)
				finishCar(o);
			else if ((st & SURE) != 0 && now - d(o, "_confirmed") >= finish / 2 && st != (SURE | SERVING)) {
				o.put("Status", SURE | SERVING);
				o.put("StartServiceTime", now);
			}
		}
	}

	// ---------------------------------------------------------------- areas and drivers

	private Map<String, Object> area(String name) {
		String key = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
		for (Map<String, Object> a : _areas)
			if (!key.isEmpty() && s(a, "AreaName").replaceAll("市$", "").equals(key))
				return a;
		return null;
	}

	private Map<String, Object> openArea(String name) {
		Map<String, Object> a = area(name);
		if (a == null || (n(a, "OpenServiceType") & 2) == 0)
			throw new Fail(302, "你所在的城市,并未开通订车业务");
		return a;
	}

	/** The area whose centre is nearest, within 200 km; null when none. */
	private Map<String, Object> nearArea(double lon, double lat) {
		Map<String, Object> best = null;
		for (Map<String, Object> a : _areas)
			if (dist(a, lon, lat) < 200_000 && (best == null || dist(a, lon, lat) < dist(best, lon, lat)))
				best = a;
		return best;
	}

	/** The price row of a service for the cheapest car type in the mask, or null. */
	private static Map<String, Object> price(Map<String, Object> a, int service, int carMask) {
		for (Object o : list(a.get("Prices")))
			if (n(map(o), "ServiceType") == service && (n(map(o), "CarType") & carMask) != 0)
				return map(o);
		return null;
	}

	private Map<String, Object> priceInfo(Map<String, Object> a, Map<String, Object> row) {
		Map<String, Object> r = new LinkedHashMap<>(row);
		r.put("AreaCode", a.get("AreaCode"));
		r.put("AreaName", a.get("AreaName"));
		r.put("NightPeriod", a.get("NightPeriod"));
		r.put("NightMoney", a.get("NightMoney"));
		r.put("BackUnitKmMoney", 0);
		r.put("BackUnitKm", 0);
		r.put("EmptyLimitKm", 0);
		r.put("Description", String.format("%s%s:起步价%s元,含%d公里%d分钟;超出后每%d公里%s元,每%d分钟%s元。",
				carTypeName(a, n(row, "CarType")), s(_serviceNames, s(row, "ServiceType")), s(row, "MinMoney"),
				n(row, "LimitKm"), n(row, "LimitTime"), n(row, "UnitKm"), s(row, "UnitKmMoney"), n(row, "UnitTime"),
				s(row, "UnitTimeMoney")));
		return r;
	}

	private static String carTypeName(Map<String, Object> a, int type) {
		return s(map(a.get("CarTypes")), String.valueOf(type));
	}

	private Map<String, Object> driver(String id) {
		for (Map<String, Object> dr : _drivers)
			if (dr.get("DriverID").equals(id))
				return dr;
		throw new Fail(601, "司机不存在");
	}

	/** Stars: the average of the driver's comments, or the seeded value without any. */
	private static int score(Map<String, Object> dr) {
		List<Object> cs = list(dr.get("Comments"));
		if (cs.isEmpty())
			return n(dr, "Score");
		double sum = 0;
		for (Object c : cs)
			sum += d(map(c), "Score");
		return (int) Math.round(sum / cs.size());
	}

	private Map<String, Object> driverInfo(Map<String, Object> dr, String base, double distance) {
		Map<String, Object> r = obj("DriverID", dr.get("DriverID"));
		r.put("TrueName", dr.get("TrueName"));
		r.put("PhoneNo", dr.get("PhoneNo"));
		r.put("DriverType", 1);
		r.put("DriverAge", dr.get("DriverAge"));
		r.put("Longitude", s(dr, "Lon"));
		r.put("Latitude", s(dr, "Lat"));
		r.put("Picture", base + "/pic/" + s(dr, "Photo"));
		r.put("Status", dr.get("Busy") == null ? 0 : 1);
		r.put("Score", score(dr));
		r.put("Distance", distance);
		r.put("DriveTimes", dr.get("DriveTimes"));
		r.put("UsecarTimes", dr.get("UsecarTimes"));
		r.put("IsPolice", dr.get("IsPolice"));
		r.put("DrivingKm", dr.get("DrivingKm"));
		return r;
	}

	/** Great-circle distance in metres from the map's Lon/Lat. */
	private static double dist(Map<String, Object> m, double lon, double lat) {
		double la1 = Math.toRadians(d(m, "Lat")), la2 = Math.toRadians(lat);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(lon - d(m, "Lon")) / 2), 2);
		return 2 * 6_371_000 * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	// ---------------------------------------------------------------- flights

	private String flight(Map<String, String> q) {
		String name = q.getOrDefault("name", "").trim().toUpperCase(), date = q.getOrDefault("date", "");
		Map<String, Object> r = new LinkedHashMap<>();
		List<Object> found = new ArrayList<>();
		if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			for (Object o : _flights) {
				Map<String, Object> f = map(o);
				if (s(f, "name").equals(name)) {
					Map<String, Object> plan = new LinkedHashMap<>(f);
					plan.put("DepTime", date + " " + plan.remove("Dep"));
					plan.put("ArrTime", date + " " + plan.remove("Arr"));
					found.add(plan);
				}
			}
		}
		r.put("reason", found.isEmpty() ? "查询不到该航班信息" : "Successed!");
		r.put("result", found);
		r.put("error_code", found.isEmpty() ? 207301 : 0);
		return Json.write(r);
	}

	// ---------------------------------------------------------------- helpers

	private String orderNo(String prefix, long now) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(ZONE);
		return prefix + f.format(now) + String.format("%05d", ++_seq);
	}

	/** "yyyy-MM-dd HH:mm[:ss]", "yy-MM-dd HH:mm" or epoch ms; now when unreadable. */
	private static long bookTime(String text, long now) {
		if (text.matches("\\d{10,}"))
			return Long.parseLong(text);
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm" }) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setTimeZone(ZONE);
			f.setLenient(false);
			try {
				if (text.length() == pattern.length())
					return f.parse(text).getTime();
			} catch (java.text.ParseException e) {
				// next pattern
			}
		}
		return now;
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	private static <T> List<T> page(List<T> l, int index, int size) {
		int from = Math.max(0, index - 1) * Math.max(1, size);
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + Math.max(1, size)));
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private long size(String file) {
		try {
			return Files.size(_dir.resolve(file));
		} catch (IOException e) {
			return 0;
		}
	}

	private Object load(String file) throws IOException {
		return Json.parse(Files.readString(_dir.resolve(file), StandardCharsets.UTF_8));
	}

	/** A copy without the server's own keys (those starting with "_"). */
	private static Map<String, Object> pub(Map<String, Object> m) {
		Map<String, Object> r = new LinkedHashMap<>(m);
		r.keySet().removeIf(k -> k.startsWith("_"));
		return r;
	}

	private static Map<String, Object> obj(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(key, value);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Object>) o;
	}

	private static List<String> strings(Object o) {
		List<String> r = new ArrayList<>();
		for (Object x : list(o))
			r.add(String.valueOf(x));
		return r;
	}

	private static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v instanceof String ? (String) v : Json.write(v);
	}

	private static double d(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return v instanceof String ? Double.parseDouble((String) v) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int n(Map<String, Object> m, String k) {
		return (int) d(m, k);
	}
}
