package com.dorrerio.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import dashboard.DashboardServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each job of Main, run as another program runs it, against the Dashboard server stand-in in stubs/.
public class MainTest {

	private static DashboardServer dashboard;
	private static String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startDashboard() throws IOException {
		System.setProperty("NS_WDIR", new File("stubs/ns_wdir").getAbsolutePath());
		dashboard = new DashboardServer(0, "alice:secret");
		base = "http://127.0.0.1:" + dashboard.getServer().getAddress().getPort();
	}

	@AfterClass
	public static void stopDashboard() {
		dashboard.getServer().stop(0);
	}

	// runs Main with key=value pairs and returns what it prints between the markers
	private static String run(String... pairs) throws Exception {
		List<String> args = new ArrayList<>();
		args.add("#");
		for (int i = 0; i < pairs.length; i += 2) {
			args.add(pairs[i] + "#" + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8.name()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(args.toArray(new String[0]));
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		int start = printed.indexOf("RESPONSE START-->");
		assertTrue(printed, start >= 0 && printed.endsWith("<--RESPONSE END" + System.lineSeparator()));
		return printed.substring(start + "RESPONSE START-->".length(), printed.lastIndexOf("<--RESPONSE END"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String text) {
		return new Gson().fromJson(text, Map.class);
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	private static void store(File file, String... pairs) throws IOException {
		Properties properties = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			properties.setProperty(pairs[i], pairs[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	// makes the server answer the path with the code and what the function gives for the request
	private static void answer(DashboardServer server, String path, int code, Function<HttpExchange, String> body) {
		server.getServer().createContext(path, exchange -> {
			byte[] bytes = body.apply(exchange).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	private File tokenFile() {
		return new File(folder.getRoot(), "cavSecureToken.properties");
	}

	private String path() {
		return folder.getRoot().getPath();
	}

	@Test
	public void getSendsParamsAndHeadersWithAKeptToken() throws Exception {
		Map<String, Object> echo = json(run("reqType", "GET", "url", base + "/api/items?q=x y&r=a%2Bb&flag", "param", "a=1&b=2",
				"header", "X-A=1&X-B=2", "filePath", path()));
		assertEquals("GET", echo.get("method"));
		assertEquals("/api/items", echo.get("path"));
		Map<?, ?> query = (Map<?, ?>) echo.get("query");
		assertEquals("x y", query.get("q"));
		assertEquals("a+b", query.get("r"));
		assertEquals("", query.get("flag"));
		assertEquals("1", query.get("a"));
		assertEquals("2", query.get("b"));
		Map<?, ?> headers = (Map<?, ?>) echo.get("headers");
		assertEquals("1", headers.get("x-a"));
		assertEquals("2", headers.get("x-b"));
		assertTrue(load(tokenFile()).getProperty("token").length() > 0);
	}

	@Test
	public void postSendsTheBodyAsJson() throws Exception {
		Map<String, Object> echo = json(run("reqType", "POST", "url", base + "/api/items", "body", "{\"a\":1}",
				"filePath", path()));
		assertEquals("POST", echo.get("method"));
		assertEquals("{\"a\":1}", echo.get("body"));
		assertEquals("application/json", ((Map<?, ?>) echo.get("headers")).get("content-type"));
	}

	@Test
	public void bodyIsReadFromTheFileWhenNoBodyIsGiven() throws Exception {
		File body = folder.newFile("body.json");
		Files.write(body.toPath(), "{ \"name\" : \"x\" }".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> echo = json(run("reqType", "POST", "url", base + "/api/items", "bodyFilePath",
				body.getPath(), "filePath", path()));
		assertEquals("{\"name\":\"x\"}", echo.get("body"));
	}

	@Test
	public void putSendsTheBody() throws Exception {
		Map<String, Object> echo = json(run("reqType", "PUT", "url", base + "/api/items/1", "body", "{}",
				"filePath", path()));
		assertEquals("PUT", echo.get("method"));
		assertEquals("{}", echo.get("body"));
	}

	@Test
	public void deleteIsSent() throws Exception {
		Map<String, Object> echo = json(run("reqType", "DELETE", "url", base + "/api/items/1", "filePath", path()));
		assertEquals("DELETE", echo.get("method"));
		assertEquals("/api/items/1", echo.get("path"));

		answer(dashboard, "/gone", 204, exchange -> "");
		assertEquals("", run("reqType", "DELETE", "url", base + "/gone", "filePath", path()));
	}

	@Test
	public void onlyCavTokenPrintsANewToken() throws Exception {
		run("reqType", "GET", "url", base + "/api/items", "filePath", path());
		String kept = load(tokenFile()).getProperty("token");
		String printed = run("reqType", "GET", "url", base + "/api/items", "onlyCavToken", "true", "filePath", path());
		assertNotEquals(kept, printed);
		assertEquals(load(tokenFile()).getProperty("token"), printed);
	}

	@Test
	public void multiNodeSendsATokenForEveryNode() throws Exception {
		DashboardServer cluster = new DashboardServer(0, "node1", "node2", "node3");
		try {
			String url = "http://127.0.0.1:" + cluster.getServer().getAddress().getPort();
			Map<String, Object> echo = json(run("reqType", "GET", "url", url + "/api/items", "filePath", path()));
			assertEquals("GET", echo.get("method"));
			assertTrue(((Map<?, ?>) echo.get("headers")).containsKey("nodeinfo"));
			Properties tokens = load(new File(folder.getRoot(), "cluster/cavSecureToken.properties"));
			assertTrue(tokens.containsKey("node1&&token"));
			assertTrue(tokens.containsKey("node2&&token"));
			assertFalse(tokens.containsKey("token"));

			// the base64 list of three nodes ends in "==", which the url must keep
			String list = run("reqType", "GET", "url", url + "/api/items", "onlyCavToken", "true", "filePath", path());
			assertEquals(0, list.length() % 4);
			tokens = load(new File(folder.getRoot(), "cluster/cavSecureToken.properties"));
			assertTrue(new String(Base64.getDecoder().decode(list), StandardCharsets.UTF_8).contains(tokens.getProperty("node2&&token")));

			// one expired node token: the new list alone goes out
			tokens.setProperty("node1&&generated_time", "0");
			try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "cluster/cavSecureToken.properties"))) {
				tokens.store(out, null);
			}
			answer(cluster, "/raw", 200, exchange -> exchange.getRequestURI().getRawQuery());
			assertEquals(1, run("reqType", "GET", "url", url + "/raw", "filePath", path()).split("cavToken=").length - 1);
		} finally {
			cluster.getServer().stop(0);
		}
	}

	@Test
	public void keptTokenIsReusedUntilItExpires() throws Exception {
		run("reqType", "GET", "url", base + "/api/items", "filePath", path());
		Properties kept = load(tokenFile());
		run("reqType", "GET", "url", base + "/api/items", "filePath", path());
		assertEquals(kept, load(tokenFile()));

		// still valid on the server, but past generated_time + validity_ms here
		store(tokenFile(), "token", kept.getProperty("token"), "generated_time", "0", "validity_ms", "1000");
		assertEquals("GET", json(run("reqType", "GET", "url", base + "/api/items", "filePath", path())).get("method"));
		assertNotEquals(kept.getProperty("token"), load(tokenFile()).getProperty("token"));
	}

	@Test
	public void rejectedTokenIsDroppedAndTheCallTriedAgain() throws Exception {
		store(tokenFile(), "token", "unknown", "generated_time", String.valueOf(System.currentTimeMillis()),
				"validity_ms", "3600000");
		assertEquals("GET", json(run("reqType", "GET", "url", base + "/api/items", "filePath", path())).get("method"));
		assertNotEquals("unknown", load(tokenFile()).getProperty("token"));
	}

	@Test
	public void rejectedAuthIsCopiedAnewFromTheWorkFolder() throws Exception {
		File auth = new File(folder.getRoot(), "cavSecureAuth.properties");
		store(auth, "auth", Base64.getEncoder().encodeToString("guest:wrong".getBytes(StandardCharsets.UTF_8)));
		assertEquals("GET", json(run("reqType", "GET", "url", base + "/api/items", "filePath", path())).get("method"));
		assertEquals(load(new File("stubs/ns_wdir/webapps/sys/cavSecureAuth.properties")), load(auth));
	}

	@Test
	public void usernameAndPasswordGetTheToken() throws Exception {
		String password = Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8));
		File alice = folder.newFolder("alice");
		assertEquals("GET", json(run("reqType", "GET", "url", base + "/api/items", "username", "alice", "password",
				password, "filePath", alice.getPath())).get("method"));
		assertEquals(Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)),
				load(new File(alice, "cavSecureAuth.properties")).getProperty("auth"));

		// a wrong password is refused again after the auth file is copied anew: that 401 is the answer
		String wrong = Base64.getEncoder().encodeToString("wrong".getBytes(StandardCharsets.UTF_8));
		assertEquals("{\"error\":\"invalid credentials\"}", run("reqType", "GET", "url", base + "/api/items",
				"username", "alice", "password", wrong, "filePath", folder.newFolder("wrong").getPath()));
	}

	@Test
	public void preLoginUrlNeedsNoToken() throws Exception {
		Map<String, Object> echo = json(run("reqType", "GET", "url", base + "/DashboardServer/v2/web/session/pre",
				"filePath", path()));
		assertEquals("/DashboardServer/v2/web/session/pre", echo.get("path"));
		assertFalse(tokenFile().exists());
	}

	@Test
	public void errorsComeBackAsStatusJson() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Map<?, ?> status = (Map<?, ?>) json(run("reqType", "GET", "url", "http://127.0.0.1:" + port + "/api/items",
				"filePath", path())).get("status");
		assertEquals(503.0, status.get("httpCode"));

		status = (Map<?, ?>) json(run("reqType", "GET", "url", "no url", "filePath", path())).get("status");
		assertEquals(500.0, status.get("httpCode"));

		status = (Map<?, ?>) json(run("reqType", "POST", "url", base + "/api/items", "filePath", path())).get("status");
		assertEquals(500.0, status.get("httpCode"));

		// a token URL that answers but keeps no token: not JSON, or none for one of the nodes
		DashboardServer noToken = new DashboardServer(0);
		DashboardServer noNode2 = new DashboardServer(0, "node1", "node2");
		try {
			answer(noToken, "/DashboardServer/v2/web/common/generateNewToken", 200, exchange -> "<html></html>");
			answer(noNode2, "/node/ALL/DashboardServer/v2/web/common/generateNewToken", 200, exchange -> "{\"data\":[{\"node\":"
					+ "\"node1\",\"token\":\"t\",\"generated_time\":" + System.currentTimeMillis() + ",\"validity_ms\":60000}]}");
			for (DashboardServer server : new DashboardServer[] { noToken, noNode2 }) {
				status = (Map<?, ?>) json(run("reqType", "GET", "url", "http://127.0.0.1:"
						+ server.getServer().getAddress().getPort() + "/api/items", "filePath", folder.newFolder().getPath())).get("status");
				assertEquals("Unable to get cavToken from server.", status.get("message"));
			}
		} finally {
			noToken.getServer().stop(0);
			noNode2.getServer().stop(0);
		}
	}

	@Test
	public void timeoutBoundsTheWaitForAnAnswer() throws Exception {
		dashboard.getServer().createContext("/slow", exchange -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		long start = System.currentTimeMillis();
		String response = run("reqType", "GET", "url", base + "/slow", "timeout", "1", "filePath", path());
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals("Connection failed due to socket time out", response);
	}
}
