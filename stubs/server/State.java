/*
 * Part of the server stand-in (see StubServer): its state in memory, seeded from data.json. Users, bikes and
 * records are fastjson objects (user fields as user_get_info names them; "ride", "records", "charge_infos" inside a
 * user), plus tokens, SMS codes and uploaded files. Callers hold the State.class lock.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

final class State {
    static JSONObject data;
    static final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    static final Map<String, JSONObject> bikes = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, JSONObject> codes = new HashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Random random = new SecureRandom();
    static int nextRecord = 1;

    static void load(File f) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        for (Object o : data.getJSONArray("users")) users.put(((JSONObject) o).getInteger("user_id"), (JSONObject) o);
        for (Object o : data.getJSONArray("bikes")) bikes.put(((JSONObject) o).getString("bike_code"), (JSONObject) o);
        for (Map.Entry<String, Object> e : data.getJSONObject("files").entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
    }

    static JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) if (u.getString("mobile_phone").equals(phone)) return u;
        return null;
    }

    static JSONObject newUser(String phone) {
        JSONObject u = (JSONObject) data.getJSONObject("new_user").clone();
        int id = Collections.max(users.keySet()) + 1;
        u.put("user_id", id);
        u.put("mobile_phone", phone);
        u.put("invite_code", "UB" + id);
        users.put(id, u);
        return u;
    }

    /** The token's user, if the request's user_id (number or string) is that user's; null for unknown or stale. */
    static JSONObject auth(JSONObject body) {
        Integer id = body == null ? null : tokens.get(body.getString("token"));
        if (id == null || body.containsKey("user_id") && !id.toString().equals(body.getString("user_id"))) return null;
        return users.get(id);
    }

    /** A new token; the user's older one goes stale. */
    static String login(JSONObject u) {
        logout(u);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getInteger("user_id"));
        return token;
    }

    static void logout(JSONObject u) { tokens.values().removeIf(u.getInteger("user_id")::equals); }

    static void sendCode(String phone) {
        int digits = data.getIntValue("sms_code_digits");
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        JSONObject c = new JSONObject();
        c.put("code", code);
        c.put("time", System.currentTimeMillis());
        codes.put(phone, c);
        System.out.println("SMS to " + phone + ": " + code);
    }

    static String lastCode(String phone) { return codes.containsKey(phone) ? codes.get(phone).getString("code") : ""; }

    /** True once for the phone's last code while it is fresh (sms_code_minutes). */
    static boolean checkCode(String phone, String code) {
        JSONObject c = codes.get(phone);
        if (c == null || c.containsKey("used") || !c.getString("code").equals(code)
                || System.currentTimeMillis() - c.getLongValue("time") > data.getIntValue("sms_code_minutes") * 60000L) return false;
        c.put("used", true);
        return true;
    }

    /** A list kept inside a user (records, charge_infos, shares, ...), made on first use. */
    static JSONArray list(JSONObject u, String name) {
        if (!u.containsKey(name)) u.put(name, new JSONArray());
        return u.getJSONArray(name);
    }

    /** Takes an amount from the gift balance first, then the wallet balance, and books it in charge_infos. */
    static void pay(JSONObject u, double amount, String des) {
        double gift = Math.min(amount, Math.max(0, u.getDoubleValue("present")));
        u.put("present", round2(u.getDoubleValue("present") - gift));
        u.put("recharge", round2(u.getDoubleValue("recharge") - (amount - gift)));
        if (gift > 0) book(u, "1", "0", des, gift);
        if (amount - gift > 0) book(u, "0", "0", des, amount - gift);
    }

    /** One wallet entry: amount_type "0" balance / "1" gift, is_income "1" / "0". */
    static void book(JSONObject u, String amountType, String income, String des, double amount) {
        JSONObject e = new JSONObject();
        e.put("time", time(System.currentTimeMillis()));
        e.put("des", des);
        e.put("mode", "0".equals(amountType) ? "余额" : "赠送余额");
        e.put("type", amountType);
        e.put("is_income", income);
        e.put("result", "成功");
        e.put("amount", round2(amount));
        list(u, "charge_infos").add(e);
    }

    static JSONObject nearestExchange(JSONObject at) {
        JSONObject best = null;
        for (Object o : data.getJSONArray("exchanges"))
            if (best == null || meters(at, (JSONObject) o) < meters(at, best)) best = (JSONObject) o;
        return best;
    }

    static double meters(JSONObject a, JSONObject b) {
        return meters(a.getDoubleValue("latitude"), a.getDoubleValue("longitude"), b.getDoubleValue("latitude"), b.getDoubleValue("longitude"));
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }
}
