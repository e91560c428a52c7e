/*
 * Stand-in replacement of the dispatch and CRM servers for running and testing the app; not the
 * real service. This part answers the REST calls the app makes (API/IApiRequest.java), reading
 * and changing the state DispatchServer keeps.
 */
package dispatchserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import dispatchserver.DispatchServer.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.util.stream.Collectors.toList;

import static dispatchserver.DispatchServer.bool;
import static dispatchserver.DispatchServer.i;
import static dispatchserver.DispatchServer.out;
import static dispatchserver.DispatchServer.str;

/** The REST endpoints, one route per method and path; numbers in a path are its ids. */
class Api implements HttpHandler {
    /** An error answer: HTTP code and the body the app's ErrorResponse reads. */
    static class Fail extends Exception {
        final int code;
        final JsonObject body = new JsonObject();

        Fail(int code, String field, String message) {
            super(message);
            this.code = code;
            JsonArray a = new JsonArray();
            a.add(message);
            body.add(field, a);
        }
    }

    static Fail fail(int code, String field, String message) { return new Fail(code, field, message); }

    interface Route { JsonElement on(Req r) throws Exception; }

    class Req {
        String path, contentType;
        Map<String, String> q = new HashMap<>();
        byte[] raw;
        Session s;

        JsonObject obj() { return json().getAsJsonObject(); }

