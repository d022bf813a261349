/*
 * Replacement of the app's server (a stand-in, not the real service): challenges, goals,
 * rankings, the admin dashboard, notifications, profiles and admin invitations
 * (shared/api.md §7-§10).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.ToDoubleFunction;

import replacement.Req.Fail;
import replacement.Store.*;

import static replacement.ReplacementServer.INSTANCE;
import static replacement.Views.o;

final class Community {
    private Community() {
    }

    static void routes(ReplacementServer s) {
        s.on("GET", "/m/v1.0/challenge", INSTANCE, r -> {
            String filter = r.param("filter") == null ? "ALL" : r.param("filter");
            List<JsonElement> items = new ArrayList<>();
            for (Challenge c : r.inst.challenges) {
                String st = Views.status(c);
                boolean mine = r.me.email.equalsIgnoreCase(c.proposer) || r.me.email.equalsIgnoreCase(c.creator);
                if ("DRAFT".equals(st) && !mine) continue;
                if ("ALL".equals(filter) ? "DELETED".equals(st) || "DRAFT".equals(st) : !filter.equals(st)) continue;
                items.add(Views.challenge(r, r.inst, c));
            }
            return Views.page(items, "challenge");
        });
        s.on("GET", "/m/v1.0/challenge/draft", INSTANCE, r -> one(r, draft(r)));
        s.on("POST", "/m/v1.0/challenge/image", INSTANCE, r -> {
            Challenge c = mine(r, r.need("id"));
            byte[] data = r.file("image");
            if (data == null || data.length == 0) throw new Fail(400, "missing_file", "No image", "Falta la imagen");
            FileInfo fi = r.store.saveFile(data, null);
            c.images.add(fi);
            List<JsonElement> items = new ArrayList<>();
            items.add(Views.fileInfo(r, fi));
            return Views.page(items, "challenge-image");
        });
        s.on("POST", "/m/v1.0/challenge/main-image", INSTANCE, r -> {
            Challenge c = mine(r, r.need("id"));
            String name = r.need("name");
            c.mainPhoto = null;
            for (FileInfo f : c.images) if (f.name.equals(name)) c.mainPhoto = f.url;
            if (c.mainPhoto == null) throw new Fail(404, "unknown_image", "No such image in this challenge", "Ese reto no tiene esa imagen");
            return one(r, c);
        });
        s.on("PUT|POST", "/m/v1.0/challenge/propose", INSTANCE, r -> {
            Challenge c = mine(r, r.need("id"));
            if (!"DRAFT".equals(c.status)) throw new Fail(409, "not_draft", "The challenge was already proposed", "El reto ya se propuso");
            c.name = r.need("title");
            c.desc = r.need("desc");
            c.importance = r.param("importance");
            c.status = "PROPOSED";
            for (User u : r.inst.users)
                if (u.admin) Ideas.notify(r, u.email, r.me.email, "INFO", null, "<b>" + r.me.fullname + "</b> proposed the challenge <b>" + c.name + "</b>", null, c.id);
            return one(r, c);
        });
        s.on("GET", "/m/v1.0/challenge/([^/]+)", INSTANCE, r -> {
            Challenge c = r.store.challenge(r.inst, r.groups[1].trim());
            if (c == null || ("DRAFT".equals(c.status) && !r.me.email.equalsIgnoreCase(c.proposer)))
                throw new Fail(404, "unknown_challenge", "There is no such challenge", "No existe ese reto");
            return one(r, c);
        });
        s.on("GET", "/m/domain/goal/active", INSTANCE, r -> {
            List<Goal> l = new ArrayList<>();
            for (Goal g : r.inst.goals) if (g.active) l.add(g);
            l.sort(Comparator.comparingInt(g -> g.order));
            JsonArray a = new JsonArray();
            for (Goal g : l) a.add(Views.goal(g));
            return a;
        });
        s.on("GET", "/m/v1.0/ranking", INSTANCE, Community::ranking);
        s.on("GET", "/api/v1/report/activity/(\\d+)", INSTANCE, Community::dashboard);
        s.on("GET", "/m/user/me/notifications", INSTANCE, r -> {
            List<Notification> l = new ArrayList<>();
            for (Notification n : r.inst.notifications) if (r.me.email.equalsIgnoreCase(n.to)) l.add(n);
            l.sort(Comparator.comparingLong((Notification n) -> n.created).reversed());
            JsonArray a = new JsonArray();
            for (Notification n : l) a.add(Views.notification(r, r.inst, n));
            return a;
        });
        s.on("GET", "/m/user/me/mark-notifications-as-readed", INSTANCE, r -> {
            int n = 0;
            for (Notification x : r.inst.notifications)
                if (r.me.email.equalsIgnoreCase(x.to) && !x.readed) {
                    x.readed = true;
                    n++;
                }
            return o("OK", "OK", "marked", n);
        });
        s.on("GET", "/m/user/me/notification", INSTANCE, Community::answer);
        s.on("GET", "/m/user/profile", INSTANCE, Community::profile);
        s.on("POST", "/m/user/edit-info", INSTANCE, Community::editProfile);
        s.on("POST", "/m/domain/invite-users", INSTANCE, Community::inviteUsers);
    }

    /** The default envelope with exactly one challenge. */
    private static JsonObject one(Req r, Challenge c) {
        List<JsonElement> items = new ArrayList<>();
        items.add(Views.challenge(r, r.inst, c));
        return Views.page(items, "challenge");
    }

    /** The caller's DRAFT challenge, made on first use. */
    private static Challenge draft(Req r) {
        for (Challenge c : r.inst.challenges) if ("DRAFT".equals(c.status) && r.me.email.equalsIgnoreCase(c.proposer)) return c;
        Challenge c = new Challenge();
        c.id = r.store.nextId("c");
        c.status = "DRAFT";
        c.proposer = r.me.email;
        r.inst.challenges.add(c);
        return c;
    }

    private static Challenge mine(Req r, String id) {
        Challenge c = r.store.challenge(r.inst, id.trim());
        if (c == null || !r.me.email.equalsIgnoreCase(c.proposer))
            throw new Fail(404, "unknown_challenge", "You have no such challenge draft", "No tienes ese borrador de reto");
        return c;
    }

    private static Object ranking(Req r) {
        String type = r.need("type");
        int offset = (int) r.num("o", 0), limit = (int) r.num("l", 10);
        List<JsonElement> all = new ArrayList<>();
        if (type.equals("IDEAS_INVESTED") || type.equals("MORE_INVESTORS")) {
            List<Idea> l = new ArrayList<>();
            for (Idea i : r.inst.ideas) if (!"DRAFT".equals(i.status) && !"DELETED".equals(i.status)) l.add(i);
            l.sort(Comparator.comparingDouble((Idea i) -> type.equals("IDEAS_INVESTED") ? i.pledged : investors(i)).reversed());
            for (Idea i : l) all.add(Views.idea(r, r.inst, i));
        } else {
            List<JsonObject> users = new ArrayList<>();
            for (User u : r.inst.users) if (u.active) users.add(Views.user(r, r.inst, u));
            String key = type.equals("ENTREPRENEURS") ? "ideas" : type.equals("RICHEST") ? "balance" : "amountInvested";
            if (!type.equals("ENTREPRENEURS") && !type.equals("RICHEST") && !type.equals("INVESTORS"))
                throw new Fail(400, "unknown_ranking", "Unknown ranking " + type, "Clasificación desconocida " + type);
            ToDoubleFunction<JsonObject> by = u -> u.get(key).getAsDouble();
            users.sort(Comparator.comparingDouble(by).reversed());
            all.addAll(users);
        }
        List<JsonElement> page = new ArrayList<>();
        for (int i = Math.max(0, offset); i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        return o("size", limit, "totalItems", all.size(), "offset", offset, "items", page);
    }

    private static int investors(Idea i) {
        Set<String> s = new HashSet<>();
        for (Investment v : i.investments) s.add(v.user);
        return s.size();
    }

    /** Seven days ending at the given time, one row per UTC day, counted from the store. */
    private static Object dashboard(Req r) {
        if (!r.me.admin) throw new Fail(403, "admin_only", "Only administrators can see the dashboard", "Solo los administradores ven el panel");
        long end = Long.parseLong(r.groups[1]), lastDay = end - end % Store.DAY;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray results = new JsonArray();
        for (long day = lastDay - 6 * Store.DAY; day <= lastDay; day += Store.DAY) {
            long to = day + Store.DAY;
            int android = 0, visits = 0, newUsers = 0, total = 0, ideas = 0, implemented = 0, investments = 0, comments = 0;
            for (Event e : r.inst.events) {
                if (e.at < day || e.at >= to) continue;
                if ("ANDROID_ACCESS".equals(e.kind)) android++;
                if ("IDEA_VISIT".equals(e.kind)) visits++;
            }
            for (User u : r.inst.users) {
                if (u.created < to) total++;
                if (u.created >= day && u.created < to) newUsers++;
            }
            for (Idea i : r.inst.ideas) {
                if (in(i.published, day, to)) ideas++;
                if (in(i.implemented, day, to)) implemented++;
                for (Investment v : i.investments) if (in(v.created, day, to)) investments++;
                for (Comment c : i.comments) if (in(c.created, day, to)) comments++;
            }
            results.add(o("date", f.format(new Date(day)), "web_access", 0, "mobile_access", android, "ios_access", 0,
                    "android_access", android, "new_users", newUsers, "users_w_activity", active(r.inst, day, to).size(),
                    "total_users", total, "users_w_activity_last_week", active(r.inst, to - 7 * Store.DAY, to).size(),
                    "new_ideas", ideas, "ideas_impl", implemented, "new_investments", investments, "idea_visits", visits,
                    "new_comments", comments));
        }
        return o("firstDate", Views.stamp(r.inst.created), "results", results);
    }

    private static boolean in(Long t, long from, long to) {
        return t != null && t >= from && t < to;
    }

    /** Users who signed in, visited, invested or commented in [from, to). */
    private static Set<String> active(Instance inst, long from, long to) {
        Set<String> s = new HashSet<>();
        for (Event e : inst.events) if (in(e.at, from, to)) s.add(e.email);
        for (Idea i : inst.ideas) {
            for (Investment v : i.investments) if (in(v.created, from, to)) s.add(v.user);
            for (Comment c : i.comments) if (in(c.created, from, to)) s.add(c.author);
        }
        return s;
    }

    /** Accept or reject an invitation (or a request to join) by its e-mail code. */
    private static Object answer(Req r) {
        String code = r.need("c");
        boolean accept = "ACCEPT".equals(r.need("a"));
        for (Notification n : r.inst.notifications) {
            if (!code.equals(n.emailCode) || !r.me.email.equalsIgnoreCase(n.to)) continue;
            if (n.accepted != null) throw new Fail(409, "already_answered", "This was already answered", "Ya se respondió");
            n.accepted = accept;
            n.readed = true;
            Idea i = n.ideaId == null ? null : r.store.idea(r.inst, n.ideaId);
            if (i != null) {
                boolean innovation = "ITEAM_INVITE".equals(n.action);
                (innovation ? i.iteamInvited : i.teamInvited).removeIf(e -> e.equalsIgnoreCase(n.subject));
                List<String> team = innovation ? i.iteam : i.team;
                if (accept && !Views.contains(team, n.subject)) team.add(n.subject);
            }
            return Views.notification(r, r.inst, n);
        }
        throw new Fail(404, "unknown_notification", "No such invitation", "No existe esa invitación");
    }

    private static Object profile(Req r) {
        User u = r.store.user(r.inst, r.need("e"));
        if (u == null) throw new Fail(404, "unknown_user", "No such user in this nextinit", "No existe ese usuario en este nextinit");
        List<JsonObject> acts = new ArrayList<>();
        for (Idea i : r.inst.ideas) {
            if ("DRAFT".equals(i.status) || "DELETED".equals(i.status)) continue;
            for (Investment v : i.investments) if (v.user.equalsIgnoreCase(u.email)) acts.add(activity(r, "INVESTMENT", v.amount, v.created, i));
            for (Comment c : i.comments)
                if (c.author.equalsIgnoreCase(u.email)) acts.add(activity(r, c.deleted ? "DELETE_COMMENT" : "NEW_COMMENT", 0, c.created, i));
            if (i.supported != null && u.email.equalsIgnoreCase(i.owner)) acts.add(activity(r, "IDEA_SUPPORTED", i.pledged, i.supported, i));
        }
        acts.sort(Comparator.comparingLong((JsonObject a) -> a.get("at").getAsLong()).reversed());
        for (JsonObject a : acts) a.remove("at");
        return o("user", Views.user(r, r.inst, u), "activities", acts);
    }

    private static JsonObject activity(Req r, String concept, double amount, long at, Idea i) {
        return o("concept", concept, "amount", amount, "created", Views.date(at), "idea", Views.idea(r, r.inst, i), "at", at);
    }

    private static Object editProfile(Req r) {
        Identity id = r.store.identity(r.me.email);
        String first = r.need("first"), last = r.param("last") == null ? "" : r.param("last").trim();
        if (r.param("new_pass") != null && !r.param("new_pass").isEmpty()) {
            if (id == null || id.pwd == null || !id.pwd.equals(r.param("old_pass")))
                throw new Fail(403, "wrong_password", "The current password is wrong", "La contraseña actual no es correcta");
            if (r.param("new_pass").length() < 6) throw new Fail(400, "pwd_not_secure", "The new password is too short", "La nueva contraseña es demasiado corta");
            id.pwd = r.param("new_pass");
        }
        byte[] photo = r.file("photo");
        if (photo != null && photo.length > 0) r.me.photo = r.store.saveFile(photo, null).url;
        r.me.name = first;
        r.me.fullname = (first + " " + last).trim();
        if (id != null) {
            id.first = first;
            id.last = last;
            id.photo = r.me.photo;
        }
        return o("OK", "OK");
    }

    /** Admins add people by e-mail ("email" or "emails", repeated or comma separated). */
    private static Object inviteUsers(Req r) {
        if (!r.me.admin) throw new Fail(403, "admin_only", "Only administrators can invite", "Solo los administradores pueden invitar");
        List<String> all = r.all("emails");
        all.addAll(r.all("email"));
        List<String> sends = new ArrayList<>(), fails = new ArrayList<>();
        for (String raw : all) {
            String e = raw.trim().toLowerCase(Locale.ROOT);
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.store.user(r.inst, e) != null) {
                fails.add(raw);
                continue;
            }
            if (r.store.identity(e) == null) {
                Identity id = new Identity();
                id.email = e;
                id.first = e.substring(0, e.indexOf('@'));
                id.verified = false;
                r.store.identities.put(e, id);
            }
            User u = new User();
            u.email = e;
            u.name = u.fullname = r.store.identity(e).first;
            u.balance = u.initialBalance = Store.conf(r.inst, "initialBalance");
            u.created = System.currentTimeMillis();
            r.inst.users.add(u);
            sends.add(e);
        }
        return o("total", all.size(), "success", fails.isEmpty() && !all.isEmpty(), "sends", sends, "fails", fails);
    }
}
