/*
 * Replacement of the app's server (a stand-in, not the real service): ideas, drafts, images,
 * publishing, detail, teams, comments, investments, contributions, documents and stored files
 * (shared/api.md §4-§6, §10.3-§10.6).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import replacement.Req.Fail;
import replacement.Req.Resp;
import replacement.Store.*;

import static replacement.ReplacementServer.INSTANCE;
import static replacement.ReplacementServer.PUBLIC;
import static replacement.Views.contains;
import static replacement.Views.o;

/**
 * Registers HTTP routes, each a method pattern, a path regex whose groups fill r.groups, an access
 * level and a handler that reads and changes the request's instance and store in place and returns
 * JSON from Views or raw bytes. Errors leave as Fail with a status and English and Spanish text. A
 * draft gets a unique slug by adding -2, -3 and so on; publishing makes it PENDING_SUPPORT, and
 * investments move balance into pledged until reaching the goal makes it SUPPORTED. Uploads need a
 * one-shot token tied to kind, caller and instance. Lookups through idea() hide DELETED ideas and
 * other users' drafts.
 */
final class Ideas {
    private Ideas() {
    }

    static void routes(ReplacementServer s) {
        s.on("GET", "/files/(.+)", PUBLIC, r -> {
            StoredFile f = r.store.files.get(r.groups[1].replaceAll("=s\\d*$", ""));
            if (f == null) throw new Fail(404, "not_found", "No such file", "No existe el fichero");
            Resp p = new Resp();
            p.type = f.type;
            p.body = f.data;
            return p;
        });
        s.on("GET", "/api/v1/idea", INSTANCE, r -> list(r, null));
        s.on("GET", "/api/v1/idea/search/(.*)", INSTANCE, r -> list(r, r.groups[1].trim().toLowerCase(Locale.ROOT)));
        s.on("GET", "/m/idea/me", INSTANCE, r -> {
            JsonArray mines = new JsonArray(), review = new JsonArray();
            for (Idea i : sorted(r.inst.ideas)) {
                if ("DELETED".equals(i.status)) continue;
                if (r.me.email.equalsIgnoreCase(i.owner)) mines.add(Views.idea(r, r.inst, i));
                if (contains(i.iteam, r.me.email) || r.me.email.equalsIgnoreCase(i.promoter)) review.add(Views.idea(r, r.inst, i));
            }
            return o("mines", mines, "review", review);
        });
        s.on("POST", "/m/idea/url-available", INSTANCE, r -> {
            String url = Store.slug(r.need("title"));
            boolean free = true;
            for (Idea i : r.inst.ideas)
                free &= !url.equals(i.url) || ("DRAFT".equals(i.status) && r.me.email.equalsIgnoreCase(i.owner));
            return o("available", free, "url", url);
        });
        s.on("POST", "/m/idea/draft/?", INSTANCE, r -> {
            Idea i = new Idea();
            i.id = r.store.nextId("i");
            i.status = "DRAFT";
            i.owner = r.me.email;
            i.created = System.currentTimeMillis();
            i.goal = Math.max(Store.conf(r.inst, "minimunGoal"), Store.conf(r.inst, "minimunGoal") * Store.conf(r.inst, "goalMult"));
            i.team.add(r.me.email);
            fill(r, i);
            String url = Store.slug(i.title);
            i.url = url;
            for (int n = 2; slugTaken(r.inst, i); n++) i.url = url + "-" + n;
            r.inst.ideas.add(i);
            return Views.idea(r, r.inst, i);
        });
        s.on("PUT|POST", "/m/idea/draft/([^/]+)", INSTANCE, r -> {
            Idea i = own(r, idea(r, r.groups[1]));
            if (!"DRAFT".equals(i.status)) throw new Fail(409, "not_draft", "Only drafts can be edited", "Solo se pueden editar borradores");
            fill(r, i);
            return Views.fullIdea(r, r.inst, i);
        });
        s.on("GET", "/m/gcs/uploadurlgcs", INSTANCE, r -> o("available", true, "url", r.base + "/m/upload/" + upload(r, "idea-image", null)));
        s.on("POST", "/m/upload/([^/]+)", INSTANCE, r -> {
            Idea i = member(r, idea(r, r.need("idea")));
            use(r, r.groups[1], "idea-image");
            byte[] data = r.file("file");
            if (data == null || data.length == 0) throw new Fail(400, "missing_file", "No file", "Falta el fichero");
            Req.Part part = r.files.get("file");
            FileInfo fi = r.store.saveFile(data, part != null && part.type != null && part.type.startsWith("image/") ? part.type : null);
            i.images.clear();
            i.images.add(fi);
            return Views.fileInfo(r, fi);
        });
        s.on("DELETE", "/m/file/([^/]+)/([^/]+)", INSTANCE, r -> {
            Idea i = member(r, idea(r, r.groups[2]));
            FileInfo gone = null;
            for (FileInfo f : i.images) if (f.key.equals(r.groups[1])) gone = f;
            if (gone == null) throw new Fail(404, "not_found", "No such image", "No existe la imagen");
            i.images.remove(gone);
            r.store.files.remove(gone.name);
            return o("OK", "OK");
        });
        s.on("POST", "/m/idea/visit", INSTANCE, r -> {
            idea(r, r.need("key")).visits++;
            SignIn.event(r, "IDEA_VISIT");
            return o("OK", "OK");
        });
        s.on("POST", "/m/idea/([^/]+)/publish", INSTANCE, Ideas::publish);
        s.on("GET", "/m/idea/url/(.+)", INSTANCE, r -> {
            for (Idea i : r.inst.ideas)
                if (i.url.equalsIgnoreCase(r.groups[1].trim()) && visible(r, i)) return Views.fullIdea(r, r.inst, i);
            throw new Fail(404, "unknown_idea", "There is no such idea", "No existe esa idea");
        });
        s.on("GET", "/m/idea/([^/]+)/detail", INSTANCE, r -> Views.fullIdea(r, r.inst, idea(r, r.groups[1])));
        s.on("GET", "/m/idea/([^/]+)/team", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            return o("team", Views.users(r, r.inst, i.team), "teamInvited", Views.users(r, r.inst, i.teamInvited),
                    "ITeam", Views.users(r, r.inst, i.iteam), "ITeamInvited", Views.users(r, r.inst, i.iteamInvited));
        });
        s.on("POST", "/m/idea/([^/]+)/invite", INSTANCE, Ideas::invite);
        s.on("POST", "/m/idea/([^/]+)/request", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            if (contains(i.team, r.me.email)) throw new Fail(409, "already_in_team", "You are already in the team", "Ya estás en el equipo");
            Notification n = notify(r, i.owner, r.me.email, "INVITE", "TEAM_REQUEST", "<b>" + r.me.fullname + "</b> wants to join the team of <b>"
                    + i.title + "</b>" + (r.param("text") != null ? ": " + r.param("text") : ""), i.id, null);
            n.subject = r.me.email;
            return o("OK", "OK");
        });
        s.on("DELETE", "/m/idea/([^/]+)/team/(.+)", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            String email = r.groups[2].trim();
            boolean innovation = "true".equals(r.param("initiative"));
            boolean may = innovation ? r.me.admin || r.me.email.equalsIgnoreCase(i.promoter)
                    : r.me.email.equalsIgnoreCase(i.owner) || r.me.email.equalsIgnoreCase(email);
            if (!may || email.equalsIgnoreCase(i.owner)) throw new Fail(403, "not_allowed", "You cannot remove this member", "No puedes quitar a este miembro");
            boolean removed = (innovation ? i.iteam : i.team).removeIf(e -> e.equalsIgnoreCase(email))
                    | (innovation ? i.iteamInvited : i.teamInvited).removeIf(e -> e.equalsIgnoreCase(email));
            if (!removed) throw new Fail(404, "not_member", "Not a member of the team", "No es miembro del equipo");
            return o("OK", "OK");
        });
        s.on("POST", "/m/idea/([^/]+)/report", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            if (!contains(i.reports, r.me.email)) i.reports.add(r.me.email);
            return o("OK", "OK");
        });
        s.on("POST", "/m/idea/([^/]+)/invest", INSTANCE, Ideas::invest);
        s.on("GET", "/m/user/search-by-email", INSTANCE, r -> {
            String e = r.param("e") == null ? "" : r.param("e").trim().toLowerCase(Locale.ROOT), g = r.param("g"), gli = r.param("gli");
            JsonArray a = new JsonArray();
            for (User u : r.inst.users) {
                if (!u.active || !(u.email.contains(e) || (u.fullname != null && u.fullname.toLowerCase(Locale.ROOT).contains(e)))) continue;
                if ("INNOVATION".equals(r.param("f")) && !u.innovation) continue;
                if (g != null && !g.isEmpty() && u.groupList.contains(g)) continue;
                if (gli != null && !gli.isEmpty() && !u.groupList.contains(gli)) continue;
                com.google.gson.JsonObject full = Views.user(r, r.inst, u);
                a.add(o("email", u.email, "fullname", u.fullname, "photo", r.abs(u.photo), "balance", u.balance,
                        "currentAmountInvested", full.get("currentAmountInvested"), "admin", u.admin, "sponsor", u.sponsor, "innovation", u.innovation));
            }
            return a;
        });
        s.on("GET", "/m/comment/idea/([^/]+)", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            long parent = (long) r.num("parent", 0);
            JsonArray a = new JsonArray();
            for (Comment c : i.comments) if (c.parent == parent) a.add(Views.comment(r, r.inst, i, c));
            return o("votes", Views.votes(i, r.me), "comments", a);
        });
        s.on("POST", "/m/comment/idea/([^/]+)", INSTANCE, Ideas::comment);
        s.on("DELETE", "/m/comment/idea/([^/]+)/([^/]+)", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            Comment c = comment(i, r.groups[2]);
            if (!r.me.admin && !r.me.email.equalsIgnoreCase(c.author))
                throw new Fail(403, "not_allowed", "Only the author can delete a comment", "Solo el autor puede borrar un comentario");
            boolean replies = false;
            for (Comment x : i.comments) replies |= x.parent == c.id;
            if (replies) c.deleted = true;
            else i.comments.remove(c);
            return o("OK", "OK");
        });
        s.on("POST", "/m/comment/([^/]+)/vote", INSTANCE, r -> {
            Idea i = idea(r, r.need("idea"));
            Comment c = comment(i, r.groups[1]);
            c.voters.add(r.me.email);
            return Views.comment(r, r.inst, i, c);
        });
        s.on("GET|POST|PUT|DELETE", "/api/v1/idea/([^/]+)/contribution", INSTANCE, Ideas::contribution);
        s.on("GET", "/api/v1/idea/([^/]+)/document", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            JsonArray a = new JsonArray();
            for (Document d : i.documents) a.add(Views.document(r, i, d));
            return o("items", a.size(), "total", a.size(), "data", a);
        });
        s.on("GET", "/api/v1/idea/([^/]+)/document/upload_url", INSTANCE, r -> {
            Idea i = documentEditor(r, idea(r, r.groups[1]));
            return o("uploadUrl", r.base + "/api/v1/idea/" + i.id + "/document/upload/" + upload(r, "document", i.id));
        });
        s.on("POST", "/api/v1/idea/([^/]+)/document/upload/([^/]+)", INSTANCE, r -> {
            if (r.tooBig) throw new Fail(413, "file_too_big", "The file is bigger than 100 MB", "El fichero supera los 100 MB");
            Idea i = documentEditor(r, idea(r, r.groups[1]));
            if (!i.id.equals(use(r, r.groups[2], "document").ideaId)) throw new Fail(403, "bad_upload_url", "Upload URL of another idea", "URL de subida de otra idea");
            Req.Part part = r.files.get("file");
            if (part == null) throw new Fail(400, "missing_file", "No file", "Falta el fichero");
            Document d = new Document();
            d.key = r.store.nextId("d");
            d.name = part.filename != null && !part.filename.isEmpty() ? part.filename : d.key;
            d.type = part.type != null ? part.type : Store.sniff(part.data);
            d.size = part.data.length;
            d.uploader = r.me.email;
            d.created = System.currentTimeMillis();
            StoredFile f = new StoredFile();
            f.type = d.type;
            f.data = part.data;
            r.store.files.put(d.key, f);
            i.documents.add(d);
            JsonArray a = new JsonArray();
            a.add(Views.document(r, i, d));
            return o("files", a);
        });
        s.on("GET|DELETE", "/api/v1/idea/([^/]+)/document/([^/]+)", INSTANCE, r -> {
            Idea i = idea(r, r.groups[1]);
            for (Document d : i.documents) {
                if (!d.key.equals(r.groups[2])) continue;
                if ("GET".equals(r.method)) {
                    Resp p = new Resp();
                    p.type = d.type;
                    p.body = r.store.files.get(d.key).data;
                    return p;
                }
                documentEditor(r, i);
                i.documents.remove(d);
                r.store.files.remove(d.key);
                return o("OK", "OK");
            }
            throw new Fail(404, "unknown_document", "No such document", "No existe el documento");
        });
    }

    private static Object list(Req r, String word) {
        String status = r.param("status");
        List<String> orgs = r.all("organizations");
        List<JsonElement> all = new ArrayList<>();
        for (Idea i : sorted(r.inst.ideas)) {
            if ("DRAFT".equals(i.status) || "DELETED".equals(i.status)) continue;
            if (status != null && !status.isEmpty() && !status.equals(i.status)) continue;
            if (!orgs.isEmpty() && orgs.stream().noneMatch(i.organizations::contains)) continue;
            if (word != null && !(i.title + " " + i.text).toLowerCase(Locale.ROOT).contains(word)) continue;
            all.add(Views.idea(r, r.inst, i));
        }
        return Views.ideaPage(all, (int) r.num("limit", 10), (int) r.num("offset", 0));
    }

    /** Newest first: by publication, drafts by creation. */
    private static List<Idea> sorted(List<Idea> ideas) {
        List<Idea> l = new ArrayList<>(ideas);
        l.sort(Comparator.comparingLong((Idea i) -> i.published != null ? i.published : i.created).reversed());
        return l;
    }

    /** Title, text, goals ("id##fit"), organizations, challenges ("id##fit") and the anonymous flag. */
    private static void fill(Req r, Idea i) {
        i.title = r.need("title");
        i.text = r.param("text") != null ? r.param("text") : "";
        i.goals.clear();
        for (String v : r.all("goals")) {
            String[] p = v.split("##");
            boolean known = false;
            for (Goal g : r.inst.goals) known |= g.id.equals(p[0]);
            if (!known) throw new Fail(400, "unknown_goal", "Unknown goal " + p[0], "Objetivo desconocido " + p[0]);
            i.goals.put(p[0], p.length > 1 ? Integer.parseInt(p[1].trim()) : 1);
        }
        i.challenges.clear();
        for (String v : r.all("challenges")) {
            String[] p = v.split("##");
            if (r.store.challenge(r.inst, p[0]) == null) throw new Fail(400, "unknown_challenge", "Unknown challenge " + p[0], "Reto desconocido " + p[0]);
            i.challenges.put(p[0], p.length > 1 ? Integer.parseInt(p[1].trim()) : 1);
        }
        i.organizations = r.all("organizations");
        if (r.param("isanonymous") != null) i.anonymous = "true".equals(r.param("isanonymous")) && Store.flag(r.inst, "anonideas");
    }

    private static boolean slugTaken(Instance in, Idea idea) {
        for (Idea i : in.ideas) if (i != idea && i.url != null && i.url.equals(idea.url)) return true;
        return false;
    }

    private static Object publish(Req r) {
        Idea i = own(r, idea(r, r.groups[1]));
        if (!"DRAFT".equals(i.status)) throw new Fail(409, "not_draft", "The idea is already published", "La idea ya está publicada");
        double amount = r.num("amount", 0);
        if (amount < 0 || amount > r.me.balance)
            throw new Fail(400, "not_enough_balance", "You do not have that much to invest", "No tienes tanto para invertir");
        long now = System.currentTimeMillis();
        i.status = "PENDING_SUPPORT";
        i.published = now;
        i.countdownEnds = now + (long) Store.conf(r.inst, "countdownDays") * Store.DAY;
        if (amount > 0) invest(r, i, r.me, amount, "seed");
        return o("owner", o("balance", r.me.balance));
    }

    private static Object invest(Req r) {
        Idea i = idea(r, r.groups[1]);
        double amount = r.num("amount", 0);
        if (!Views.OPEN.contains(i.status))
            throw new Fail(409, "not_investable", "This idea does not take investments now", "Esta idea no admite inversiones ahora");
        if (r.me.email.equalsIgnoreCase(i.owner))
            throw new Fail(403, "own_idea", "You cannot invest in your own idea", "No puedes invertir en tu propia idea");
        if (amount < Store.conf(r.inst, "minimunInvest"))
            throw new Fail(400, "invest_too_low", "The minimum investment is " + Views.amount(Store.conf(r.inst, "minimunInvest")),
                    "La inversión mínima es " + Views.amount(Store.conf(r.inst, "minimunInvest")));
        if (amount > r.me.balance) throw new Fail(400, "not_enough_balance", "You do not have that much to invest", "No tienes tanto para invertir");
        if (amount > Views.maxInvest(r.inst, i, r.me))
            throw new Fail(400, "invest_too_high", "The most you can invest is " + Views.maxInvest(r.inst, i, r.me),
                    "Lo máximo que puedes invertir es " + Views.maxInvest(r.inst, i, r.me));
        double share = i.goal <= 0 ? 1 : i.pledged / i.goal;
        Investment v = invest(r, i, r.me, amount, share < 0.5 ? "first" : share < 1 ? "second" : "third");
        notify(r, i.owner, r.me.email, "INFO", null, "<b>" + r.me.fullname + "</b> invested " + Views.amount(amount) + " in <b>" + i.title + "</b>", i.id, null);
        return Views.investment(r, r.inst, i, v);
    }

    private static Investment invest(Req r, Idea i, User u, double amount, String round) {
        Investment v = new Investment();
        v.id = r.store.nextId("v");
        v.user = u.email;
        v.round = round;
        v.amount = amount;
        v.created = System.currentTimeMillis();
        i.investments.add(v);
        u.balance -= amount;
        i.pledged += amount;
        if ("PENDING_SUPPORT".equals(i.status) && i.pledged >= i.goal) {
            i.status = "SUPPORTED";
            i.supported = v.created;
            notify(r, i.owner, null, "INFO", null, "Your idea <b>" + i.title + "</b> reached its goal", i.id, null);
        }
        return v;
    }

    /** Owner (idea team, while it looks for support) or promoter (innovation team, once approved) invites. */
    private static Object invite(Req r) {
        Idea i = idea(r, r.groups[1]);
        User u = r.store.user(r.inst, r.need("email"));
        if (u == null) throw new Fail(404, "unknown_user", "No such user in this nextinit", "No existe ese usuario en este nextinit");
        boolean innovation;
        if (r.me.email.equalsIgnoreCase(i.owner) && Views.OPEN.contains(i.status)) innovation = false;
        else if (r.me.email.equalsIgnoreCase(i.promoter) && ("APPROVED_BY_IT".equals(i.status) || "PILOT_ACTIVE".equals(i.status))) innovation = true;
        else throw new Fail(403, "invite_not_allowed", "You cannot invite to this team now", "Ahora no puedes invitar a este equipo");
        List<String> team = innovation ? i.iteam : i.team, invited = innovation ? i.iteamInvited : i.teamInvited;
        if (contains(team, u.email) || contains(invited, u.email))
            throw new Fail(409, "already_in_team", "Already in or invited to the team", "Ya está en el equipo o invitado");
        invited.add(u.email);
        Notification n = notify(r, u.email, r.me.email, "INVITE", innovation ? "ITEAM_INVITE" : "TEAM_INVITE",
                "<b>" + r.me.fullname + "</b> invited you to the " + (innovation ? "innovation team" : "team") + " of <b>" + i.title + "</b>", i.id, null);
        n.subject = u.email;
        return o("OK", "OK");
    }

    private static Object comment(Req r) {
        Idea i = idea(r, r.groups[1]);
        Comment c = new Comment();
        c.id = Long.parseLong(r.store.nextId(""));
        c.text = r.need("text");
        c.author = r.me.email;
        c.created = System.currentTimeMillis();
        if (r.param("parent") != null && !r.param("parent").isEmpty()) c.parent = comment(i, r.param("parent")).id;
        i.comments.add(c);
        if (!r.me.email.equalsIgnoreCase(i.owner))
            notify(r, i.owner, r.me.email, "INFO", null, "<b>" + r.me.fullname + "</b> commented on <b>" + i.title + "</b>", i.id, null);
        return Views.comment(r, r.inst, i, c);
    }

    private static Object contribution(Req r) {
        Idea i = idea(r, r.groups[1]);
        if ("GET".equals(r.method)) {
            List<JsonElement> all = new ArrayList<>();
            for (Contribution c : i.contributions) all.add(Views.contribution(r, r.inst, c));
            return Views.ideaPage(all, all.size(), 0);
        }
        if (!Store.flag(r.inst, "contributeAllowed"))
            throw new Fail(403, "contributions_off", "Contributions are not allowed", "No se admiten aportaciones");
        if ("DRAFT".equals(i.status)) throw new Fail(409, "not_published", "The idea is not published", "La idea no está publicada");
        Contribution mine = null;
        for (Contribution c : i.contributions) if (c.user.equalsIgnoreCase(r.me.email)) mine = c;
        if ("DELETE".equals(r.method)) {
            if (mine == null) throw new Fail(404, "no_contribution", "You have no contribution", "No tienes aportación");
            i.contributions.remove(mine);
            return o("OK", "OK");
        }
        if (mine == null) {
            mine = new Contribution();
            mine.user = r.me.email;
            i.contributions.add(mine);
        }
        if (Store.flag(r.inst, "canContributeHours")) mine.hours = (int) r.num("hours", mine.hours);
        if (Store.flag(r.inst, "canContributeBudget")) mine.budget = r.num("budget", mine.budget);
        if (Store.flag(r.inst, "canContributeOther") && r.param("other") != null) mine.other = r.param("other");
        return Views.contribution(r, r.inst, mine);
    }

    static Notification notify(Req r, String to, String sender, String type, String action, String title, String ideaId, String challengeId) {
        Notification n = new Notification();
        n.id = r.store.nextId("n");
        n.to = to;
        n.sender = sender;
        n.icon = sender == null ? "SYSTEM" : "USER";
        n.type = type;
        n.action = action;
        n.title = title;
        n.ideaId = ideaId;
        n.challengeId = challengeId;
        n.emailCode = action != null ? Store.token() : null;
        n.created = System.currentTimeMillis();
        r.inst.notifications.add(n);
        return n;
    }

    /** A one-shot upload token for the caller. */
    private static String upload(Req r, String kind, String ideaId) {
        Upload u = new Upload();
        u.kind = kind;
        u.ideaId = ideaId;
        u.email = r.me.email;
        u.ns = r.inst.id;
        String token = Store.token();
        r.store.uploads.put(token, u);
        return token;
    }

    private static Upload use(Req r, String token, String kind) {
        Upload u = r.store.uploads.get(token);
        if (u == null || !u.kind.equals(kind) || !u.email.equals(r.me.email) || !u.ns.equals(r.inst.id))
            throw new Fail(404, "bad_upload_url", "This upload URL is not valid", "Esta URL de subida no es válida");
        r.store.uploads.remove(token);
        return u;
    }

    private static boolean visible(Req r, Idea i) {
        return !"DELETED".equals(i.status) && (!"DRAFT".equals(i.status) || r.me.email.equalsIgnoreCase(i.owner));
    }

    static Idea idea(Req r, String id) {
        Idea i = r.store.idea(r.inst, id.trim());
        if (i == null || !visible(r, i)) throw new Fail(404, "unknown_idea", "There is no such idea", "No existe esa idea");
        return i;
    }

    private static Idea own(Req r, Idea i) {
        if (!r.me.email.equalsIgnoreCase(i.owner)) throw new Fail(403, "not_owner", "Only the owner can do this", "Solo el autor puede hacerlo");
        return i;
    }

    private static Idea member(Req r, Idea i) {
        if (!r.me.admin && !contains(i.team, r.me.email) && !contains(i.iteam, r.me.email) && !r.me.email.equalsIgnoreCase(i.owner))
            throw new Fail(403, "not_in_team", "Only the idea's team can do this", "Solo el equipo de la idea puede hacerlo");
        return i;
    }

    /** As the app decides who may edit an idea's documents: admins, innovation users and the idea's team. */
    private static Idea documentEditor(Req r, Idea i) {
        if (!r.me.admin && !r.me.innovation && !contains(i.team, r.me.email) && !r.me.email.equalsIgnoreCase(i.owner))
            throw new Fail(403, "not_allowed", "Only the idea's team can change its documents", "Solo el equipo de la idea puede cambiar sus documentos");
        return i;
    }

    private static Comment comment(Idea i, String id) {
        for (Comment c : i.comments) if (String.valueOf(c.id).equals(id.trim())) return c;
        throw new Fail(404, "unknown_comment", "There is no such comment", "No existe ese comentario");
    }
}
