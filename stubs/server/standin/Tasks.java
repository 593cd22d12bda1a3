/*
 * Stand-in server (see StandInServer): commands of the hub and the help tasks: user info, counts,
 * ads, task lists, publishing, task detail, answers, replies, thanks, best answer, private
 * messages, ratings, red packets, user pages, the Leifeng board and the tasks of a city.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;
import standin.State.Community;
import standin.State.Rating;
import standin.State.Reply;
import standin.State.Review;
import standin.State.Task;
import standin.State.User;

class Tasks {

	/** Rows of one page: 4021/4022 (Center), 4011 (nearby) and 4018 (ratings). */
	static final int HUB_PAGE = 30, PAGE = 15;

	static void register(final StandInServer server) {
		final State s = server.state;

		// 5001 the user's own info: users[0] and list_community[0]; no success flag.
		server.on("5001", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return userInfo(s, r.user);
			}
		});

		// 11006 repair counts of the city: workers living there, its repair orders waiting to be
		// taken, and the repair banner ads.
		server.on("11006", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				String city = r.p("city");
				int workers = 0, orders = 0;
				for (User u : s.users.values()) {
					Community c = s.communities.get(u.communityId);
					if (u.worker && c != null && c.city.equals(city)) {
						workers++;
					}
				}
				for (State.FixOrder o : s.fixOrders) {
					if (o.state == 0 && city.equals(o.city)) {
						orders++;
					}
				}
				JSONArray list = new JSONArray();
				JSONArray ads = s.data.optJSONArray("fix_ads");
				for (int i = 0; ads != null && i < ads.length(); i++) {
					JSONObject a = ads.getJSONObject(i);
					list.put(new JSONObject().put("id", a.getString("id"))
							.put("imgurl", s.imageBase + a.getString("imgurl"))
							.put("htmlurl", s.imageBase + a.getString("htmlurl")));
				}
				return new JSONObject().put("count_worker", String.valueOf(workers))
						.put("count_order", String.valueOf(orders)).put("list", list);
			}
		});

		// 4017 the help banner ads.
		server.on("4017", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				JSONArray ads = s.data.optJSONArray("ads");
				for (int i = 0; ads != null && i < ads.length(); i++) {
					JSONObject a = ads.getJSONObject(i);
					list.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
							.put("is_open", a.optString("is_open", "1"))
							.put("imgurl", s.imageBase + a.getString("imgurl"))
							.put("c_imgurl", s.imageBase + a.optString("c_imgurl", a.getString("imgurl")))
							.put("content", s.imageBase + a.getString("content")));
				}
				return new JSONObject().put("list_activity", list);
			}
		});

		// 11001 the repair service categories (their items are 11005's).
		server.on("11001", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				JSONArray types = s.data.optJSONArray("fix_types");
				for (int i = 0; types != null && i < types.length(); i++) {
					JSONObject t = types.getJSONObject(i);
					list.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
							.put("imgurl", s.imageBase + t.getString("imgurl"))
							.put("createtime", t.getString("createtime")).put("is_open", t.getString("is_open")));
				}
				return new JSONObject().put("list", list);
			}
		});

		// 4021 the first page of the community's tasks; 4022 the next page: the tasks older than
		// the last one shown (its refreshtime), so that no row comes twice.
		server.on("4021", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Task> all = shown(s, r.p("community_id"), null);
				return new JSONObject().put("list", hubRows(s, all.subList(0, Math.min(HUB_PAGE, all.size()))));
			}
		});
		server.on("4022", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Task> older = new ArrayList<Task>();
				for (Task t : shown(s, r.p("community_id"), null)) {
					if (t.refreshtime.compareTo(r.p("time")) < 0) {
						older.add(t);
					}
				}
				return new JSONObject().put("list", hubRows(s, older.subList(0, Math.min(HUB_PAGE, older.size()))));
			}
		});

		// 4011 the tasks of a city, page by page: count is the end of the page asked for.
		server.on("4011", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (Task t : page(shown(s, null, r.p("city")), r.p("count"), PAGE)) {
					JSONObject o = taskJson(s, t);
					o.put("cname", s.communities.get(t.communityId).name);
					list.put(o);
				}
				return new JSONObject().put("list_task", list);
			}
		});

		// 4019 publish a task, with the photos of an upload frame. A bounty that the balance covers
		// is held (frozen) at once; otherwise the task waits unfunded for 1006.
		server.on("4019", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				User u = r.user;
				Task t = new Task();
				t.id = s.newId();
				t.userId = u.id;
				t.communityId = u.communityId;
				t.title = r.p("title");
				t.content = r.p("content");
				t.ttype = r.p("ttype").matches("[123]") ? Integer.parseInt(r.p("ttype")) : 1;
				t.level = r.p("level").equals("2") ? 2 : 1;
				t.money = r.p("gold").equals("") ? 0 : Double.parseDouble(r.p("gold"));
				t.createtime = t.refreshtime = State.now();
				for (byte[] f : r.files) {
					t.images.add(s.saveImage(f, isPng(f) ? "png" : "jpg"));
				}
				if (t.money > 0 && u.money >= t.money) {
					s.book(u, -t.money, 0);
					u.frozen += t.money;
					t.funded = true;
				}
				s.tasks.add(t);
				return new JSONObject().put("success", 1).put("id", t.id);
			}
		});

		// 4020 a task with its owner, its answers and their replies.
		server.on("4020", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				if (t == null) {
					return "";
				}
				JSONObject o = taskJson(s, t);
				JSONArray reviews = new JSONArray();
				for (Review v : t.reviews) {
					JSONObject rv = reviewJson(s, t, v);
					rv.put("users", s.users.get(v.userId).brief());
					JSONArray replies = new JSONArray();
					for (Reply p : v.replies) {
						replies.put(new JSONObject().put("content", p.content).put("createtime", p.createtime)
								.put("users", s.users.get(p.userId).brief())
								.put("to_users", new JSONObject().put("id", p.toUserId).put("nickname", p.toNickname)));
					}
					rv.put("list_userreview", replies);
					reviews.put(rv);
				}
				o.put("list_taskreview", reviews);
				return new JSONObject().put("list_task", new JSONArray().put(o));
			}
		});

		// 4023 answer a task, with text or with one picture (upload frame).
		server.on("4023", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				if (t == null) {
					return "";
				}
				Review v = new Review();
				v.id = s.newId();
				v.taskId = t.id;
				v.userId = r.user.id;
				v.content = r.p("content");
				v.createtime = State.now();
				if (!r.files.isEmpty()) {
					v.imgurl = s.saveImage(r.files.get(0), isPng(r.files.get(0)) ? "png" : "jpg") + ";";
				}
				t.reviews.add(v);
				JSONObject o = reviewJson(s, t, v);
				o.put("user_id", v.userId).put("nickname", r.user.nickname).put("sex", r.user.sex)
						.put("headimgurl", r.user.headimgurl);
				return new JSONObject().put("list_task_review", new JSONArray().put(o));
			}
		});

		// 4024 reply to an answer.
		server.on("4024", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				Review v = t == null ? null : review(t, r.p("task_review_id"));
				if (v == null) {
					return "";
				}
				Reply p = new Reply();
				p.userId = r.user.id;
				p.toUserId = r.p("to_user_id");
				p.toNickname = r.p("to_nickname");
				p.content = r.p("content");
				p.createtime = State.now();
				v.replies.add(p);
				JSONObject o = new JSONObject().put("id", s.newId()).put("task_id", t.id).put("task_review_id", v.id)
						.put("user_id", p.userId).put("nickname", r.user.nickname).put("to_user_id", p.toUserId)
						.put("to_nickname", p.toNickname).put("content", p.content).put("createtime", p.createtime)
						.put("community_id", t.communityId);
				return new JSONObject().put("list_user_review", new JSONArray().put(o));
			}
		});

		// 4016 the owner thanks an answer that is not yet marked.
		server.on("4016", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				Review v = t == null ? null : review(t, r.p("task_review_id"));
				if (v == null || !t.userId.equals(r.user.id) || !v.ttype.equals("")) {
					return new JSONObject().put("success", 0);
				}
				v.ttype = "2";
				return new JSONObject().put("success", 1);
			}
		});

		// 1001 the owner picks the best answer of an open task: the held bounty leaves the owner's
		// frozen money for the answerer's balance; the task is solved.
		server.on("1001", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				Review v = t == null ? null : review(t, r.p("task_review_id"));
				if (v == null || !t.userId.equals(r.user.id) || t.status != 1 || !v.ttype.equals("")) {
					return new JSONObject().put("success", 0);
				}
				v.ttype = "1";
				t.status = 2;
				if (t.funded && t.money > 0) {
					r.user.frozen -= t.money;
					s.book(s.users.get(v.userId), t.money, 1);
				}
				return new JSONObject().put("success", 1);
			}
		});

		// 4014 private message: the sender's contact goes by text message to the other user, once.
		server.on("4014", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				User to = s.users.get(r.p("to_user_id"));
				if (t == null || to == null) {
					return new JSONObject().put("success", 0);
				}
				String pair = r.user.id + ">" + to.id;
				if (t.messagedUsers.contains(pair)) {
					return new JSONObject().put("success", 2);
				}
				t.messagedUsers.add(pair);
				s.text(to.telephone, "【邻帮】邻居" + r.user.nickname + "就任务“" + t.title + "”想联系您，电话："
						+ r.user.telephone);
				return new JSONObject().put("success", 1);
			}
		});

		// 4009 rate a neighbour for a task.
		server.on("4009", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (!s.users.containsKey(r.p("to_user_id")) || task(s, r.p("task_id")) == null) {
					return new JSONObject().put("success", 0);
				}
				Rating g = new Rating();
				g.fromUserId = r.user.id;
				g.toUserId = r.p("to_user_id");
				g.taskId = r.p("task_id");
				g.content = r.p("content");
				g.score = Integer.parseInt(r.p("score"));
				g.createtime = State.now();
				s.ratings.add(g);
				return new JSONObject().put("success", 1);
			}
		});

		// 6003 may the user send a red packet: the user's latest rating gave 5 stars and its task
		// has none yet.
		server.on("6003", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Rating latest = null;
				for (Rating g : s.ratings) {
					if (g.fromUserId.equals(r.user.id)) {
						latest = g;
					}
				}
				Task t = latest == null ? null : task(s, latest.taskId);
				return new JSONObject().put("success", t != null && latest.score == 5 && !t.redPacket ? 1 : 0);
			}
		});

		// 6002 the owner sends the task's red packet, once: what the share sheet shows.
		server.on("6002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Task t = task(s, r.p("task_id"));
				if (t == null || t.redPacket || !t.userId.equals(r.user.id)) {
					return new JSONObject().put("success", 0);
				}
				t.redPacket = true;
				JSONObject share = s.data.getJSONObject("hongbao_share");
				return new JSONObject().put("success", 1).put("title", share.getString("title"))
						.put("des", share.getString("des"))
						.put("url", s.imageBase + share.getString("url") + "?task_id=" + t.id);
			}
		});

		// 5009 another user's page header: the user, the tasks published and the answers given.
		server.on("5009", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				User u = s.users.get(r.p("to_user_id"));
				if (u == null) {
					return "";
				}
				int tasks = 0, reviews = 0;
				for (Task t : s.tasks) {
					tasks += t.userId.equals(u.id) ? 1 : 0;
					for (Review v : t.reviews) {
						reviews += v.userId.equals(u.id) ? 1 : 0;
					}
				}
				JSONObject o = u.toJson(s).put("password", "").put("token", "");
				return new JSONObject().put("list", new JSONArray().put(o)).put("task_count", String.valueOf(tasks))
						.put("review_count", String.valueOf(reviews));
			}
		});

		// 4018 the ratings a user received, newest first, page by page, with their number.
		server.on("4018", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Rating> got = new ArrayList<Rating>();
				for (Rating g : s.ratings) {
					if (g.toUserId.equals(r.p("user_id"))) {
						got.add(0, g);
					}
				}
				JSONArray list = new JSONArray();
				for (Rating g : page(got, r.p("count"), PAGE)) {
					list.put(new JSONObject().put("content", g.content).put("score", String.valueOf(g.score))
							.put("createtime", g.createtime).put("users", s.users.get(g.fromUserId).brief()));
				}
				return new JSONObject().put("count", String.valueOf(got.size())).put("list", list);
			}
		});

		// 4007 the Leifeng board of a community: its helpers ranked by best answers, then thanks,
		// in the community's tasks, and the user's own rank ("null" when not ranked).
		server.on("4007", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				final String cid = r.p("community_id");
				final java.util.Map<String, int[]> counts = new java.util.LinkedHashMap<String, int[]>();
				int taskCount = 0, userCount = 0;
				for (Task t : s.tasks) {
					if (!t.communityId.equals(cid)) {
						continue;
					}
					taskCount++;
					for (Review v : t.reviews) {
						if (!v.ttype.equals("")) {
							if (!counts.containsKey(v.userId)) {
								counts.put(v.userId, new int[2]);
							}
							counts.get(v.userId)[v.ttype.equals("1") ? 0 : 1]++;
						}
					}
				}
				for (User u : s.users.values()) {
					userCount += u.communityId.equals(cid) ? 1 : 0;
				}
				List<String> ranked = new ArrayList<String>(counts.keySet());
				Collections.sort(ranked, new Comparator<String>() {
					public int compare(String a, String b) {
						int[] x = counts.get(a), y = counts.get(b);
						return x[0] != y[0] ? y[0] - x[0] : y[1] - x[1];
					}
				});
				JSONArray top = new JSONArray();
				for (String id : ranked) {
					top.put(new JSONObject().put("best_count", String.valueOf(counts.get(id)[0]))
							.put("thanks_count", String.valueOf(counts.get(id)[1])).put("users", s.users.get(id).brief()));
				}
				User me = r.user;
				int[] mine = counts.containsKey(me.id) ? counts.get(me.id) : new int[2];
				JSONObject irank = new JSONObject().put("id", me.id).put("nickname", me.nickname)
						.put("headimgurl", me.headimgurl).put("sex", me.sex).put("identify", String.valueOf(me.identify))
						.put("rank", ranked.contains(me.id) ? String.valueOf(ranked.indexOf(me.id) + 1) : "null")
						.put("best_count", String.valueOf(mine[0])).put("thanks_count", String.valueOf(mine[1]));
				return new JSONObject().put("task_c", taskCount).put("user_c", userCount).put("list_top", top)
						.put("irank", new JSONArray().put(irank));
			}
		});
	}

	/** The 5001 body: users[] (MessageTools.getMine) and list_community[0] (address, name, id, city). */
	static JSONObject userInfo(State s, User u) throws Exception {
		Community c = s.communities.get(u.communityId);
		JSONObject body = new JSONObject();
		body.put("users", new JSONArray().put(u.toJson(s)));
		body.put("list_community", new JSONArray().put(c == null ? new JSONObject().put("address", "")
				.put("name", "").put("id", "").put("city", "") : c.toJson()));
		return body;
	}

	static Task task(State s, String id) {
		for (Task t : s.tasks) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	static Review review(Task t, String id) {
		for (Review v : t.reviews) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The tasks that lists show (free ones and those whose bounty is held) of a community or of a
	 * city, newest first.
	 */
	static List<Task> shown(State s, String communityId, String city) {
		List<Task> out = new ArrayList<Task>();
		for (Task t : s.tasks) {
			Community c = s.communities.get(t.communityId);
			if ((t.money <= 0 || t.funded) && (communityId == null || t.communityId.equals(communityId))
					&& (city == null || (c != null && c.city.equals(city)))) {
				out.add(t);
			}
		}
		Collections.sort(out, new Comparator<Task>() {
			public int compare(Task a, Task b) {
				int c = b.refreshtime.compareTo(a.refreshtime);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		return out;
	}

	/** The rows of the page that ends at count (count = page number * size, as the app sends it). */
	static <T> List<T> page(List<T> all, String count, int size) {
		int end = count.equals("") ? size : Integer.parseInt(count);
		int from = Math.max(0, end - size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(end, all.size()));
	}

	/** The task fields that the task parsers read (getTask, getMessage, getNear). */
	static JSONObject taskJson(State s, Task t) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", t.id);
		o.put("status", t.status);
		o.put("review_count", t.reviews.size());
		o.put("ttype", t.ttype);
		o.put("community_id", t.communityId);
		o.put("title", t.title);
		o.put("content", t.content);
		o.put("createtime", t.createtime);
		o.put("refreshtime", t.refreshtime);
		o.put("level", t.level);
		o.put("money", t.moneyNull ? JSONObject.NULL : BigDecimal.valueOf(t.money).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
		o.put("imgurl", String.join(";", t.images));
		o.put("user_id", t.userId);
		o.put("users", s.users.get(t.userId).brief());
		return o;
	}

	static JSONArray hubRows(State s, List<Task> tasks) throws Exception {
		JSONArray list = new JSONArray();
		for (Task t : tasks) {
			list.put(taskJson(s, t).put("msg_news", "0").put("is_display", "1"));
		}
		return list;
	}

	/** An answer's own fields (getHuifu, getHuifulist). */
	static JSONObject reviewJson(State s, Task t, Review v) throws Exception {
		return new JSONObject().put("id", v.id).put("task_id", t.id).put("community_id", t.communityId)
				.put("content", v.content).put("createtime", v.createtime).put("ttype", v.ttype)
				.put("imgurl", v.imgurl).put("review_count", String.valueOf(v.replies.size()));
	}

	static boolean isPng(byte[] f) {
		return f.length > 4 && f[0] == (byte) 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G';
	}
}
