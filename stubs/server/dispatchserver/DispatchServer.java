/*
 * Stand-in replacement of the dispatch and CRM servers for running and testing the app; not the
 * real service. It keeps one small company's state in memory, seeded from seed.json beside this
 * file, answers the REST calls the app makes (Api) and talks to it over the driver WebSocket
 * (<wsLink>/ws/driver). Loopback only.
 */
package dispatchserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server's state, the dispatcher's actions (public methods, for tests) and the driver socket.
 * State lives in the seed's JSON tree; keys starting with "_" are the server's own and never sent.
 */
public class DispatchServer {
    /** As the app parses server times (yyyy-MM-dd'T'HH:mm:ssZ). */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final Map<Integer, String> STATUS = Map.of(0, "Unassigned", 1, "New", 2, "Assigned", 3, "Accepted",
            5, "In route", 6, "Picked up", 8, "Canceled", 9, "No show", 10, "Completed");

    final Gson gson = new Gson();
    final JsonObject db;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Pushed messages not yet acknowledged with read_hash, by hash, oldest first. */
    final Map<String, Object[]> pending = Collections.synchronizedMap(new LinkedHashMap<>());
    /** What the app handed in that has no other home, each marked "what": file, offline_batch, payment, logout, recovery_code. */
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private int nextId = 1000;
    private HttpServer http;
    private ExecutorService pool;
    private Socket socket;
    private int wsPort;

    /** One login: a driver, or an assistant or attendant riding with driver. */
    static class Session {
        String token, role, device;
        JsonObject user;
        int driver, vehicle, route;
    }

    /** What one socket connection has told the server. */
    static class Conn {
        WebSocket ws;
        String device;
        JsonObject vehicle;
        Session session;
    }

    DispatchServer(JsonObject seed) {
        db = seed;
        for (JsonObject o : all("orders")) fillOrder(o);
    }

    public static DispatchServer start(int port) throws IOException, InterruptedException {
        return start(port, Paths.get(System.getProperty("dispatchserver.seed", "stubs/server/dispatchserver/seed.json")));
    }

    public static DispatchServer start(int port, Path seed) throws IOException, InterruptedException {
        OffsetDateTime now = OffsetDateTime.now().truncatedTo(ChronoUnit.MINUTES); // "now+N": N minutes from start-up
        String json = Pattern.compile("\"now([+-]\\d+)\"").matcher(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))
                .replaceAll(m -> '"' + now.plusMinutes(Long.parseLong(m.group(1))).format(TIME) + '"');
        DispatchServer s = new DispatchServer(JsonParser.parseString(json).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", new Api(s));
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        s.socketUp();
        return s;
    }

    /** The network drops: the driver socket closes its connections and takes no new ones until socketUp(). */
    public void socketDown() throws InterruptedException {
        socket.stop(1000);
    }

    /** The driver socket listens (again, on the same port). */
    public void socketUp() throws InterruptedException {
        socket = new Socket(wsPort);
        socket.start();
        socket.started.await(10, TimeUnit.SECONDS);
        wsPort = socket.getPort();
    }

