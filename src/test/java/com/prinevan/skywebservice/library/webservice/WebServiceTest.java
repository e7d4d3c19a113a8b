/*
 * Checks how WebService delivers a request to its listener, using a local HttpServer on a free
 * port that answers /places with a fixed JSON body. On success, onPrepare, the background callback
 * and onReceive each run once in that order; the background callback runs off the main thread, and
 * onReceive runs on it with the same Response. When the server is stopped first, the same
 * callbacks still arrive with success false. RecordingListener keeps the calls, threads and
 * responses, and awaitReceive drives the main looper until onReceive has run.
 */
package com.prinevan.skywebservice.library.webservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebServiceTest {

	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Port 0 binds a free port; the URL below reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/places", exchange -> {
			byte[] body = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/places";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void requestReachesItsListenerWithTheBody() throws Exception {
		RecordingListener listener = new RecordingListener();
		WebService.RequestBuilder builder = new WebService(RuntimeEnvironment.getApplication()).newRequest()
				.get(url).withResponse(listener);
		builder.send();
		listener.awaitReceive();

		assertEquals("[prepare, background true, receive true]", listener.calls.toString());
		assertSame(builder, listener.initiator);
		assertSame(listener.backgroundResponse, listener.response);
		assertNotSame(Looper.getMainLooper().getThread(), listener.backgroundThread);
		assertSame(Looper.getMainLooper().getThread(), listener.receiveThread);
		assertEquals("{\"status\":\"OK\"}", listener.response.getResponse());
	}

	@Test
	public void failedRequestStillReachesItsListener() throws Exception {
		// With the server stopped the connection is refused, so no HTTP status ever arrives.
		server.stop(0);
		RecordingListener listener = new RecordingListener();
		new WebService(RuntimeEnvironment.getApplication()).newRequest().get(url).withResponse(listener).send();
		listener.awaitReceive();

		assertEquals("[prepare, background false, receive false]", listener.calls.toString());
		// The test expects status code 0 when no HTTP response was received.
		assertEquals(0, listener.response.getStatusCode());
	}

	private static class RecordingListener extends WebServiceListener {
		final List<String> calls = new ArrayList<String>();
		/**
		 * These fields are volatile so that values set on the worker thread are seen by the test
		 * thread that polls them.
		 */
		volatile WebService.RequestBuilder initiator;
		volatile Thread backgroundThread;
		volatile Thread receiveThread;
		volatile Response backgroundResponse;
		volatile Response response;

		@Override
		public void onPrepare(WebService.RequestBuilder initiator) {
			this.initiator = initiator;
			calls.add("prepare");
		}

		@Override
		public void onReceiveInBackground(Response response, boolean success) {
			backgroundThread = Thread.currentThread();
			backgroundResponse = response;
			calls.add("background " + success);
		}

		@Override
		public void onReceive(Response response, boolean success) {
			receiveThread = Thread.currentThread();
			this.response = response;
			calls.add("receive " + success);
		}

		/** The task runs on a real worker thread; its result is posted to the paused main looper. */
		void awaitReceive() throws InterruptedException {
			// Gives up after 10 seconds without failing; the assertions that follow then report
			// what is missing.
			long end = System.currentTimeMillis() + 10000;
			while (receiveThread == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				// Runs whatever the worker has posted to the main looper since the last pass.
				shadowOf(getMainLooper()).idle();
			}
		}
	}
}
