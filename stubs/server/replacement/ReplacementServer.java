/*
 * Replacement of the app's server (a stand-in, not the real service): a small HTTP server on the
 * loopback address answering the API the app calls (see shared/api.md), from an in-memory store.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)} (0 takes a free port); point the app at {@link #url()} through
 * the system property server.url. Sessions travel in the JSESSIONID cookie; an unknown session on
 * a signed-in route gets 401, every other failure an {"error":{"code","en","es"}} body with a
 * non-2xx status.
 */
public final class ReplacementServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Route levels: no session needed, any known session, a session bound to an instance. */
    static final int PUBLIC = 0, SESSION = 1, INSTANCE = 2;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Route {
        List<String> methods;
        Pattern path;
        int level;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private Store store;
    private final String url;

    private ReplacementServer(int port) throws IOException {
        store = Store.load();
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        String host = lo.getHostAddress();
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
        SignIn.routes(this);
        Ideas.routes(this);
        Community.routes(this);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    /** Loads the store again from the seed, so a test starts from the same data. */
    public void reset() {
        store = Store.load();
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server on its own: the port is the first argument (default 8080). */
    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server listening at " + s.url());
    }

    /** methods like "PUT|POST"; regex groups become Req.groups. */
    void on(String methods, String regex, int level, Handler h) {
        Route r = new Route();
        r.methods = Arrays.asList(methods.split("\\|"));
        r.path = Pattern.compile(regex);
        r.level = level;
        r.handler = h;
        routes.add(r);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = null;
        int status = 200;
        Object out;
        try {
            r = new Req(ex, store, url);
            synchronized (store) {
                out = dispatch(r);
            }
        } catch (Req.Fail f) {
            status = f.status;
            out = error(f.code, f.en, f.es);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("server_error", "Server error: " + e, "Error del servidor: " + e);
        }
        try {
            send(ex, r, status, out);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean known = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches()) continue;
            known = true;
            if (!rt.methods.contains(r.method)) continue;
            r.groups = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) r.groups[i] = m.group(i);
            if (rt.level > PUBLIC) signedIn(r, rt.level);
            return rt.handler.handle(r);
        }
        if (known) throw new Req.Fail(405, "method_not_allowed", "Method not allowed", "Método no permitido");
        throw new Req.Fail(404, "not_found", "Not found: " + r.path, "No encontrado: " + r.path);
    }

    private void signedIn(Req r, int level) {
        String sid = r.cookies.get("JSESSIONID");
        r.session = sid == null ? null : store.sessions.get(sid);
        if (r.session == null)
            throw new Req.Fail(401, "session_expired", "Your session has expired, please sign in again", "Tu sesión ha caducado, vuelve a entrar");
        if (level < INSTANCE) return;
        r.inst = r.session.ns == null ? null : store.instances.get(r.session.ns);
        r.me = r.inst == null ? null : store.user(r.inst, r.session.email);
        if (r.me == null || !r.me.active)
            throw new Req.Fail(403, "no_nextinit", "Choose a nextinit first", "Elige primero un nextinit");
        store.expire(r.inst);
    }

    static JsonObject error(String code, String en, String es) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("en", en);
        if (es != null) e.addProperty("es", es);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static void send(HttpExchange ex, Req r, int status, Object out) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (r != null && r.setCookie != null) h.add("Set-Cookie", "JSESSIONID=" + r.setCookie + "; Path=/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Req.Resp) {
            Req.Resp p = (Req.Resp) out;
            status = p.status;
            type = p.type;
            body = p.body;
            if (p.location != null) h.set("Location", p.location);
        } else body = GSON.toJson(out == null ? new JsonObject() : out).getBytes(StandardCharsets.UTF_8);
        if (type != null) h.set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
