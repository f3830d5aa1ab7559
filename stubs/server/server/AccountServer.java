/*
 * Serves the app's account, group, invitation and sync requests from in-memory maps: register
 * binds each path to a handler on a JDK HttpServer, and add wraps each one so that a path that
 * only matches by prefix gets 404, the bearer token is looked up under a lock on the instance, a
 * path needing auth without a known token gets error 5, and a RuntimeException from the handler
 * gets 400. One counter, nextId, numbers users, groups, lists, invitations and messages alike.
 * Uploaded rows are kept per group and table under their uid, each stamped with the group's next
 * sequence number, and sync returns those above the client's ts that came from another token.
 * Signing in or up replaces the user's earlier token. Invitations and their answers become
 * messages that sync hands over once, keeping only codes 1 and 2, marked as sent.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the app's account and sync server: accounts, groups (a shared inventory),
 * shared shopping lists, invitations, server messages and the synced rows, all kept in memory.
 * Form fields and JSON keys are the ones the app's requests and models use; passwords and bearer
 * tokens are checked. Replies carry "sucs" 1, or 0 with an "err" code the app reads
 * (1 exists / bad credentials / already invited, 5 unknown token, 6 invitation gone).
 */
public class AccountServer {
    static final String SEP = "%!%";
    static final String[] TABLES = {"hm", "ct", "lc", "ut", "sp", "pd", "pt", "ht"};

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Long, Group> groups = new HashMap<>();
    final Map<Long, Group> lists = new HashMap<>();
    final Map<Long, Invite> invites = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    long nextId = 1;

    static class User {
        long id, group, defaultGroup;
        String name, email, password;
    }

    /** An inventory group or a shared list's group: its members and synced rows. */
    static class Group {
        long id, owner, seq;
        final Set<Long> members = new LinkedHashSet<>();
        final Map<String, Map<String, Row>> rows = new HashMap<>();
        JsonElement shopping;
    }

    static class Row {
        JsonElement value;
        long seq;
        String token;
    }

    static class Invite {
        long id, group, from;
        boolean list;
        String email, listName;
        int status;
    }

    interface Handler {
        Object handle(Map<String, String> form, String body, User user);
    }

    public static void register(HttpServer http) {
        AccountServer s = new AccountServer();
        s.add(http, "/", true, s::sync);
        s.add(http, "/register.php", false, (f, b, u) -> s.signUp(f));
        s.add(http, "/signin.php", false, (f, b, u) -> s.signIn(f));
        s.add(http, "/forgottenpassword.php", false, (f, b, u) -> s.users.containsKey(f.get("email")) ? ok() : error(1));
        s.add(http, "/update.php", true, (f, b, u) -> s.store(s.groups.get(u.group), JsonParser.parseString(b).getAsJsonObject(), s.tokenOf(u)));
        s.add(http, "/updatelist.php", true, s::updateLists);
        s.add(http, "/invite.php", true, s::invite);
        s.add(http, "/updateinvite.php", true, s::answer);
        s.add(http, "/getstatus.php", true, s::status);
        s.add(http, "/quitgroup.php", true, s::quit);
        s.add(http, "/deleteinvite.php", true, s::deleteInvite);
        s.add(http, "/changename.php", true, (f, b, u) -> {
            u.name = f.get("name");
            return ok();
        });
    }

    void add(HttpServer http, String path, boolean auth, Handler handler) {
        http.createContext(path, exchange -> {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                StandInServer.reply(exchange, 404, "{}");
                return;
            }
            String body = StandInServer.body(exchange);
            Object result;
            synchronized (this) {
                User user = tokens.get(bearer(exchange));
                if (auth && user == null) {
                    result = error(5);
                } else {
                    try {
                        result = handler.handle(StandInServer.form(body), body, user);
                    } catch (RuntimeException e) {
                        StandInServer.reply(exchange, 400, "{}");
                        return;
                    }
                }
            }
            StandInServer.reply(exchange, 200, gson.toJson(result));
        });
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    String tokenOf(User user) {
        for (Map.Entry<String, User> e : tokens.entrySet()) {
            if (e.getValue() == user) return e.getKey();
        }
        return null;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("sucs", 1);
        return o;
    }

