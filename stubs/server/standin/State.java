/*
 * Stand-in server state (see StandInServer): everything the backend keeps, in memory.
 * Commands change it only through the requests the app sends.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	/** The operator's lists (ads, repair services, system messages, workers, rewards). */
	public final JSONObject data;
	public String imageBase;
	/** Uploaded images by file name, served over HTTP. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextId = 1000;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> tokens = new HashMap<String, String>();
	public final Map<String, Community> communities = new LinkedHashMap<String, Community>();
	/** Codes "sent" by text message, by phone; and every text "sent" (phone, text). */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final List<String[]> texts = new ArrayList<String[]>();
	public final List<Task> tasks = new ArrayList<Task>();
	public final List<Rating> ratings = new ArrayList<Rating>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<Ledger> ledger = new ArrayList<Ledger>();
	public final Map<String, PayOrder> payOrders = new LinkedHashMap<String, PayOrder>();
	public final List<FixOrder> fixOrders = new ArrayList<FixOrder>();
	public final List<String[]> feedback = new ArrayList<String[]>();

	public State() {
		try {
			File f = new File(System.getProperty("standin.data", "stubs/server/data.json"));
			data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("stand-in server: cannot read data.json", e);
		}
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String money(double m) {
		return String.format("%.2f", m);
	}

	public User userByToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.telephone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Registers an account in a community; a worker when the data file names the phone. */
	public User newUser(String phone, String password, String communityId) {
		User u = new User();
		u.id = newId();
		u.telephone = phone;
		u.password = password;
		u.communityId = communityId;
		u.code = "LB" + u.id;
		u.registetime = now();
		JSONArray workers = data.optJSONArray("workers");
		for (int i = 0; workers != null && i < workers.length(); i++) {
			u.worker |= phone.equals(workers.optString(i));
		}
		users.put(u.id, u);
		return u;
	}

	public Community newCommunity(String name, String city, String town, String province, String address,
			String coordinate) {
		for (Community c : communities.values()) {
			if (c.name.equals(name) && c.city.equals(city)) {
				return c;
			}
		}
		Community c = new Community();
		c.id = newId();
		c.name = name;
		c.city = city;
		c.town = town;
		c.province = province;
		c.address = address;
		c.coordinate = coordinate;
		communities.put(c.id, c);
		return c;
	}

	/** Gives the user a new token; the old one is no longer known. */
	public String login(User u) {
		if (u.token != null) {
			tokens.remove(u.token);
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u.id);
		u.lastlogintime = now();
		return u.token;
	}

	/** Forgets a user's token, as when a session expires. */
	public void expire(User u) {
		tokens.remove(u.token);
	}

	/** Records a text message "sent" to a phone. */
	public void text(String phone, String text) {
		texts.add(new String[] { phone, text });
		System.out.println("text to " + phone + ": " + text);
	}

	/** Changes a balance and writes the ledger row (status 0..7 as the app names them). */
	public void book(User u, double amount, int status) {
		u.money += amount;
		Ledger l = new Ledger();
		l.userId = u.id;
		l.money = amount;
		l.status = status;
		l.createtime = now();
		ledger.add(l);
	}

	/** Gives a user a coupon valid for the given number of days. */
	public Coupon addCoupon(String userId, double money, String type, String des, int days) {
		Coupon c = new Coupon();
		c.id = newId();
		c.userId = userId;
		c.money = money;
		c.type = type;
		c.des = des;
		c.createtime = now();
		c.vtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
		coupons.add(c);
		return c;
	}

	public String saveImage(byte[] bytes, String ext) {
		String name = newId() + "_" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
		images.put(name, bytes);
		return imageBase + name;
	}

	public static class User {
		public String id, telephone, password, nickname = "", sex = "", headimgurl = "", communityId = "",
				code, email = "", oldcity = "", age = "", constellation = "", profession = "", hobby = "",
				token, registetime, lastlogintime = "", uuid = "";
		public double money, frozen;
		public int identify;
		public boolean worker, pushOn = true, timeOn, registered;
		/** The push client id that 5003 (push on) gave. */
		public String pushToken = "";

		/** The users[] / list[] entry that 5001, 8001 and 5009 send. */
		public JSONObject toJson(State s) throws Exception {
			Community c = s.communities.get(communityId);
			JSONObject o = new JSONObject();
			o.put("session_id", id);
			o.put("sex", sex);
			o.put("fix_isworker", worker ? "1" : "0");
			o.put("frozen_money", money(frozen));
			o.put("registetime", registetime);
			o.put("nickname", nickname);
			o.put("identify", identify);
			o.put("oldaddress", "");
			o.put("password", password);
			o.put("community_id", communityId);
			o.put("country", "中国");
			o.put("city", c == null ? "" : c.city);
			o.put("id", id);
			o.put("code", code);
			o.put("oldtown", "");
			o.put("lastlogintime", lastlogintime);
			o.put("email", email);
			o.put("oldcity", oldcity);
			o.put("money", money(money));
			o.put("province", c == null ? "" : c.province);
			o.put("oldprovince", "");
			o.put("town", c == null ? "" : c.town);
			o.put("headimgurl", headimgurl);
			o.put("telephone", telephone);
			o.put("profession", profession);
			o.put("age_group", age);
			o.put("constellation", constellation);
			o.put("hobby", hobby);
			o.put("token", token == null ? "" : token);
			return o;
		}

		/** The small users{} object inside tasks, reviews and rankings. */
		public JSONObject brief() throws Exception {
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("nickname", nickname);
			o.put("sex", sex);
			o.put("identify", identify);
			o.put("headimgurl", headimgurl);
			o.put("telephone", telephone);
			o.put("community_id", communityId);
			return o;
		}
	}

	public static class Community {
		public String id, name, city, town, province, address, coordinate;

		public JSONObject toJson() throws Exception {
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("name", name);
			o.put("city", city);
			o.put("town", town);
			o.put("province", province);
			o.put("address", address);
			o.put("coordinate", coordinate);
			return o;
		}
	}

	/** A help task; status 1 open, 2 solved (best answer picked), 3 ended. */
	public static class Task {
		public String id, userId, communityId, title, content, createtime, refreshtime;
		public int ttype, level, status = 1;
		public double money;
		public List<String> images = new ArrayList<String>();
		public List<Review> reviews = new ArrayList<Review>();
		/** The bounty is held (frozen) from the owner's balance; false until paid (1006). */
		public boolean funded;
		/** The amount goes out as JSON null (a task without a bounty, as some rows carry it). */
		public boolean moneyNull;
		/** The part of the bounty a coupon paid (1006 type 3): it does not return as cash. */
		public double couponPart;
		public boolean redPacket;
		public List<String> messagedUsers = new ArrayList<String>();
	}

	/** An answer to a task; ttype "1" best, "2" thanked. */
	public static class Review {
		public String id, taskId, userId, content, imgurl = "", createtime, ttype = "";
		public List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Reply {
		public String userId, toUserId, toNickname, content, createtime;
	}

	public static class Rating {
		public String fromUserId, toUserId, taskId, content, createtime;
		public int score;
	}

	/** A coupon: type "4" is the registration reward; vtime yyyy-MM-dd. */
	public static class Coupon {
		public String id, userId, sUserId = "", des, type, vtime, createtime, useTime = "";
		public double money;
		public boolean used;
	}

	/** A balance change: 0 赏金支出, 1 赏金收入, 2 个人充值, 3 赏金追加, 4 赏金返还, 5 个人提现, 6 修理支出, 7 修理收入. */
	public static class Ledger {
		public String userId, createtime;
		public double money;
		public int status;
	}

	/** A payment order made by 1002 (WeChat) or 1005 (Alipay); paid when the provider's notice comes. */
	public static class PayOrder {
		public String id, userId, channel;
		/** WeChat's prepay id for the order (1002); its notice names the order by it. */
		public String prepayId;
		public double money;
		public boolean paid;
	}

	/** A repair order; state 0 待抢单, 1 待定价, 2 待支付, 3 已完成, 4 已关闭. */
	public static class FixOrder {
		public String id, releaseUserId, accpUserId, fixProId, fixProItemId, communityId, mapAddr, address,
				orderTime, addrName, message, createtime, city;
		public double money = -1, addMoney;
		public int state, version = 1;
	}

	static JSONArray array() {
		return new JSONArray();
	}
}
