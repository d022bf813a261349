/*
 * Replacement of the app's server (a stand-in, not the real service): the store in memory, loaded
 * at start from seed.json beside this class. Tests read it through ReplacementServer.store().
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows: identities (sign-in credentials, shared by instances), instances
 * with their users, goals, organizations, challenges, ideas and notifications, stored files and
 * sessions. Plain public fields, so tests can read and change them; synchronize on the store while
 * the server runs.
 */
public final class Store {
    public static final long DAY = 86400000L;

    public String version, updateURL;
    public Map<String, Identity> identities = new LinkedHashMap<>();
    public Map<String, Instance> instances = new LinkedHashMap<>();
    public Map<String, StoredFile> files = new HashMap<>();
    public transient Map<String, Session> sessions = new HashMap<>();
    /** One-shot upload URLs and sign-in codes, by token. */
    public transient Map<String, Upload> uploads = new HashMap<>();
    public transient Map<String, String> codes = new HashMap<>();
    private transient long seq = 1000;

    public static class Identity {
        public String email, pwd, first, last, photo, provider = "nextinit.com", recoverToken;
        public boolean verified = true;
    }

    public static class Instance {
        public String id, name, gdpr;
        public boolean corporate = true, maintenance;
        public int seats = 50;
        public long created;
        public JsonObject conf = new JsonObject();
        public List<User> users = new ArrayList<>();
        public List<Goal> goals = new ArrayList<>();
        public List<Org> organizations = new ArrayList<>();
        public List<Challenge> challenges = new ArrayList<>();
        public List<Idea> ideas = new ArrayList<>();
        public List<Notification> notifications = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        public Map<String, Device> devices = new LinkedHashMap<>();
    }

    /** A member of one instance; the sign-in data is in its Identity. */
    public static class User {
        public String email, name, fullname, photo, fingerPrint;
        public double balance, initialBalance;
        public boolean admin, innovation, sponsor, active = true, legalAcceptance;
        public long created;
        public Long lastLogin;
        public JsonObject prefs;
        public List<String> groupList = new ArrayList<>(), organizations = new ArrayList<>();
    }

    public static class Goal {
        public String id, name;
        public int order;
        public boolean active = true;
    }

    public static class Org {
        public String id, name, desc;
        public int order;
        public boolean deleted, active = true;
    }

    public static class FileInfo {
        public String key, name, url;
    }

    public static class Challenge {
        public String id, name, desc, importance, status, creator, sponsor, proposer, mainPhoto, videoURL,
                rewardFor, rewardDesc, rewardOther, groupId;
        public long starts, ends;
        public double supportMult = 1, approveMult = 1, implementMult = 1;
        public List<FileInfo> images = new ArrayList<>();
    }

    public static class Idea {
        public String id, url, title, text, status, owner, promoter;
        public boolean anonymous;
        public double goal, pledged;
        public long created;
        public Long published, countdownEnds, supported, implemented;
        public int visits;
        public List<FileInfo> images = new ArrayList<>();
        /** goal or challenge id to fit */
        public Map<String, Integer> goals = new LinkedHashMap<>(), challenges = new LinkedHashMap<>();
        public List<String> organizations = new ArrayList<>(), team = new ArrayList<>(), teamInvited = new ArrayList<>(),
                iteam = new ArrayList<>(), iteamInvited = new ArrayList<>(), reports = new ArrayList<>();
        public List<Investment> investments = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Document> documents = new ArrayList<>();
        public List<Contribution> contributions = new ArrayList<>();
    }

    public static class Investment {
        public String id, user, round;
        public double amount;
        public long created;
    }

    public static class Comment {
        public long id, parent, created;
        public String author, text;
        public boolean deleted;
        public Set<String> voters = new LinkedHashSet<>();
    }

    public static class Document {
        public String key, name, type, uploader;
        public long size, created;
    }

    public static class Contribution {
        public String user, other;
        public int hours;
        public double budget;
    }

    public static class Notification {
        /** to = recipient; subject = who joins the team when a TEAM_REQUEST is accepted. */
        public String id, to, sender, icon, type, action, title, ideaId, challengeId, emailCode, subject;
        public boolean readed;
        public Boolean accepted;
        public long created;
    }

    /** ANDROID_ACCESS (system-access) or IDEA_VISIT, for the dashboard. */
    public static class Event {
        public String kind, email;
        public long at;
    }

    public static class Device {
        public String id, pushId, type, email;
        public boolean active;
    }

