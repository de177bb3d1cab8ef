package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the app's own API server, for the tests and the start command: HTTPS on
 * 127.0.0.1:11112 with the certificate made at build time (target/tls). It checks each request's
 * Ets signature and authKey, keeps its state in memory (seeded from stubs/server/seed.json) and
 * answers in the fields the app reads. Errors answer {"code":N,"codeMsg":"..."}.
 */
public class StubServer {
	public static final int PORT = 11112;
	/** The key of the develop and staging modes (ApiRequest.buildHeaders); the app runs in develop mode here. */
	static final String HMAC_KEY = "TEST_HMAC_KEY_PLACEHOLDER";

	private static StubServer instance;

	public Data data;
	private HttpsServer http;
	private final List<Route> routes = new ArrayList<>();
	/** "METHOD path" of every request answered, newest last. */
	public final List<String> requests = new ArrayList<>();

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Route {
		final String method;
		final Pattern pattern;
		final boolean user;
		final Handler handler;

		Route(String method, Pattern pattern, boolean user, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.user = user;
			this.handler = handler;
		}
	}

	/** Starts the server once per process (or returns it) with fresh seed data. */
	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			instance = new StubServer();
			instance.listen();
		}
		instance.reset();
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance = null;
		}
	}

	/** Back to the seed data. */
	public void reset() throws Exception {
		data = Data.load();
		synchronized (requests) {
			requests.clear();
		}
	}

	private StubServer() throws Exception {
		AuthRoutes.register(this);
		UserRoutes.register(this);
		MainRoutes.register(this);
		StoreRoutes.register(this);
		TicketRoutes.register(this);
		CouponRoutes.register(this);
		SikconRoutes.register(this);
		JoinRoutes.register(this);
		PointRoutes.register(this);
		PayRoutes.register(this);
		UcnRoutes.register(this);
		ReservationRoutes.register(this);
		ReviewRoutes.register(this);
		StorePointRoutes.register(this);
		SettingRoutes.register(this);
		Pages.register(this);
	}

	/** A route that needs a signed-in user (authKey): {x} marks a path segment. */
	void user(String method, String path, Handler h) {
		add(method, path, true, h);
	}

	/** A route that needs no signed-in user. */
	void open(String method, String path, Handler h) {
		add(method, path, false, h);
	}

	private void add(String method, String path, boolean user, Handler h) {
		// {x} is one path segment, {x*} the rest of the path
		String regex = Pattern.quote(path).replaceAll("\\{[a-zA-Z]+\\*\\}", "\\\\E(.+)\\\\Q")
				.replaceAll("\\{[a-zA-Z]+\\}", "\\\\E([^/]+)\\\\Q");
		routes.add(new Route(method, Pattern.compile(regex), user, h));
	}

	private void listen() throws Exception {
		String store = System.getProperty("stubserver.keystore", "target/tls/server.p12");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		http.start();
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			byte[] raw = readAll(ex.getRequestBody());
			String body = new String(raw, StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			Req r = new Req(ex.getRequestMethod(), Req.decode(path), rawQuery, body,
					ex.getRequestHeaders().getFirst("Authorization"));
			r.raw = raw;
			synchronized (requests) {
				requests.add(r.method + " " + r.path);
			}
			Object answer;
			try {
				answer = dispatch(r, ex, rawQuery);
			} catch (ApiError e) {
				JSONObject err = new JSONObject().put("code", e.code).put("codeMsg", e.getMessage());
				if (e.param != null)
					err.put("param", e.param);
				answer = err;
			}
			if (answer instanceof Pages.Png) {
				type = "image/png";
				out = ((Pages.Png) answer).bytes;
			} else if (answer instanceof Pages.Html) {
				type = "text/html; charset=utf-8";
				out = ((Pages.Html) answer).text.getBytes(StandardCharsets.UTF_8);
			} else {
				out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"code\":10001,\"codeMsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception ignored) {
		}
		ex.close();
	}

	private Object dispatch(Req r, HttpExchange ex, String rawQuery) throws Exception {
		boolean pathKnown = false;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(r.path);
			if (!m.matches())
				continue;
			pathKnown = true;
			if (!route.method.equals(r.method))
				continue;
			r.groups = new String[m.groupCount()];
			for (int i = 0; i < r.groups.length; i++)
				r.groups[i] = m.group(i + 1);
			if (route.handler instanceof Pages.PageHandler)
				return route.handler.handle(r);
			checkSignature(r, ex, rawQuery);
			if (route.user) {
				synchronized (this) {
					r.user = data.userByAuthKey(r.q("authKey"));
				}
				if (r.user == null)
					throw new ApiError(10005, "로그인 정보가 만료되었습니다.");
			}
			synchronized (this) {
				return route.handler.handle(r);
			}
		}
		throw new ApiError(pathKnown ? 10002 : 10003, "지원하지 않는 요청입니다: " + r.method + " " + r.path);
	}

	/** The Ets header: timestamp and an HMAC over host+path+query (no scheme, no port), body and timestamp. */
	private void checkSignature(Req r, HttpExchange ex, String rawQuery) throws Exception {
		String ets = ex.getRequestHeaders().getFirst("Ets");
		if (ets == null)
			throw new ApiError(10001, "서명이 없습니다.");
		String timestamp = null, hmac = null;
		for (String part : ets.split(";")) {
			if (part.startsWith("timestamp="))
				timestamp = part.substring(10);
			else if (part.startsWith("hmac="))
				hmac = part.substring(5);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "localhost" : host.replace(":" + PORT, "");
		String url = host + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
		if (hmac == null || timestamp == null
				|| !(hmac.equals(sign(url + r.body + timestamp)) || hmac.equals(sign(Req.decode(url) + r.body + timestamp))))
			throw new ApiError(10001, "서명이 맞지 않습니다.");
	}

	static String sign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
