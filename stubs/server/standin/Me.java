/*
 * Stand-in server (see StandInServer): commands of the user's own pages: my ratings, invitation
 * reward and share data, messages, push and the second switch, email, phone, password, feedback,
 * the profile's choices, the community change and the avatar upload.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;
import standin.State.Community;
import standin.State.Rating;
import standin.State.User;

class Me {

	static void register(final StandInServer server) {
		final State s = server.state;

		// 4010 the ratings the user received, newest first; count = page * 15, and the reply holds
		// only that page (the app appends later pages).
		server.on("4010", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Rating> mine = new ArrayList<Rating>();
				for (int i = s.ratings.size() - 1; i >= 0; i--) {
					if (s.ratings.get(i).toUserId.equals(r.user.id)) {
						mine.add(s.ratings.get(i));
					}
				}
				JSONArray list = new JSONArray();
				for (Rating g : Tasks.page(mine, r.p("count"), 15)) {
					User from = s.users.get(g.fromUserId);
					list.put(new JSONObject().put("content", g.content).put("score", String.valueOf(g.score))
							.put("createtime", g.createtime)
							.put("users", from == null ? new JSONObject().put("nickname", "") : from.brief()));
				}
				return new JSONObject().put("list", list);
			}
		});

		// 6006 the invitation reward: list[0].money is the amount as the backend's decimal
		// ("10.0"); Yaoqing drops the last two characters and shows "10".
		server.on("6006", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				String money = String.valueOf(s.data.optDouble("invite_reward", 0));
				return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("money", money)));
			}
		});

		// 6005 the share data of the invitation: title, url and des (with the user's code).
		server.on("6005", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				JSONObject share = s.data.getJSONObject("share");
				return new JSONObject().put("title", share.getString("title"))
						.put("url", link(s, share.getString("url")) + "?code=" + r.user.code)
						.put("des", share.getString("des").replace("{code}", r.user.code));
			}
		});

		// 8008 system messages and 8009 activity messages: the operator's lists in data.json.
		server.on("8008", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return notices(s, "system_messages");
			}
		});
		server.on("8009", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return notices(s, "activity_messages");
			}
		});

		// 5003 push on: keeps the push client id the app sends.
		server.on("5003", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.pushOn = true;
				r.user.pushToken = r.p("token");
				return ok();
			}
		});

		// 2001 the second switch of the settings: flag 1 on, 0 off.
		server.on("2001", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.timeOn = r.p("flag").equals("1");
				return ok();
			}
		});

		// 2003 bind or change the email.
		server.on("2003", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.email = r.p("email");
				return ok();
			}
		});

		// 2008 a code for a new phone (the object's inner command is 2007; the envelope's counts):
		// a phone that is already registered fails.
		server.on("2008", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				String phone = r.p("telephone");
				if (s.userByPhone(phone) != null) {
					return new JSONObject().put("success", 0);
				}
				Accounts.sendCode(s, phone);
				return ok();
			}
		});

		// 2004 change the phone with the code sent to it.
		server.on("2004", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				String phone = r.p("telephone");
				if (!Accounts.codeMatches(s, r) || s.userByPhone(phone) != null) {
					return new JSONObject().put("success", 0);
				}
				s.codes.remove(phone);
				r.user.telephone = phone;
				return ok();
			}
		});

		// 2005 change the password: the old one must match (else 0); the same new one gives 4.
		server.on("2005", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (!r.user.password.equals(r.p("password"))) {
					return new JSONObject().put("success", 0);
				}
				if (r.p("new_password").equals(r.p("password"))) {
					return new JSONObject().put("success", 4);
				}
				r.user.password = r.p("new_password");
				return ok();
			}
		});

		// 2002 feedback, kept as (user id, text).
		server.on("2002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				s.feedback.add(new String[] { r.user.id, r.p("content") });
				return ok();
			}
		});

		// 5010 nickname, 5011 sex, 5012 hometown, 5005 hobbies, 5006 job, 5007 constellation,
		// 5008 age bracket.
		server.on("5010", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.nickname = r.p("nickname");
				return ok();
			}
		});
		server.on("5011", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.sex = r.p("sex");
				return ok();
			}
		});
		server.on("5012", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.oldcity = r.p("oldcity");
				return ok();
			}
		});
		server.on("5005", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.hobby = r.p("hobby");
				return ok();
			}
		});
		server.on("5006", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.profession = r.p("profession");
				return ok();
			}
		});
		server.on("5007", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.constellation = r.p("constellation");
				return ok();
			}
		});
		server.on("5008", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				r.user.age = r.p("age_group");
				return ok();
			}
		});

		// 5002 change community: the community of that name and city (made if new); the user moves
		// there; the reply carries its id.
		server.on("5002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Community c = s.newCommunity(r.p("name"), r.p("city"), r.p("town"), r.p("province"), r.p("address"),
						r.p("coordinate"));
				r.user.communityId = c.id;
				return ok().put("id", c.id);
			}
		});

		// 5017 avatar upload: the image is kept and served; the reply gives its URL.
		server.on("5017", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (r.files.isEmpty()) {
					return "";
				}
				r.user.headimgurl = s.saveImage(r.files.get(0), "jpg");
				return new JSONObject().put("path", r.user.headimgurl);
			}
		});
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("success", 1);
	}

	/** A page name of the data file (x.html) as a URL on this machine; any other text as it is. */
	static String link(State s, String v) {
		return v.endsWith(".html") && !v.startsWith("http") ? s.imageBase + v : v;
	}

	static JSONObject notices(State s, String key) throws Exception {
		JSONArray data = s.data.optJSONArray(key);
		JSONArray list = new JSONArray();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject m = data.getJSONObject(i);
			list.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
					.put("content", link(s, m.getString("content"))).put("createtime", m.getString("createtime")));
		}
		return new JSONObject().put("list_notice", list);
	}
}
