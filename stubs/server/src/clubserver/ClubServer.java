package clubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the club's content server, which can't be had here. It serves the files under
 * data/www over plain HTTP (and HTTPS), answers the signed brandedApp.* calls at
 * /services/rest_json from its data folder, and Google's sign-in and calendar requests
 * (GoogleCalendarMethods), and keeps what the app sends in its state folder.
 * Run it with main(), or start it in-process from a test.
 */
public class ClubServer {

	/** One remote method: returns the JSON reply text. */
	public interface Method {
		String handle(ClubServer server, Map<String, String> params) throws Exception;
	}

	private final File dataDir;
	private final File stateDir;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer http;
	private HttpsServer https;

	public ClubServer(File dataDir, File stateDir) {
		this.dataDir = dataDir;
		this.stateDir = stateDir;
		stateDir.mkdirs();
		registerMethods();
	}

	private void registerMethods() {
		methods.put("brandedApp.killSwitch", new DeviceMethods.KillSwitch());
		methods.put("brandedApp.deviceCheckin", new DeviceMethods.CheckIn());
		methods.put("brandedApp.formPost", new FormPostMethod());
		methods.put("brandedApp.devicePushNews", new NewsMethods.PushNews());
		methods.put("news.file", new NewsMethods.NewsFile());
		methods.put("brandedApp.clubMenu", new MenuMethods.ClubMenu());
		methods.put("brandedApp.menuOrder", new MenuMethods.MenuOrder());
	}

	/** Waits up to a minute for the ports, which another run on this machine may hold. */
	public void start(int httpPort, int httpsPort) throws Exception {
		for (int tries = 0;; tries++) {
			try {
				bind(httpPort, httpsPort);
				return;
			} catch (java.net.BindException e) {
				if (http != null) {
					http.stop(0);
				}
				if (tries == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	private void bind(int httpPort, int httpsPort) throws Exception {
		http = null;
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		http.createContext("/", handler);
		http.start();
		if (httpsPort > 0) {
			https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.start();
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("clubserver.storepass", "changeit").toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("clubserver.keystore", "target/clubserver.jks"));
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new TreeMap<String, String>();
			parseInto(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			if ("POST".equals(exchange.getRequestMethod())) {
				parseInto(new String(body, StandardCharsets.UTF_8), params);
			}
			params.put("_path", path);
			received.add(params);
			if (path.equals("/services/rest_json")) {
				reply(exchange, 200, "application/json", call(params).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/accounts/ClientLogin") || path.startsWith("/calendar/feeds/")) {
				GoogleCalendarMethods.serve(this, exchange, path, params);
				return;
			}
			File file = new File(new File(stateDir, "www"), path).getCanonicalFile();
			if (!file.isFile()) {
				file = new File(new File(dataDir, "www"), path).getCanonicalFile();
			}
			if (!file.getPath().startsWith(dataDir.getParentFile().getCanonicalPath()) && !file.getPath().startsWith(stateDir.getCanonicalPath()) || !file.isFile()) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Checks the signature of brandedApp.* and emailRelay.* calls, then runs the method. */
	String call(Map<String, String> params) throws Exception {
		String name = params.get("method");
		if (name == null) {
			return error("no method");
		}
		if ((name.startsWith("brandedApp.") || name.startsWith("emailRelay.")) && !signatureValid(params)) {
			return error("invalid signature");
		}
		Method method = methods.get(name);
		return method == null ? error("unknown method " + name) : method.handle(this, params);
	}

	boolean signatureValid(Map<String, String> params) throws Exception {
		StringBuilder signing = new StringBuilder(config().optString("apiSecret"));
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!entry.getKey().equals("api_sig") && !entry.getKey().startsWith("_") && entry.getKey().length() > 0) {
				signing.append(entry.getKey().replace(' ', '_')).append(entry.getValue());
			}
		}
		return md5(signing.toString()).equals(params.get("api_sig"));
	}

	public static String error(String message) {
		return new JSONObject(Collections.singletonMap("error", message)).toString();
	}

	public JSONObject config() throws IOException {
		return readJson(new File(dataDir, "server.json"));
	}

	/** A state file when the app or a test has written one, else the data file of that name. */
	public JSONObject state(String name) throws IOException {
		File file = new File(stateDir, name);
		return readJson(file.exists() ? file : new File(dataDir, name));
	}

	public void setState(String name, JSONObject value) throws IOException {
		Files.write(new File(stateDir, name).toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Appends one line to a state log, keeping what the app sent. */
	public synchronized void keep(String name, String line) throws IOException {
		Files.write(new File(stateDir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	/**
	 * Publishes a newer content set: the files go under the state folder's www/content/live and
	 * the next check-in replies announce them with the given build date (seconds).
	 */
	public void stage(Map<String, String> files, long buildDate) throws Exception {
		org.json.JSONArray list = new org.json.JSONArray();
		for (Map.Entry<String, String> entry : files.entrySet()) {
			File file = new File(stateDir, "www/content/live/" + entry.getKey());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), entry.getValue().getBytes(StandardCharsets.UTF_8));
			list.put(new JSONObject().put("localFileName", entry.getKey())
					.put("url", "http://localhost:" + http.getAddress().getPort() + "/content/live/" + entry.getKey()));
		}
		setState("staged.json", new JSONObject().put("buildDate", buildDate).put("files", list));
	}

	public File getStateDir() {
		return stateDir;
	}

	public File getDataDir() {
		return dataDir;
	}

	/** Every request received so far, with its path under "_path". */
	public List<Map<String, String>> getReceived() {
		return received;
	}

	public void register(String name, Method method) {
		methods.put(name, method);
	}

	static JSONObject readJson(File file) throws IOException {
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(file + ": " + e.getMessage());
		}
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static void parseInto(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String contentType(String name) {
		if (name.endsWith(".json")) {
			return "application/json";
		}
		if (name.endsWith(".xml") || name.endsWith(".rss")) {
			return "text/xml";
		}
		if (name.endsWith(".html")) {
			return "text/html";
		}
		return name.endsWith(".png") ? "image/png" : "application/octet-stream";
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the server until killed: data folder, state folder, HTTP port, HTTPS port. */
	public static void main(String[] args) throws Exception {
		ClubServer server = new ClubServer(new File(args.length > 0 ? args[0] : "stubs/data"),
				new File(args.length > 1 ? args[1] : "target/clubserver"));
		server.start(args.length > 2 ? Integer.parseInt(args[2]) : 8089, args.length > 3 ? Integer.parseInt(args[3]) : 443);
		System.out.println("club server stand-in running");
	}
}
