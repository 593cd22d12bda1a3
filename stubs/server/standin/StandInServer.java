/*
 * Stand-in for the app's backend (not the real server): a small working replacement written from
 * the app's own calls. It speaks the app's socket protocol (JSON envelopes ending with the
 * 5-character terminator, Base64 query-string objects, Base64 JSON replies), keeps every user,
 * task, order and ledger row in memory, and computes each reply from that state. Lists that only
 * the operator fills come from data.json beside this file. Images it hands out as URLs are served
 * over HTTP on this machine.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StandInServer {

	public static final String CONN = "$end$";
	public static final int DEFAULT_PORT = 9123;
	public static final int DEFAULT_HTTP_PORT = 9124;

	/** A command handler: returns the reply body, or null for no reply. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static StandInServer running;

	public final State state;
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Map<String, Boolean> needsUser = new HashMap<String, Boolean>();
	final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private ServerSocket serverSocket;
	private ImageHttp http;
	public final int port;
	private final int httpPort;

	public StandInServer(int port, int httpPort) throws IOException {
		this.port = port;
		state = new State();
		state.imageBase = "http://127.0.0.1:" + httpPort + "/img/";
		this.httpPort = httpPort;
		Accounts.register(this);
		Tasks.register(this);
		Me.register(this);
		Wallet.register(this);
		Fix.register(this);
	}

	/**
	 * Starts the server in this JVM once; returns null when another process already serves the
	 * port (the launcher then uses that one).
	 */
	public static synchronized StandInServer ensureStarted() throws IOException {
		if (running == null) {
			StandInServer s = new StandInServer(Integer.getInteger("standin.port", DEFAULT_PORT),
					Integer.getInteger("standin.httpPort", DEFAULT_HTTP_PORT));
			try {
				s.start();
			} catch (java.net.BindException e) {
				return null;
			}
			running = s;
		}
		return running;
	}

	/**
	 * Runs the server; -Dstandin.account=phone:password:nickname registers that account first, in
	 * the community 文苑小区, so that a saved account can log in.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer s = ensureStarted();
		String account = System.getProperty("standin.account");
		if (account != null) {
			String[] a = account.split(":");
			State.Community c = s.state.newCommunity("文苑小区", "杭州市", "西湖区", "浙江省", "文三路128号", "30.2812;120.1318");
			s.state.newUser(a[0], a[1], c.id).nickname = a.length > 2 ? a[2] : a[0];
		}
		System.out.println("stand-in server on 127.0.0.1:" + s.port + " (images on " + s.state.imageBase + ")");
		Thread.currentThread().join();
	}

	/** Registers a command; a user command needs a known token, else the reply is type 501. */
	public void on(String command, boolean user, Handler h) {
		handlers.put(command, h);
		needsUser.put(command, user);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		try {
			http = new ImageHttp(httpPort, state);
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}
		http.start();
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket s = serverSocket.accept();
						Connection c = new Connection(s);
						connections.add(c);
						c.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "standin-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Sends a reply or push: {"type","command","object":Base64(body)} + terminator. */
	public static byte[] frame(String type, String command, Object body) {
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("command", command);
			o.put("object", body == null ? "" : b64(body.toString()));
			return (o.toString() + CONN).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Pushes a frame to every open connection on which the user is logged in, except one. */
	public void push(String userId, Connection except, byte[] frame) {
		for (Connection c : connections) {
			if (c != except && userId.equals(c.userId)) {
				c.write(frame);
			}
		}
	}

	/** Closes every client connection, as a dropped network does. */
	public void dropConnections() throws IOException {
		for (Connection c : connections) {
			connections.remove(c);
			c.socket.close();
		}
	}

	/** The client connections open now. */
	public int connectionCount() {
		return connections.size();
	}

	void dispatch(Connection c, Request r) {
		byte[] reply;
		try {
			Handler h = handlers.get(r.command);
			if (h == null) {
				reply = frame(r.type, r.command, null);
			} else if (Boolean.TRUE.equals(needsUser.get(r.command)) && (r.user = state.userByToken(r.token)) == null) {
				reply = frame("501", r.command, null);
			} else {
				r.connection = c;
				Object body;
				synchronized (state) {
					body = h.handle(r);
				}
				if (body == null) {
					return;
				}
				reply = frame(r.type, r.command, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = frame(r.type, r.command, null);
		}
		c.write(reply);
	}

	/** One client connection: reads frames, each either plain or with attached files. */
	public class Connection extends Thread {
		final Socket socket;
		public volatile String userId;
		public String uuid;
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		Connection(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		public synchronized void write(byte[] b) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(b);
				out.flush();
			} catch (IOException e) {
				// gone
			}
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				byte[] b = new byte[65536];
				int n;
				while ((n = in.read(b)) != -1) {
					pending.write(b, 0, n);
					Request r;
					while ((r = next()) != null) {
						// a frame may end twice (NewOrder's 11004): an empty frame is no request
						if (r.type.length() > 0 || r.command.length() > 0) {
							dispatch(this, r);
						}
					}
				}
			} catch (IOException e) {
				// closed
			} finally {
				connections.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		/** Cuts the next whole frame off the pending bytes, or returns null. */
		private Request next() {
			byte[] buf = pending.toByteArray();
			String head = new String(buf, StandardCharsets.ISO_8859_1);
			int end = head.indexOf(CONN);
			int files = head.indexOf(Request.SEP);
			if (end < 0 && files < 0) {
				return null;
			}
			Request r;
			int used;
			if (files < 0 || (end >= 0 && end < files)) {
				r = Request.parse(head.substring(0, end), null, null);
				used = end + CONN.length();
			} else {
				int listEnd = head.indexOf(Request.SEP, files + Request.SEP.length());
				if (listEnd < 0) {
					return null;
				}
				int dataStart = listEnd + Request.SEP.length();
				int dataEnd = head.indexOf(CONN, dataStart);
				if (dataEnd < 0) {
					return null;
				}
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(buf, dataStart, data, 0, data.length);
				r = Request.parse(head.substring(0, files), head.substring(files + Request.SEP.length(), listEnd), data);
				used = dataEnd + CONN.length();
			}
			pending.reset();
			pending.write(buf, used, buf.length - used);
			return r;
		}
	}

	/** A request: envelope fields, the decoded query string and any attached files. */
	public static class Request {
		static final String SEP = "#-----#";
		public String type, command, token, userIdField;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public List<byte[]> files = new ArrayList<byte[]>();
		public List<String> fileNames = new ArrayList<String>();
		public State.User user;
		public Connection connection;

		static Request parse(String json, String fileList, byte[] data) {
			Request r = new Request();
			try {
				JSONObject o = new JSONObject(json);
				r.type = o.optString("type");
				r.command = o.optString("command");
				r.token = o.optString("token", null);
				r.userIdField = o.optString("user_id", null);
				String obj = new String(Base64.getDecoder().decode(o.optString("object")), StandardCharsets.UTF_8);
				for (String kv : obj.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						r.params.put(kv.substring(0, eq), kv.substring(eq + 1));
					}
				}
			} catch (Exception e) {
				r.type = r.type == null ? "" : r.type;
				r.command = r.command == null ? "" : r.command;
			}
			if (fileList != null) {
				List<Integer> lengths = new ArrayList<Integer>();
				for (String entry : fileList.split(";")) {
					String name = null;
					int len = -1;
					for (String kv : entry.split(",")) {
						if (kv.startsWith("filename=")) {
							name = kv.substring(9);
						} else if (kv.startsWith("length=")) {
							len = Integer.parseInt(kv.substring(7).trim());
						}
					}
					if (name != null) {
						r.fileNames.add(name);
						lengths.add(len);
					}
				}
				r.files = split(data, lengths);
			}
			return r;
		}

		/** Files follow one another, "#!#" between them; the declared lengths are used when they fit. */
		static List<byte[]> split(byte[] data, List<Integer> lengths) {
			List<byte[]> out = new ArrayList<byte[]>();
			int sum = 0;
			for (int l : lengths) {
				sum += l;
			}
			if (lengths.size() <= 1 || sum + 3 * (lengths.size() - 1) == data.length) {
				int p = 0;
				for (int i = 0; i < lengths.size(); i++) {
					int l = lengths.size() == 1 ? data.length : lengths.get(i);
					byte[] f = new byte[l];
					System.arraycopy(data, p, f, 0, l);
					out.add(f);
					p += l + 3;
				}
				return out;
			}
			String s = new String(data, StandardCharsets.ISO_8859_1);
			int p = 0;
			for (int i = 0; i < lengths.size(); i++) {
				int q = i == lengths.size() - 1 ? data.length : s.indexOf("#!#", p);
				if (q < 0) {
					q = data.length;
				}
				byte[] f = new byte[q - p];
				System.arraycopy(data, p, f, 0, f.length);
				out.add(f);
				p = Math.min(data.length, q + 3);
			}
			return out;
		}

		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}
}
