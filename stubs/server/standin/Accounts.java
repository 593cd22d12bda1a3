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

		// 8007 names of the places found nearby, "name;distance,…": each place that lies in a
		// registered community (same name) gets that community's name; the count and order stay.
		server.on("8007", false, new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				StringBuilder str = new StringBuilder();
				for (String item : r.p("names").split(",")) {
					int p = item.lastIndexOf(';');
					String name = p < 0 ? item : item.substring(0, p);
					for (Community c : s.communities.values()) {
						if (c.name.trim().equals(name.trim())) {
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
