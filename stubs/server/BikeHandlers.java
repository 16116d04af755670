/*
 * Part of the server stand-in (see StubServer): bikes around a point, reservations (kept on the bike as "order"),
 * the latest promotion and share reports.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.*;

final class BikeHandlers {
    static void register() {
        on("user_find_bike", BikeHandlers::find);
        on("user_order_bike", BikeHandlers::order);
        on("user_cancel_order", BikeHandlers::cancel);
        on("get_lastest_activities_promotion", BikeHandlers::promotion);
        on("user_share_usebike", q -> {
            State.list(q.user, "shares").add(new JSONObject().fluentPut("share_type", q.s("share_type")).fluentPut("share_time", q.s("share_time")));
            return ok("分享成功");
        });
    }

    static JSONObject bike(Req q) {
        JSONObject b = State.bikes.get(q.s("bike_code"));
        if (b == null) throw fail("车辆编号不存在");
        return b;
    }

    /** The bike's reservation while it runs, else null. */
    static JSONObject live(JSONObject b) {
        JSONObject o = b.getJSONObject("order");
        return o != null && o.getLongValue("until") > System.currentTimeMillis() ? o : null;
    }

    /** The bikes the user holds a running reservation on, in the given role. */
    static List<JSONObject> reservations(JSONObject u, String role) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : State.bikes.values()) {
            JSONObject o = live(b);
            if (o != null && u.getInteger("user_id").equals(o.getInteger("user_id")) && role.equals(o.getString("role"))) list.add(b);
        }
        return list;
    }

    /** Role "1" needs the real-name check and a deposit; role "0" an approved operator. */
    static void allowed(JSONObject u, String role) {
        if ("0".equals(role) && !"1".equals(u.getString("operation_cert"))) throw fail("您还不是运维人员");
        if (!"0".equals(role) && !"1".equals(u.getString("user_certification"))) throw fail("请先完成实名认证");
        if ("1".equals(role) && u.getDoubleValue("deposit") <= 0) throw fail("请先交纳押金");
    }

    /** Parked bikes within search_radius_m, nearest first. Role "2" (adopt map): adoptable ones, or "my cars". */
    static JSONObject find(Req q) {
        String[] at = q.s("user_location").split(",");
        double lng = Double.parseDouble(at[0].trim()), lat = Double.parseDouble(at[1].trim());
        boolean adopt = "2".equals(q.s("user_role")), mine = adopt && "0".equals(q.s("user_adopt"));
        List<JSONObject> near = new ArrayList<>(State.bikes.values());
        near.sort(Comparator.comparingDouble(b -> State.meters(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : near) {
            if (b.containsKey("rider") || q.s("bike_type") != null && !q.s("bike_type").equals(b.getString("biketype"))) continue;
            if (adopt && (!b.getBooleanValue("adoptable") || mine && !q.user.getInteger("user_id").equals(b.getInteger("adopter")))) continue;
            if (!mine && State.meters(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude")) > State.data.getIntValue("search_radius_m")) continue;
            JSONObject g = new JSONObject(true);
            g.put("bikeid", b.getString("bike_code"));
            g.put("longitude", b.getString("longitude"));
            g.put("latitude", b.getString("latitude"));
            g.put("isbooked", adopt ? (b.containsKey("adopter") ? 1 : 0) : live(b) != null ? 1 : b.containsKey("order") ? 2 : 0);
            g.put("biketype", b.getString("biketype"));
            g.put("rembatt", b.getString("rembatt"));
            g.put("isriding", "0");
            g.put("faulttype", b.getString("faulttype"));
            g.put("remmile", RideHandlers.remmile(b));
            out.add(g);
        }
        return new JSONObject().fluentPut("bike_locations", out);
    }

    static JSONObject order(Req q) {
        JSONObject u = q.user, b = bike(q), o = live(b);
        String role = q.s("user_role");
        Integer me = u.getInteger("user_id");
        allowed(u, role);
        if (b.containsKey("rider")) throw fail("车辆使用中");
        if (o != null) throw fail(me.equals(o.getInteger("user_id")) ? "您已预约该车辆" : "车辆已被预约");
        if ("1".equals(role) && RideHandlers.riding(u)) throw fail("骑行中不能预约");
        if ("1".equals(role) && !reservations(u, "1").isEmpty()) throw fail("您已预约了其他车辆");
        long now = System.currentTimeMillis(), until = now + State.data.getIntValue("order_minutes") * 60000L;
        b.put("order", new JSONObject().fluentPut("user_id", me).fluentPut("role", role).fluentPut("start", now).fluentPut("until", until));
        return ok("预约成功").fluentPut("order_period", (until - now) / 1000);
    }

    /** Riders may cancel max_cancels_per_day times a day. */
    static JSONObject cancel(Req q) {
        JSONObject u = q.user, b = bike(q), o = live(b);
        if (o == null || !u.getInteger("user_id").equals(o.getInteger("user_id"))) throw fail("没有该车辆的预约");
        if ("1".equals(o.getString("role"))) {
            String today = LocalDate.now().toString();
            JSONObject c = u.getJSONObject("cancels");
            if (c == null || !today.equals(c.getString("day"))) u.put("cancels", c = new JSONObject().fluentPut("day", today).fluentPut("count", 0));
            int max = State.data.getIntValue("max_cancels_per_day");
            if (c.getIntValue("count") >= max) throw fail("每天最多取消预约" + max + "次");
            c.put("count", c.getIntValue("count") + 1);
        }
        b.remove("order");
        return ok("取消预约成功");
    }

    /** The running promotion that started last. */
    static JSONObject promotion(Req q) {
        String today = LocalDate.now().toString();
        JSONObject best = null;
        for (Object o : State.data.getJSONArray("promotions")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("start_tm").compareTo(today) <= 0 && p.getString("valid_tm").compareTo(today) >= 0
                    && (best == null || p.getString("start_tm").compareTo(best.getString("start_tm")) > 0)) best = p;
        }
        if (best == null) throw fail("暂无最新活动");
        return (JSONObject) best.clone();
    }

    /** The reservation part of user_get_info: order_period is the seconds left, 0 without one. */
    static void info(JSONObject u, String role, JSONObject r) {
        List<JSONObject> held = reservations(u, role);
        r.put("order_period", 0);
        if (held.isEmpty()) return;
        JSONObject b = held.get(0), o = b.getJSONObject("order");
        r.put("order_bikecode", b.getString("bike_code"));
        r.put("order_starttime", State.time(o.getLongValue("start")));
        r.put("order_latitude", b.getString("latitude"));
        r.put("order_longitude", b.getString("longitude"));
        r.put("order_period", (int) ((o.getLongValue("until") - System.currentTimeMillis()) / 1000));
    }
}
