// Stand-in for the household app's web API, used by the tests and the start; it does the real work in memory.
package com.welvito.inmp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final String CHILD = "CHILD";

    private static class Household {
        String id, username, email, password;
    }

    private static class User {
        String id, householdId, title, first, last, phone, phoneType, registrationId, unlockCode;
        boolean locked;
    }

    private final HttpServer server;
    private final Map<String, Household> households = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private int nextId = 1;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start() {
        try {
            ApiServer api = new ApiServer();
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- inspection for tests ----

    public synchronized JSONObject user(String userId) {
        User u = users.get(userId);
        if (u == null) return null;
        JSONObject o = new JSONObject();
        put(o, "user_id", u.id);
        put(o, "household_id", u.householdId);
        put(o, "title", s(u.title));
        put(o, "first_name", s(u.first));
        put(o, "last_name", s(u.last));
        put(o, "phone", s(u.phone));
        put(o, "phone_type", s(u.phoneType));
        put(o, "registration_id", s(u.registrationId));
        put(o, "locked", u.locked);
        put(o, "unlock_code", s(u.unlockCode));
        return o;
    }

    public synchronized String unlockCode(String childId) {
        User u = users.get(childId);
        return u != null && u.locked ? u.unlockCode : null;
    }

    public synchronized List<String> notifications() {
        return new ArrayList<>(notifications);
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    public synchronized String addUser(String householdId, String title, String first, String last,
                                       String phone, String phoneType, String registrationId) {
        User u = new User();
        u.id = newId();
        u.householdId = householdId;
        u.title = title;
        u.first = first;
        u.last = last;
        u.phone = phone;
        u.phoneType = phoneType;
        u.registrationId = registrationId;
        users.put(u.id, u);
        return u.id;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/api_v2/") && path.endsWith(".php")
                    ? path.substring(8, path.length() - 4) : "";
            answer = answer(name, parseForm(body));
        } catch (RuntimeException e) {
            answer = fail();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private JSONObject answer(String name, Map<String, String> f) {
        String regId = f.get("registration_id");
        switch (name) {
            case "loginParent": {
                String text = f.containsKey("household_username") ? f.get("household_username") : f.get("email_address");
                Household h = findHousehold(text);
                if (h == null || !h.password.equals(f.get("password"))) return fail();
                JSONObject o = ok();
                put(o, "household_id", h.id);
                User u = userByRegistration(regId);
                boolean registered = u != null && u.householdId.equals(h.id);
                put(o, "device_registered", registered);
                if (registered) {
                    put(o, "user_id", u.id);
                    put(o, "first_name", s(u.first));
                    put(o, "last_name", s(u.last));
                    put(o, "title", s(u.title));
                }
                return o;
            }
            case "registerHouseholdWithParent": {
                String username = f.get("household_username"), email = f.get("email_address");
                if (username == null || username.isEmpty() || findHousehold(username) != null || findHousehold(email) != null)
                    return fail();
                Household h = new Household();
                h.id = newId();
                h.username = username;
                h.email = email;
                h.password = s(f.get("password"));
                households.put(h.id, h);
                JSONObject o = ok();
                put(o, "user_id", addUser(h.id, f.get("title"), f));
                put(o, "household_id", h.id);
                return o;
            }
            case "resetPassword": {
                Household h = findHousehold(f.get("household_username"));
                if (h == null) return fail();
                mails.add(h.email);
                return ok();
            }
            case "checkRegistration": {
                User u = userByRegistration(regId);
                JSONObject o = ok();
                put(o, "device_registered", u != null);
                if (u != null) {
                    put(o, "household_id", u.householdId);
                    put(o, "user_id", u.id);
                    put(o, "user_type", s(u.title));
                    put(o, "first_name", s(u.first));
                    put(o, "last_name", s(u.last));
                }
                return o;
            }
            case "registerNewParentDevice":
            case "registerNewChildDevice": {
                String householdId = f.get("household_id");
                if (householdId == null || !households.containsKey(householdId)) return fail();
                String title = name.equals("registerNewChildDevice") ? CHILD : f.get("title");
                JSONObject o = ok();
                put(o, "user_id", addUser(householdId, title, f));
                return o;
            }
            case "fetchCurrentChildren":
            case "fetchCurrentParents": {
                String householdId = f.get("household_id");
                if (householdId == null || !households.containsKey(householdId)) return fail();
                boolean children = name.equals("fetchCurrentChildren");
                JSONArray list = new JSONArray();
                for (User u : users.values()) {
                    if (!u.householdId.equals(householdId) || isChild(u) != children) continue;
                    JSONObject e = new JSONObject();
                    if (children) put(e, "name", (s(u.first) + " " + s(u.last)).trim());
                    put(e, "user_id", u.id);
                    put(e, "first_name", s(u.first));
                    put(e, "last_name", s(u.last));
                    put(e, children ? "phone_type" : "title", children ? s(u.phoneType) : s(u.title));
                    put(e, "phone", s(u.phone));
                    list.put(e);
                }
                JSONObject o = ok();
                put(o, children ? "children" : "parents", list);
                return o;
            }
            case "lockChildDevice": {
                // The real server would push the lock to the phone through GCM; here it is only recorded.
                User u = users.get(f.get("child_id"));
                if (u == null || !isChild(u)) return fail();
                u.locked = true;
                u.unlockCode = s(f.get("unlock_password"));
                return ok();
            }
            case "unLockChildDevice": {
                User u = users.get(f.get("child_id"));
                if (u == null) return fail();
                u.locked = false;
                u.unlockCode = null;
                return ok();
            }
            case "verifyParent": {
                User u = userByRegistration(regId);
                Household h = u == null ? null : households.get(u.householdId);
                if (h == null || !h.password.equals(f.get("password"))) return fail();
                boolean match = matches(h, f.get("household_username")) || matches(h, f.get("email_address"));
                return match ? ok() : fail();
            }
            case "unregisterDevice": {
                User u = userByRegistration(regId);
                if (u == null) return fail();
                users.remove(u.id);
                return ok();
            }
            case "notifyParent3": {
                User u = users.get(f.get("user_id"));
                if (u == null || !u.householdId.equals(regId)) return fail();
                notifications.add("household " + u.householdId + " user " + u.id);
                return ok();
            }
            default:
                return fail();
        }
    }

    // ---- helpers ----

    private String addUser(String householdId, String title, Map<String, String> f) {
        return addUser(householdId, title, f.get("first_name"), f.get("last_name"),
                f.get("phone"), f.get("phone_type"), f.get("registration_id"));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private Household findHousehold(String text) {
        for (Household h : households.values()) {
            if (matches(h, text)) return h;
        }
        return null;
    }

    private static boolean matches(Household h, String text) {
        return text != null && !text.isEmpty() && (text.equals(h.username) || text.equals(h.email));
    }

    private User userByRegistration(String regId) {
        if (regId == null || regId.isEmpty()) return null;
        for (User u : users.values()) {
            if (regId.equals(u.registrationId)) return u;
        }
        return null;
    }

    private static boolean isChild(User u) {
        return CHILD.equals(u.title);
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static JSONObject ok() {
        return put(new JSONObject(), "success", true);
    }

    private static JSONObject fail() {
        return put(new JSONObject(), "success", false);
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
