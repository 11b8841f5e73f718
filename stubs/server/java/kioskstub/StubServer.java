/*
 * STAND-IN: a small local replacement for the kiosk's servers, which can't be had on this machine. It is not the real
 * backend. It answers the kiosk API under the zoo-lib base (www.kiosk-server.example), the up-check, and the statistics
 * calls (stats.storefront.example) over TLS on 127.0.0.1:443 (another loopback address when that is taken), computing
 * each answer from stubs/server/data/.
 * Start: StubServer.ensureStarted() (tests' shared setup), or `java kioskstub.StubServer` (see README).
 */
package kioskstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String STATS_HOST = "stats.storefront.example";
	private static final String ADDRESS = "kioskstub.address";
	/** The running server, kept in the system properties: every Robolectric sandbox class loader of the JVM sees them. */
	private static final String SERVER = "kioskstub.server";

	private StubServer() {}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-in kiosk server on " + System.getProperty(ADDRESS) + ":" + port() + ", data " + Catalog.dataDir());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per JVM on 127.0.0.1:443, or, when another JVM on this machine holds that, on another
	 * loopback address (127.x.y.z); it then writes the hosts file named by -Dkioskstub.hosts (the JVM's
	 * -Djdk.net.hosts.file) so that the app's host names lead to it.
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperties().get(SERVER) != null) return;
		try {
			System.setProperty("java.awt.headless", "true");
			final KioskApi api = new KioskApi(new Catalog(Catalog.dataDir()));
			final Stats stats = new Stats();
			HttpsServer server = bind();
			server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "kioskstub");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", exchange -> {
				try {
					Req req = new Req(exchange);
					Resp resp = STATS_HOST.equals(req.host) ? stats.handle(req) : api.handle(req);
					send(exchange, req, resp);
				} catch (NumberFormatException e) {
					send(exchange, null, Resp.error(400, "not a number: " + e.getMessage()));
				} catch (Throwable t) {
					t.printStackTrace();
					send(exchange, null, Resp.error(500, String.valueOf(t)));
				} finally {
					exchange.close();
				}
			});
			server.start();
			System.getProperties().put(SERVER, server);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in kiosk server did not start", e);
		}
	}

	private static HttpsServer bind() throws IOException {
		String address = System.getProperty(ADDRESS, "127.0.0.1");
		Random random = new Random();
		for (int attempt = 0; ; attempt++) {
			try {
				HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port()), 50);
				System.setProperty(ADDRESS, address);
				String hosts = System.getProperty("kioskstub.hosts");
				if (hosts != null) {
					Files.writeString(Paths.get(hosts), "# written by the stand-in kiosk server (stubs/server)\n127.0.0.1 localhost\n"
							+ address + " www.kiosk-server.example " + STATS_HOST + "\n");
				}
				return server;
			} catch (BindException e) {
				if (attempt >= 20) throw e;
				address = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
			}
		}
	}

	/** Stops the server this JVM started (to test the app's offline paths); ensureStarted() starts it again. */
	public static synchronized void stop() {
		Object server = System.getProperties().remove(SERVER);
		if (server instanceof HttpsServer) ((HttpsServer) server).stop(0);
	}

	static int port() {
		return Integer.parseInt(System.getProperty("kioskstub.port", "443"));
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("kioskstub.keystore", "target/stub-tls/server.p12");
		char[] pass = System.getProperty("kioskstub.keystore.password", "stand-in").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Writes a response; GET and HEAD of a body honour a single "Range: bytes=a-[b]". */
	private static void send(HttpExchange ex, Req req, Resp resp) throws IOException {
		Headers h = ex.getResponseHeaders();
		resp.headers.forEach(h::set);
		if (resp.type != null) h.set("Content-Type", resp.type);
		byte[] body = resp.body == null ? new byte[0] : resp.body;
		int status = resp.status;
		if (status == 200 && req != null && resp.ranges) {
			h.set("Accept-Ranges", "bytes");
			String range = req.headers.getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				long start = se[0].isEmpty() ? Math.max(0, body.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
				long end = se[0].isEmpty() || se[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(se[1]), body.length - 1);
				if (start >= body.length || start > end) {
					h.set("Content-Range", "bytes */" + body.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				h.set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
				byte[] part = new byte[(int) (end - start + 1)];
				System.arraycopy(body, (int) start, part, 0, part.length);
				body = part;
				status = 206;
			}
		}
		boolean head = req != null && "HEAD".equals(req.method);
		if (head || status == 204 || status == 304) {
			if (head) h.set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** One request: method, host, path, query and form parameters, body. */
	static final class Req {
		final String method, host, path;
		final Headers headers;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			headers = ex.getRequestHeaders();
			String h = headers.getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String ct = headers.getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(text());
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				String v = i < 0 ? "" : kv.substring(i + 1);
				params.put(dec(k), dec(v));
			}
		}

		private static String dec(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;    // the statistics client sends some values unencoded
			}
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		String param(String name) {
			return params.get(name);
		}
	}

	/** A response: status, content type, body, extra headers. */
	static final class Resp {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();
		boolean ranges;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Resp json(int status, String json) {
			return new Resp(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		static Resp text(int status, String type, String text) {
			return new Resp(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Resp error(int status, String message) {
			return json(status, Catalog.GSON.toJson(Map.of("error", message)));
		}

		static Resp file(String type, byte[] data) {
			Resp r = new Resp(200, type, data);
			r.ranges = true;
			return r;
		}
	}

	static byte[] readAll(File f) throws IOException {
		try (InputStream in = new FileInputStream(f); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
