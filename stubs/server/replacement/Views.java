/*
 * Replacement of the app's server (a stand-in, not the real service): the JSON shapes of the
 * app's models, computed from the store (keys as in the app's model classes and shared/api.md §11).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import replacement.Store.*;

/**
 * java.util.Date fields are written as the UTC text "MMM dd, yyyy h:mm:ss aa"; the
 * NXTDateContainerInterface fields (User.created, NXTIdeaDocument.created, the dashboard's
 * firstDate) as {"timestamp":ms}. URLs stored relative to the server are made absolute.
 */
final class Views {
    /** Statuses in which invested money is no longer at stake. */
    static final Set<String> CLOSED = new HashSet<>(Arrays.asList("IMPLEMENTED", "DISCARDED", "DELETED", "COUNTDOWN_EXPIRED", "PILOT_DISCARDED"));
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("PENDING_SUPPORT", "SUPPORTED"));
    static final Set<String> PAYING = new HashSet<>(Arrays.asList("APPROVED_BY_IT", "PILOT_ACTIVE", "IMPLEMENTED"));

    private Views() {
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        return ReplacementServer.GSON.toJsonTree(v);
    }

    static String date(Long ms) {
        if (ms == null || ms == 0) return null;
        SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aa", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static JsonObject stamp(long ms) {
        return o("timestamp", ms);
    }

    /** A number as the text the app parses with Float.valueOf, "50" or "12.5". */
    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The default paged envelope (challenges, challenge images). */
    static JsonObject page(List<JsonElement> items, String resource) {
        return o("size", items.size(), "totalItems", items.size(), "offset", 0, "items", items, "apiVersion", "1",
                "resource", resource, "status", "ok");
    }

    /** The idea envelope: one page of the list, echoing limit and offset. */
    static JsonObject ideaPage(List<JsonElement> all, int limit, int offset) {
        List<JsonElement> data = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < all.size() && data.size() < limit; i++) data.add(all.get(i));
        return o("total", all.size(), "limit", limit, "offset", offset, "data", data);
    }

    static JsonObject user(Req r, Instance in, User u) {
        double invested = 0, current = 0;
        int investments = 0, ideas = 0, active = 0, pilots = 0, teams = 0, invitations = 0, challenges = 0;
        for (Idea i : in.ideas) {
            if ("DELETED".equals(i.status)) continue;
            for (Investment v : i.investments) {
                if (!v.user.equalsIgnoreCase(u.email)) continue;
                invested += v.amount;
                investments++;
                if (!CLOSED.contains(i.status)) current += v.amount;
            }
            if (contains(i.team, u.email)) teams++;
            if (!u.email.equalsIgnoreCase(i.owner)) continue;
            invitations += i.teamInvited.size() + i.iteamInvited.size();
            if ("DRAFT".equals(i.status)) continue;
            ideas++;
            if (OPEN.contains(i.status)) active++;
            if ("PILOT_ACTIVE".equals(i.status)) pilots++;
        }
        for (Challenge c : in.challenges) if (u.email.equalsIgnoreCase(c.creator) || u.email.equalsIgnoreCase(c.proposer)) challenges++;
        Identity id = r.store.identity(u.email);
        return o("email", u.email, "id", u.email, "fullname", u.fullname, "name", u.name, "photo", r.abs(u.photo),
                "balance", u.balance, "initialBalance", u.initialBalance, "amountInvested", invested,
                "currentAmountInvested", current, "investments", investments, "ideas", String.valueOf(ideas),
                "activeIdeas", active, "pilotsActived", pilots, "teamsInvolved", teams, "teamsInvitationSent", invitations,
                "numChallenges", challenges, "innovation", u.innovation, "admin", u.admin, "sponsor", u.sponsor,
                "active", u.active, "legalAcceptance", u.legalAcceptance, "created", stamp(u.created),
                "lastLogin", date(u.lastLogin), "prefs", u.prefs, "badges", new JsonArray(), "groupList", u.groupList,
                "currentProvider", id != null && u.email.equalsIgnoreCase(r.me.email) ? id.provider : null);
    }

    static JsonArray users(Req r, Instance in, List<String> emails) {
        JsonArray a = new JsonArray();
        for (String e : emails) {
            User u = r.store.user(in, e);
            if (u != null) a.add(user(r, in, u));
        }
        return a;
    }

    static boolean contains(List<String> emails, String email) {
        for (String e : emails) if (e.equalsIgnoreCase(email)) return true;
        return false;
    }

    static JsonObject fileInfo(Req r, FileInfo f) {
        return f == null ? null : o("key", f.key, "name", f.name, "url", r.abs(f.url));
    }

    static JsonArray fileInfos(Req r, List<FileInfo> l) {
        JsonArray a = new JsonArray();
        for (FileInfo f : l) a.add(fileInfo(r, f));
        return a;
    }

    static JsonObject idea(Req r, Instance in, Idea i) {
        User ow = r.store.user(in, i.owner);
        Set<String> investors = new LinkedHashSet<>();
        for (Investment v : i.investments) investors.add(v.user.toLowerCase(Locale.ROOT));
        return o("id", i.id, "url", i.url, "title", i.title, "text", i.text, "status", i.status, "owner", i.owner,
                "ownerName", ow != null ? ow.fullname : null, "ownerPhoto", ow != null ? r.abs(ow.photo) : null,
                "anonymous", i.anonymous, "goal", amount(i.goal), "pledged", i.pledged, "investors", investors.size(),
                "published", date(i.published), "countdownEnds", date(i.countdownEnds), "images", fileInfos(r, i.images),
                "numDocuments", i.documents.size(), "teamMembers", i.team,
                "promotter", i.promoter != null ? o("raw", o("name", i.promoter)) : null, "promotterKey", i.promoter);
    }

    /** The most the viewer may still invest (0 hides the invest button); on the owner's draft, the seed it may publish with. */
    static int maxInvest(Instance in, Idea i, User me) {
        boolean owner = me.email.equalsIgnoreCase(i.owner);
        if (!(owner ? "DRAFT".equals(i.status) : OPEN.contains(i.status))) return 0;
        double room = i.goal * Store.conf(in, "maxInvestMult") - i.pledged;
        return (int) Math.max(0, Math.floor(Math.min(me.balance, room)));
    }

    static JsonObject fullIdea(Req r, Instance in, Idea i) {
        JsonArray goals = new JsonArray(), challenges = new JsonArray(), comments = new JsonArray();
        for (Map.Entry<String, Integer> e : i.goals.entrySet())
            for (Goal g : in.goals) if (g.id.equals(e.getKey())) goals.add(o("fit", e.getValue(), "goal", goal(g)));
        for (Map.Entry<String, Integer> e : i.challenges.entrySet()) {
            Challenge c = r.store.challenge(in, e.getKey());
            if (c != null) challenges.add(o("id", c.id, "fit", e.getValue(), "challenge", challenge(r, in, c)));
        }
        JsonObject investors = o("seed", new JsonArray(), "first", new JsonArray(), "second", new JsonArray(), "third", new JsonArray());
        for (Investment v : i.investments) investors.getAsJsonArray(v.round).add(investment(r, in, i, v));
        for (Comment c : i.comments) if (c.parent == 0) comments.add(comment(r, in, i, c));
        return o("idea", idea(r, in, i), "team", users(r, in, i.team), "innovationTeam", users(r, in, i.iteam),
                "goals", goals, "challenges", challenges, "investors", investors, "comments", comments,
                "votes", votes(i, r.me), "minimumInvest", (int) Store.conf(in, "minimunInvest"),
                "maxInvest", maxInvest(in, i, r.me), "organizations", i.organizations);
    }

    /** Ids of this idea's comments the user voted, ascending. */
    static List<Long> votes(Idea i, User me) {
        List<Long> l = new ArrayList<>();
        for (Comment c : i.comments) if (c.voters.contains(me.email)) l.add(c.id);
        java.util.Collections.sort(l);
        return l;
    }

    static JsonObject goal(Goal g) {
        return o("id", g.id, "name", g.name, "order", g.order);
    }

    static JsonObject comment(Req r, Instance in, Idea i, Comment c) {
        int replies = 0;
        for (Comment x : i.comments) if (x.parent == c.id) replies++;
        User a = r.store.user(in, c.author);
        return o("id", c.id, "text", c.text, "author", a != null ? user(r, in, a) : o("email", c.author, "name", c.author),
                "deleted", c.deleted, "comments", replies, "votes", c.voters.size(), "created", date(c.created),
                "parent", c.parent);
    }

    static JsonObject investment(Req r, Instance in, Idea i, Investment v) {
        double profit = PAYING.contains(i.status) ? v.amount * (Store.conf(in, v.round + "RoundMult") - 1) : 0;
        User u = r.store.user(in, v.user);
        return o("id", v.id, "ideaId", i.id, "user", u != null ? user(r, in, u) : o("email", v.user),
                "amount", amount(v.amount), "profit", amount(Math.max(0, profit)), "investmentRound", v.round,
                "currentIdeaStatus", i.status, "created", date(v.created));
    }

    /** Published challenges are PLANNED, ACTIVE or FINISHED by their dates. */
    static String status(Challenge c) {
        if (!"ACTIVE".equals(c.status) && !"PLANNED".equals(c.status) && !"FINISHED".equals(c.status)) return c.status;
        long now = System.currentTimeMillis();
        return now < c.starts ? "PLANNED" : now >= c.ends ? "FINISHED" : "ACTIVE";
    }

    static JsonObject challenge(Req r, Instance in, Challenge c) {
        JsonArray ideas = new JsonArray();
        for (Idea i : in.ideas)
            if (i.challenges.containsKey(c.id) && !"DRAFT".equals(i.status) && !"DELETED".equals(i.status)) ideas.add(idea(r, in, i));
        User cr = r.store.user(in, c.creator), sp = r.store.user(in, c.sponsor), pr = r.store.user(in, c.proposer);
        String st = status(c);
        return o("id", c.id, "name", c.name, "desc", c.desc, "importance", c.importance, "status", st,
                "starts", date(c.starts), "ends", date(c.ends), "mainPhoto", r.abs(c.mainPhoto),
                "images", fileInfos(r, c.images), "image", c.images.isEmpty() ? null : fileInfo(r, c.images.get(0)),
                "videoURL", c.videoURL, "numIdeas", ideas.size(), "ideas", ideas, "fit", 0, "deleted", "DELETED".equals(st),
                "creatorName", cr != null ? cr.fullname : null, "creatorPhoto", cr != null ? r.abs(cr.photo) : null, "creatorEmail", c.creator,
                "sponsorName", sp != null ? sp.fullname : null, "sponsorPhoto", sp != null ? r.abs(sp.photo) : null, "sponsorEmail", c.sponsor,
                "proposerName", pr != null ? pr.fullname : null, "proposerPhoto", pr != null ? r.abs(pr.photo) : null, "proposerEmail", c.proposer,
                "supportMult", c.supportMult, "approveMult", c.approveMult, "implementMult", c.implementMult,
                "rewardFor", c.rewardFor, "rewardDesc", c.rewardDesc, "rewardOther", c.rewardOther, "groupId", c.groupId);
    }

    static JsonObject notification(Req r, Instance in, Notification n) {
        User s = n.sender == null ? null : r.store.user(in, n.sender);
        Challenge c = n.challengeId == null ? null : r.store.challenge(in, n.challengeId);
        return o("id", n.id, "title", n.title, "type", n.type, "icon", n.icon, "action", n.action, "ideaId", n.ideaId,
                "challengeId", n.challengeId, "challengePhoto", c != null ? r.abs(c.mainPhoto) : null,
                "emailCode", n.emailCode, "accepted", n.accepted, "created", date(n.created), "readed", n.readed,
                "sender", s != null ? user(r, in, s) : null);
    }

    static JsonObject document(Req r, Idea i, Document d) {
        String url = r.base + "/api/v1/idea/" + i.id + "/document/" + d.key;
        return o("name", d.name, "size", d.size, "type", d.type, "url", url, "deleteUrl", url, "deleteType", "DELETE",
                "created", stamp(d.created));
    }

    static JsonObject contribution(Req r, Instance in, Contribution c) {
        User u = r.store.user(in, c.user);
        return o("user", u != null ? user(r, in, u) : o("email", c.user), "hours", c.hours, "budget", c.budget, "other", c.other);
    }
}