    /**
     * Ends every session but keeps both listeners up, so what a finished test's screens still send
     * gets a 401 instead of a refused connection, which the app retries at once and for ever.
     */
    public void retire() {
        sessions.clear();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        pool.shutdownNow();
        socket.stop(1000);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public int getWsPort() { return wsPort; }

    /** The company's API link, as the CRM hands it to the app. */
    public String getUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** The company's WS link; the app appends /ws/driver. */
    public String getWsUrl() { return "ws://127.0.0.1:" + getWsPort(); }

    /** The live state tree (orders, threads, messages, vehicles, ...), for tests to read. */
    public JsonObject state() { return db; }

    /** Whether a tablet's socket is open in the driver's session (after its login or init). */
    public boolean online(int driverId) {
        return conns().anyMatch(c -> c.ws.isOpen() && c.session != null && c.session.driver == driverId);
    }

    public List<JsonObject> received() { return received; }

    public static void main(String[] args) throws IOException, InterruptedException {
        DispatchServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Dispatch and CRM stand-in at " + s.getUrl() + " (WebSocket " + s.getWsUrl()
                + "/ws/driver); installation code " + str(s.db.getAsJsonObject("company"), "installation_code"));
    }

    // dispatcher's actions

    public synchronized JsonObject order(int id) { return out(find("orders", id)); }

    /** A new unassigned order, offered to logged-in drivers as available; fields in the app's order JSON. */
    public synchronized JsonObject createOrder(JsonObject fields) {
        JsonObject o = fields.deepCopy();
        o.addProperty("id", newId());
        o.addProperty("status", 1);
        o.addProperty("_available", true);
        db.getAsJsonArray("orders").add(o);
        fillOrder(o);
        int count = where("orders", x -> bool(x, "_available")).size();
        sessions.values().stream().filter(s -> s.role.equals("driver")).forEach(s -> push(s.driver, "available_orders", obj("count", count)));
        return out(o);
    }

    /**
     * Assigns an order to a driver's route and pushes it to the driver as new_order: New (1) for a
     * company driver to view, Assigned (2) as an offer to an independent driver (driver_type 1).
     */
    public synchronized JsonObject assignOrder(int orderId, int driverId) {
        JsonObject o = find("orders", orderId);
        o.addProperty("_driver", driverId);
        o.remove("_available");
        setStatus(o, i(find("drivers", driverId).getAsJsonObject("profile"), "driver_type") == 1 ? 2 : 1);
        push(driverId, "new_order", out(o)); // the route changes once the driver answers (update_processes)
        return out(o);
    }

    public synchronized void cancelOrder(int orderId) {
        JsonObject o = find("orders", orderId);
        setStatus(o, 8);
        push(i(o, "_driver"), "cancel_order", out(o));
        push(i(o, "_driver"), "force_update_next_point", new JsonObject());
    }

    public synchronized void unassignOrder(int orderId) {
        JsonObject o = find("orders", orderId);
        int driver = i(o, "_driver");
        setStatus(o, 0);
        o.add("_driver", JsonNull.INSTANCE);
        push(driver, "unassign_order", out(o));
    }

    /** Merges changes into an order and pushes manual_order_update. */
    public synchronized JsonObject updateOrder(int orderId, JsonObject changes) {
        JsonObject o = find("orders", orderId);
        changes.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        setStatus(o, i(o, "status"));
        push(i(o, "_driver"), "manual_order_update", out(o));
        return out(o);
    }

    /** Approves the no-show a driver asked for: the order closes as no-show. */
    public synchronized void approveNoShow(int orderId) {
        JsonObject o = find("orders", orderId);
        setStatus(o, 9);
        push(i(o, "_driver"), "no_show_approve", obj("id", orderId));
    }

    /** Refuses a no-show for now: the driver keeps waiting so many minutes. */
    public synchronized void keepWaiting(int orderId, int minutes) {
        JsonObject o = find("orders", orderId);
        o.addProperty("keep_waiting", true);
        o.addProperty("keep_waiting_left", minutes);
        push(i(o, "_driver"), "keep_waiting", obj("id", orderId, "wait_time", minutes));
    }

    public synchronized JsonObject assignMultiload(int driverId, int... orderIds) {
        return assignGroup("multiloads", "multiload", "multiload", driverId, orderIds);
    }

    public synchronized JsonObject assignRunLeg(int driverId, int... orderIds) {
        return assignGroup("run_legs", "run_leg", "new_run_leg", driverId, orderIds);
    }

    private JsonObject assignGroup(String table, String key, String type, int driverId, int[] orderIds) {
        JsonObject g = obj("id", newId(), "_driver", driverId, "orders", orderIds);
        db.getAsJsonArray(table).add(g);
        for (int id : orderIds) {
            JsonObject o = find("orders", id);
            o.add(key, obj("id", i(g, "id")));
            o.addProperty("_driver", driverId);
            setStatus(o, 2);
        }
        push(driverId, type, group(g));
        return group(g);
    }

    /** A dispatcher's chat message to a driver, in their shared thread. */
    public synchronized JsonObject sendMessage(int driverId, String text) {
        int dispatcher = i(db.getAsJsonObject("dispatcher"), "id");
        JsonObject thread = thread(List.of(driverId, dispatcher), List.of(), dispatcher);
        JsonObject m = addMessage(str(thread, "id"), dispatcher, text);
        JsonObject out = message(m);
        out.add("thread_data", chatRoom(thread, driverId));
        push(driverId, "simple_message", "message", out);
        return out;
    }

    /** The dispatcher logs a driver out: unset_driver goes to the tablet and the session ends. */
    public synchronized void logoutDriver(int driverId) {
        JsonObject data = obj("driver_payments", driverPayments(driverId));
        sessions.values().stream().filter(s -> s.driver == driverId && s.role.equals("driver"))
                .forEach(s -> sendTo(s, wrap("unset_driver", "logout_response", data)));
        endSessions(driverId);
    }

    /** The dispatcher logs a driver in on the tablet that sits in a vehicle (set_driver). */
    public synchronized JsonObject loginDriver(int driverId, int vehicleId) {
        Conn tablet = conns().filter(c -> c.vehicle != null && i(c.vehicle, "id") == vehicleId)
                .findFirst().orElseThrow(() -> new IllegalStateException("no tablet in vehicle " + vehicleId));
        endSessions(driverId);
        Session s = open("driver", find("drivers", driverId), driverId, tablet.device, vehicleId);
        JsonObject data = loginResponse(s, null, null, false);
        send(tablet, wrap("set_driver", "data", data));
        return data;
    }

    public synchronized JsonObject sendAttention(int driverId, String text, boolean needConfirm) {
        JsonObject a = obj("id", newId(), "text", text, "url", "", "need_confirm", needConfirm);
        db.getAsJsonArray("attention").add(a);
        push(driverId, "attention_message", attention(a, driverId));
        return a;
    }

    public synchronized void startBreak(int driverId, int minutes) {
        JsonObject d = find("drivers", driverId);
        d.addProperty("_break_until", System.currentTimeMillis() + minutes * 60000L);
        push(driverId, "at_break", breakState(driverId));
    }

    public synchronized void endBreak(int driverId) {
        find("drivers", driverId).remove("_break_until");
        push(driverId, "out_break", breakState(driverId));
    }

    /** Any other push the app knows (update_app, route_changed, maintenance_message, ...), payload under key. */
    public synchronized void notifyDriver(int driverId, String type, String key, JsonObject payload) {
        push(driverId, type, key, payload);
    }

    // sessions and logins

    /** personal_login, assistant_login and attendant_login. */
    synchronized JsonObject login(JsonObject b, String only) throws Api.Fail {
        String device = str(b, "device_imei");
        JsonObject assistant = member(b, "assistant", "assistants");
        JsonObject attendant = member(b, "attendant", "attendants");
        if (only != null) { // a helper joins a driver already on this vehicle or route
            Session drv = sessions.values().stream().filter(s -> s.role.equals("driver")
                    && (s.vehicle == i(b, "vehicle") || s.route == i(b, "route"))).findFirst()
                    .orElseThrow(() -> Api.fail(400, "non_fields_errors", "No driver is logged in on this vehicle."));
            JsonObject user = only.equals("assistant") ? assistant : attendant;
            if (user == null) throw Api.fail(400, only, "Enter the " + only + "'s ID and password.");
            JsonObject r = new JsonObject();
            r.add(only, helper(only, user, drv));
            return r;
        }
        JsonObject driver = user("drivers", str(b, "driver"), str(b, "driver_password"));
        if (driver == null) throw Api.fail(400, "driver", "Unable to log in with the given driver ID and password.");
        JsonObject vehicle = vehicle(str(b, "qr_code"), str(b, "plate"));
        if (vehicle == null && b.has("vehicle")) vehicle = find("vehicles", i(b, "vehicle"));
        if (vehicle == null) throw Api.fail(400, "non_fields_errors", "Select a vehicle: scan its QR code or enter its plate.");
        int id = i(driver, "id");
        Session old = sessions.values().stream().filter(s -> s.driver == id && s.role.equals("driver")).findFirst().orElse(null);
        boolean force = old != null && !Objects.equals(old.device, device);
        if (force && !bool(b, "force"))
            throw Api.fail(400, "driver", "This driver is logged in on another tablet. Tick Force login to log in here.");
        if (force) sendTo(old, wrap("unset_driver", "logout_response", obj("driver_payments", driverPayments(id))));
        endSessions(id);
        Session s = open("driver", driver, id, device, i(vehicle, "id"));
        JsonObject a = assistant == null ? null : helper("assistant", assistant, s);
        JsonObject t = attendant == null ? null : helper("attendant", attendant, s);
        if (force) // the other tablet has been logged out: tell this one once it has its answer
            CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(() -> conns().filter(c -> Objects.equals(c.device,
                    device)).forEach(c -> send(c, obj("type", "notification_info", "remote_logout", obj("kind", "force", "accepted", true)))));
        return loginResponse(s, a, t, force);
    }

    private JsonObject member(JsonObject b, String role, String table) throws Api.Fail {
        if (str(b, role) == null || str(b, role).isEmpty()) return null;
        JsonObject u = user(table, str(b, role), str(b, role + "_password"));
        if (u == null) throw Api.fail(400, role, "Unable to log in with the given " + role + " ID and password.");
        return u;
    }

    private JsonObject user(String table, String username, String password) {
        return all(table).stream().filter(u -> str(u, "username").equals(username)
                && str(u, "password").equals(password)).findFirst().orElse(null);
    }

    private JsonObject helper(String role, JsonObject user, Session drv) {
        Session s = open(role, user, drv.driver, drv.device, drv.vehicle);
        return obj("id", i(user, "id"), "username", str(user, "username"), "first_name", str(user, "first_name"),
                "last_name", str(user, "last_name"), "token", s.token);
    }

    Session open(String role, JsonObject user, int driver, String device, int vehicle) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.role = role;
        s.user = user;
        s.driver = driver;
        s.device = device;
        s.vehicle = vehicle;
        s.route = i(find("drivers", driver), "route");
        sessions.put(s.token, s);
        return s;
    }

