/*
 * Stand-in server (see StandInServer): serves over HTTP the images it hands out as URLs:
 * uploads kept in State.images, and for any other name a plain placeholder, one solid colour.
 * Also takes the payment provider's notice at "/notify" (see Wallet.notice).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class ImageHttp {
	private final HttpServer server;

	ImageHttp(int port, final State state) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring(5);
				byte[] body = state.images.get(name);
				if (body == null) {
					body = placeholder(name);
				}
				ex.getResponseHeaders().add("Content-Type", "image/png");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		notifyContext(state);
	}

	/** The payment provider's notice (see Wallet.notice): a form POST; answers "success" or "fail". */
	private void notifyContext(final State state) {
		server.createContext("/notify", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String kv : body.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
								URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
					}
				}
				byte[] answer = (Wallet.notice(state, form) ? "success" : "fail").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
	}

	void start() {
		server.start();
	}

	static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
