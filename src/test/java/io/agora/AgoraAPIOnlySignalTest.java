/*
 * Tests the single-session AgoraAPIOnlySignal under Robolectric, using an Events recorder as its
 * callback and waiting on event strings by prefix. startApp fetches the shared instance and sets
 * the recorder. The @After logout logs out only when getStatus is nonzero, then waits for
 * onLogout(101), so each test leaves the shared instance logged out. The tests cover the single
 * instance and its loop thread, dropped events when no callback is set, login failures and uid
 * handling, and the log upload to a local HTTP server chosen through a system property.
 */
package io.agora;

import static io.agora.Events.APP_ID;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraAPIOnlySignalTest {
	private final Events events = new Events();
	private AgoraAPIOnlySignal api;

	@Before
	public void startApp() {
		// The same instance comes back in every test, so state left by one test carries into the
		// next unless @After logs out.
		api = AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), APP_ID);
		api.callbackSet(events.callBack);
	}

	@After
	public void logout() throws InterruptedException {
		if (api.getStatus() != 0) {
			api.logout();
			events.await("onLogout(101)");
		}
	}

	@Test
	public void oneInstanceWhoseLoopRunsOnAgoraSDKLoop() throws InterruptedException {
		// A second getInstance with another app id still returns the first instance.
		assertSame(api, AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), "another"));
		api.login(APP_ID, "start", "", 0, "");
		events.await("onLoginSuccess(");
		// thread holds the name of the thread that delivered the last recorded callback.
		assertEquals("AgoraSDKLoop", events.thread);
	}

	@Test
	public void callBackHandsEventsToTheAppOrDropsThem() throws InterruptedException {
		api.login(APP_ID, "events", "", 0, "");
		// The login call itself is reported through onLog with its arguments joined, so the empty
		// token and last argument show as nothing between commas.
		events.await("onLog(login(" + APP_ID + ", events, , 0, ))");
		events.await("onLoginSuccess(");

		api.callbackSet(null);
		api.logout();
		api.stop(); // start() returns once the queued events are delivered
		// Waits up to 5 seconds for the old loop thread to end before the loop is started again
		// below.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("AgoraSDKLoop")) {
				t.join(5000);
			}
		}
		api.callbackSet(events.callBack);
		api.start();
		api.logout();
		// The first onLog after the restart is this logout, so the events raised while no callback
		// was set were dropped rather than kept.
		assertEquals("onLog(logout())", events.await("onLog("));
		// This logout, made while already logged out, reports 108 instead of the 101 that @After
		// expects.
		events.await("onLogout(108)");
	}

	@Test
	public void logsInAndOut() throws InterruptedException {
		// An empty account fails with 209 and leaves isOnline at 0.
		api.login(APP_ID, "", "", 0, "");
		events.await("onLoginFailed(209)");
		assertEquals(0, api.isOnline());

		api.login(APP_ID, "carol", "token", 0, "");
		String first = events.await("onLoginSuccess(");
		// Rebuilds the event from getuid and the event's second field, so it passes only when the
		// reported uid equals getuid.
		assertEquals(first, "onLoginSuccess(" + api.getuid() + ", " + first.split(", ")[1]);
		assertEquals(1, api.isOnline());
		assertEquals(1, api.getStatus());
		// A second login while logged in fails with 208.
		api.login2(APP_ID, "carol", "token", 0, "", 0, 0);
		events.await("onLoginFailed(208)");
		api.logout();
		events.await("onLogout(101)");
		assertEquals(0, api.getStatus());
		assertEquals(0, api.getuid());

		api.login2(APP_ID, "carol", "token", 0, "", 0, 0);
		// A fresh login with uid 0 gets a different uid, compared through the "onLoginSuccess(uid"
		// part of each event.
		assertNotEquals(first.split(", ")[0], events.await("onLoginSuccess(").split(", ")[0]);
		api.logout();
		events.await("onLogout(101)");
		// A nonzero uid passed to login2 is the uid reported.
		api.login2(APP_ID, "carol", "token", 42, "", 0, 0);
		events.await("onLoginSuccess(42, ");
	}

	@Test
	public void logoutUploadsTheReportedLog() throws Exception {
		BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		// Port 0 picks a free port, and the handler records method, Content-Type and body as one
		// string.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/log", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ "\n" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Points the report upload at the local server, and finally clears it so other tests don't
		// post here.
		System.setProperty("agora.sig.report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/log");
		try {
			api.login(APP_ID, "dave", "", 0, "");
			api.logout();
			events.await("onLogout(101)");
			// The upload is waited for up to 10 seconds after onLogout.
			String post = posts.poll(10, TimeUnit.SECONDS);
			assertNotNull(post);
			assertTrue(post, post.startsWith("POST multipart/form-data; boundary=aGoRaSiG\n--aGoRaSiG\r\n"));
			assertTrue(post, post.contains("dbg(_device_info, " + Build.MODEL + "/" + Build.VERSION.RELEASE + ")\n"));
			assertTrue(post, post.contains("dbg(_device_id, "));
			assertTrue(post, post.contains("dbg(_vid, " + APP_ID + ")\n"));
			// The uploaded log holds the login line followed directly by the logout line.
			assertTrue(post, post.contains("login(" + APP_ID + ", dave, , 0, )\nlogout()\n"));
		} finally {
			System.clearProperty("agora.sig.report.url");
			server.stop(0);
		}
	}
}
