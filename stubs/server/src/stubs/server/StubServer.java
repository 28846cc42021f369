/*
 * Stand-in for the app's servers (content APIs, transit XML API, images, web pages). It runs
 * on 127.0.0.1:18080 and answers every R.string.url_* of res/values/urls.xml from the data
 * files in stubs/server/data. Not part of the app.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The server: one HttpServer, a path table and the request/response helpers the handler
 * classes share. Start it with {@link #main} by hand or {@link #ensureStarted()} from tests.
 */
public final class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18080;
	public static final String BASE = "http://" + HOST + ":" + PORT;

	/** System property that names the data folder; default stubs/server/data under the working dir. */
	public static final String DATA_PROPERTY = "stubs.server.data";

	private static StubServer sInstance;

	private final HttpServer mServer;
	private final Store mStore;
	/** Exact paths first; a key ending in '/' also serves every path below it. */
	private final Map<String, Handler> mRoutes = new TreeMap<>();

	/** One endpoint. */
	interface Handler {
		void handle(Req req) throws IOException;
	}

	/** Runs the server until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		if (sInstance == null) {
			return;
		}
		System.out.println("stand-in server on " + BASE + ", data " + sInstance.mStore.dir().getAbsolutePath());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per JVM. A later call, or a call from another class loader
	 * (Robolectric sandboxes) while the port is already served, does nothing.
	 */
	public static synchronized void ensureStarted() {
		if (sInstance != null || Store.sharedRunning()) {
			return;
		}
		try {
			sInstance = new StubServer(new Store(dataDir()));
			Store.markRunning();
		} catch (BindException e) {
			// Port taken: a server started by hand or from another class loader answers.
			System.err.println("stand-in server: port " + PORT + " already in use, using that one");
			Store.markRunning();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	/** What the app wrote to the server (shared by every class loader of this JVM). */
	public static Store.Writes store() {
		return Store.writes();
	}

	static File dataDir() {
		String prop = System.getProperty(DATA_PROPERTY);
		File dir = new File(prop != null ? prop : "stubs/server/data");
		if (!dir.isDirectory()) {
			throw new IllegalStateException("stand-in server: no data folder " + dir.getAbsolutePath());
		}
		return dir;
	}

	private StubServer(Store store) throws IOException {
		mStore = store;
		ContentApi content = new ContentApi(store);
		TransitApi transit = new TransitApi(store, new Transit(store));
		Media media = new Media(store, transit);
		content.register(this);
		transit.register(this);
		media.register(this);

		mServer = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		mServer.createContext("/", this::dispatch);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		// Started from a daemon thread, so the server's dispatcher thread is a daemon too and a
		// test JVM can exit while it runs.
		Thread starter = new Thread(mServer::start, "stand-in-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void route(String path, Handler handler) {
		mRoutes.put(path, handler);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			Req req = new Req(ex);
			Handler h = mRoutes.get(req.path);
			if (h == null) {
				// longest directory prefix
				String best = null;
				for (String key : mRoutes.keySet()) {
					if (key.endsWith("/") && req.path.startsWith(key) && (best == null || key.length() > best.length())) {
						best = key;
					}
				}
				h = best == null ? null : mRoutes.get(best);
			}
			if (h == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such resource: " + req.path).getBytes(StandardCharsets.UTF_8));
			} else {
				h.handle(req);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/**
	 * One request: method, path, and every parameter from the query, a form or multipart body
	 * and the top level of a JSON body, in that order. The raw body stays in {@link #body}.
	 */
	static final class Req {
		final HttpExchange ex;
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final String body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			parseQuery(fixRaw(ex.getRequestURI().getRawQuery()), params);
			byte[] raw = ex.getRequestBody().readAllBytes();
			body = new String(raw, StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || raw.length == 0) {
				return;
			}
			if (type.startsWith("multipart/form-data")) {
				int b = type.indexOf("boundary=");
				if (b >= 0) {
					parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), type.substring(b + 9).trim(), params);
				}
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(body, params);
			} else if (type.startsWith("application/json")) {
				try {
					com.google.gson.JsonElement json = com.google.gson.JsonParser.parseString(body);
					if (json.isJsonObject()) {
						for (Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject().entrySet()) {
							params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
						}
					}
				} catch (RuntimeException e) {
					// left to the handler: the body is kept as it came
				}
			}
		}

		String get(String key) {
			return params.get(key);
		}

		String get(String key, String def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Request language: language_id, else lang, else Japanese. */
		String lang() {
			return get("language_id", get("lang", Store.JA));
		}

		void json(Object json) throws IOException {
			send(ex, 200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}

		void text(String text) throws IOException {
			send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void xml(String xml) throws IOException {
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		void html(String html) throws IOException {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		void bytes(String type, byte[] data) throws IOException {
			send(ex, 200, type, data);
		}

		void error(int code, String message) throws IOException {
			send(ex, code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The app's own URLs are ASCII, but a raw keyword (specials, stamps) may reach the server as
	 * UTF-8 bytes read as Latin-1; those are read back as UTF-8.
	 */
	private static String fixRaw(String raw) {
		if (raw == null) {
			return "";
		}
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c > 0xFF) {
				return raw;
			}
		}
		return new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static void parseQuery(String query, Map<String, String> out) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * body holds one char per byte. A file part gives its file name under its field name and
	 * its size under name + "_bytes"; any other part its value read as UTF-8.
	 */
	private static void parseMultipart(String body, String boundary, Map<String, String> out) {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String header = part.substring(0, head);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(header);
			if (!m.find()) {
				continue;
			}
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
			if (file.find()) {
				out.put(m.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				out.put(m.group(1) + "_bytes", String.valueOf(value.length()));
			} else {
				out.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
