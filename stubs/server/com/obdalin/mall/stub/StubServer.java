/*
 * Stand-in for the app's backend server, which can't be had here. It answers the URLs that
 * NetConstantValue builds (COMMONURI + "api/<name>", each a POST of a JSON body signed as SignUtils
 * signs it; uploadImage is multipart/form-data) in the reply shapes the model classes read. State
 * lives in memory, seeded from stubs/server/seed.json; images come from stubs/server/img (served at
 * /img/<name>), the update package from stubs/server/download (at /download/<name>), uploads are kept
 * in memory (served at /upload/<id>), agreement pages at /page/<key>.
 * Tests start it in process with StubServer.start(0); main(port) runs it alone.
 */
package com.obdalin.mall.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class StubServer implements HttpHandler {
	private static final File DIR = new File("stubs/server");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] SELF_KEYS = {"qq_num", "user_big_address", "user_address", "company_name",
			"company_phone", "company_big_address", "company_address"};

	/** A customer, created on first login. */
	private static class Customer {
		String id, mobile, password, token, credit;
		String realName = "", idNum = "", frontImg = "", backImg = "";
		Map<String, String> self = new HashMap<String, String>();
		String contactName = "", contactPhone = "", bankName = "", cardNum = "";
		String addrName = "", addrMobile = "", addrAddress = "";
	}

	/** An order bought on credit; its bill is paid back after the review. */
	private static class Order {
		String id, customerId, payChannel = "";
		JsonObject commodity;
		long price, interest, created, reviewEnd, refundTime, paidTime;
		String state = "placed"; // placed, cancelled, refunded, paid
	}

	private final HttpServer mServer;
	private final JsonObject mSeed;
	private final Map<String, Customer> mCustomers = new HashMap<String, Customer>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, String> mIsBreak = new HashMap<String, String>();
	private final List<Order> mOrders = new ArrayList<Order>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Random mRandom = new Random();
	private int mSeq = 10000;

	private StubServer(int port) throws IOException {
		mSeed = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), "UTF-8"))
				.getAsJsonObject();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + server.baseUrl());
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The last verify code sent to this mobile (also logged), or null. */
	public synchronized String lastVerifyCode(String mobile) {
		return mCodes.get(mobile);
	}

	/** Ends the review time of every order still under review, as if it had passed. */
	public synchronized void expireReview() {
		long now = System.currentTimeMillis();
		for (Order o : mOrders) {
			if (o.reviewEnd > now) {
				o.reviewEnd = now;
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/api/")) {
				Map<String, String> params = new TreeMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
				} else {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, "UTF-8"))
							.getAsJsonObject().entrySet()) {
						if (!e.getValue().isJsonObject() && !e.getValue().isJsonArray()) {
							params.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
						}
					}
				}
				String name = path.substring(5);
				JsonObject reply = signOk(params) ? api(name, params, files.get("file"))
						: fail(1001, "签名错误");
				System.out.println("[stub] " + name + " " + params + " -> " + reply);
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes("UTF-8"));
			} else if (path.startsWith("/img/") && new File(DIR, path).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(DIR, path).toPath()));
			} else if (path.startsWith("/download/") && new File(DIR, path).isFile()) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(DIR, path).toPath()));
			} else if (path.startsWith("/upload/") && mUploads.containsKey(path.substring(8))) {
				byte[] img = mUploads.get(path.substring(8));
				send(ex, 200, img.length > 0 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
			} else if (path.startsWith("/page/") && mSeed.getAsJsonObject("pages").has(path.substring(6))) {
				JsonObject page = mSeed.getAsJsonObject("pages").getAsJsonObject(path.substring(6));
				String title = page.get("title").getAsString();
				send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h3>" + title + "</h3><p>" + page.get("text").getAsString()
						+ "</p></body></html>").getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** sign = md5 of "k1=v1&k2=v2..." over the sorted plain keys except sign (as SignUtils makes it). */
	private static boolean signOk(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(params.get("sign"));
	}

	private JsonObject api(String name, Map<String, String> p, byte[] file) {
		Customer c = mCustomers.get(p.get("customer_id"));
		switch (name) {
			case "login": return login(p);
			case "verifyCode": return verifyCode(p);
			case "resetPassword": return resetPassword(p);
			case "appInit":
				mIsBreak.put(str(p.get("customer_id")), str(p.get("is_break")));
				return ok("初始化成功");
			case "checkUpgrade": return checkUpgrade(p);
			case "config": return data(ok("获取成功"), mSeed.get("config"));
			case "homeData": return homeData(c);
			case "commodityDetail": return commodityDetail(p);
			case "thirdPro": return pros("third_pros");
			case "registePros": return pros("register_pros");
			default:
		}
		if (c == null) {
			return fail(1005, "请先登录");
		}
		switch (name) {
			case "confirmPay": return confirmPay(c, p);
			case "myOrders": return myOrders(c);
			case "cancelOrder": return cancelOrder(c, p);
			case "refundInfo": return refundInfo(c, p);
			case "refund": return refund(c, p);
			case "withdrawalsBill": return withdrawalsBill(c);
			case "withdrawalsBillInfo": return billInfo(c, p);
			case "payChannelSwitch": return payChannelSwitch(c, p);
			case "refreshRepayStatus": return refreshRepayStatus(c, p);
			case "userInfo": return data(ok("获取成功"), obj("user_address", address(c)));
			case "userAddress":
				return data(ok("获取成功"), obj("user_name", c.addrName.isEmpty() ? c.realName : c.addrName,
						"user_mobile", c.addrMobile.isEmpty() ? c.mobile : c.addrMobile, "user_address", address(c)));
			case "updateAddress":
				c.addrName = str(p.get("user_name"));
				c.addrMobile = str(p.get("user_mobile"));
				c.addrAddress = str(p.get("user_address"));
				return ok("收货地址已保存");
			case "selfInfo": return selfInfo(c);
			case "saveSelfInfo": return saveSelfInfo(c, p);
			case "saveIdCard": return saveIdCard(c, p);
			case "uploadImage": return uploadImage(c, p, file);
			case "changeContactsInfo":
				c.contactName = str(p.get("contact_name"));
				c.contactPhone = str(p.get("contact_phone"));
				return ok("联系人已保存");
			case "bindBankCard":
				c.bankName = str(p.get("bank_name"));
				c.cardNum = str(p.get("card_num"));
				return ok("银行卡绑定成功");
			case "authList": return authList(c);
			default: return fail(1000, "未知接口 " + name);
		}
	}

	// ---- account ----

	private JsonObject login(Map<String, String> p) {
		String mobile = str(p.get("mobile"));
		if (mobile.isEmpty() || str(p.get("password")).isEmpty()) {
			return fail(1000, "请输入手机号和密码");
		}
		Customer c = byMobile(mobile);
		if (c == null) {
			c = new Customer();
			c.id = String.valueOf(++mSeq);
			c.mobile = mobile;
			c.password = p.get("password");
			c.credit = mSeed.get("credit_limit").getAsString();
			mCustomers.put(c.id, c);
		} else if (!c.password.equals(p.get("password"))) {
			return fail(1002, "密码错误");
		}
		c.token = Long.toHexString(mRandom.nextLong()) + Long.toHexString(System.nanoTime());
		return data(ok("登录成功"), obj("customer_id", c.id, "token", c.token, "user_name", c.realName,
				"user_mobile", c.mobile, "id_card_num", c.idNum, "face_pass_score", "0"));
	}

	private JsonObject verifyCode(Map<String, String> p) {
		String mobile = str(p.get("mobile"));
		if (mobile.isEmpty()) {
			return fail(1000, "请输入手机号");
		}
		String code = String.valueOf(100000 + mRandom.nextInt(900000));
		mCodes.put(mobile, code);
		System.out.println("[stub] verify code for " + mobile + ": " + code);
		return ok("验证码已发送");
	}

	private JsonObject resetPassword(Map<String, String> p) {
		String mobile = str(p.get("mobile"));
		String code = mCodes.get(mobile);
		if (code == null || !code.equals(p.get("verify_code"))) {
			return fail(1003, "验证码错误");
		}
		Customer c = byMobile(mobile);
		if (c == null) {
			return fail(1004, "该手机号未注册");
		}
		mCodes.remove(mobile);
		c.password = str(p.get("password"));
		return ok("密码重置成功");
	}

	private Customer byMobile(String mobile) {
		for (Customer c : mCustomers.values()) {
			if (c.mobile.equals(mobile)) {
				return c;
			}
		}
		return null;
	}

	private JsonObject checkUpgrade(Map<String, String> p) {
		JsonObject newest = mSeed.getAsJsonObject("app_version");
		String[] sent = str(p.get("version")).split("\\.");
		String[] last = newest.get("version").getAsString().split("\\.");
		for (int i = 0; i < Math.max(sent.length, last.length); i++) {
			int a = i < sent.length ? toInt(sent[i]) : 0;
			int b = i < last.length ? toInt(last[i]) : 0;
			if (a != b) {
				if (a > b) {
					break;
				}
				return data(ok("发现新版本"), obj("download_url", abs(newest.get("download_url").getAsString()),
						"introduction", newest.get("introduction").getAsString(),
						"force_upgrade", newest.get("force_upgrade").getAsString()));
			}
		}
		return ok("已是最新版本");
	}

	// ---- mall and orders ----

	private JsonObject homeData(Customer c) {
		JsonObject d = new JsonObject();
		d.add("showFrame", mSeed.get("show_frame"));
		JsonObject buoy = mSeed.getAsJsonObject("buoy");
		d.add("buoy_data", obj("img", abs(buoy.get("img").getAsString()), "url", abs(buoy.get("url").getAsString())));
		Order o = c == null ? null : openOrder(c);
		if (o == null) {
			d.addProperty("order_status", "0");
			JsonArray banners = new JsonArray();
			for (JsonElement b : mSeed.getAsJsonArray("banners")) {
				banners.add(obj("img", abs(b.getAsJsonObject().get("img").getAsString()),
						"url", abs(b.getAsJsonObject().get("url").getAsString())));
			}
			JsonArray commodities = new JsonArray();
			for (JsonElement e : mSeed.getAsJsonArray("commodities")) {
				commodities.add(commodity(e.getAsJsonObject()));
			}
			long ava = c == null ? 0 : available(c);
			JsonObject init = obj("ava_amount", String.valueOf(ava), "show_msg",
					c == null ? "登录后查看可用额度" : "可用额度 " + yuan(ava) + " 元",
					"is_notice", mSeed.getAsJsonArray("notices").size() > 0 ? "1" : "0");
			init.add("banner", banners);
			init.add("commodity", commodities);
			init.add("notice", mSeed.get("notices"));
			d.add("init_data", init);
			return data(ok("获取成功"), d);
		}
		String status = status(o);
		String name = o.commodity.get("commodity_name").getAsString();
		JsonArray contents = new JsonArray();
		JsonObject order = new JsonObject();
		order.add("commodity", commodity(o.commodity));
		if ("2".equals(status)) {
			d.addProperty("order_status", "2");
			contents.add(obj("title", "审核中", "time", time(System.currentTimeMillis()),
					"item_content", "您的订单正在审核，请耐心等待"));
			order.addProperty("count_time", String.valueOf((o.reviewEnd - System.currentTimeMillis() + 999) / 1000));
		} else {
			d.addProperty("order_status", "3");
			order.addProperty("repay_amount", String.valueOf(o.price + o.interest));
			contents.add(obj("title", "待还款", "time", day(dueDate(o)),
					"item_content", "应还 " + yuan(o.price + o.interest) + " 元，请在到期日前还款"));
			if ("refunded".equals(o.state)) {
				contents.add(obj("title", "退款成功", "time", time(o.refundTime), "item_content",
						yuan(o.price - fee(o)) + " 元已转入" + c.bankName + "(****" + tail(c.cardNum) + ")"));
			}
			contents.add(obj("title", "审核通过", "time", time(o.reviewEnd), "item_content", "商品即将发货"));
		}
		contents.add(obj("title", "订单已提交", "time", time(o.created),
				"item_content", name + "，金额 " + yuan(o.price) + " 元"));
		order.add("contents", contents);
		d.add("order_data", order);
		return data(ok("获取成功"), d);
	}

	private JsonObject commodityDetail(Map<String, String> p) {
		JsonObject s = seedCommodity(p.get("commodity_id"));
		if (s == null) {
			return fail(1004, "商品不存在");
		}
		JsonObject repay = mSeed.getAsJsonObject("repay");
		JsonObject d = obj("commodity_id", s.get("commodity_id").getAsString(), "repay_id", s.get("repay_id").getAsString(),
				"commodity_desc", s.get("desc").getAsString(), "price", s.get("price").getAsString(),
				"remark", s.get("remark").getAsString(), "time", repay.get("time").getAsString(),
				"repay_type", repay.get("repay_type").getAsString(), "repay_desc", repay.get("repay_desc").getAsString());
		JsonArray imgs = new JsonArray();
		imgs.add(abs(s.get("img").getAsString()));
		d.add("img_datas", imgs);
		return data(ok("获取成功"), d);
	}

	private JsonObject confirmPay(Customer c, Map<String, String> p) {
		JsonObject s = seedCommodity(p.get("commodity_id"));
		if (s == null) {
			return fail(1004, "商品不存在");
		}
		if (openOrder(c) != null) {
			return fail(1006, "您有未完成的订单");
		}
		long price = Long.parseLong(s.get("price").getAsString());
		if (price > available(c)) {
			return fail(1006, "可用额度不足");
		}
		Order o = new Order();
		o.id = String.valueOf(++mSeq);
		o.customerId = c.id;
		o.commodity = s;
		o.price = price;
		o.created = System.currentTimeMillis();
		o.reviewEnd = o.created + mSeed.get("review_seconds").getAsLong() * 1000;
		mOrders.add(o);
		return data(ok("下单成功"), obj("order_id", o.id));
	}

	private JsonObject myOrders(Customer c) {
		JsonArray list = new JsonArray();
		for (int i = mOrders.size() - 1; i >= 0; i--) {
			Order o = mOrders.get(i);
			if (o.customerId.equals(c.id)) {
				list.add(obj("order_id", o.id, "time", time(o.created), "price", String.valueOf(o.price),
						"img_url", abs(o.commodity.get("img").getAsString()), "status", status(o)));
			}
		}
		return data(ok("获取成功"), list);
	}

	private JsonObject cancelOrder(Customer c, Map<String, String> p) {
		Order o = order(c, p.get("order_id"));
		if (o == null) {
			return fail(1004, "订单不存在");
		}
		if (!"placed".equals(o.state)) {
			return fail(1006, "该订单不能取消");
		}
		o.state = "cancelled";
		return ok("订单已取消");
	}

	private JsonObject refundInfo(Customer c, Map<String, String> p) {
		Order o = order(c, p.get("order_id"));
		if (o == null) {
			return fail(1004, "订单不存在");
		}
		if (!"1".equals(status(o))) {
			return fail(1006, "该订单不能退款");
		}
		if (c.cardNum.length() < 4) {
			return fail(1006, "请先绑定银行卡");
		}
		long interest = o.price * mSeed.get("interest_percent").getAsLong() / 100;
		return data(ok("获取成功"), obj("amount", String.valueOf(o.price), "service_fee", String.valueOf(fee(o)),
				"arrival", String.valueOf(o.price - fee(o)), "bank_name", c.bankName, "bank_num", c.cardNum,
				"principal", String.valueOf(o.price), "interest", String.valueOf(interest),
				"repay_amount", String.valueOf(o.price + interest), "repay_id", o.commodity.get("repay_id").getAsString(),
				"time", day(dueDate(o))));
	}

	private JsonObject refund(Customer c, Map<String, String> p) {
		JsonObject info = refundInfo(c, p);
		if (info.get("code").getAsInt() != 0) {
			return info;
		}
		Order o = order(c, p.get("order_id"));
		o.state = "refunded";
		o.refundTime = System.currentTimeMillis();
		o.interest = Long.parseLong(info.getAsJsonObject("data").get("interest").getAsString());
		return ok("退款成功");
	}

	private JsonObject withdrawalsBill(Customer c) {
		Order o = openOrder(c);
		JsonObject r = ok("获取成功");
		if (o != null && !"2".equals(status(o))) {
			r.addProperty("type", "2");
			r.add("data_small", obj("consume_id", "C" + o.id));
		} else {
			r.addProperty("type", "1");
		}
		return r;
	}

	private JsonObject billInfo(Customer c, Map<String, String> p) {
		Order o = bill(c, p.get("consume_id"));
		if (o == null) {
			return fail(1004, "账单不存在");
		}
		return data(ok("获取成功"), obj("consume_id", "C" + o.id, "order_id", o.id,
				"commodity_name", o.commodity.get("commodity_name").getAsString(), "principal", String.valueOf(o.price),
				"interest", String.valueOf(o.interest), "repay_amount", String.valueOf(o.price + o.interest),
				"repay_time", day(dueDate(o)), "status", "paid".equals(o.state) ? "1" : "0", "pay_channel", o.payChannel));
	}

	private JsonObject payChannelSwitch(Customer c, Map<String, String> p) {
		Order o = bill(c, p.get("consume_id"));
		if (o == null || "paid".equals(o.state)) {
			return fail(1004, "没有待还账单");
		}
		o.payChannel = str(p.get("pay_channel"));
		return data(ok("支付渠道已切换"), obj("consume_id", "C" + o.id, "pay_channel", o.payChannel));
	}

	/** The chosen pay channel settles the bill at once; without one the bill stays unpaid. */
	private JsonObject refreshRepayStatus(Customer c, Map<String, String> p) {
		Order o = bill(c, p.get("consume_id"));
		if (o == null) {
			return fail(1004, "账单不存在");
		}
		if (!"paid".equals(o.state) && !o.payChannel.isEmpty()) {
			o.state = "paid";
			o.paidTime = System.currentTimeMillis();
		}
		boolean paid = "paid".equals(o.state);
		return data(ok(paid ? "还款成功" : "待还款"), obj("consume_id", "C" + o.id, "status", paid ? "1" : "0"));
	}

	/** 1 bought (review passed), 2 under review, 3 cancelled, 6 paid back, 7 refunded. */
	private static String status(Order o) {
		if ("cancelled".equals(o.state)) {
			return "3";
		}
		if ("paid".equals(o.state)) {
			return "6";
		}
		if (System.currentTimeMillis() < o.reviewEnd) {
			return "2";
		}
		return "refunded".equals(o.state) ? "7" : "1";
	}

	private Order openOrder(Customer c) {
		for (Order o : mOrders) {
			if (o.customerId.equals(c.id) && !"cancelled".equals(o.state) && !"paid".equals(o.state)) {
				return o;
			}
		}
		return null;
	}

	private long available(Customer c) {
		long ava = Long.parseLong(c.credit);
		Order o = openOrder(c);
		return o == null ? ava : ava - o.price;
	}

	private Order order(Customer c, String id) {
		for (Order o : mOrders) {
			if (o.customerId.equals(c.id) && o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	private Order bill(Customer c, String consumeId) {
		Order o = consumeId == null || !consumeId.startsWith("C") ? null : order(c, consumeId.substring(1));
		return o == null || "2".equals(status(o)) || "cancelled".equals(o.state) ? null : o;
	}

	private long fee(Order o) {
		return o.price * mSeed.get("service_fee_percent").getAsLong() / 100;
	}

	private long dueDate(Order o) {
		return o.reviewEnd + mSeed.get("repay_days").getAsLong() * 24 * 3600 * 1000;
	}

	private JsonObject seedCommodity(String id) {
		for (JsonElement e : mSeed.getAsJsonArray("commodities")) {
			if (e.getAsJsonObject().get("commodity_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject commodity(JsonObject s) {
		return obj("commodity_id", s.get("commodity_id").getAsString(), "commodity_name",
				s.get("commodity_name").getAsString(), "img", abs(s.get("img").getAsString()), "price",
				s.get("price").getAsString());
	}

	private JsonObject pros(String key) {
		JsonArray datas = new JsonArray();
		for (JsonElement e : mSeed.getAsJsonArray(key)) {
			datas.add(obj("name", e.getAsJsonObject().get("name").getAsString(),
					"url", abs("page/" + e.getAsJsonObject().get("page").getAsString())));
		}
		JsonObject r = ok("获取成功");
		r.add("datas", datas);
		return r;
	}

	// ---- profile and verification ----

	private String address(Customer c) {
		if (!c.addrAddress.isEmpty()) {
			return c.addrAddress;
		}
		return (str(c.self.get("user_big_address")) + " " + str(c.self.get("user_address"))).trim();
	}

	private JsonObject selfInfo(Customer c) {
		JsonObject d = obj("user_name", c.realName, "id_card_num", c.idNum, "font_img_url", c.frontImg,
				"back_img_url", c.backImg, "is_can_change", openOrder(c) == null ? "1" : "0",
				"alert_msg", openOrder(c) == null ? "" : "您有未完成的订单，暂不能修改个人信息");
		for (String key : SELF_KEYS) {
			d.addProperty(key, str(c.self.get(key)));
		}
		return data(ok("获取成功"), d);
	}

	private JsonObject saveSelfInfo(Customer c, Map<String, String> p) {
		if (openOrder(c) != null) {
			return fail(1006, "您有未完成的订单，暂不能修改个人信息");
		}
		for (String key : SELF_KEYS) {
			c.self.put(key, str(p.get(key)));
		}
		return ok("个人信息保存成功");
	}

	private JsonObject saveIdCard(Customer c, Map<String, String> p) {
		String num = str(p.get("id_num")).toUpperCase();
		boolean qualified = idCheckDigitOk(num);
		if (qualified) {
			c.realName = str(p.get("real_name"));
			c.idNum = num;
		}
		return data(ok(qualified ? "身份认证成功" : "身份证号码有误"), obj("qualified", qualified ? "1" : "0"));
	}

	/** GB 11643: 17 digits weighted 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2; sum mod 11 picks "10X98765432". */
	static boolean idCheckDigitOk(String num) {
		if (!num.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (num.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == num.charAt(17);
	}

	private JsonObject uploadImage(Customer c, Map<String, String> p, byte[] file) {
		if (file == null || file.length == 0) {
			return fail(1000, "请选择图片");
		}
		String id = String.valueOf(++mSeq);
		mUploads.put(id, file);
		String url = baseUrl() + "upload/" + id;
		if ("20".equals(p.get("type"))) {
			c.frontImg = url;
		} else if ("21".equals(p.get("type"))) {
			c.backImg = url;
		}
		return data(ok("上传成功"), obj("img_url", url));
	}

	private JsonObject authList(Customer c) {
		boolean self = true;
		for (String key : SELF_KEYS) {
			self = self && !str(c.self.get(key)).isEmpty();
		}
		JsonArray basics = new JsonArray();
		basics.add(auth("1", "身份认证", !c.idNum.isEmpty(), "0", "maibeimall://facePlus", "img/red.png"));
		basics.add(auth("2", "个人信息", self, "1", "maibeimall://selfInfo", "img/blue.png"));
		basics.add(auth("3", "联系人信息", !c.contactPhone.isEmpty(), "1", "maibeimall://contactInfo", "img/green.png"));
		basics.add(auth("4", "银行卡", !c.cardNum.isEmpty(), "1", "maibeimall://bindBank", "img/orange.png"));
		JsonObject r = ok("获取成功");
		r.add("basics_datas", basics);
		r.add("optional_datas", new JsonArray());
		return r;
	}

	/** One auth row; every row but the ID card needs the ID card ("1") done first. */
	private JsonObject auth(String id, String title, boolean done, String canClickWhenDone, String url, String icon) {
		JsonObject a = obj("veriry_id", id, "title", title, "status", done ? "1" : "0",
				"can_click", done ? canClickWhenDone : "1", "click_url", url, "icon_url", abs(icon));
		JsonArray examine = new JsonArray();
		if (!"1".equals(id)) {
			examine.add("1");
		}
		a.add("examine_type", examine);
		return a;
	}

	// ---- helpers ----

	private static JsonObject ok(String msg) {
		return fail(0, msg);
	}

	private static JsonObject fail(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject data(JsonObject reply, JsonElement data) {
		reply.add("data", data);
		return reply;
	}

	private static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/** Seed paths (img/..., page/...) become URLs on this server; full URLs stay as they are. */
	private String abs(String url) {
		return url.contains("://") ? url : baseUrl() + url;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int toInt(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	private static String yuan(long cents) {
		return java.math.BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static String tail(String s) {
		return s.length() < 4 ? s : s.substring(s.length() - 4);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Splits a multipart/form-data body into its text fields and its file parts. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
			Map<String, byte[]> files) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headStart);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, "UTF-8");
			int nameAt = head.indexOf("name=\"") + 6;
			String name = head.substring(nameAt, head.indexOf('"', nameAt));
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			if (head.contains("filename=")) {
				files.put(name, content);
			} else {
				fields.put(name, new String(content, "UTF-8"));
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
