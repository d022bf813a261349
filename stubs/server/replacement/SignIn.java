/*
 * Replacement of the app's server (a stand-in, not the real service): version, sign-in, sign-up,
 * instance creation, the WebView pages, the instance's configuration and the user's own settings
 * (shared/api.md §1-§3).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import replacement.Req.Fail;
import replacement.Req.Resp;
import replacement.Store.*;

import static replacement.ReplacementServer.INSTANCE;
import static replacement.ReplacementServer.PUBLIC;
import static replacement.ReplacementServer.SESSION;
import static replacement.Views.o;

final class SignIn {
    /** Setting up a new instance takes this long; until then its check answers maintenance. */
    static final long SETUP_MS = 3000;
    private static final ScheduledExecutorService SETUP = Executors.newSingleThreadScheduledExecutor(job -> {
        Thread t = new Thread(job, "instance-setup");
        t.setDaemon(true);
        return t;
    });

    private SignIn() {
    }

    static void routes(ReplacementServer s) {
        s.on("GET", "/version", PUBLIC, r -> o("version", r.store.version, "updateURL", r.store.updateURL));
        s.on("GET", "/b/([^/]+)/check", PUBLIC, r -> o("maintenance", instance(r, r.groups[1]).maintenance));
        s.on("POST", "/b/login", PUBLIC, SignIn::login);
        s.on("GET", "/b/get-identities", SESSION, SignIn::identities);
        s.on("POST", "/b/identity-select", SESSION, r -> {
            bind(r, r.session, r.need("instanceId"));
            return o("success", true);
        });
        s.on("POST", "/b/check-email", PUBLIC, r -> {
            Identity id = r.store.identity(email(r));
            if (id != null && !id.verified) throw notVerified();
            return o("success", true, "status", id != null ? "identity-exist" : "new-identity");
        });
        s.on("POST", "/b/check-user", PUBLIC, r -> {
            Identity id = credentials(r);
            r.setCookie = r.store.newSession(id.email, null).id;
            r.store.sessions.get(r.setCookie).signup = true;
            return o("OK", "OK");
        });
        s.on("POST", "/b/signup-full", PUBLIC, SignIn::signup);
        s.on("POST", "/b/([^/]+)/send-verification", PUBLIC, r -> {
            identityOf(r, r.groups[1]).verified = true;
            return o("OK", "OK");
        });
        s.on("POST", "/b/([^/]+)/send-recover-pwd", PUBLIC, r -> {
            Identity id = r.store.identity(r.groups[1].trim());
            if (id == null) return o("success", false, "error", "unknown_identity");
            id.recoverToken = Store.token();
            return o("success", true);
        });
        s.on("POST", "/b/create-instance", SESSION, SignIn::createInstance);
        s.on("POST", "/mobile/signup/start", SESSION, SignIn::createInstance);
        s.on("POST", "/b/([^/]+)/login", PUBLIC, r -> {
            Instance in = instance(r, r.groups[1]);
            Identity id = r.store.identity(email(r));
            if (id != null && !id.verified && id.pwd != null && id.pwd.equals(r.param("pwd")))
                return o("success", false, "error", "identity-not-verified");
            id = credentials(r);
            if (r.store.user(in, id.email) == null)
                throw new Fail(403, "not_member", "You are not a member of this nextinit", "No eres miembro de este nextinit");
            r.setCookie = r.store.newSession(id.email, in.id).id;
            return o("success", true);
        });
        // Google's code exchange stands in as: a code from the provider page, the Play Services
        // stand-in's "code-" + account name, or the identity's e-mail.
        s.on("GET", "/googleapi/oauth2callback", PUBLIC, r -> {
            String code = r.need("code"), email = r.store.codes.remove(code);
            if (email == null) email = code.startsWith("code-") ? code.substring(5) : code;
            Identity id = r.store.identity(email);
            if (id == null) return o("ERROR", "user not allowed");
            return o("OK", webLogin(r, id, false));
        });
        s.on("GET", "/logout", PUBLIC, r -> {
            String sid = r.cookies.get("JSESSIONID");
            if (sid != null && r.store.sessions.remove(sid) != null) r.setCookie = "deleted; Max-Age=0";
            return o("OK", "OK");
        });
        // The WebView sign-in: the service host sends the WebView to a provider page on another host
        // name of this machine, whose form comes back with a one-shot code, then to /login.
        s.on("GET", "/mobile(/signup)?/oauth", PUBLIC, r -> Resp.redirect("http://" + otherHost(r) + "/oauth/provider?provider="
                + enc(r.param("provider")) + "&signup=" + (r.groups[1] != null) + "&back=" + enc(r.base)));
        s.on("GET|POST", "/oauth/provider", PUBLIC, SignIn::provider);
        s.on("GET", "/mobile/oauth/callback", PUBLIC, r -> {
            String code = r.need("code"), email = r.store.codes.remove(code);
            if (email == null) return Resp.redirect("/error.html");
            webLogin(r, r.store.identity(email), code.startsWith("S"));
            return Resp.redirect("/login");
        });
        s.on("GET", "/login", PUBLIC, r -> {
            Session ss = r.store.sessions.get(String.valueOf(r.cookies.get("JSESSIONID")));
            String state = ss == null ? "{\"ERROR\":\"no session\"}" : ss.ns != null || ss.signup ? "{\"OK\":\"LOGIN\"}"
                    : r.store.instancesOf(ss.email).isEmpty() ? "{\"ERROR\":\"user not allowed\"}" : "{\"OK\":\"identity-choose\"}";
            return Resp.html("<div>" + state + "</div>");
        });
        s.on("POST", "/login", SESSION, r -> {
            if (!"nextinit-select".equals(r.param("action")))
                throw new Fail(400, "bad_action", "Unknown action", "Acción desconocida");
            bind(r, r.session, r.need("instanceId"));
            return Resp.html("<div>{\"OK\":\"LOGIN\"}</div>");
        });
        s.on("GET", "/error.html", PUBLIC, r -> Resp.html("<div>{\"ERROR\":\"login failed\"}</div>"));

        s.on("GET", "/m/domain/fullinfo", INSTANCE, SignIn::fullinfo);
        s.on("GET", "/m/domain/license", INSTANCE, r -> o("account", r.inst.name, "sitting", r.inst.users.size(), "seats", r.inst.seats));
        s.on("POST", "/m/user/legalaccept", INSTANCE, r -> {
            r.me.legalAcceptance = "true".equals(r.param("accept"));
            r.me.fingerPrint = r.param("fingerPrint");
            return o("OK", "OK");
        });
        s.on("POST", "/m/user/system-access", INSTANCE, r -> {
            r.me.lastLogin = System.currentTimeMillis();
            event(r, "ANDROID_ACCESS");
            return o("OK", "OK");
        });
        s.on("POST", "/m/user/me/device/mobile", INSTANCE, r -> {
            Device d = new Device();
            d.id = r.need("id");
            d.pushId = r.param("push-id");
            d.type = r.param("type");
            d.active = "true".equals(r.param("active"));
            d.email = r.me.email;
            r.inst.devices.put(d.id, d);
            return o("OK", "OK");
        });
        s.on("GET", "/m/domain/organization/active", INSTANCE, r -> {
            List<Org> l = new ArrayList<>();
            for (Org g : r.inst.organizations) if (g.active && !g.deleted) l.add(g);
            l.sort(Comparator.comparingInt(g -> g.order));
            JsonArray a = new JsonArray();
            for (Org g : l) a.add(o("id", g.id, "name", g.name, "desc", g.desc, "order", String.valueOf(g.order), "deleted", g.deleted, "active", g.active));
            return a;
        });
        s.on("GET", "/api/v1/user/organizationsfilter", INSTANCE, SignIn::userOrganizations);
        s.on("PUT|POST", "/api/v1/user/organizationsfilter", INSTANCE, r -> {
            List<String> ids = new ArrayList<>();
            for (String id : r.all("organizations")) {
                boolean known = false;
                for (Org g : r.inst.organizations) known |= g.id.equals(id) && !g.deleted;
                if (!known) throw new Fail(400, "unknown_organization", "Unknown organization " + id, "Organización desconocida " + id);
                ids.add(id);
            }
            r.me.organizations = ids;
            return userOrganizations(r);
        });
    }

    private static Object login(Req r) {
        Identity id = credentials(r);
        List<Instance> ins = r.store.instancesOf(id.email);
        if (ins.isEmpty())
            throw new Fail(403, "no_nextinit", "You do not belong to any nextinit", "No perteneces a ningún nextinit");
        r.setCookie = r.store.newSession(id.email, ins.size() == 1 ? ins.get(0).id : null).id;
        return o("success", true, "redirect", ins.size() == 1 ? null : "/identity-choose.jsp");
    }

    /** {"<instanceId>":{name, fullname, photo, balance, innovation}, …} for the session's identity. */
    private static Object identities(Req r) {
        JsonObject all = new JsonObject();
        for (Instance in : r.store.instancesOf(r.session.email)) {
            User u = r.store.user(in, r.session.email);
            all.add(in.id, o("name", u.name, "fullname", u.fullname, "photo", r.abs(u.photo), "balance", u.balance,
                    "innovation", u.innovation, "nextinit", in.name));
        }
        return all;
    }

    private static void bind(Req r, Session s, String ns) {
        Instance in = instance(r, ns);
        if (r.store.user(in, s.email) == null)
            throw new Fail(403, "not_member", "You are not a member of this nextinit", "No eres miembro de este nextinit");
        s.ns = in.id;
        s.signup = false;
        r.setCookie = s.id;
    }

    private static Object signup(Req r) {
        String email = email(r), pwd = r.need("pwd");
        if (r.store.identity(email) != null) return o("success", false, "error", "dup_identity");
        if (pwd.length() < 6) return o("success", false, "error", "pwd_not_secure");
        Identity id = new Identity();
        id.email = email;
        id.pwd = pwd;
        id.first = r.need("first");
        id.last = r.param("last") != null ? r.param("last").trim() : "";
        byte[] photo = r.file("photo");
        if (photo != null) id.photo = r.store.saveFile(photo, null).url;
        r.store.identities.put(email, id);
        Session s = r.store.newSession(email, null);
        s.signup = true;
        r.setCookie = s.id;
        return o("success", true);
    }

    /** A new instance owned (as admin) by the session's identity, with the first instance's settings. */
    private static Object createInstance(Req r) {
        String ns = r.need("id"), name = r.need("name"), lang = "es".equals(r.param("lang")) ? "es" : "en";
        if (!ns.matches("[a-z0-9]+"))
            throw new Fail(400, "invalid_namespace", "The address {NAMESPACE} may only have lowercase letters and digits", "La dirección {NAMESPACE} solo admite minúsculas y dígitos");
        if (r.store.instances.containsKey(ns))
            throw new Fail(409, "namespace_taken", "The address {NAMESPACE} is already taken", "La dirección {NAMESPACE} ya está ocupada");
        Instance model = r.store.instances.values().iterator().next();
        Identity id = r.store.identity(r.session.email);
        Instance in = new Instance();
        in.id = ns;
        in.name = name;
        in.gdpr = model.gdpr;
        in.created = System.currentTimeMillis();
        in.seats = 10;
        in.conf = model.conf.deepCopy();
        in.conf.addProperty("instanceId", ns);
        in.conf.addProperty("instanceName", name);
        in.conf.addProperty("lang", lang);
        in.conf.addProperty("currencyLocale", "es".equals(lang) ? "es_ES" : "en_US");
        User u = new User();
        u.email = id.email;
        u.name = id.first;
        u.fullname = (id.first + " " + (id.last == null ? "" : id.last)).trim();
        u.photo = id.photo;
        u.balance = u.initialBalance = Store.conf(in, "initialBalance");
        u.admin = u.innovation = true;
        u.created = in.created;
        in.users.add(u);
        if ("true".equals(r.param("sample"))) {
            in.goals.addAll(java.util.Arrays.asList(ReplacementServer.GSON.fromJson(ReplacementServer.GSON.toJson(model.goals), Goal[].class)));
            in.organizations.addAll(java.util.Arrays.asList(ReplacementServer.GSON.fromJson(ReplacementServer.GSON.toJson(model.organizations), Org[].class)));
        }
        in.maintenance = true;
        r.store.instances.put(ns, in);
        final Store store = r.store;
        SETUP.schedule(() -> {
            synchronized (store) {
                in.maintenance = false;
            }
        }, SETUP_MS, TimeUnit.MILLISECONDS);
        return o("OK", "OK");
    }

    private static Object fullinfo(Req r) {
        Instance in = r.inst;
        JsonArray nextinits = new JsonArray(), challenges = new JsonArray();
        for (Instance x : r.store.instancesOf(r.me.email))
            nextinits.add(o("id", x.id, "name", x.name, "corporateColor", str(x.conf, "corporateColor"),
                    "corporateColorFG", str(x.conf, "corporateColorForeground")));
        for (Challenge c : in.challenges)
            if ("ACTIVE".equals(Views.status(c))) challenges.add(o("id", c.id, "fit", 0, "challenge", Views.challenge(r, in, c)));
        double total = 0, current = 0, goals = 0;
        int investments = 0, ideas = 0, implemented = 0, active = 0;
        for (Idea i : in.ideas) {
            if ("DRAFT".equals(i.status) || "DELETED".equals(i.status)) continue;
            ideas++;
            goals += i.goal;
            if ("IMPLEMENTED".equals(i.status)) implemented++;
            for (Investment v : i.investments) {
                total += v.amount;
                investments++;
                if (!Views.CLOSED.contains(i.status)) current += v.amount;
            }
        }
        for (User u : in.users) if (u.active) active++;
        JsonObject conf = in.conf.deepCopy();
        if (conf.has("logo") && conf.getAsJsonObject("logo").has("url"))
            conf.getAsJsonObject("logo").addProperty("url", r.abs(conf.getAsJsonObject("logo").get("url").getAsString()));
        return o("name", in.name, "corporate", in.corporate, "userTrackingId", in.id + "-" + Integer.toHexString(r.me.email.hashCode()),
                "gdpr", in.gdpr, "nextinits", nextinits, "challenges", challenges,
                "domain", o("ns", in.id, "seats", String.valueOf(in.seats), "sitting", String.valueOf(in.users.size()), "au", active,
                        "ampu", in.users.isEmpty() ? 0 : total / in.users.size(), "sgm", ideas == 0 ? 0 : goals / ideas,
                        "totalInvest", total, "currentAmountInvested", current, "numInvestments", investments,
                        "numIdeas", ideas, "numImlpemented", implemented),
                "domainconf", conf, "user", Views.user(r, in, r.me));
    }

    private static Object userOrganizations(Req r) {
        JsonArray a = new JsonArray();
        for (String id : r.me.organizations) a.add(o("id", id));
        return o("organizations", a);
    }

    /** The provider's sign-in form (GET), and its answer (POST): back to the service host with a code. */
    private static Object provider(Req r) {
        boolean signup = "true".equals(r.param("signup"));
        String provider = r.param("provider"), back = r.need("back"), msg = "";
        if ("POST".equals(r.method)) {
            String email = r.need("email").toLowerCase(Locale.ROOT), pwd = r.need("pwd");
            Identity id = r.store.identity(email);
            if (id == null && signup && pwd.length() >= 6) {
                id = new Identity();
                id.email = email;
                id.pwd = pwd;
                id.first = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
                id.provider = provider;
                r.store.identities.put(email, id);
            }
            if (id != null && pwd.equals(id.pwd)) {
                String code = (signup ? "S" : "L") + Store.token();
                r.store.codes.put(code, id.email);
                return Resp.redirect(back + "/mobile/oauth/callback?code=" + code);
            }
            msg = "<p>Wrong e-mail or password</p>";
        }
        return Resp.html("<h3>Sign in with " + esc(provider) + "</h3>" + msg + "<form method=\"post\">"
                + "<input type=\"hidden\" name=\"provider\" value=\"" + esc(provider) + "\">"
                + "<input type=\"hidden\" name=\"signup\" value=\"" + signup + "\">"
                + "<input type=\"hidden\" name=\"back\" value=\"" + esc(back) + "\">"
                + "<p><input name=\"email\" type=\"email\" placeholder=\"E-mail\"></p>"
                + "<p><input name=\"pwd\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    /** Opens a session for a WebView or Google sign-in; returns the state the page reports. */
    private static String webLogin(Req r, Identity id, boolean signup) {
        List<Instance> ins = r.store.instancesOf(id.email);
        Session s = r.store.newSession(id.email, !signup && ins.size() == 1 ? ins.get(0).id : null);
        s.signup = signup;
        r.setCookie = s.id;
        return signup || ins.size() == 1 ? "LOGIN" : "identity-choose";
    }

    /** The other name of this machine (loopback name versus address), so the provider page is not on the service host. */
    private static String otherHost(Req r) {
        InetAddress lo = InetAddress.getLoopbackAddress();
        String host = r.base.substring(7), port = host.lastIndexOf(':') < 0 ? "" : host.substring(host.lastIndexOf(':'));
        return (host.startsWith(lo.getHostName()) ? lo.getHostAddress() : lo.getHostName()) + port;
    }

    static void event(Req r, String kind) {
        Event e = new Event();
        e.kind = kind;
        e.email = r.me.email;
        e.at = System.currentTimeMillis();
        r.inst.events.add(e);
    }

    static Instance instance(Req r, String ns) {
        Instance in = r.store.instances.get(ns.trim());
        if (in == null) throw new Fail(404, "unknown_nextinit", "There is no nextinit " + ns, "No existe el nextinit " + ns);
        return in;
    }

    private static Identity identityOf(Req r, String email) {
        Identity id = r.store.identity(email.trim());
        if (id == null) throw new Fail(404, "unknown_identity", "Unknown e-mail " + email, "E-mail desconocido " + email);
        return id;
    }

    private static String email(Req r) {
        String e = r.need("email").toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(400, "invalid_email", "Invalid e-mail", "E-mail no válido");
        return e;
    }

    /** The identity for email and pwd; wrong ones get 403, an unverified one identity_not_verified. */
    private static Identity credentials(Req r) {
        Identity id = r.store.identity(email(r));
        if (id == null || id.pwd == null || !id.pwd.equals(r.param("pwd")))
            throw new Fail(403, "bad_credentials", "Wrong e-mail or password", "E-mail o contraseña incorrectos");
        if (!id.verified) throw notVerified();
        return id;
    }

    /** The app compares the shown text with the code, so en is the code and es is left out. */
    private static Fail notVerified() {
        return new Fail(403, "identity_not_verified", "identity_not_verified", null);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : null;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