    /** Ends a driver's session and those of the helpers riding with the driver. */
    synchronized void endSessions(int driverId) {
        sessions.values().removeIf(s -> s.driver == driverId);
    }

    JsonObject loginResponse(Session s, JsonObject assistant, JsonObject attendant, boolean force) {
        JsonObject d = s.user;
        JsonObject driver = obj("id", i(d, "id"), "username", str(d, "username"), "token", s.token,
                "vehicle_id", s.vehicle, "profile_id", i(d, "profile_id"), "content_types", db.get("content_types"),
                "has_signature", bool(d, "has_signature"), "authorize_login_id", str(d, "authorize_login_id"),
                "authorize_client_key", str(d, "authorize_client_key"), "unconfirmed_routes", d.has("_unconfirmed_routes") ? d.get("_unconfirmed_routes") : new JsonArray(),
                "password_change_required", bool(d, "password_change_required"));
        JsonObject rt = find("routes", s.route); // setup is done unless a route says otherwise
        JsonObject r = obj("driver", driver, "route", route(s.route), "delay", false, "force", force,
                "setup_completed", rt == null || !rt.has("setup_completed") || bool(rt, "setup_completed"));
        if (assistant != null) r.add("assistant", assistant);
        if (attendant != null) r.add("attendant", attendant);
        return r;
    }

