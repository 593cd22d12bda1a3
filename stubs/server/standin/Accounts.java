/*
 * Stand-in server (see StandInServer): account commands: log in, communities, registration,
 * codes, passwords, log out.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;
import standin.State.Community;
import standin.State.User;

class Accounts {

	static void register(final StandInServer server) {
		final State s = server.state;

		// 8001 log in: success 1 with list[0] (the user, with token) and list_community[0];
		// 105 for an unknown phone or a wrong password. A login from another installation pushes
		// 8011 to the connections where the same user is logged in.
		server.on("8001", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				User u = s.userByPhone(r.p("telephone"));
				if (u == null || !u.password.equals(r.p("password"))) {
					return new JSONObject().put("success", "105");
				}
				s.login(u);
				for (StandInServer.Connection c : server.connections) {
					if (c != r.connection && u.id.equals(c.userId) && !r.p("uuid").equals(c.uuid)) {
						c.userId = null;
						c.write(StandInServer.frame("101", "8011", new JSONObject()));
					}
				}
				r.connection.userId = u.id;
				r.connection.uuid = r.p("uuid");
				u.uuid = r.p("uuid");
				return loginBody(s, u);
			}
		});

		// 8006 pick a community from a place: the existing one of that name and city, or a new one.
		server.on("8006", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				Community c = s.newCommunity(r.p("name"), r.p("city"), r.p("town"), r.p("province"), r.p("address"),
						r.p("coordinate"));
				return new JSONObject().put("success", 1).put("community_id", c.id);
			}
		});

		// 8007 names of the places found nearby, "name;distance,…": a place that is a registered
		// community, or one of its gates ("桂花城(北门)"), gets that community's name; the count
		// and order stay.
		server.on("8007", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				StringBuilder str = new StringBuilder();
				for (String item : r.p("names").split(",")) {
					int p = item.lastIndexOf(';');
					String name = p < 0 ? item : item.substring(0, p);
					String base = name.replaceAll("[(（][^)）]*[)）]$", "").trim();
					for (Community c : s.communities.values()) {
						if (c.name.equals(base)) {
							name = c.name;
						}
					}
					if (str.length() > 0) {
						str.append(',');
					}
					str.append(name).append(p < 0 ? "" : item.substring(p));
				}
				return new JSONObject().put("str", str.toString());
			}
		});

		// 8002 log out: the token is no longer known and the connection carries no user.
		server.on("8002", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				s.expire(r.user);
				r.connection.userId = null;
				return new JSONObject().put("success", 1);
			}
		});

		// 8003 registration code: "sent" to a phone that has no account yet; 0 for a registered one.
		server.on("8003", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (s.userByPhone(r.p("telephone")) != null) {
					return new JSONObject().put("success", 0);
				}
				sendCode(s, r.p("telephone"));
				return new JSONObject().put("success", 1);
			}
		});

		// 2007 (type 107) password reset code: "sent" to a registered phone; 0 for an unknown one.
		server.on("2007", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (s.userByPhone(r.p("telephone")) == null) {
					return new JSONObject().put("success", 0);
				}
				sendCode(s, r.p("telephone"));
				return new JSONObject().put("success", 1);
			}
		});

		// 8005 check a phone and the code last sent to it (the code stays valid for 8004 / 8010).
		server.on("8005", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				return new JSONObject().put("success", codeMatches(s, r) ? 1 : 0);
			}
		});

		// 8004 register: a matching code and a phone without account make the user in the chosen
		// community; an invitation code (recode, another user's code) gives that user a coupon.
		server.on("8004", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (!codeMatches(s, r) || s.userByPhone(r.p("telephone")) != null
						|| !s.communities.containsKey(r.p("community_id")) || r.p("password").equals("")) {
					return new JSONObject().put("success", 0);
				}
				s.codes.remove(r.p("telephone"));
				User u = s.newUser(r.p("telephone"), r.p("password"), r.p("community_id"));
				for (User inviter : s.users.values()) {
					if (inviter != u && !r.p("recode").equals("") && inviter.code.equalsIgnoreCase(r.p("recode").trim())) {
						s.addCoupon(inviter.id, s.data.getDouble("invite_reward"), "1", "邀请奖励", 30).sUserId = u.id;
					}
				}
				return new JSONObject().put("success", 1);
			}
		});

		// 8010 new password for a registered phone with the code sent to it; 0 otherwise.
		server.on("8010", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				User u = s.userByPhone(r.p("telephone"));
				if (u == null || !codeMatches(s, r) || r.p("password").equals("")) {
					return new JSONObject().put("success", 0);
				}
				s.codes.remove(r.p("telephone"));
				u.password = r.p("password");
				return new JSONObject().put("success", 1);
			}
		});

		// 5016 (type 105) complete the profile: nickname and sex; from then on is_regist is 1.
		server.on("5016", true, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (r.p("nickname").trim().equals("")) {
					return new JSONObject().put("success", 0);
				}
				r.user.nickname = r.p("nickname").trim();
				r.user.sex = r.p("sex");
				return new JSONObject().put("success", 1);
			}
		});
	}

	/** "Sends" a new 6-digit code by text: kept in state.codes and state.texts. */
	static void sendCode(State s, String phone) {
		String code = String.format("%06d", new java.util.Random().nextInt(1000000));
		s.codes.put(phone, code);
		s.text(phone, "您的验证码是" + code);
	}

	static boolean codeMatches(State s, Request r) {
		String code = s.codes.get(r.p("telephone"));
		return code != null && code.equals(r.p("code"));
	}

	/** The 8001 success body. */
	static JSONObject loginBody(State s, User u) throws Exception {
		Community c = s.communities.get(u.communityId);
		JSONObject body = new JSONObject();
		body.put("success", 1);
		body.put("list", new JSONArray().put(u.toJson(s)));
		body.put("list_community", new JSONArray().put(c == null ? new JSONObject().put("coordinate", "null")
				: c.toJson()));
		body.put("is_regist", u.nickname.equals("") ? 0 : 1);
		return body;
	}
}