        JsonElement json() { return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)); }

        int id() { return Integer.parseInt(path.replaceAll(".*/(\\d+)/$", "$1")); }

        int q(String k, int def) { return q.containsKey(k) ? Integer.parseInt(q.get(k)) : def; }
    }

    private final DispatchServer srv;
    private final Map<String, Route> routes = new HashMap<>();
    /** The calls the app makes without a token. */
    private static final List<String> OPEN = List.of("POST crm/installation_code/", "GET commons/tablet_url/",
            "POST accounts/personal_login/", "POST accounts/assistant_login/", "POST accounts/attendant_login/",
            "POST accounts/create_recovery_code/", "POST accounts/reset_password/");

    Api(DispatchServer srv) {
        this.srv = srv;
        // CRM and logins
        on("POST crm/installation_code/", r -> company(r.obj()));
        on("GET commons/tablet_url/", r -> srv.obj("app_version", str(srv.db, "app_version")));
        on("POST accounts/personal_login/", r -> srv.login(r.obj(), null));
        on("POST accounts/assistant_login/", r -> srv.login(r.obj(), "assistant"));
        on("POST accounts/attendant_login/", r -> srv.login(r.obj(), "attendant"));
        on("POST accounts/create_recovery_code/", r -> recoveryCode(r.obj()));
        on("POST accounts/reset_password/", r -> resetPassword(r.obj()));
        on("POST accounts/personal_logout/", r -> logout(r));
        on("POST accounts/assistant_logout/", r -> helperLogout(r));
        on("POST accounts/attendant_logout/", r -> helperLogout(r));
        on("POST accounts/change_own_password/", r -> {
            r.s.user.addProperty("password", str(r.obj(), "new_password"));
            return flag(r.s.user, "password_change_required", false);
        });
        on("GET accounts/profile/{}/", r -> profile(r.s));
        on("GET commons/tablet_settings/", r -> srv.db.get("settings"));
        // orders and route
        on("GET routes/next_point/", r -> nextPoint(r.s));
        on("GET orders/driver_order/", r -> r.q.containsKey("active_only")
                ? outs(srv.orders(r.s.driver, 1, 2, 3, 5, 6))
                : page(r, "results", srv.orders(r.s.driver, 0, 8, 9, 10), true));
        on("POST orders/future_orders/", r -> outs(srv.where("orders", o ->
                bool(o, "_future") && i(o, "_driver") == r.s.driver && (!bool(r.obj(), "will_calls") || bool(o, "will_call")))));
        on("GET orders/preassigned_orders/", r -> page(r, "results", srv.orders(r.s.driver, 1), false));
        on("GET orders/available_orders/", r -> page(r, "results",
                srv.where("orders", o -> bool(o, "_available")), false));
        on("POST orders/request_available_order/", r -> takeAvailable(r));
        on("POST orders/decline_pre_assigned/", r -> {
            JsonObject o = own(r.s, i(r.obj(), "order"));
            o.add("_driver", JsonNull.INSTANCE);
            srv.setStatus(o, 0);
            return out(o);
        });
        on("POST orders/dispatch_now_by_driver/", r -> step(own(r.s, i(r.obj(), "order")), 3, 1, 2));
        on("POST orders/update_by_driver/", r -> updateStatus(r.s, r.obj()));
        on("POST orders/force_complete/", r -> step(own(r.s, i(r.obj(), "order")), 10, 3, 5, 6));
        on("POST orders/super_cancel/", r -> cancel(r));
        on("POST orders/odometer/", r -> odometer(r.s, r.obj()));
        on("POST orders/driver_unpaid/", r -> outs(srv.orders(r.s.driver, 6, 10).stream().filter(o ->
                !bool(o, "is_payed") && o.has("price") && o.get("price").getAsDouble() > 0).collect(toList())));
        on("POST orders/request_today_orders/", r -> {
            srv.orders(r.s.driver, 1, 2).forEach(o -> srv.push(r.s.driver, "new_order", out(o)));
            return null;
        });
        on("POST orders/driver_to_depot/", r -> {
            flag(srv.find("drivers", r.s.driver), "_to_depot");
            srv.push(r.s.driver, "update_to_depot", new JsonObject());
            return null;
        });
        on("POST orders/offline_mode_batch/", r -> offlineBatch(r));
        on("GET orders/driver_multiloads/", r -> groups("multiloads", r.s));
        on("POST orders/accept_multiload/", r -> {
            JsonObject m = srv.find("multiloads", i(r.obj(), "multiload"));
            JsonArray accepted = r.obj().has("orders") ? r.obj().getAsJsonArray("orders") : m.getAsJsonArray("orders");
            for (JsonElement id : m.getAsJsonArray("orders").deepCopy()) { // the orders left out are declined
                JsonObject o = own(r.s, id.getAsInt());
                if (accepted.contains(id)) step(o, 3, 1, 2, 3);
                else {
                    o.add("_driver", JsonNull.INSTANCE);
                    o.remove("multiload");
                    srv.setStatus(o, 0);
                    m.getAsJsonArray("orders").remove(id);
                }
            }
            return srv.group(m);
        });
        on("POST orders/pickup_multiload/", r -> { // loads an order riding along in route: shown loaded until its stop is left (nextPoint)
            JsonObject o = own(r.s, i(r.obj(), "order"));
            if (i(o, "status") != 3 || i(o, "fake_status") != 5) throw fail(400, "order", "Order " + i(o, "id") + " is not in route.");
            o.addProperty("fake_status", 6);
            return out(o);
        });
        on("GET orders/driver_run_legs/", r -> groups("run_legs", r.s));
        on("POST orders/accept_run_leg/", r -> acceptRunLeg(r));
        on("POST routes/vehicle_to_home/", r -> flag(srv.find("drivers", r.s.driver), "_vehicle_home"));
        on("POST routes/driver_go_now/", r -> {
            flag(srv.find("drivers", r.s.driver), "_go_now");
            return srv.obj("orders", outs(srv.orders(r.s.driver, 1, 2, 3, 5, 6)));
        });
        on("POST routes/complete_setup/", r -> {
            srv.find("routes", r.s.route).addProperty("setup_completed", true);
            return srv.obj("setup_completed", true);
        });
        on("GET routes/detailed_vehicle_route/", r -> vehicleRoute(r.s));
        on("GET vehicles/break/{}/", r -> srv.breakState(r.s.driver));
        // vehicle
        on("POST vehicles/vehicle_mileage/", r -> {
            JsonObject m = r.obj();
            srv.find("vehicles", i(m, "vehicle") != 0 ? i(m, "vehicle") : r.s.vehicle).add("mileage", m.get("mileage"));
            m.addProperty("id", srv.newId());
            return m;
        });
        on("POST routes/set_wheelchairs/", r -> {
            srv.find("vehicles", r.s.vehicle).add("wheelchairs", r.obj());
            return r.obj();
        });
        on("GET invoices/item/", r -> srv.db.get("items"));
        on("GET routes/route_items/", r -> {
            JsonObject route = srv.find("routes", r.q("route", r.s.route));
            return route != null && route.has("_items") ? route.get("_items") : new JsonArray();
        });
        on("POST routes/route_items/", r -> {
            srv.find("routes", r.s.route).add("_items", r.obj().get("items"));
            return null;
        });
        on("GET vehicles/maintenance/items/", r -> page(r, "maintenance", srv.all("maintenance").stream()
                .filter(m -> str(m, "vehicle_type") == null || i(m, "vehicle_type") == r.q("vehicle_type", i(m, "vehicle_type")))
                .collect(toList()), false));
        on("POST vehicles/check_list/", r -> {
            JsonObject c = r.obj();
            c.addProperty("id", srv.newId());
            c.addProperty("_driver", r.s.driver);
            c.addProperty("created", OffsetDateTime.now().format(DispatchServer.TIME));
            srv.all("check_lists");
            srv.db.getAsJsonArray("check_lists").add(c);
            return out(c);
        });
        on("GET vehicles/check_list/{}/", r -> out(found(srv.find("check_lists", r.id()))));
        on("PUT vehicles/check_list/{}/", r -> {
            JsonObject c = found(srv.find("check_lists", r.id()));
            r.obj().entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
            return out(c);
        });
        on("GET commons/reason/", r -> outs(srv.where("reasons", x ->
                (!r.q.containsKey("action") || r.q.get("action").equals(str(x, "kind_value")))
                        && (!r.q.containsKey("kind") || r.q("kind", 0) == i(x, "kind")))));
        // payments, files, notes, attention
        on("POST payments/mobile_pay/", r -> pay(r.s, r.obj()));
        on("GET payments/driver_payments/", r -> srv.driverPayments(r.s.driver));
        on("POST commons/sync_file/", r -> file(r));
        on("GET commons/note/", r -> notes(r));
        on("POST commons/note/", r -> {
            JsonObject n = r.obj();
            n.addProperty("id", srv.newId());
            n.addProperty("owner", r.s.driver);
            n.addProperty("created", OffsetDateTime.now().format(DispatchServer.TIME));
            srv.db.getAsJsonArray("notes").add(n);
            return note(n);
        });
        on("GET commons/list_attention_message/", r -> outs(srv.all("attention").stream()
                .map(x -> srv.attention(x, r.s.driver)).collect(toList())));
        on("POST commons/read_attention_message/", r -> {
            for (JsonElement id : r.obj().getAsJsonArray("messages")) {
                JsonObject x = srv.find("attention", id.getAsInt());
                if (x != null && !x.has("_read_by")) x.add("_read_by", new JsonArray());
                if (x != null) x.getAsJsonArray("_read_by").add(r.s.driver);
            }
            return null;
        });
        // chat
        on("GET dialogs/thread/", r -> page(r, "threads", srv.all("threads").stream()
                .filter(t -> t.getAsJsonArray("participants").toString().matches(".*\\b" + r.s.driver + "\\b.*"))
                .sorted(Comparator.comparing((JsonObject t) -> str(t, "updated")).reversed())
                .map(t -> srv.chatRoom(t, r.s.driver)).collect(toList()), false));
        on("POST dialogs/thread/", r -> {
            List<Integer> ids = new ArrayList<>();
            r.obj().getAsJsonArray("participants").forEach(p -> ids.add(p.getAsInt()));
            if (!ids.contains(r.s.driver)) ids.add(r.s.driver);
            List<Integer> clients = new ArrayList<>();
            r.obj().getAsJsonArray("client_participants").forEach(p -> clients.add(p.getAsInt()));
            return srv.chatRoom(srv.thread(ids, clients, r.s.driver), r.s.driver);
        });
        on("GET dialogs/message/", r -> { // pages from the newest, each page oldest first as the app lists them
            JsonObject p = page(r, "messages", srv.all("messages").stream()
                .filter(m -> str(m, "thread").equals(r.q.get("thread"))).sorted(Comparator.comparing((JsonObject m) ->
                        str(m, "created")).reversed()).map(srv::message).collect(toList()), false);
            List<JsonElement> ms = new ArrayList<>();
            p.getAsJsonArray("messages").forEach(ms::add);
            java.util.Collections.reverse(ms);
            p.add("messages", srv.gson.toJsonTree(ms));
            return p;
        });
        on("POST dialogs/message/", r -> srv.message(srv.addMessage(
                str(found(srv.find("threads", str(r.obj(), "thread"))), "id"), r.s.driver, str(r.obj(), "text"))));
        on("POST dialogs/set_read/", r -> {
            for (JsonElement id : r.obj().getAsJsonArray("ids")) {
                JsonObject m = srv.find("messages", id.getAsString());
                if (m != null) m.addProperty("is_read", true);
            }
            return null;
        });
        on("GET dialogs/client_participants/", r -> outs(srv.orders(r.s.driver).stream()
                .map(o -> o.getAsJsonObject("client_detail")).distinct().map(c -> srv.obj("id", i(c, "id"),
                        "full_name", str(c, "first_name") + " " + str(c, "last_name"), "profile_type_value", "Client"))
                .collect(toList())));
    }

    private void on(String route, Route r) { routes.put(route, r); }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            Req r = new Req();
            r.path = x.getRequestURI().getPath();
            r.contentType = x.getRequestHeaders().getFirst("Content-Type");
            r.raw = x.getRequestBody().readAllBytes();
            if (x.getRequestURI().getRawQuery() != null)
                for (String kv : x.getRequestURI().getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    r.q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            String key = x.getRequestMethod() + " " + r.path.replaceFirst("^/api/v1/", "").replaceAll("/\\d+(?=/)", "/{}");
            Route route = routes.get(key);
            if (route == null) throw fail(404, "detail", "Not found.");
            synchronized (srv) {
                if (!OPEN.contains(key)) {
                    String auth = x.getRequestHeaders().getFirst("Authorization");
                    r.s = auth == null ? null : srv.sessions.get(auth.replaceFirst("^Token ", ""));
                    if (r.s == null) throw fail(401, "detail", "Invalid token.");
                }
                body = route.on(r);
            }
        } catch (Fail f) {
            code = f.code;
            body = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            code = 400;
            body = fail(400, "non_fields_errors", String.valueOf(e)).body;
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    // handlers

    private JsonElement company(JsonObject b) throws Fail {
        JsonObject c = srv.db.getAsJsonObject("company");
        if (!str(c, "installation_code").equals(str(b, "installation_code")))
            throw fail(404, "non_fields_errors", "Unknown installation code.");
        return srv.obj("name", str(c, "name"), "api_link", srv.getUrl(), "ws_link", srv.getWsUrl(),
                "state_code", str(c, "state_code"), "state_name", str(c, "state_name"));
    }

    private JsonObject anyUser(String username) {
        for (String t : new String[]{"drivers", "assistants", "attendants"})
            for (JsonObject u : srv.all(t)) if (username != null && username.equals(str(u, "username"))) return u;
        return null;
    }

    private JsonElement recoveryCode(JsonObject b) throws Fail {
        JsonObject u = anyUser(str(b, "username"));
        if (u == null) throw fail(400, "username", "No user with this ID.");
        String code = String.format("%06d", new Random().nextInt(1000000));
        u.addProperty("_recovery_code", code);
        srv.received.add(srv.obj("what", "recovery_code", "username", str(b, "username"),
                "recovery_method", str(b, "recovery_method"), "code", code));
        return null;
    }

    private JsonElement resetPassword(JsonObject b) throws Fail {
        JsonObject u = anyUser(str(b, "username"));
        if (u == null) throw fail(400, "username", "No user with this ID.");
        if (str(b, "recovery_code") == null || !str(b, "recovery_code").equals(str(u, "_recovery_code")))
            throw fail(400, "non_fields_errors", "The recovery code is wrong.");
        u.remove("_recovery_code");
        u.addProperty("password", str(b, "new_password"));
        return null;
    }

    private JsonElement logout(Req r) {
        JsonObject b = r.obj();
        JsonObject res = srv.obj("driver_payments", srv.driverPayments(r.s.driver));
        srv.received.add(srv.obj("what", "logout", "driver", r.s.driver, "logout", b));
        srv.find("drivers", r.s.driver).remove("_to_depot");
        srv.endSessions(r.s.driver);
        return res;
    }

    private JsonElement helperLogout(Req r) {
        srv.sessions.remove(r.s.token);
        return new JsonObject();
    }

    private JsonElement flag(JsonObject o, String k) { return flag(o, k, true); }

    private JsonElement flag(JsonObject o, String k, boolean v) {
        o.addProperty(k, v);
        return null;
    }

    private JsonElement profile(Session s) {
        JsonObject d = srv.find("drivers", s.driver);
        JsonObject p = d.getAsJsonObject("profile").deepCopy();
        JsonObject v = srv.find("vehicles", s.vehicle);
        p.add("vehicle_detail", srv.obj("id", i(v, "id"), "name", str(v, "name"), "plate", str(v, "plate"),
                "vehicle_type", i(v, "vehicle_type")));
        return srv.obj("id", i(d, "id"), "username", str(d, "username"),
                "first_name", str(d, "first_name"), "last_name", str(d, "last_name"), "profile", p);
    }

    /** An order on this driver's route, or the error the app shows under "order". */
    private JsonObject own(Session s, int id) throws Fail {
        JsonObject o = srv.find("orders", id);
        if (o == null || i(o, "_driver") != s.driver) throw fail(400, "order", "Order " + id + " is not on your route.");
        return o;
    }

    /** The id of the multiload the order belongs to, or 0. */
    private static int multiload(JsonObject o) {
        return o.has("multiload") && o.get("multiload").isJsonObject() ? i(o.getAsJsonObject("multiload"), "id") : 0;
    }

    private static <T> T found(T o) throws Fail {
        if (o == null) throw fail(404, "detail", "Not found.");
        return o;
    }

    /** Moves an order to status "to" when it is in one of the "from" statuses. */
    private JsonObject step(JsonObject o, int to, int... from) throws Fail {
        for (int f : from)
            if (i(o, "status") == f) {
                srv.setStatus(o, to);
                return out(o);
            }
        throw fail(400, "order", "Order " + i(o, "id") + " cannot go from " + str(o, "status_value") + " to "
                + DispatchServer.STATUS.get(to) + ".");
    }

    private JsonElement updateStatus(Session s, JsonObject b) throws Fail {
        JsonObject o = own(s, i(b, "order"));
        if (b.has("action_time") || b.has("point")) o.add("_last_action", srv.obj("time", b.get("action_time"), "point", b.get("point")));
        if (b.has("reason") && !b.get("reason").isJsonNull()) o.add("_reason", b.get("reason"));
        switch (String.valueOf(str(b, "status"))) {
            case "view":
                if (bool(b, "accepted")) return step(o, 3, 1, 2);
                if (i(srv.find("drivers", s.driver).getAsJsonObject("profile"), "driver_type") != 1)
                    return step(o, 3, 1, 2); // a company driver has seen the order: it is on the route
                o.add("_driver", JsonNull.INSTANCE);
                return step(o, 0, 1, 2);
            case "in_route":
                JsonObject moved = step(o, 5, 3);
                // The multiload's other assigned orders ride along: still assigned, shown in route (fake_status).
                JsonObject m = srv.find("multiloads", multiload(o));
                if (m != null)
                    for (JsonElement id : m.getAsJsonArray("orders"))
                        if (i(srv.find("orders", id.getAsInt()), "status") == 3) srv.updateOrder(id.getAsInt(), srv.obj("fake_status", 5));
                return moved;
            case "start":
                return step(o, 6, 3, 5);
            case "finish":
                o.addProperty("keep_waiting", false);
                return step(o, 10, 6);
            case "call_out":
                o.addProperty("call_out", true);
                return step(o, i(o, "status"), 3, 5);
            case "no_show":
                JsonObject settings = srv.find("drivers", s.driver).getAsJsonObject("profile").getAsJsonObject("driver_settings");
                if (!bool(settings, "enabled_no_show_reasons")) { // the dispatcher decides, also after a keep waiting
                    o.addProperty("no_show", true);
                    o.addProperty("keep_waiting", false);
                    return step(o, i(o, "status"), 3, 5);
                }
                return step(o, 9, 3, 5);
            default:
                throw fail(400, "order", "Unknown status " + str(b, "status") + ".");
        }
    }

    private JsonElement cancel(Req r) throws Fail {
        JsonObject b = r.obj();
        JsonObject o = own(r.s, i(b, "order"));
        JsonObject settings = srv.find("drivers", r.s.driver).getAsJsonObject("profile").getAsJsonObject("driver_settings");
        if (i(o, "status") == 5 && !bool(settings, "in_route_to_cancel"))
            throw fail(400, "order", "An order in route cannot be cancelled.");
        boolean reasonsAsked = bool(settings, "enabled_reasons") && bool(settings, "enabled_for_drivers")
                && bool(settings, "enabled_cancel_reasons") && o.getAsJsonArray("reasons").size() > 0;
        if ("yes".equals(r.q.get("cancel_approved")) || !reasonsAsked) {
            o.add("_cancel_reasons", b.get("cancel_reasons"));
            step(o, 8, 1, 2, 3, 5);
        }
        return srv.obj("order", out(o), "reasons_settings", settings);
    }

    private JsonElement odometer(Session s, JsonObject b) throws Fail {
        boolean start = bool(b, "is_start_value");
        for (JsonElement id : b.getAsJsonArray("orders")) own(s, id.getAsInt()).add(start ? "odometer_start" : "odometer_end", b.get("value"));
        srv.find("vehicles", s.vehicle).add("odometer", b.get("value"));
        return b;
    }

    private JsonElement takeAvailable(Req r) throws Fail {
        JsonObject o = srv.find("orders", i(r.obj(), "order"));
        if (o == null || !bool(o, "_available")) throw fail(400, "order", "This order has been taken.");
        o.remove("_available");
        o.addProperty("_driver", r.s.driver);
        return step(o, 3, 1, 2);
    }

    private JsonElement acceptRunLeg(Req r) throws Fail {
        JsonObject b = r.obj();
        JsonObject leg = found(srv.find("run_legs", i(b, "run_leg")));
        for (JsonElement id : leg.getAsJsonArray("orders")) {
            JsonObject o = own(r.s, id.getAsInt());
            if (!bool(b, "confirm")) o.add("_driver", JsonNull.INSTANCE);
            step(o, bool(b, "confirm") ? 3 : 0, 1, 2, 3);
        }
        if (!bool(b, "confirm")) leg.add("_driver", JsonNull.INSTANCE);
        return srv.group(leg);
    }

    private JsonElement groups(String table, Session s) {
        return outs(srv.all(table).stream().filter(g -> i(g, "_driver") == s.driver).map(srv::group).collect(toList()));
    }

    /** Pick-up and drop-off stops of the route still to do, in time order, then the depot or home. */
    private JsonElement vehicleRoute(Session s) {
        List<JsonObject> stops = new ArrayList<>();
        for (JsonObject o : srv.orders(s.driver, 2, 3, 5, 6)) {
            if (i(o, "status") != 6) stops.add(srv.obj("kind", "PU", "order", i(o, "id"), "address", str(o, "pick_up_address"),
                    "time", str(o, "perfect_pu_time")));
            stops.add(srv.obj("kind", "DO", "order", i(o, "id"), "address", str(o, "drop_off_address"), "time", str(o, "planned_do")));
        }
        stops.sort(Comparator.comparing(e -> str(e, "time")));
        // The route ends at the depot, or at the driver's home when the vehicle goes home.
        stops.add(bool(srv.find("drivers", s.driver), "_vehicle_home") ? srv.obj("kind", "HOME", "address", "Driver's home")
                : srv.obj("kind", "DEPOT", "address", "Depot"));
        return srv.gson.toJsonTree(stops);
    }

    /** What to do next, worked out from the driver's orders (kinds as NextPointLogic reads them). */
    private JsonElement nextPoint(Session s) {
        JsonObject d = srv.find("drivers", s.driver);
        JsonElement depot = srv.db.get("depot");
        JsonObject np = srv.obj("kind", 0, "kind_value", "Waiting for instructions", "next_to_depot", false,
                "is_multiload", false, "multiload_orders", new JsonArray(), "current_time_seconds", 0, "end_point", depot);
        if (bool(d, "_to_depot")) return srv.obj("kind", 7, "kind_value", "To depot", "end_point", depot,
                "next_to_depot", true, "is_multiload", false, "multiload_orders", new JsonArray(), "current_time_seconds", 0);
        List<JsonObject> active = srv.orders(s.driver, 3, 5, 6);
        JsonObject o = null;
        for (int st : new int[]{6, 5, 3})
            for (JsonObject c : active) if (o == null && i(c, "status") == st) o = c;
        if (o == null) {
            if (srv.orders(s.driver, 1, 2).isEmpty() && !srv.orders(s.driver, 8, 9, 10).isEmpty()) {
                np.addProperty("next_to_depot", true);
                np.addProperty("current_time_seconds", 300);
            }
            return np;
        }
        // A multiload's stops: its pick-up addresses in time order, then the drop-off. The orders
        // loaded at a pick-up where none is left waiting are loaded orders from then on.
        int ml = multiload(o);
        List<JsonObject> ms = active.stream().filter(c -> ml != 0 && multiload(c) == ml).collect(toList());
        List<JsonObject> waiting = ms.stream().filter(c -> i(c, "status") != 6 && i(c, "fake_status") != 6).collect(toList());
        for (JsonObject c : ms)
            if (i(c, "fake_status") == 6 && waiting.stream().noneMatch(w -> Objects.equals(str(w, "pick_up_address"), str(c, "pick_up_address")))) {
                c.remove("fake_status");
                srv.updateOrder(i(c, "id"), srv.obj("status", 6));
            }
        if (!waiting.isEmpty()) o = waiting.get(0);
        String id = String.valueOf(i(o, "id"));
        int st = i(o, "fake_status") == 5 ? 5 : i(o, "status");
        np.addProperty("kind", st == 6 ? 4 : st == 5 ? 3 : 1);
        np.addProperty("kind_value", st == 6 ? "To drop-off" : st == 5 ? "To pick-up" : "Waiting for pick-up");
        np.addProperty(st == 6 ? "progress_orders" : st == 5 ? "way_orders" : "wait_orders", id);
        np.add("end_point", o.get(st == 6 ? "drop_off_point" : "pick_up_point"));
        np.addProperty("end_time", str(o, st == 6 ? "planned_do" : "perfect_pu_time"));
        if (st == 3 && str(o, "perfect_pu_time") != null) {
            long left = java.time.Duration.between(OffsetDateTime.now(), OffsetDateTime.parse(str(o, "perfect_pu_time"),
                    DispatchServer.TIME)).toMinutes();
            np.addProperty("end_after", String.valueOf(Math.max(0, left)));
        }
        if (ml != 0) { // the multiload's orders handled at this stop
            np.addProperty("is_multiload", true);
            String at = st == 6 ? "drop_off_address" : "pick_up_address";
            for (JsonObject c : ms) if (Objects.equals(str(c, at), str(o, at))) np.getAsJsonArray("multiload_orders").add(i(c, "id"));
        }
        return np;
    }

    private JsonElement pay(Session s, JsonObject b) throws Fail {
        int method = i(b, "payment_method");
        if (method == 1) throw fail(400, "non_fields_errors", "Card payments cannot be taken here.");
        double amount = 0;
        JsonArray ids = b.getAsJsonArray("orders");
        for (JsonElement id : ids) {
            JsonObject o = own(s, id.getAsInt());
            amount += o.has("price") ? o.get("price").getAsDouble() : 0;
            o.addProperty("is_payed", true);
        }
        JsonObject p = srv.obj("what", "payment", "driver", s.driver, "amount", amount);
        b.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        srv.received.add(p);
        return srv.obj("order_ids", ids, "orders", ids, "is_payed", true);
    }

    /** A signature (multipart sync_file): recorded, marked on its order(s), then file_loaded. */
    private JsonElement file(Req r) {
        String boundary = r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        JsonObject f = srv.obj("what", "file", "driver", r.s.driver, "many_routes", "true".equals(r.q.get("many_routes")));
        for (String part : new String(r.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !name.find()) continue;
            String value = part.substring(h + 4).replaceFirst("\r\n$", "");
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (file.find()) {
                f.addProperty("file_name", file.group(1));
                f.addProperty("size", value.length());
            } else f.addProperty(name.group(1), value);
        }
        srv.received.add(f);
        List<JsonObject> orders = new ArrayList<>();
        if (String.valueOf(i(srv.db.getAsJsonObject("content_types"), "order")).equals(str(f, "content_type"))) {
            JsonObject group = bool(f, "many_routes") ? srv.find("multiloads", str(f, "object_id")) : null;
            if (group != null) group.getAsJsonArray("orders").forEach(id -> orders.add(srv.find("orders", id.getAsInt())));
            else if (srv.find("orders", str(f, "object_id")) != null) orders.add(srv.find("orders", str(f, "object_id")));
        }
        for (JsonObject o : orders)
            o.addProperty("10".equals(str(f, "kind")) ? "has_client_signature_pu" : "has_client_signature_do", true);
        srv.push(r.s.driver, "file_loaded", srv.obj("object_id", str(f, "object_id")));
        return null;
    }

    private JsonElement notes(Req r) {
        List<JsonObject> ns = srv.all("notes").stream().filter(n -> String.valueOf(i(n, "content_type")).equals(r.q.get("ct"))
                && String.valueOf(i(n, "object_id")).equals(r.q.get("object")))
                .sorted(Comparator.comparing((JsonObject n) -> str(n, "created")).reversed()).collect(toList());
        if (r.q.containsKey("last_active") && ns.size() > 1) ns = ns.subList(0, 1);
        ns = ns.stream().map(this::note).collect(toList());
        return r.q.containsKey("limit") ? page(r, "notes", ns, false) : outs(ns);
    }

    private JsonObject note(JsonObject n) {
        JsonObject c = out(n);
        c.add("owner", srv.participant(i(n, "owner")));
        return c;
    }

    private JsonElement offlineBatch(Req r) {
        JsonArray errors = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            try {
                if ("odometer".equals(str(item, "action"))) odometer(r.s, item.getAsJsonObject("data"));
                else updateStatus(r.s, item.getAsJsonObject("data"));
            } catch (Fail f) {
                errors.add(f.getMessage());
            }
        }
        srv.received.add(srv.obj("what", "offline_batch", "driver", r.s.driver, "items", r.json(), "errors", errors));
        return null;
    }

    // helpers

    private JsonArray outs(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(out(o)));
        return a;
    }

    /** Django-style page: count, next and previous links with limit and offset, and the items under key. */
    private JsonObject page(Req r, String key, List<JsonObject> items, boolean newestFirst) {
        List<JsonObject> all = new ArrayList<>(items);
        if (newestFirst) java.util.Collections.reverse(all);
        int limit = r.q("limit", Math.max(1, all.size())), offset = r.q("offset", 0);
        String base = srv.getUrl() + r.path.substring(1) + "?" + r.q.entrySet().stream()
                .filter(e -> !e.getKey().equals("limit") && !e.getKey().equals("offset"))
                .map(e -> e.getKey() + "=" + e.getValue() + "&").collect(java.util.stream.Collectors.joining()) + "limit=" + limit + "&offset=";
        JsonObject p = srv.obj("count", all.size(),
                "next", offset + limit < all.size() ? base + (offset + limit) : null,
                "previous", offset > 0 ? base + Math.max(0, offset - limit) : null);
        p.add(key, outs(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
        return p;
    }
}
