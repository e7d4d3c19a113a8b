/*
 * Runs BraratraWebService against a local JDK HttpServer on a free port, whose handlers echo the
 * request, answer 404, or answer 204 with no body. TestWebService sets an X-Client header in
 * initializeRequest, and the echo reply shows that this header reached the server along with the
 * method and body. The tests check status codes, the success flag and the decoded response text
 * for GET, POST with JSON, DELETE and a file upload.
 */
package com.braratra.inglablib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BraratraWebServiceTest {

	private HttpServer server;
	private String baseUrl;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back after start to build baseUrl; backlog
		// 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the method, the header set by initializeRequest and the request body.
		server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestMethod() + " "
				+ exchange.getRequestHeaders().getFirst("X-Client") + " " + read(exchange.getRequestBody())));
		server.createContext("/missing", exchange -> reply(exchange, 404, "no such thing"));
		server.createContext("/empty", exchange -> {
			// A length of -1 tells the server that no body follows, as a 204 requires; the
			// exchange is then closed directly.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getAndPostReachTheServer() throws Exception {
		TestWebService service = new TestWebService();

		BraratraWebServiceResponse got = service.get(baseUrl + "/echo");
		assertTrue(got.success());
		assertEquals(200, got.getStatusCode());
		// GET sends no body, so the echo ends with the header value and a trailing space.
		assertEquals("GET test ", got.getResponse());

		// The accented letter checks that the JSON body is sent as UTF-8, which read decodes as
		// UTF-8.
		BraratraWebServiceResponse posted = service.post(baseUrl + "/echo", new JSONObject().put("name", "caf\u00e9"));
		assertTrue(posted.success());
		assertEquals("POST test {\"name\":\"caf\u00e9\"}", posted.getResponse());

		BraratraWebServiceResponse missing = service.get(baseUrl + "/missing");
		assertFalse(missing.success());
		assertEquals(404, missing.getStatusCode());
		// A 404 is not a success, yet its body still comes back as the response.
		assertEquals("no such thing", missing.getResponse());
	}

	@Test
	public void deleteWithNoBodyAndUploadReachTheServer() throws Exception {
		TestWebService service = new TestWebService();

		BraratraWebServiceResponse deleted = service.delete(baseUrl + "/empty");
		assertEquals(204, deleted.getStatusCode());
		// With no body, the response is the empty string.
		assertEquals("", deleted.getResponse());

		BraratraWebServiceResponse uploaded = service.uploadFile(baseUrl + "/echo", "file", "a.txt", "abc".getBytes());
		// Only the method and header part of the echo are checked, the rest being the encoded
		// upload body; the response itself is the failure message.
		assertTrue(uploaded.getResponse(), uploaded.getResponse().startsWith("POST test "));
	}

	private static class TestWebService extends BraratraWebService {
		@Override
		protected void initializeRequest(HttpRequestBase request) {
			request.setHeader("X-Client", "test");
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, and the loop stops on that or on a read of 0 bytes.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// The length counts UTF-8 bytes, not chars, so the accented letter counts as two.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
