// 应用的 PHP 接口服务器的替身：内存中的数据（用户、司机、商家、订单、评论）和 /Api.php/ 下各接口的处理
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Api {
	// 计价：起步价 15 元含 3 公里，超出每公里 2.5 元；等待 10 分钟以上每分钟 0.5 元
	static final double START_PRICE = 15, START_KM = 3, KM_PRICE = 2.5, FREE_WAIT = 10, WAIT_PRICE = 0.5;
	// 新订单缺少的字段取这些默认值
	static final String[] ORDER_DEFAULTS = { "order_type", "1", "is_subscribe", "0", "is_comment", "0", "tel", "",
			"contacts", "", "subscribe_time", "", "departure", "", "destination", "", "end_time", "", "driver_id", "",
			"mileage", "0", "total_price", "0.00", "rebete_money", "0.00" };
	// add_order 从请求中取的字段
	static final String[] ORDER_FIELDS = { "user_id", "tel", "contacts", "departure", "departur_x", "departur_y",
			"destination", "destination_x", "destination_y", "etotal_price", "emileage", "customer_number",
			"order_type", "is_subscribe", "subscribe_time", "end_time", "is_car", "city_id" };

	private final JSONArray users, drivers, parks, repairs, leases, ads, orders, comments, replies;
	private int lastId = 1000;

	Api(JSONObject seed) {
		users = seed.getJSONArray("users");
		drivers = seed.getJSONArray("drivers");
		parks = seed.getJSONArray("parks");
		repairs = seed.getJSONArray("repairs");
		leases = seed.getJSONArray("leases");
		ads = seed.getJSONArray("ads");
		orders = seed.getJSONArray("orders");
		comments = seed.getJSONArray("comments");
		replies = seed.getJSONArray("replies");
		for (Object o : orders) {
			fill((JSONObject) o);
			lastId = Math.max(lastId, Integer.parseInt(((JSONObject) o).getString("order_id")));
		}
	}

	/** 数据里有这张图：商家、广告的图片，或一个已有订单的收款二维码 */
	synchronized boolean hasImage(String path) {
		for (JSONArray list : new JSONArray[] { parks, repairs, leases, ads }) {
			if (find(list, "image", path) != null) {
				return true;
			}
		}
		return path.startsWith("qrcode/") && path.endsWith(".png")
				&& find(orders, "order_id", path.substring("qrcode/".length(), path.length() - ".png".length())) != null;
	}

	/** 处理一个接口请求，返回 JSON 文本 */
	synchronized String call(String path, Map<String, String> p, String base) {
		JSONObject r;
		try {
			r = dispatch(path, p, base);
		} catch (Err e) {
			r = reply("0", e.getMessage());
		} catch (NumberFormatException e) {
			r = reply("0", "参数格式错误");
		}
		return r.toJSONString();
	}

	private JSONObject dispatch(String path, Map<String, String> p, String base) {
		switch (path) {
		case "Park/Api/park_list":
			return near(parks, p);
		case "Repair/Api/repair_list":
			return near(repairs, p);
		case "Lease/Api/lease_list":
			return near(leases, p);
		case "Ad/Api/ads_list":
			return adsList(p, base);
		case "Park/Api/comment_list":
			return comments(comments, p);
		case "Park/Api/reply_list":
			return comments(replies, p);
		case "Park/Api/add_comment":
			return addComment(p);
		case "User/Api/user_history_order":
			return history(p);
		case "Driver_order/Api/carpooling_price":
			return carpoolingPrice(p);
		case "Driver_order/Api/add_order":
			return addOrder(p);
		case "Driver_Order/Api/get_order_status":
			return orderStatus(p);
		case "Driver_order/Api/order_cancel":
			return cancel(p);
		case "Driver_order/Api/order_resetting":
			return resetting(p);
		case "Driver_order/Api/driver_now_order":
			return nowOrder(p);
		case "Driver_order/Api/accept_order":
			return accept(p);
		case "Driver_order/Api/ignore_order":
			return ignore(p);
		case "Driver/Api/execution_order":
			return execution(p);
		case "Driver_order/Api/driver_upload_location":
			return uploadLocation(p);
		case "Driver_order/Api/order_begin":
			return begin(p);
		case "Driver_order/Api/order_end":
			return end(p);
		case "Driver_order/Api/order_check":
			return check(p);
		case "Driver_order/Api/other_order_check":
			return otherCheck(p);
		case "Driver_order/Api/rebate":
			return rebate(p);
		case "Driver/checkLogout":
			return checkLogout(p);
		case "Driver/driverOrderDetail":
			return driverOrderDetail(p);
		case "Driver/driverStatus":
			return driverStatus(p);
		case "Driver_order/Api/driver_arrive":
			return arrive(p);
		case "Driver/Api/edit_password":
			return editPassword(p);
		case "Driver/Api/driver_score_scale":
			return scoreScale(p);
		default:
			return reply("0", "接口不存在");
		}
	}

	// ---------- 列表 ----------

	/** 商家、维修点、租赁点：按与 (x_point 经度, y_point 纬度) 的距离排序并分页 */
	private JSONObject near(JSONArray items, Map<String, String> p) {
		need(p, "x_point", "y_point");
		double x = num(p, "x_point"), y = num(p, "y_point");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : items) {
			JSONObject c = copy((JSONObject) o);
			c.put("distance", f2(km(y, x, c.getDoubleValue("y_point"), c.getDoubleValue("x_point"))));
			list.add(c);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
			}
		});
		return ok("成功", page(list, p));
	}

	/** 某类广告，图片为完整地址 */
	private JSONObject adsList(Map<String, String> p, String base) {
		need(p, "type");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : ads) {
			JSONObject c = copy((JSONObject) o);
			if (p.get("type").equals(c.getString("type"))) {
				c.put("image", base + c.getString("image"));
				list.add(c);
			}
		}
		return ok("成功", list);
	}

	/** 评论或回复：某商家的，新的在前，分页 */
	private JSONObject comments(JSONArray all, Map<String, String> p) {
		need(p, "park_id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		// 倒着取，同一秒的评论也是新的在前（排序是稳定的）
		for (int i = all.size() - 1; i >= 0; i--) {
			if (p.get("park_id").equals(all.getJSONObject(i).getString("park_id"))) {
				list.add(all.getJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("create_time").compareTo(a.getString("create_time"));
			}
		});
		return ok("成功", page(list, p));
	}

	private JSONObject addComment(Map<String, String> p) {
		need(p, "user_id", "park_id", "star");
		JSONObject u = user(p.get("user_id"));
		JSONObject c = new JSONObject();
		c.put("park_id", p.get("park_id"));
		c.put("user_id", p.get("user_id"));
		c.put("star", p.get("star"));
		c.put("tel", blank(p.get("tel")) ? u.getString("tel") : p.get("tel"));
		c.put("content", blank(p.get("content")) ? "" : p.get("content"));
		c.put("create_time", now());
		comments.add(c);
		return reply("1", "评论成功");
	}

	/** 用户已结算（4）和已取消（5）的订单，新的在前，分页 */
	private JSONObject history(Map<String, String> p) {
		need(p, "user_id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : orders) {
			JSONObject order = (JSONObject) o;
			String s = order.getString("order_status");
			if (p.get("user_id").equals(order.getString("user_id")) && ("4".equals(s) || "5".equals(s))) {
				JSONObject h = new JSONObject();
				for (String k : new String[] { "order_id", "order_status", "order_type", "is_comment", "driver_id",
						"departure", "destination", "mileage", "total_price", "rebete_money", "end_time" }) {
					h.put(k, order.getString(k));
				}
				JSONObject d = find(drivers, "driver_id", order.getString("driver_id"));
				h.put("driver_name", d == null ? "" : d.getString("name"));
				list.add(h);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("order_id") - a.getIntValue("order_id");
			}
		});
		return ok("成功", page(list, p));
	}

	// ---------- 乘客下单 ----------

	private JSONObject carpoolingPrice(Map<String, String> p) {
		need(p, "departur_x", "departur_y", "destination_x", "destination_y");
		double km = km(num(p, "departur_y"), num(p, "departur_x"), num(p, "destination_y"), num(p, "destination_x"));
		JSONObject d = new JSONObject();
		d.put("mileage", f2(km));
		d.put("price", f2(START_PRICE + Math.max(0, km - START_KM) * KM_PRICE));
		return ok("成功", d);
	}

	private JSONObject addOrder(Map<String, String> p) {
		need(p, "user_id", "departure", "departur_x", "departur_y");
		JSONObject u = user(p.get("user_id"));
		JSONObject o = new JSONObject();
		for (String k : ORDER_FIELDS) {
			if (!blank(p.get(k))) {
				o.put(k, p.get(k));
			}
		}
		if (blank(p.get("tel"))) {
			o.put("tel", u.getString("tel"));
		}
		if (blank(p.get("subscribe_time"))) {
			o.put("subscribe_time", now());
		}
		o.put("order_id", String.valueOf(++lastId));
		o.put("order_status", "1");
		o.put("create_time", now());
		fill(o);
		orders.add(o);
		return ok("下单成功", o.getString("order_id"));
	}

	private JSONObject orderStatus(Map<String, String> p) {
		String s = order(p).getString("order_status");
		if ("2".equals(s) || "3".equals(s) || "4".equals(s)) {
			return reply("1", "司机已接单");
		}
		return reply("0", "5".equals(s) ? "订单已取消" : "等待司机接单");
	}

	private JSONObject cancel(Map<String, String> p) {
		JSONObject o = order(p);
		if (!waiting(o) && !accepted(o)) {
			return reply("0", "订单已开始或已结束，不能取消");
		}
		o.put("order_status", "5");
		o.put("cancel_remark", blank(p.get("cancel_remark")) ? "" : p.get("cancel_remark"));
		o.put("end_time", now());
		return reply("1", "订单已取消");
	}

	private JSONObject resetting(Map<String, String> p) {
		JSONObject o = order(p);
		if (!waiting(o) && !accepted(o)) {
			return reply("0", "订单已开始或已结束，不能重置");
		}
		o.put("order_status", "1");
		o.put("driver_id", "");
		return reply("1", "订单已重置");
	}

	// ---------- 司机 ----------

	/** 按 order_id 取订单；只有 driver_id 时取司机当前（已接或已开始）的订单 */
	private JSONObject nowOrder(Map<String, String> p) {
		if (!blank(p.get("order_id"))) {
			return ok("成功", order(p));
		}
		JSONObject o = current(driver(p), false);
		return o == null ? reply("0", "当前没有订单") : ok("成功", o);
	}

	private JSONObject accept(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		if ("5".equals(o.getString("order_status"))) {
			return reply("0", "订单已取消");
		}
		if (waiting(o)) {
			o.put("order_status", "2");
			o.put("driver_id", d.getString("driver_id"));
			o.put("accept_time", now());
			return reply("1", "接单成功");
		}
		if (d.getString("driver_id").equals(o.getString("driver_id"))) {
			return reply("1", "您已接此单");
		}
		return reply("2", "订单已被其他司机接走");
	}

	private JSONObject ignore(Map<String, String> p) {
		JSONObject d = driver(p);
		order(p);
		d.put("ignore_count", d.getIntValue("ignore_count") + 1);
		return ok("已忽略该订单", d.getString("ignore_count"));
	}

	private JSONObject execution(Map<String, String> p) {
		JSONObject o = current(driver(p), true);
		return o == null ? reply("0", "没有执行中的订单") : ok("有执行中的订单", o.getString("order_id"));
	}

	/** 记下司机位置；带着已开始订单的 order_id 时累计里程并回计价 */
	private JSONObject uploadLocation(Map<String, String> p) {
		JSONObject d = driver(p);
		need(p, "x_point", "y_point");
		double x = num(p, "x_point"), y = num(p, "y_point");
		d.put("x_point", p.get("x_point"));
		d.put("y_point", p.get("y_point"));
		JSONObject o = blank(p.get("order_id")) ? null : find(orders, "order_id", p.get("order_id"));
		if (o == null || !"3".equals(o.getString("order_status"))
				|| !d.getString("driver_id").equals(o.getString("driver_id"))) {
			return reply("1", "位置已上传");
		}
		o.put("distance", o.getDoubleValue("distance")
				+ km(o.getDoubleValue("last_y"), o.getDoubleValue("last_x"), y, x));
		o.put("last_x", x);
		o.put("last_y", y);
		if (!blank(p.get("driver_time"))) {
			o.put("wait_time", String.valueOf(Integer.parseInt(p.get("driver_time").trim())));
		}
		return ok("成功", fare(o));
	}

	private JSONObject begin(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		need(p, "x_point", "y_point");
		if (!accepted(o) || !d.getString("driver_id").equals(o.getString("driver_id"))) {
			return reply("0", "该订单不能开始");
		}
		o.put("order_status", "3");
		o.put("begin_x", num(p, "x_point"));
		o.put("begin_y", num(p, "y_point"));
		o.put("last_x", num(p, "x_point"));
		o.put("last_y", num(p, "y_point"));
		o.put("distance", 0d);
		o.put("wait_time", "0");
		o.put("begin_time", now());
		return ok("开始计费", fare(o));
	}

	/** 三种付款方式的明细：体验券先付，账户方式再用余额，余下为还需支付 */
	private JSONObject end(Map<String, String> p) {
		JSONObject o = order(p);
		need(p, "total_price");
		double total = num(p, "total_price");
		JSONObject u = user(o.getString("user_id"));
		double money = u.getDoubleValue("money"), coupon = Math.min(u.getDoubleValue("coupon"), total);
		double account = Math.min(money, total - coupon);
		JSONObject data = new JSONObject();
		data.put("cash", pay(total, coupon, 0, money));
		data.put("account", pay(total, coupon, account, money - account));
		JSONObject alipay = new JSONObject();
		alipay.put("qrcode", "qrcode/" + o.getString("order_id") + ".png");
		data.put("alipay", alipay);
		o.put("total_price", f2(total));
		return ok("成功", data);
	}

	/** 结算：体验券抵扣，余额付款（pay_type 2）时扣账户余额；现金（1）、支付宝（3）不扣 */
	private JSONObject check(Map<String, String> p) {
		JSONObject o = order(p);
		need(p, "total_price");
		if (!held(o)) {
			return reply("0", over(o) ? "订单已结束" : "订单还没有司机接单");
		}
		double total = num(p, "total_price");
		JSONObject u = user(o.getString("user_id"));
		double coupon = Math.min(u.getDoubleValue("coupon"), total);
		double account = "2".equals(p.get("pay_type")) ? Math.min(u.getDoubleValue("money"), total - coupon) : 0;
		u.put("coupon", f2(u.getDoubleValue("coupon") - coupon));
		u.put("money", f2(u.getDoubleValue("money") - account));
		o.put("order_status", "4");
		o.put("mileage", blank(p.get("mileage")) ? f2(o.getDoubleValue("distance")) : p.get("mileage"));
		o.put("total_price", f2(total));
		o.put("coupon_price", f2(coupon));
		o.put("account", f2(account));
		o.put("pay_type", blank(p.get("pay_type")) ? "1" : p.get("pay_type"));
		if (!blank(p.get("wait_time"))) {
			o.put("wait_time", String.valueOf(Integer.parseInt(p.get("wait_time").trim())));
		}
		o.put("end_time", now());
		return reply("1", "结算成功");
	}

	/** 商务（2）、长途（3）、拼车（4）订单按司机填写的内容结算 */
	private JSONObject otherCheck(Map<String, String> p) {
		JSONObject o = order(p);
		need(p, "mileage", "total_price");
		String type = o.getString("order_type");
		if (!"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
			return reply("0", "订单类型不符");
		}
		if (!held(o)) {
			return reply("0", over(o) ? "订单已结束" : "订单还没有司机接单");
		}
		o.put("total_price", f2(num(p, "total_price")));
		for (String k : new String[] { "contacts", "departure", "destination", "mileage", "fail_remark", "is_invoice",
				"start_time", "end_time" }) {
			if (!blank(p.get(k))) {
				o.put(k, p.get(k));
			}
		}
		if (blank(p.get("end_time"))) {
			o.put("end_time", now());
		}
		o.put("order_status", "4");
		return reply("1", "结算成功");
	}

	/** 已结算订单返利：总价的一成 */
	private JSONObject rebate(Map<String, String> p) {
		JSONObject o = order(p);
		if (!"4".equals(o.getString("order_status"))) {
			return reply("0", "订单未结算");
		}
		o.put("rebete_money", f2(o.getDoubleValue("total_price") * 0.1));
		JSONObject d = new JSONObject();
		d.put("order_id", o.getString("order_id"));
		d.put("rebete_money", o.getString("rebete_money"));
		return ok("返利成功", d);
	}

	private JSONObject checkLogout(Map<String, String> p) {
		JSONObject d = driver(p);
		need(p, "type");
		d.put("online", p.get("type"));
		return reply("1", "状态已更新");
	}

	private JSONObject driverOrderDetail(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		if (!d.getString("driver_id").equals(o.getString("driver_id"))) {
			return reply("0", "不是您的订单");
		}
		return ok("成功", o);
	}

	private JSONObject driverStatus(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONObject data = new JSONObject();
		data.put("state", current(d, false) == null ? "0" : "1");
		data.put("online", d.getString("online"));
		return ok("成功", data);
	}

	private JSONObject arrive(Map<String, String> p) {
		JSONObject o = order(p);
		if (!accepted(o)) {
			return reply("0", "订单不是已接单状态");
		}
		o.put("arrived", "1");
		o.put("arrive_time", now());
		return reply("1", "已通知乘客司机到达");
	}

	private JSONObject editPassword(Map<String, String> p) {
		JSONObject d = driver(p);
		need(p, "old_password", "new_password");
		if (!p.get("old_password").equals(d.getString("password"))) {
			return reply("0", "原密码错误");
		}
		d.put("password", p.get("new_password"));
		return reply("1", "密码修改成功");
	}

	private JSONObject scoreScale(Map<String, String> p) {
		JSONObject d = driver(p);
		int n = 0;
		for (Object o : orders) {
			if (d.getString("driver_id").equals(((JSONObject) o).getString("driver_id"))
					&& "4".equals(((JSONObject) o).getString("order_status"))) {
				n++;
			}
		}
		JSONObject data = new JSONObject();
		data.put("driver_id", d.getString("driver_id"));
		data.put("name", d.getString("name"));
		data.put("score", d.getString("score"));
		data.put("order_num", String.valueOf(n));
		return ok("成功", data);
	}

	// ---------- 工具 ----------

	/** 请求不满足时带中文提示抛出，回 status "0" */
	static class Err extends RuntimeException {
		Err(String msg) {
			super(msg);
		}
	}

	static JSONObject reply(String status, String msg) {
		JSONObject r = new JSONObject();
		r.put("status", status);
		r.put("msg", msg);
		return r;
	}

	static JSONObject ok(String msg, Object data) {
		JSONObject r = reply("1", msg);
		r.put("data", data);
		return r;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static void need(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (blank(p.get(k))) {
				throw new Err("缺少参数 " + k);
			}
		}
	}

	static double num(Map<String, String> p, String k) {
		return Double.parseDouble(p.get(k).trim());
	}

	static String f2(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 两点间的球面距离（公里） */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static JSONObject copy(JSONObject o) {
		return new JSONObject(new LinkedHashMap<String, Object>(o));
	}

	static JSONObject find(JSONArray all, String key, String value) {
		for (Object o : all) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 第 page 页（从 1 起），每页 pagesize 条 */
	static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
		int page = blank(p.get("page")) ? 1 : Integer.parseInt(p.get("page").trim());
		int size = blank(p.get("pagesize")) ? 10 : Integer.parseInt(p.get("pagesize").trim());
		int from = Math.max(0, (page - 1) * size);
		return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + size));
	}

	static void fill(JSONObject o) {
		for (int i = 0; i < ORDER_DEFAULTS.length; i += 2) {
			if (!o.containsKey(ORDER_DEFAULTS[i])) {
				o.put(ORDER_DEFAULTS[i], ORDER_DEFAULTS[i + 1]);
			}
		}
		if (blank(o.getString("contacts"))) {
			o.put("contacts", o.getString("tel"));
		}
	}

	static boolean waiting(JSONObject o) {
		return "1".equals(o.getString("order_status"));
	}

	static boolean accepted(JSONObject o) {
		return "2".equals(o.getString("order_status"));
	}

	/** 司机已接或已开始的订单，可以结算 */
	static boolean held(JSONObject o) {
		return accepted(o) || "3".equals(o.getString("order_status"));
	}

	static boolean over(JSONObject o) {
		return "4".equals(o.getString("order_status")) || "5".equals(o.getString("order_status"));
	}

	/** 一种付款方式的明细 */
	static JSONObject pay(double total, double coupon, double account, double money) {
		JSONObject r = new JSONObject();
		r.put("total_price", f2(total));
		r.put("coupon_price", f2(coupon));
		r.put("account", f2(account));
		r.put("money", f2(money));
		r.put("pay_price", f2(total - coupon - account));
		return r;
	}

	/** 计价器：按累计里程和等待分钟算总价，附上用户的余额、体验券和类型 */
	private JSONObject fare(JSONObject o) {
		JSONObject u = user(o.getString("user_id"));
		double distance = o.getDoubleValue("distance");
		int wait = o.getIntValue("wait_time");
		JSONObject d = new JSONObject();
		d.put("total_price", f2(START_PRICE + Math.max(0, distance - START_KM) * KM_PRICE
				+ Math.max(0, wait - FREE_WAIT) * WAIT_PRICE));
		d.put("money", u.getString("money"));
		d.put("coupon_price", u.getString("coupon"));
		d.put("type", u.getString("type"));
		d.put("distance", f2(distance));
		d.put("price", String.valueOf(KM_PRICE));
		d.put("km", "1");
		return d;
	}

	private JSONObject user(String id) {
		JSONObject u = find(users, "user_id", id);
		if (u == null) {
			throw new Err("用户不存在");
		}
		return u;
	}

	private JSONObject driver(Map<String, String> p) {
		need(p, "driver_id");
		JSONObject d = find(drivers, "driver_id", p.get("driver_id"));
		if (d == null) {
			throw new Err("司机不存在");
		}
		return d;
	}

	private JSONObject order(Map<String, String> p) {
		need(p, "order_id");
		JSONObject o = find(orders, "order_id", p.get("order_id"));
		if (o == null) {
			throw new Err("订单不存在");
		}
		return o;
	}

	/** 司机当前的订单：已开始的（onlyBegun），或已接、已开始的 */
	private JSONObject current(JSONObject d, boolean onlyBegun) {
		for (Object x : orders) {
			JSONObject o = (JSONObject) x;
			String s = o.getString("order_status");
			if (d.getString("driver_id").equals(o.getString("driver_id"))
					&& ("3".equals(s) || !onlyBegun && "2".equals(s))) {
				return o;
			}
		}
		return null;
	}
}
