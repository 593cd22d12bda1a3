/*
 * Stand-in server (see StandInServer): commands of one area of the app: wallet and payments
 * (coupons, frozen bounty, ledger, task history, ending a task, payment orders and the provider's
 * notice, moving money to a task, withdrawing).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;
import standin.State.Coupon;
import standin.State.Ledger;
import standin.State.PayOrder;
import standin.State.Review;
import standin.State.Task;
import standin.State.User;

class Wallet {

	/** Rows a page of the task history holds (the app asks count = page × 15). */
	static final int PAGE = 15;

	static void register(final StandInServer server) {
		final State s = server.state;

		// 6001 the user's coupons, used and expired ones too (the screens sort them).
		server.on("6001", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (Coupon c : s.coupons) {
					if (c.userId.equals(r.user.id)) {
						list.put(new JSONObject().put("createtime", c.createtime).put("id", c.id).put("des", c.des)
								.put("s_user_id", c.sUserId).put("money", whole(c.money)).put("user_id", c.userId)
								.put("is_used", c.used ? "1" : "0").put("use_time", c.useTime).put("vtime", c.vtime)
								.put("type", c.type));
					}
				}
				return new JSONObject().put("success", 1).put("list", list);
			}
		});

		// 4012 frozen bounty: the total held, and the user's open funded tasks, each with the
		// minutes since it was made.
		server.on("4012", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (int i = s.tasks.size() - 1; i >= 0; i--) {
					Task t = s.tasks.get(i);
					if (t.userId.equals(r.user.id) && t.status == 1 && t.funded) {
						long minutes = (System.currentTimeMillis() - time(t.createtime)) / 60000;
						list.put(new JSONObject().put("createtime", String.valueOf(minutes)).put("title", t.title)
								.put("refreshtime", refreshtime(t)).put("money", State.money(t.money)));
					}
				}
				return new JSONObject().put("success", 1).put("money", State.money(r.user.frozen)).put("list_task",
						list);
			}
		});

		// 4013 ledger: one row for each change of the user's balance, newest first.
		server.on("4013", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (int i = s.ledger.size() - 1; i >= 0; i--) {
					Ledger l = s.ledger.get(i);
					if (l.userId.equals(r.user.id)) {
						list.put(new JSONObject().put("createtime", l.createtime).put("money", Math.abs(l.money))
								.put("status", l.status));
					}
				}
				return new JSONObject().put("success", 1).put("list_task", list);
			}
		});

		// 5013 my tasks, newest first, the page that ends at row `count`.
		server.on("5013", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Task> mine = new ArrayList<Task>();
				for (int i = s.tasks.size() - 1; i >= 0; i--) {
					if (s.tasks.get(i).userId.equals(r.user.id)) {
						mine.add(s.tasks.get(i));
					}
				}
				JSONArray list = new JSONArray();
				for (Task t : Tasks.page(mine, r.p("count"), PAGE)) {
					list.put(historyRow(t));
				}
				return new JSONObject().put("success", 1).put("list_task", list);
			}
		});

		// 5014 tasks of others that the user answered, with each owner's users{}.
		server.on("5014", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Task> answered = new ArrayList<Task>();
				for (int i = s.tasks.size() - 1; i >= 0; i--) {
					Task t = s.tasks.get(i);
					for (Review v : t.reviews) {
						if (v.userId.equals(r.user.id) && !t.userId.equals(r.user.id)) {
							answered.add(t);
							break;
						}
					}
				}
				JSONArray list = new JSONArray();
				for (Task t : Tasks.page(answered, r.p("count"), PAGE)) {
					User owner = s.users.get(t.userId);
					list.put(historyRow(t).put("users", owner.brief()));
				}
				return new JSONObject().put("success", 1).put("list_task", list);
			}
		});

		// 5015 the owner ends an open task: its frozen bounty goes back to the balance (ledger 4),
		// but for the part a coupon paid.
		server.on("5015", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = Tasks.task(s, r.p("id"));
				if (t == null || !t.userId.equals(r.user.id) || t.status != 1) {
					return new JSONObject().put("success", 0);
				}
				t.status = 3;
				if (t.funded) {
					r.user.frozen -= t.money;
					s.book(r.user, t.money - t.couponPart, 4);
				}
				return new JSONObject().put("success", 1);
			}
		});

		// 1002 WeChat order: the provider's prepay fields; paid when the provider's notice comes.
		server.on("1002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				PayOrder o = order(s, r, "wx");
				if (o == null) {
					return new JSONObject().put("success", 0);
				}
				o.prepayId = "wx" + Long.toHexString(System.nanoTime()) + o.id;
				return new JSONObject().put("success", 1).put("id", o.id).put("appid", "YOUR_WECHAT_APP_ID")
						.put("mch_id", "1000000000").put("prepay_id", o.prepayId)
						.put("nonce_str", Long.toHexString(Double.doubleToLongBits(Math.random())))
						.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			}
		});

		// 1005 Alipay order: the fields the order string is made of; notify_url is this server's.
		server.on("1005", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				PayOrder o = order(s, r, "zfb");
				if (o == null) {
					return new JSONObject().put("success", 0);
				}
				return new JSONObject().put("success", 1).put("id", o.id).put("app_id", "2016000000000000")
						.put("partner", "2088000000000000").put("seller_id", "pay@example.com")
						.put("out_trade_no", o.id).put("subject", "充值").put("body", "余额充值")
						.put("total_fee", State.money(o.money)).put("notify_url", notifyUrl(s))
						.put("it_b_pay", "30m");
			}
		});

		// 1006 money to a task. type 1 (new task): funded already → done, else the balance holds the
		// bounty. type 3 (coupon): the coupon pays its part, the balance `money`. type 2 (追加): the
		// balance pays `money` into the bounty (ledger 3).
		server.on("1006", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = Tasks.task(s, r.p("task_id"));
				User u = r.user;
				double money = amount(r.p("money"));
				if (t == null || !t.userId.equals(u.id) || t.status != 1 || money < 0) {
					return new JSONObject().put("success", 0);
				}
				String type = r.p("type");
				if (type.equals("1")) {
					if (!t.funded) {
						if (u.money < t.money) {
							return new JSONObject().put("success", 0);
						}
						fund(s, u, t, t.money);
					}
				} else if (type.equals("3")) {
					Coupon c = coupon(s, r.p("coupon_id"), u);
					double part = t.money - money;
					if (c == null || part > c.money + 0.001 || part < 0) {
						return new JSONObject().put("success", 0);
					}
					if (t.funded) {
						// published with the balance holding the whole bounty: the coupon's part returns
						s.book(u, part, 4);
					} else {
						if (u.money < money) {
							return new JSONObject().put("success", 0);
						}
						fund(s, u, t, money);
						u.frozen += part;
					}
					c.used = true;
					c.useTime = State.now();
					t.couponPart = part;
				} else if (type.equals("2")) {
					if (money <= 0 || u.money < money || (!t.funded && t.money > 0)) {
						return new JSONObject().put("success", 0);
					}
					s.book(u, -money, 3);
					u.frozen += money;
					t.money += money;
					t.funded = true;
				} else {
					return new JSONObject().put("success", 0);
				}
				return new JSONObject().put("success", 1);
			}
		});

		// 1007 withdraw to an Alipay account: not more than the available balance (ledger 5).
		server.on("1007", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				double money = amount(r.p("money"));
				if (r.p("zfb").trim().isEmpty() || money <= 0 || money > r.user.money) {
					return new JSONObject().put("success", 0);
				}
				s.book(r.user, -money, 5);
				return new JSONObject().put("success", 1);
			}
		});
	}

	/**
	 * The provider's notice (ImageHttp "/notify"): the order named by out_trade_no (Alipay) or
	 * prepay_id (WeChat) is paid; its money goes to the balance once (ledger 2).
	 */
	static boolean notice(State s, Map<String, String> form) {
		synchronized (s) {
			PayOrder o = s.payOrders.get(form.containsKey("out_trade_no") ? form.get("out_trade_no") : "");
			for (PayOrder p : s.payOrders.values()) {
				if (o == null && p.prepayId != null && p.prepayId.equals(form.get("prepay_id"))) {
					o = p;
				}
			}
			if (o == null) {
				return false;
			}
			if (!o.paid) {
				o.paid = true;
				s.book(s.users.get(o.userId), o.money, 2);
			}
			return true;
		}
	}

	static String notifyUrl(State s) {
		return s.imageBase.replace("/img/", "/notify");
	}

	private static PayOrder order(State s, Request r, String channel) {
		double money = amount(r.p("money"));
		if (money <= 0) {
			return null;
		}
		PayOrder o = new PayOrder();
		o.id = s.newId();
		o.userId = r.user.id;
		o.channel = channel;
		o.money = money;
		s.payOrders.put(o.id, o);
		return o;
	}

	private static void fund(State s, User u, Task t, double fromBalance) {
		s.book(u, -fromBalance, 0);
		u.frozen += fromBalance;
		t.funded = true;
	}

	/** The user's coupon if unused and not past its day. */
	static Coupon coupon(State s, String id, User u) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (Coupon c : s.coupons) {
			if (c.id.equals(id) && c.userId.equals(u.id) && !c.used && c.vtime.compareTo(today) >= 0) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject historyRow(Task t) throws Exception {
		return new JSONObject().put("title", t.title).put("id", t.id).put("refreshtime", refreshtime(t))
				.put("good_count", String.valueOf(t.reviews.size())).put("money", State.money(t.money))
				.put("status", String.valueOf(t.status));
	}

	private static String refreshtime(Task t) {
		return t.refreshtime == null ? t.createtime : t.refreshtime;
	}

	private static long time(String yyyyMMddHHmmss) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(yyyyMMddHHmmss).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	private static double amount(String money) {
		try {
			return Double.parseDouble(money.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A coupon's amount as the screens show it: "5" for 5, "2.50" for 2.5. */
	private static String whole(double m) {
		return m == Math.rint(m) ? String.valueOf((long) m) : State.money(m);
	}
}