    static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("sucs", 0);
        o.addProperty("err", code);
        return o;
    }

    String newToken(User user) {
        tokens.values().remove(user);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user);
        return token;
    }

    Group newGroup(Map<Long, Group> into, long owner) {
        Group g = new Group();
        g.id = nextId++;
        g.owner = owner;
        g.members.add(owner);
        into.put(g.id, g);
        return g;
    }

    JsonObject account(User u) {
        JsonObject o = ok();
        o.addProperty("token", newToken(u));
        o.addProperty("gid", u.group);
        o.addProperty("gidd", u.defaultGroup);
        o.addProperty("uSid", u.id);
        o.addProperty("nm", u.name);
        return o;
    }

    Object signUp(Map<String, String> f) {
        if (users.containsKey(f.get("email"))) return error(1);
        User u = new User();
        u.id = nextId++;
        u.name = f.get("name");
        u.email = f.get("email");
        u.password = f.get("password");
        u.group = u.defaultGroup = newGroup(groups, u.id).id;
        users.put(u.email, u);
        JsonObject o = account(u);
        StringBuilder pending = new StringBuilder();
        for (JsonObject m : messages) {
            if (u.email.equals(m.get("emT").getAsString()) && m.get("cde").getAsInt() == 1) {
                pending.append(pending.length() > 0 ? SEP : "").append(m);
            }
        }
        if (pending.length() > 0) o.addProperty("mSv", pending.toString());
        return o;
    }

    Object signIn(Map<String, String> f) {
        User u = users.get(f.get("email"));
        if (u == null || !u.password.equals(f.get("password"))) return error(1);
        return account(u);
    }

    /** Keeps each row of an upload under its uuid, stamped with the group's next sequence. */
    Object store(Group g, JsonObject data, String token) {
        for (String table : data.keySet()) {
            if (!data.get(table).isJsonArray()) continue;
            for (JsonElement e : data.getAsJsonArray(table)) {
                Row r = new Row();
                r.value = e;
                r.seq = ++g.seq;
                r.token = token;
                g.rows.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(e.getAsJsonObject().get("uid").getAsString(), r);
            }
        }
        return ok();
    }

    /** The rows others sent since ts, the shared lists asked for, and the user's new messages. */
    Object sync(Map<String, String> f, String body, User u) {
        Group g = groups.get(u.group);
        String token = tokenOf(u);
        long since = Long.parseLong(f.getOrDefault("ts", "0"));
        JsonObject data = new JsonObject();
        for (String table : TABLES) {
            JsonArray rows = changed(g, table, since, token);
            if (rows.size() > 0) data.add(table, rows);
        }
        List<String> segments = new ArrayList<>();
        if (data.size() > 0) segments.add(data.toString());
        JsonArray listInvites = new JsonArray();
        for (Group list : lists.values()) {
            if (!list.members.contains(u.id)) continue;
            JsonObject segment = new JsonObject();
            segment.add("lsh", list.shopping);
            segment.add("prdlsh", changed(list, "prdlsh", 0, token));
            segments.add(segment.toString());
            JsonObject invite = new JsonObject();
            invite.addProperty("gId", list.id);
            invite.add("uLS", members(list));
            listInvites.add(invite);
        }
        JsonObject o = ok();
        o.addProperty("ts", g.seq == 0 ? "0" : String.valueOf(g.seq));
        o.addProperty("json", String.join(SEP, segments));
        o.addProperty("lIv", listInvites.toString());
        StringBuilder mine = new StringBuilder();
        for (JsonObject m : new ArrayList<>(messages)) {
            if (u.email.equals(m.get("emT").getAsString()) && !m.has("sent")) {
                mine.append(mine.length() > 0 ? SEP : "").append(m);
                if (m.get("cde").getAsInt() != 1 && m.get("cde").getAsInt() != 2) messages.remove(m);
                else m.addProperty("sent", 1);
            }
        }
        o.addProperty("mSv", mine.toString());
        return o;
    }

    static JsonArray changed(Group g, String table, long since, String token) {
        JsonArray rows = new JsonArray();
        for (Row r : g.rows.getOrDefault(table, new HashMap<>()).values()) {
            if (r.seq > since && !r.token.equals(token)) rows.add(r.value);
        }
        return rows;
    }

    JsonObject member(Invite i) {
        return member(users.get(i.email), i.id, i.email);
    }

    JsonObject member(User to, long invite, String email) {
        JsonObject m = new JsonObject();
        m.addProperty("uI", to == null ? 0 : to.id);
        m.addProperty("iLI", invite);
        m.addProperty("em", email);
        m.addProperty("nm", to == null ? "" : to.name);
        return m;
    }

    /** A shared list's users (uLS): its owner and the members, each with the invitation that brought them. */
    JsonArray members(Group list) {
        JsonArray members = new JsonArray();
        for (User user : users.values()) {
            if (!list.members.contains(user.id)) continue;
            long invite = 0;
            for (Invite i : invites.values()) {
                if (i.list && i.group == list.id && i.email.equals(user.email)) invite = i.id;
            }
            members.add(member(user, invite, user.email));
        }
        return members;
    }

    Object updateLists(Map<String, String> f, String body, User u) {
        String token = tokenOf(u);
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            Group list = lists.get(e.getAsJsonObject().get("idGrp").getAsLong());
            if (list == null || !list.members.contains(u.id)) return error(3);
            JsonObject shared = e.getAsJsonObject().getAsJsonObject("lstShd");
            if (shared.has("lsh")) list.shopping = shared.get("lsh");
            store(list, shared, token);
        }
        return ok();
    }

    void message(int code, User from, String to, Invite invite, long group) {
        JsonObject m = new JsonObject();
        m.addProperty("iMS", nextId++);
        m.addProperty("cde", code);
        m.addProperty("status", 0);
        m.addProperty("dte", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        m.addProperty("nmF", from.name);
        m.addProperty("emF", from.email);
        m.addProperty("emT", to);
        m.addProperty("uSid", from.id);
        m.addProperty(invite != null && invite.list ? "iLG" : "iG", group);
        if (invite != null) {
            m.addProperty(invite.list ? "iLI" : "iI", invite.id);
            if (invite.list) m.addProperty("shn", invite.listName);
        }
        messages.add(m);
    }

    void tellMembers(Group g, int code, User from, Invite invite) {
        for (User other : users.values()) {
            if (other != from && g.members.contains(other.id)) message(code, from, other.email, invite, g.id);
        }
    }

    /** Invites an email to the inventory, or with list=1 to a shopping list, made shared here when iLG is 0. */
    Object invite(Map<String, String> f, String body, User u) {
        boolean list = "1".equals(f.get("list"));
        Group g;
        if (!list) {
            g = groups.get(u.group);
        } else if ("0".equals(f.getOrDefault("iLG", "0"))) {
            g = newGroup(lists, u.id);
            g.shopping = JsonParser.parseString(f.get("json")).getAsJsonObject().get("lsh");
            g.shopping.getAsJsonObject().addProperty("iLG", g.id);
        } else {
            g = lists.get(Long.parseLong(f.get("iLG")));
        }
        String email = f.get("email");
        for (Invite i : invites.values()) {
            if (i.list == list && i.group == g.id && i.email.equals(email)) return error(i.status == 2 ? 6 : 1);
        }
        User to = users.get(email);
        if (to != null && g.members.contains(to.id)) return error(1);
        Invite i = new Invite();
        i.id = nextId++;
        i.list = list;
        i.group = g.id;
        i.from = u.id;
        i.email = email;
        i.listName = f.get("shn");
        invites.put(i.id, i);
        message(list ? 2 : 1, u, email, i, g.id);
        JsonObject o = ok();
        o.addProperty("idInv", i.id);
        o.addProperty("idGrp", g.id);
        return o;
    }

    /** Accepts (acn 1) or refuses the invitation of the user's message iMS. */
    Object answer(Map<String, String> f, String body, User u) {
        JsonObject m = null;
        for (JsonObject candidate : messages) {
            if (candidate.get("iMS").getAsString().equals(f.get("iMS")) && u.email.equals(candidate.get("emT").getAsString())) m = candidate;
        }
        Invite i = m == null ? null : invites.get(m.has("iI") ? m.get("iI").getAsLong() : m.get("iLI").getAsLong());
        if (i == null || i.status != 0) return error(6);
        messages.remove(m);
        User from = null;
        for (User other : users.values()) if (other.id == i.from) from = other;
        if (!"1".equals(f.get("acn"))) {
            i.status = 2;
            message(i.list ? 8 : 18, u, from.email, i, i.group);
            return ok();
        }
        i.status = 1;
        Group g = (i.list ? lists : groups).get(i.group);
        g.members.add(u.id);
        tellMembers(g, i.list ? 7 : 17, u, i);
        if (!i.list) {
            groups.get(u.group).members.remove(u.id);
            u.group = g.id;
            return account(u);
        }
        JsonObject shared = new JsonObject();
        shared.add("lsh", g.shopping);
        shared.add("prdlsh", changed(g, "prdlsh", 0, ""));
        JsonObject o = ok();
        o.addProperty("idGrp", g.id);
        o.addProperty("idInv", i.id);
        o.addProperty("uSid", u.id);
        o.addProperty("json", shared.toString());
        o.add("uLS", members(g));
        return o;
    }

    /** With iLG, the invitations of that shared list (lInv); without, the inventory's other users (ivt). */
    Object status(Map<String, String> f, String body, User u) {
        List<String> found = new ArrayList<>();
        JsonObject o = ok();
        if (f.containsKey("iLG")) {
            for (Invite i : invites.values()) {
                if (!i.list || i.group != Long.parseLong(f.get("iLG"))) continue;
                JsonObject m = member(i);
                JsonObject invite = new JsonObject();
                invite.addProperty("em", i.email);
                invite.add("nm", m.get("nm"));
                invite.addProperty("st", i.status);
                invite.addProperty("iLI", i.id);
                invite.addProperty("gId", i.group);
                invite.add("uSid", m.get("uI"));
                found.add(invite.toString());
            }
            o.addProperty("lInv", String.join(SEP, found));
            return o;
        }
        for (User other : users.values()) {
            if (other != u && other.group == u.group) {
                found.add(user(other.name, other.email, 1, other.id).toString());
            }
        }
        for (Invite i : invites.values()) {
            if (!i.list && i.group == u.group && i.status == 0) found.add(user("", i.email, 0, 0).toString());
        }
        o.addProperty("ivt", String.join(SEP, found));
        return o;
    }

    static JsonObject user(String name, String email, int status, long id) {
        JsonObject o = new JsonObject();
        o.addProperty("nm", name);
        o.addProperty("em", email);
        o.addProperty("st", status);
        o.addProperty("ls", "0");
        o.addProperty("uSid", id);
        return o;
    }

    /** Leaves a shared list (iLG), or the inventory: back to the user's own, or a new one for its owner. */
    Object quit(Map<String, String> f, String body, User u) {
        if (f.containsKey("iLG")) {
            Group list = lists.get(Long.parseLong(f.get("iLG")));
            if (list == null || !list.members.remove(u.id)) return error(3);
            tellMembers(list, list.owner == u.id ? 4 : 5, u, null);
            if (list.owner == u.id) lists.remove(list.id);
            return ok();
        }
        Group g = groups.get(u.group);
        g.members.remove(u.id);
        tellMembers(g, 15, u, null);
        u.group = u.group != u.defaultGroup ? u.defaultGroup : (u.defaultGroup = newGroup(groups, u.id).id);
        groups.get(u.group).members.add(u.id);
        return account(u);
    }

    Object deleteInvite(Map<String, String> f, String body, User u) {
        Invite i = invites.get(Long.parseLong(f.getOrDefault("iLI", "0")));
        Group list = i == null ? null : lists.get(i.group);
        if (list == null || list.owner != u.id) return error(3);
        invites.remove(i.id);
        User to = users.get(i.email);
        if (to != null && list.members.remove(to.id)) message(6, u, to.email, i, list.id);
        if ("4".equals(f.get("diLG"))) lists.remove(list.id);
        return ok();
    }
}
