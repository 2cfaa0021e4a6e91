/*
 * Stand-in for the app's servers, which can't be had here: the update server (www.updates.example),
 * the data-package and page server (update-server.example) and the member API (member-api.example).
 * stubs/hosts points those names at 127.0.0.1, where this answers on port 80, and with TLS on 443
 * (the member API), from what it holds (what stubs/www publishes at start, and what a test
 * publishes) and what it is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** What the stand-in publishes when it starts: files/, packages/<theme>/<time>/ and releases.txt. */
	public static final File WWW = new File("stubs/www");
	private static final String PAGE_PATH = "/systemupdate/0000/api";
	private static final String PAGE_SERVER = "http://update-server.example" + PAGE_PATH;
	private static final String UPDATE_SERVER = "http://www.updates.example";

	private final HttpServer server;
	private final HttpsServer tls;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();

	/** When set, zips go out chunked, with no length, as from a server that makes them on request. */
	public volatile boolean chunkedZips;

	// url path -> content
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	// theme -> publication time (yyyyMMddHHmmss) -> path in the package -> content
	private final Map<String, TreeMap<String, Map<String, byte[]>>> packages = new ConcurrentHashMap<>();
	// app id, version, is-need, apk path, intro
	private final List<String[]> releases = new ArrayList<>();
	// device key -> SN
	private final Map<String, String> serialNumbers = new HashMap<>();
	// username -> password
	private final Map<String, String> members = new HashMap<>();

	private StubServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		for (HttpServer each : new HttpServer[] { server, tls }) {
			each.setExecutor(executor);
			each.createContext("/", exchange -> {
				try {
					handle(exchange);
				} catch (Exception e) {
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			});
		}
	}

	/** The key that the build makes for member-api.example (pom.xml), and that the tests' JVM trusts. */
	private static SSLContext tlsContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Starts the servers with what stubs/www publishes. */
	public static StubServer start() throws Exception {
		StubServer stub = new StubServer();
		stub.load();
		stub.server.start();
		stub.tls.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		executor.shutdownNow();
	}

	public void publishFile(String path, byte[] content) {
		files.put(path, content);
	}

	/** Publishes a data package of the theme at the time; its files keyed by their path in the zip. */
	public void publishPackage(String theme, String time, Map<String, byte[]> content) {
		packages.computeIfAbsent(theme, t -> new TreeMap<>()).put(time, content);
	}

	public synchronized void publishRelease(String appId, String version, String isNeed, String apkPath, String intro) {
		releases.add(new String[] { appId, version, isNeed, apkPath, intro });
	}

	private void load() throws IOException {
		for (Map.Entry<String, byte[]> file : read(new File(WWW, "files")).entrySet()) {
			publishFile("/" + file.getKey(), file.getValue());
		}
		File[] themes = new File(WWW, "packages").listFiles();
		for (File theme : themes == null ? new File[0] : themes) {
			for (File time : theme.listFiles()) {
				publishPackage(theme.getName(), time.getName(), read(time));
			}
		}
		File releaseList = new File(WWW, "releases.txt");
		if (releaseList.isFile()) {
			for (String line : Files.readAllLines(releaseList.toPath())) {
				if (!line.isBlank() && !line.startsWith("#")) {
					String[] release = line.split("\t");
					publishRelease(release[0], release[1], release[2], release[3], release[4]);
				}
			}
		}
	}

	/** The files under the folder, keyed by their path in it. */
	public static Map<String, byte[]> read(File dir) throws IOException {
		Map<String, byte[]> content = new TreeMap<>();
		if (dir.isDirectory()) {
			try (Stream<Path> files = Files.walk(dir.toPath())) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					content.put(dir.toPath().relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
				}
			}
		}
		return content;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// as web servers do, "//" in a path is taken as "/"
		String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (path.equals("/api/update/")) {
			sendXml(exchange, checkUpdate(params.get("appid")));
		} else if (path.equals("/api/") && "member".equals(params.get("c"))) {
			sendXml(exchange, member(params));
		} else if (path.equals(PAGE_PATH + "/xml/DataPackage")) {
			sendXml(exchange, listPackages(params.get("theme"), params.get("updatetime")));
		} else if (path.equals(PAGE_PATH + "/xml/ClientRegister")) {
			sendXml(exchange, registerClient(params.get("key")));
		} else if (path.startsWith(PAGE_PATH + "/zip/")) {
			String[] parts = path.substring((PAGE_PATH + "/zip/").length()).replace(".zip", "").split("/");
			Map<String, byte[]> content = packages.getOrDefault(parts[0], new TreeMap<>()).get(parts[parts.length - 1]);
			if (content == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				byte[] zipped = zip(parts[parts.length - 1], content);
				send(exchange, 200, "application/zip", zipped, chunkedZips ? 0 : zipped.length);
			}
		} else if (files.containsKey(path)) {
			send(exchange, 200, String.valueOf(URLConnection.guessContentTypeFromName(path)), files.get(path));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The newest release published for the app, "-1" values when there is none; values URL-encoded. */
	private synchronized String checkUpdate(String appId) {
		String[] newest = null;
		for (String[] release : releases) {
			if (release[0].equals(appId) && (newest == null || Double.parseDouble(release[1]) > Double.parseDouble(newest[1]))) {
				newest = release;
			}
		}
		String[] values = newest == null ? new String[] { "-1", "-1", "-1", "-1" }
				: new String[] { newest[1], newest[2], UPDATE_SERVER + newest[3], newest[4] };
		String[] names = { "AppVer", "AppIsNeed", "AppDown", "AppUpdateintro" };
		StringBuilder xml = new StringBuilder("<root><item>");
		for (int i = 0; i < names.length; i++) {
			xml.append('<').append(names[i]).append('>').append(URLEncoder.encode(values[i], StandardCharsets.UTF_8))
					.append("</").append(names[i]).append('>');
		}
		return xml.append("</item></root>").toString();
	}

	/** The theme's packages published after the time, oldest first. */
	private String listPackages(String theme, String updateTime) {
		StringBuilder items = new StringBuilder();
		int count = 0;
		TreeMap<String, Map<String, byte[]>> published = packages.getOrDefault(String.valueOf(theme), new TreeMap<>());
		// tailMap leaves out the given time itself, so a client that sends the newest time it
		// holds gets an empty list, while singlepage still reads 1.
		for (Map.Entry<String, Map<String, byte[]>> entry : published.tailMap(String.valueOf(updateTime), false).entrySet()) {
			boolean module = entry.getValue().keySet().stream().anyMatch(name -> name.startsWith("module/"));
			items.append("<item><type>").append(module ? "module" : "page").append("</type><value>").append(PAGE_SERVER)
					.append("/zip/").append(theme).append('/').append(entry.getKey()).append(".zip</value></item>");
			count++;
		}
		return String.format("<channel runtime=\"0\" allcount=\"%d\" singlepage=\"%d\" nowpage=\"1\">%s</channel>",
				count, Math.max(count, 1), items);
	}

	/** The same device key always gets the same SN; no key, no SN. */
	private synchronized String registerClient(String key) {
		String result = "<return>faild</return><message>no key</message>";
		if (key != null && !key.isEmpty()) {
			// Serial numbers count up from the map's size, so the first key gets 149000001 and the
			// second gets 149000002.
			String sn = serialNumbers.computeIfAbsent(key, k -> String.format("149%06d", serialNumbers.size() + 1));
			result = String.format("<return>success</return><message>%s#%s</message>", sn,
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		}
		return "<channel runtime=\"0\" allcount=\"1\" singlepage=\"1\" nowpage=\"1\"><item>" + result + "</item></channel>";
	}

	private synchronized String member(Map<String, String> params) {
		String username = params.get("username");
		String password = params.get("password");
		String flag = "faild";
		String message;
		String session = "";
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			message = "用户名和密码不能为空";
		} else if ("om_reg".equals(params.get("a"))) {
			if (members.containsKey(username)) {
				message = "用户名已被注册";
			} else {
				members.put(username, password);
				flag = "success";
				message = "注册成功";
			}
		} else if ("om_login".equals(params.get("a"))) {
			if (!password.equals(members.get(username))) {
				message = "用户名或密码错误";
			} else {
				flag = "success";
				message = "登录成功";
				session = String.format("<sessionid>%032x</sessionid>", new BigInteger(128, random));
			}
		} else {
			message = "unknown action";
		}
		return String.format("<channel><flag>%s</flag><msg>%s</msg>%s</channel>", flag, message, session);
	}

	private static byte[] zip(String time, Map<String, byte[]> content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			Map<String, byte[]> entries = new TreeMap<>(content);
			entries.put("data/date.txt", time.getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		send(exchange, code, type, body, body.length == 0 ? -1 : body.length);
	}

	/** A length of 0 sends the body chunked; -1 sends none. */
	private static void send(HttpExchange exchange, int code, String type, byte[] body, long length) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