    public static class StoredFile {
        public String type, base64;
        public transient byte[] data;
    }

    /** ns is null until the session is bound to an instance; signup marks an identity-only sign-up. */
    public static class Session {
        public String id, email, ns;
        public boolean signup;
    }

    public static class Upload {
        public String kind, ideaId, email, ns;
    }

    /** Reads seed.json from the class path; its dates are days relative to now. */
    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.sessions = new HashMap<>();
            s.uploads = new HashMap<>();
            s.codes = new HashMap<>();
            s.seq = 1000;
            long now = System.currentTimeMillis();
            for (StoredFile f : s.files.values()) {
                f.data = Base64.getMimeDecoder().decode(f.base64);
                f.base64 = null;
            }
            for (Instance in2 : s.instances.values()) {
                in2.created = now + in2.created * DAY;
                for (User u : in2.users) u.created = now + u.created * DAY;
                for (Challenge c : in2.challenges) {
                    c.starts = now + c.starts * DAY;
                    c.ends = now + c.ends * DAY;
                }
                for (Notification n : in2.notifications) n.created = now + n.created * DAY;
                for (Event e : in2.events) e.at = now + e.at * DAY;
                for (Idea i : in2.ideas) {
                    i.created = now + i.created * DAY;
                    i.published = days(now, i.published);
                    i.countdownEnds = days(now, i.countdownEnds);
                    i.supported = days(now, i.supported);
                    i.implemented = days(now, i.implemented);
                    for (Investment v : i.investments) v.created = now + v.created * DAY;
                    for (Comment c : i.comments) c.created = now + c.created * DAY;
                    for (Document d : i.documents) {
                        d.created = now + d.created * DAY;
                        d.size = s.files.get(d.key).data.length;
                    }
                }
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private static Long days(long now, Long d) {
        return d == null ? null : now + d * DAY;
    }

    synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public User user(Instance in, String email) {
        for (User u : in.users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public Identity identity(String email) {
        for (Identity i : identities.values()) if (i.email.equalsIgnoreCase(email)) return i;
        return null;
    }

    public Idea idea(Instance in, String id) {
        for (Idea i : in.ideas) if (i.id.equalsIgnoreCase(id) && !"DELETED".equals(i.status)) return i;
        return null;
    }

    public Challenge challenge(Instance in, String id) {
        for (Challenge c : in.challenges) if (c.id.equals(id)) return c;
        return null;
    }

    /** The instances in which this identity is a user. */
    public List<Instance> instancesOf(String email) {
        List<Instance> l = new ArrayList<>();
        for (Instance in : instances.values()) if (user(in, email) != null) l.add(in);
        return l;
    }

    public Session newSession(String email, String ns) {
        Session s = new Session();
        s.id = token().toUpperCase(Locale.ROOT);
        s.email = email;
        s.ns = ns;
        sessions.put(s.id, s);
        return s;
    }

    /** Stores the bytes under a new key and returns its FileInfo with a path relative to the server. */
    public FileInfo saveFile(byte[] data, String type) {
        StoredFile f = new StoredFile();
        f.data = data;
        f.type = type != null ? type : sniff(data);
        FileInfo fi = new FileInfo();
        fi.key = nextId("f");
        fi.name = fi.key + ext(f.type);
        fi.url = "/files/" + fi.name;
        files.put(fi.name, f);
        return fi;
    }

    static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    private static String ext(String type) {
        switch (type) {
            case "image/png": return ".png";
            case "image/jpeg": return ".jpg";
            case "image/gif": return ".gif";
            default: return "";
        }
    }

    static String slug(String title) {
        String s = Normalizer.normalize(title == null ? "" : title, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
        return s.isEmpty() ? "idea" : s;
    }

    static double conf(Instance in, String key) {
        return in.conf.has(key) ? in.conf.get(key).getAsDouble() : 0;
    }

    static boolean flag(Instance in, String key) {
        return in.conf.has(key) && in.conf.get(key).getAsBoolean();
    }

    /** Ideas whose countdown ran out without support close, and their investors get their money back. */
    void expire(Instance in) {
        long now = System.currentTimeMillis();
        for (Idea i : in.ideas) {
            if ("PENDING_SUPPORT".equals(i.status) && i.countdownEnds != null && i.countdownEnds < now) {
                i.status = "COUNTDOWN_EXPIRED";
                for (Investment v : i.investments) {
                    User u = user(in, v.user);
                    if (u != null) u.balance += v.amount;
                }
            }
        }
    }
}
