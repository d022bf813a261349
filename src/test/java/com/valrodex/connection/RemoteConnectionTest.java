/*
 * Runs the app's connection classes against an HttpServer bound to a free local port, whose single
 * handler records each request in a queue and answers with the current status and body. Tests set
 * status and answer, make a request, then read the recorded request from the queue on the test
 * thread. Listener callbacks are posted to the main looper, so deliver() idles it until a Recorder
 * has seen enough of them. The three tests cover what is sent (method, encoding, cookies,
 * language), how JSON becomes model objects, and how an error status reaches the listener.
 */
package com.valrodex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.framework.library.memory.StreamUtils;
import com.framework.library.model.ConnectionResponse;
import com.sun.net.httpserver.HttpServer;
import com.syreno.nextinit.connection.DeviceConnection;
import com.syreno.nextinit.connection.IdeasConnection;
import com.syreno.nextinit.connection.LoginEmailConnection;
import com.syreno.nextinit.connection.NXTUserSearchConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.connection.VersionCheckConnection;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.User.NXTSearchUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's connections against a local HttpServer: what reaches the server, and what comes back
 * to the listener on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConnectionTest {

    /** One request as the server saw it. */
    private static class Request {
        /**
         * Path and query are kept raw, still percent-encoded, and query is null when the URL has
         * none.
         */
        String method, path, query, body, cookie, language;
    }

    /** Records the callbacks a connection delivers. */
    private static class Recorder implements NextinitConnectionListener {
        final List<ConnectionResponse> completes = new ArrayList<>();
        final List<ConnectionResponse> responses = new ArrayList<>();
        final List<NextinitConnectionException> errors = new ArrayList<>();

        /**
         * Counts every ending callback, complete, response or error alike, so deliver() can wait
         * without knowing which one a connection uses.
         */
        int ends() {
            return completes.size() + responses.size() + errors.size();
        }

        /**
         * Start, header and bitmap callbacks are ignored; only the three outcomes are kept.
         */
        @Override public void onConnectionComplete(ConnectionResponse r) { completes.add(r); }
        @Override public void onConnectionStart(ConnectionResponse r) { }
        @Override public void onConnectionResponse(ConnectionResponse r) { responses.add(r); }
        @Override public void onConnectionHeader(ConnectionResponse r) { }
        @Override public void onConnectionBitmap(ConnectionResponse r) { }
        @Override public void onNextinitConnectionError(NextinitConnectionException e) { errors.add(e); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server's thread and drained by the tests; poll with a timeout returns null
     * when no request arrived.
     */
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because a test writes these while the server's thread reads them for each answer;
     * they default to 200 and an empty JSON object.
     */
    private volatile int status = 200;
    private volatile String answer = "{}";
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request r = new Request();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body before answering; a GET leaves it empty, which decodes
            // to "".
            StreamUtils.saveStream(exchange.getRequestBody(), body);
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getRawPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.body = body.toString("UTF-8");
            r.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            r.language = exchange.getRequestHeaders().getFirst("Accept-Language");
            requests.add(r);
            byte[] out = answer.getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 answer, not its character count.
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            // Closing the response stream ends the exchange.
            os.close();
        });
        server.start();
        // The base URL uses the port actually bound, so every test must build its URLs from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ConnectionManager.getInstance().activate();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the recorder has seen that many ends, or 5 s pass. */
    private void deliver(Recorder r, int ends) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds; each round runs the callbacks posted to
        // the main looper. On timeout it just returns, and the assertions that follow fail.
        for (int i = 0; i < 250 && r.ends() < ends; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsMethodParametersAndCookies() throws Exception {
        Recorder r = new Recorder();
        LoginEmailConnection login = new LoginEmailConnection(app, r);
        login.setUrl(base + "/b/login");
        login.addParameterPost("email", "ann@example.com");
        login.addParameterPost("pwd", "a b&c");
        login.addCookie("JSESSIONID", "abc");
        login.addCookie("lang", "en");
        login.request();
        Request post = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("POST", post.method);
        assertEquals("/b/login", post.path);
        assertNull(post.query);
        // Form encoding: @ becomes %40, the space +, and the & inside the value %26, so it stays
        // apart from the separator between pairs.
        assertEquals("email=ann%40example.com&pwd=a+b%26c", post.body);
        // Cookies are sent in one header, in the order added, joined by a semicolon and space.
        assertEquals("JSESSIONID=abc; lang=en", post.cookie);
        assertEquals(Locale.getDefault().getLanguage(), post.language);

        VersionCheckConnection version = new VersionCheckConnection(app, r);
        version.setUrl(base + "/version");
        // The space in the GET value is encoded as + in the query, and no body is sent.
        version.addParameterGet("app", "zuid west");
        version.request();
        Request get = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("GET", get.method);
        assertEquals("app=zuid+west", get.query);
        assertEquals("", get.body);

        // Built with code 3 (DELETE), then setMethod(1): the last one wins. It is in response mode.
        DeviceConnection device = new DeviceConnection(app, r, base + "/m/user/me/device/mobile", false);
        device.addParameterPost("active", "false");
        device.request();
        assertEquals("POST", requests.poll(5, TimeUnit.SECONDS).method);

        // Three ends in all: completes from the login and version requests, and one response from
        // the device request.
        deliver(r, 3);
        assertEquals(2, r.completes.size());
        assertEquals(Boolean.TRUE, r.responses.get(0).getData());
    }

    @Test
    public void parsesJsonIntoTheConnectionsModel() throws Exception {
        // Carries a page wrapper with one idea; the published date is in the month-name format the
        // model parses.
        answer = "{\"total\":1,\"limit\":20,\"offset\":0,\"data\":[{\"id\":\"i1\",\"title\":\"Solar roof\","
                + "\"published\":\"Jan 05, 2015 3:04:05 PM\",\"pledged\":12.5}]}";
        Recorder r = new Recorder();
        IdeasConnection ideas = new IdeasConnection(app, r, false, null);
        ideas.setUrl(base + "/api/v1/idea");
        ideas.request();
        deliver(r, 1);
        ApiObjectModel<?> page = (ApiObjectModel<?>) r.completes.get(0).getData();
        assertEquals(1, page.getTotalSize());
        Idea idea = (Idea) page.getItems().get(0);
        assertEquals("Solar roof", idea.getTitle());
        // 12.5 is exact as a float, so the delta can be 0.
        assertEquals(12.5f, idea.getPledged(), 0f);
        // 1420470245000 ms is 5 Jan 2015 15:04:05 UTC, so the 3:04:05 PM in the JSON is read as
        // UTC.
        assertEquals(1420470245000L, idea.getPublished().getTime());

        // An array tree reads a top-level JSON array; run() is synchronous, as the user search uses it.
        answer = "[{\"email\":\"bo@example.com\",\"fullname\":\"Bo\"}]";
        // A null listener is enough here because the result is read from the connection, not from
        // a callback.
        NXTUserSearchConnection search = new NXTUserSearchConnection(app, null);
        search.setUrl(base + "/m/user/search-by-email");
        search.getConnection().run();
        // The parsed tree is an array of search users, one per element of the top-level JSON
        // array.
        NXTSearchUser[] users = (NXTSearchUser[]) search.getConnection().getTree();
        assertEquals(1, users.length);
        assertEquals("Bo", users[0].getFullname());
    }

    @Test
    public void deliversAnErrorStatusAsAnErrorWithItsBody() throws Exception {
        // A 400 makes the connection end with an error instead of a complete, while the body is
        // still read.
        status = 400;
        answer = "{\"error\":{\"code\":\"bad_pwd\",\"en\":\"Wrong password\"}}";
        Recorder r = new Recorder();
        LoginEmailConnection login = new LoginEmailConnection(app, r);
        login.setUrl(base + "/b/login");
        login.request();
        deliver(r, 1);
        assertTrue(r.completes.isEmpty());
        NextinitConnectionException e = r.errors.get(0);
        // The exception keeps the raw body text and the connection, whose status code is the
        // server's 400.
        assertEquals(answer, e.getContent());
        assertEquals(400, e.getRemoteConnection().getStatusCode());
        // The parsed error picks its message by language, here the "en" field for Locale.ENGLISH.
        assertEquals("Wrong password", e.getNextinitResponseError().getMessage(Locale.ENGLISH));
    }
}