    JsonObject route(int id) {
        JsonObject r = find("routes", id);
        return obj("id", id, "with_segments", r != null && bool(r, "with_segments"));
    }

    JsonObject vehicle(String qr, String plate) {
        return where("vehicles", v -> (qr != null && qr.equals(str(v, "qr_code")))
                || (plate != null && plate.equalsIgnoreCase(str(v, "plate")))).stream().findFirst().orElse(null);
    }

    // orders and the rest

    synchronized int newId() { return nextId++; }

    void setStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("status_value", STATUS.getOrDefault(status, String.valueOf(status)));
    }

    /** Status text, lists the app reads without a null check, and the reasons a driver may cancel for. */
    void fillOrder(JsonObject o) {
        setStatus(o, i(o, "status"));
        for (String k : new String[]{"payment_methods", "order_items"})
            if (!o.has(k)) o.add(k, new JsonArray());
        if (!o.has("reasons")) o.add("reasons", gson.toJsonTree(where("reasons", r -> "cancel".equals(str(r, "kind_value")))));
    }

    /** A copy without the server's own keys. */
    static JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.keySet().removeIf(k -> k.startsWith("_"));
        return c;
    }

    List<JsonObject> orders(int driverId, int... statuses) {
        List<JsonObject> r = where("orders", o -> i(o, "_driver") == driverId && !bool(o, "_future")
                && (statuses.length == 0 || java.util.Arrays.stream(statuses).anyMatch(st -> st == i(o, "status"))));
        r.sort(Comparator.comparing(o -> str(o, "perfect_pu_time")));
        return r;
    }

    /** A multiload or run leg with its orders written out. */
    JsonObject group(JsonObject g) {
        JsonArray orders = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("orders")) orders.add(out(find("orders", id.getAsInt())));
        JsonObject r = out(g);
        r.add("orders", orders);
        return r;
    }

    JsonObject breakState(int driverId) {
        long until = find("drivers", driverId).has("_break_until") ? find("drivers", driverId).get("_break_until").getAsLong() : 0;
        long left = (until - System.currentTimeMillis() + 59999) / 60000;
        left = Math.max(0, left);
        return obj("at_break", left > 0, "time_left_minutes", left, "time_left", String.format("%02d:%02d", left / 60, left % 60));
    }

    JsonObject attention(JsonObject a, int driverId) {
        JsonObject c = out(a);
        c.addProperty("is_read", a.has("_read_by") && a.getAsJsonArray("_read_by").contains(new JsonPrimitive(driverId)));
        return c;
    }

    /** Cash and check sums and voucher count of what the driver collected. */
    JsonObject driverPayments(int driverId) {
        double cash = 0, check = 0;
        int vouchers = 0;
        for (JsonObject p : received)
            if ("payment".equals(str(p, "what")) && i(p, "driver") == driverId) {
                int method = i(p, "payment_method");
                if (method == 2) cash += p.get("amount").getAsDouble();
                if (method == 3) check += p.get("amount").getAsDouble();
                if (method == 4) vouchers += p.getAsJsonArray("orders").size();
            }
        return obj("cash", cash, "check", check, "vouchers", vouchers);
    }

    // chat

    JsonObject participant(int id) {
        JsonObject d = id == i(db.getAsJsonObject("dispatcher"), "id") ? db.getAsJsonObject("dispatcher") : find("drivers", id);
        boolean online = d == db.getAsJsonObject("dispatcher") || sessions.values().stream().anyMatch(s -> s.driver == id);
        return obj("id", id, "username", str(d, "username"), "first_name", str(d, "first_name"),
                "last_name", str(d, "last_name"), "name", str(d, "first_name") + " " + str(d, "last_name"),
                "avatar", "", "profile_type", i(d, "profile_type"), "is_online", online,
                "profile", obj("staff_type_value", d.has("profile_type") ? "Dispatcher" : "Driver"));
    }

    /**
     * The thread with exactly these participants and clients, opened when there is none and
     * announced to the participants other than the one who opened it.
     */
    JsonObject thread(List<Integer> ids, List<Integer> clients, int opener) {
        List<Integer> want = ids.stream().sorted().collect(Collectors.toList());
        for (JsonObject t : all("threads"))
            if (t.getAsJsonArray("participants").size() == want.size()
                    && want.stream().allMatch(id -> t.getAsJsonArray("participants").contains(new JsonPrimitive(id)))
                    && t.get("client_participants").equals(gson.toJsonTree(clients))) return t;
        String now = OffsetDateTime.now().format(TIME);
        JsonObject t = obj("id", "t" + newId(), "participants", want, "client_participants", clients,
                "created", now, "updated", now);
        db.getAsJsonArray("threads").add(t);
        for (int id : want)
            if (id != opener && find("drivers", id) != null) push(id, "new_thread", "chat_room", chatRoom(t, id));
        return t;
    }

    JsonObject chatRoom(JsonObject t, int viewer) {
        JsonObject c = out(t);
        JsonArray list = new JsonArray();
        for (JsonElement p : t.getAsJsonArray("participants")) list.add(participant(p.getAsInt()));
        c.add("participants_list", list);
        JsonArray clients = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("client_participants")) clients.add(client(id.getAsInt(), viewer));
        c.add("client_participants_list", clients);
        List<JsonObject> ms = where("messages", m -> str(m, "thread").equals(str(t, "id")));
        ms.sort(Comparator.comparing(m -> str(m, "created")));
        if (!ms.isEmpty()) c.add("last_message", message(ms.get(ms.size() - 1)));
        c.addProperty("unread_count", ms.stream().filter(m -> !bool(m, "is_read") && i(m, "sender") != viewer).count());
        c.addProperty("total_count", ms.size());
        return c;
    }

    /** A client as a chat participant, named from the client detail of the viewer's orders. */
    JsonObject client(int id, int viewer) {
        JsonObject d = orders(viewer).stream().map(o -> o.getAsJsonObject("client_detail"))
                .filter(c -> i(c, "id") == id).findFirst().orElse(null);
        return obj("id", id, "first_name", str(d, "first_name"), "last_name", str(d, "last_name"),
                "name", str(d, "first_name") + " " + str(d, "last_name"), "avatar", "", "is_online", false,
                "profile", obj("staff_type_value", "Client"));
    }

    JsonObject addMessage(String threadId, int sender, String text) {
        String now = OffsetDateTime.now().format(TIME);
        JsonObject m = obj("id", newId(), "thread", threadId, "sender", sender, "text", text,
                "created", now, "is_read", false);
        db.getAsJsonArray("messages").add(m);
        find("threads", threadId).addProperty("updated", now);
        return m;
    }

    JsonObject message(JsonObject m) {
        JsonObject c = out(m);
        c.add("sender", participant(i(m, "sender")));
        c.addProperty("username", str(c.getAsJsonObject("sender"), "username"));
        return c;
    }

    // the driver socket

    static JsonObject wrap(String type, String key, JsonElement payload) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add(key, payload);
        return m;
    }

    void push(int driverId, String type, JsonObject data) { push(driverId, type, "data", data); }

    /**
     * Sends payload under key to the driver's tablet, with a hash under data (the app answers
     * read_hash); kept until then, and sent in an info bundle at the next init if unread.
     */
    void push(int driverId, String type, String key, JsonObject payload) {
        if (driverId == 0) return;
        String hash = UUID.randomUUID().toString();
        JsonObject m = wrap(type, key, payload.deepCopy());
        if (!m.has("data")) m.add("data", new JsonObject());
        m.getAsJsonObject("data").addProperty("hash", hash);
        pending.put(hash, new Object[]{driverId, m});
        sessions.values().stream().filter(s -> s.driver == driverId && s.role.equals("driver")).forEach(s -> sendTo(s, m));
    }

    void sendTo(Session s, JsonObject m) {
        conns().filter(c -> c.session == s).forEach(c -> send(c, m));
    }

    Stream<Conn> conns() {
        return socket.getConnections().stream().map(w -> (Conn) w.getAttachment()).filter(Objects::nonNull);
    }

    void send(Conn c, JsonObject m) {
        if (c.ws.isOpen()) c.ws.send(m.toString());
    }

    synchronized void onSocket(Conn c, JsonObject m) {
        String type = str(m, "type");
        if (type == null) return;
        switch (type) {
            case "pre_init":
                c.device = str(m, "device_id");
                c.vehicle = vehicle(str(m, "qr_code"), str(m, "plate"));
                send(c, c.vehicle == null
                        ? obj("type", "pinit_error", "msg", "Vehicle not found: scan its QR code or enter its plate.")
                        : obj("type", "pinit_success", "vehicle_name", str(c.vehicle, "name")));
                break;
            case "init":
                Session s = sessions.get(String.valueOf(str(m, "token")));
                if (s == null) {
                    send(c, obj("type", "init_error", "msg", "Your session has ended."));
                    break;
                }
                c.session = s;
                c.device = str(m, "device_id");
                c.vehicle = find("vehicles", s.vehicle);
                send(c, obj("type", "init_success"));
                List<JsonObject> unread = new ArrayList<>();
                synchronized (pending) {
                    pending.values().removeIf(p -> (int) p[0] == s.driver && unread.add((JsonObject) p[1]));
                }
                if (!unread.isEmpty()) send(c, wrap("info", "messages", gson.toJsonTree(unread)));
                break;
            case "pre_login":
                c.device = str(m, "device_id");
                send(c, obj("type", "pre_login_success"));
                break;
            case "read_hash":
                pending.remove(str(m, "hash"));
                break;
            case "update_location":
                if (c.session != null) find("drivers", c.session.driver).add("_location", m.get("location"));
                break;
            case "typing":
            case "end_typing":
                JsonObject t = find("threads", str(m, "thread_id"));
                if (c.session != null && t != null) t.addProperty("_driver_typing", type.equals("typing"));
                break;
            default:
        }
    }

    class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Socket(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Conn c = new Conn();
            c.ws = conn;
            conn.setAttachment(c);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                onSocket(conn.getAttachment(), JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

        @Override
        public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); }

        @Override
        public void onStart() { started.countDown(); }
    }

    // JSON helpers

    List<JsonObject> where(String table, java.util.function.Predicate<JsonObject> p) {
        return all(table).stream().filter(p).collect(Collectors.toList());
    }

    List<JsonObject> all(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) r.add(e.getAsJsonObject());
        return r;
    }

    /** The row whose id equals id (numbers and strings alike), or null. */
    JsonObject find(String table, Object id) {
        return all(table).stream().filter(o -> o.has("id") && o.get("id").getAsString().equals(String.valueOf(id)))
                .findFirst().orElse(null);
    }

    /** A JSON object from key, value pairs; values go through Gson. */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : gson.toJsonTree(kv[k + 1]));
        return o;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static int i(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : 0;
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }
}
