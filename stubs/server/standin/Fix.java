/*
 * Stand-in server (see StandInServer): commands of one area of the app: repair orders. The
 * services and their items are the operator's (data.json "fix_types", each with its "items");
 * an order keeps its state (0 待抢单, 1 待定价, 2 待支付, 3 已完成, 4 已关闭) and a version
 * that each move raises, and moves only on these commands.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;
import standin.State.Community;
import standin.State.Coupon;
import standin.State.FixOrder;
import standin.State.User;

class Fix {

	/** Orders of one page (the lists' AutoListView asks for more after a full page of 15). */
	static final int PAGE = 15;

	static void register(final StandInServer server) {
		final State s = server.state;

		// 11005 the items of one service category (id = the category's id).
		server.on("11005", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				JSONObject type = type(s, r.p("id"));
				JSONArray items = type == null ? null : type.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject it = items.getJSONObject(i);
					list.put(new JSONObject().put("id", it.getString("id")).put("name", it.getString("name"))
							.put("desc", it.getString("desc")).put("money", it.getString("money"))
							.put("is_open", it.getString("is_open")).put("createtime", it.getString("createtime"))
							.put("fix_pro_id", type.getString("id")));
				}
				return new JSONObject().put("list", list);
			}
		});

		// 11004 book: a 待抢单 order of the user's, for an open item at the item's price (-1 面议),
		// at a time not past, with a remark of at most 100 characters. The reply carries the
		// user's token (the app keeps it as its token).
		server.on("11004", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONObject item = item(s, r.p("fix_pro_id"), r.p("fix_pro_item_id"));
				Community c = s.communities.get(r.p("community_id"));
				Date time = time(r.p("order_time"));
				long minute = System.currentTimeMillis() / 60000 * 60000;
				if (!r.p("release_user_id").equals(r.user.id) || item == null || !"1".equals(item.optString("is_open"))
						|| c == null || time == null || time.getTime() < minute || r.p("message").length() > 100
						|| number(r.p("money")) == null
						|| number(r.p("money")) != Double.parseDouble(item.getString("money"))) {
					return new JSONObject().put("success", "0");
				}
				FixOrder o = new FixOrder();
				o.id = s.newId();
				o.releaseUserId = r.user.id;
				o.fixProId = r.p("fix_pro_id");
				o.fixProItemId = r.p("fix_pro_item_id");
				o.communityId = c.id;
				o.city = c.city;
				o.mapAddr = r.p("map_addr");
				o.address = r.p("address");
				o.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0").format(time);
				o.addrName = r.p("addr_name").equals("") ? "无" : r.p("addr_name");
				o.message = r.p("message");
				o.createtime = State.now() + ".0";
				o.money = number(r.p("money"));
				o.addMoney = -1;
				o.state = 0;
				o.version = 1;
				s.fixOrders.add(o);
				return new JSONObject().put("success", "1").put("token", r.user.token);
			}
		});

		// 11002 the user's orders, posted or taken; 11003 the next page: those booked for before
		// the last one shown (its order_time).
		server.on("11002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return page(s, mine(s, r.user), null);
			}
		});
		server.on("11003", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return page(s, mine(s, r.user), r.p("time"));
			}
		});

		// 11010 the city's orders waiting to be taken; 11014 the next page, as 11003.
		server.on("11010", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return page(s, waiting(s, r.p("city")), null);
			}
		});
		server.on("11014", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return page(s, waiting(s, r.p("city")), r.p("time"));
			}
		});

		// 11011 one order, with both users (accp_user has empty fields until a worker takes it).
		server.on("11011", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				FixOrder o = order(s, r.p("id"));
				JSONArray list = new JSONArray();
				if (o != null) {
					list.put(json(s, o));
				}
				return new JSONObject().put("list", list);
			}
		});

		// 11007 grab: a worker takes a 待抢单 order not his own; the first one wins (待定价).
		server.on("11007", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				FixOrder o = order(s, r.p("id"));
				if (o == null || o.state != 0 || !r.user.worker || o.releaseUserId.equals(r.user.id)) {
					return new JSONObject().put("success", "0");
				}
				o.accpUserId = r.user.id;
				move(o, 1);
				return new JSONObject().put("success", "1").put("list", new JSONArray().put(new JSONObject()
						.put("id", o.id).put("version", String.valueOf(o.version)).put("money", money(o.money))));
			}
		});

		// 11012 price: the worker who took the order sets labour (money) and material (add_money),
		// whole yuan, none below 0 and not both 0, at the version he saw (待支付).
		server.on("11012", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				FixOrder o = order(s, r.p("id"));
				Double labour = whole(r.p("money")), material = whole(r.p("add_money"));
				if (o == null || o.state != 1 || !r.user.id.equals(o.accpUserId) || !r.p("version").equals(
						String.valueOf(o.version)) || labour == null || material == null || labour < 0 || material < 0
						|| labour + material <= 0) {
					return new JSONObject().put("success", "0");
				}
				o.money = labour;
				o.addMoney = material;
				move(o, 2);
				return new JSONObject().put("success", "1");
			}
		});

		// 11013 pay: the neighbour pays the price (less a coupon of his, unused and not expired,
		// when type is 1) from his balance; the worker gets the price (ledger 6 and 7; 已完成).
		server.on("11013", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				FixOrder o = order(s, r.p("id"));
				Coupon coupon = r.p("type").equals("1") ? Wallet.coupon(s, r.p("coupon_id"), r.user) : null;
				if (o == null || o.state != 2 || !r.user.id.equals(o.releaseUserId)
						|| (r.p("type").equals("1") && coupon == null)) {
					return new JSONObject().put("success", "0");
				}
				double price = Math.max(o.money, 0) + Math.max(o.addMoney, 0);
				double pay = Math.max(0, price - (coupon == null ? 0 : coupon.money));
				User worker = s.users.get(o.accpUserId);
				if (r.user.money < pay - 0.001 || worker == null) {
					return new JSONObject().put("success", "0");
				}
				if (coupon != null) {
					coupon.used = true;
					coupon.useTime = State.now();
				}
				s.book(r.user, -pay, 6);
				s.book(worker, price, 7);
				move(o, 3);
				return new JSONObject().put("success", "1");
			}
		});

		// 11009 cancel at the version seen: the neighbour while it is 待抢单, 待定价 or 待支付,
		// or the worker who took it while 待定价 or 待支付 (已关闭).
		server.on("11009", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				FixOrder o = order(s, r.p("id"));
				if (o == null || !r.p("version").equals(String.valueOf(o.version))
						|| !(r.user.id.equals(o.releaseUserId) && o.state <= 2
								|| r.user.id.equals(o.accpUserId) && (o.state == 1 || o.state == 2))) {
					return new JSONObject().put("success", "0");
				}
				move(o, 4);
				return new JSONObject().put("success", "1");
			}
		});
	}

	static void move(FixOrder o, int state) {
		o.state = state;
		o.version++;
	}

	static JSONObject type(State s, String id) throws Exception {
		JSONArray types = s.data.optJSONArray("fix_types");
		for (int i = 0; types != null && i < types.length(); i++) {
			if (types.getJSONObject(i).getString("id").equals(id)) {
				return types.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject item(State s, String typeId, String id) throws Exception {
		JSONObject type = type(s, typeId);
		JSONArray items = type == null ? null : type.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	static FixOrder order(State s, String id) {
		for (FixOrder o : s.fixOrders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	static List<FixOrder> mine(State s, User u) {
		List<FixOrder> l = new ArrayList<FixOrder>();
		for (FixOrder o : s.fixOrders) {
			if (u.id.equals(o.releaseUserId) || u.id.equals(o.accpUserId)) {
				l.add(o);
			}
		}
		return l;
	}

	static List<FixOrder> waiting(State s, String city) {
		List<FixOrder> l = new ArrayList<FixOrder>();
		for (FixOrder o : s.fixOrders) {
			if (o.state == 0 && city.equals(o.city)) {
				l.add(o);
			}
		}
		return l;
	}

	/** The latest-booked first; with a time, only those booked for before it. */
	static JSONObject page(State s, List<FixOrder> orders, String before) throws Exception {
		Collections.sort(orders, new Comparator<FixOrder>() {
			public int compare(FixOrder a, FixOrder b) {
				int c = b.orderTime.compareTo(a.orderTime);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		JSONArray list = new JSONArray();
		for (FixOrder o : orders) {
			if (list.length() < PAGE && (before == null || o.orderTime.compareTo(before) < 0)) {
				list.put(json(s, o));
			}
		}
		return new JSONObject().put("list", list);
	}

	/** An order as 11002/11003, 11010/11014 and 11011 send it. */
	static JSONObject json(State s, FixOrder o) throws Exception {
		JSONObject type = type(s, o.fixProId);
		JSONObject item = item(s, o.fixProId, o.fixProItemId);
		JSONObject j = new JSONObject();
		j.put("id", o.id);
		j.put("state", String.valueOf(o.state));
		j.put("version", String.valueOf(o.version));
		j.put("money", money(o.money));
		j.put("add_money", money(o.addMoney));
		j.put("order_time", o.orderTime);
		j.put("createtime", o.createtime);
		j.put("address", o.address);
		j.put("addr_name", o.addrName);
		j.put("map_addr", o.mapAddr);
		j.put("message", o.message);
		j.put("fix_pro_id", o.fixProId);
		j.put("fix_pro_item_id", o.fixProItemId);
		j.put("community_id", o.communityId);
		j.put("fixProItem", new JSONObject().put("id", o.fixProItemId).put("name", item.getString("name"))
				.put("desc", item.getString("desc")).put("money", item.getString("money")));
		j.put("fixProject", new JSONObject().put("id", o.fixProId).put("name", type.getString("name")));
		j.put("release_user", user(s, s.users.get(o.releaseUserId)));
		j.put("accp_user", user(s, o.accpUserId == null ? null : s.users.get(o.accpUserId)));
		return j;
	}

	/** A user of an order: "null" (and empty picture and phone) for the worker not yet known. */
	static JSONObject user(State s, User u) throws Exception {
		int crt = 0, rob = 0;
		for (FixOrder o : s.fixOrders) {
			crt += u != null && u.id.equals(o.releaseUserId) ? 1 : 0;
			rob += u != null && u.id.equals(o.accpUserId) ? 1 : 0;
		}
		JSONObject j = new JSONObject();
		j.put("id", u == null ? "null" : u.id);
		j.put("nickname", u == null || u.nickname.equals("") ? "null" : u.nickname);
		j.put("headimgurl", u == null ? "" : u.headimgurl);
		j.put("telephone", u == null ? "" : u.telephone);
		j.put("sex", u == null || u.sex.equals("") ? "null" : u.sex);
		j.put("fix_crt_count", u == null ? "null" : String.valueOf(crt));
		j.put("fix_rob_count", u == null ? "null" : String.valueOf(rob));
		j.put("fix_profession", u == null || u.profession.equals("") ? "null" : u.profession);
		return j;
	}

	/** Whole yuan as the app reads them ("50"); -1 (none) as "-1". */
	static String money(double m) {
		return m == Math.rint(m) ? String.valueOf((long) m) : String.valueOf(m);
	}

	static Double number(String v) {
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Double whole(String v) {
		try {
			return (double) Long.parseLong(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The app's "yyyy-MM-dd H:mm". */
	static Date time(String v) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:mm");
			f.setLenient(false);
			return f.parse(v);
		} catch (Exception e) {
			return null;
		}
	}
}
