/*
 * Part of the server stand-in (see StubServer): the ride socket address, unlocking (directly, or through a
 * Bluetooth lock whose answer the app relays), ride status, the ride report, and lock(), which ends a ride, works
 * out the fare from time and distance with the data's price list and pushes user_use_finish.
 * A user's running ride is kept in the user as "ride" (role "1" until reported, role "0" task until locked); locked
 * rides are also appended to the user's "records".
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import static server.StubServer.*;

final class RideHandlers {
    /** Per user id, the ride-socket connection that last spoke about the running ride: the push goes there. */
    static final Map<Integer, Conn> conns = new HashMap<>();

    static void register() {
        on("get_usebike_commaddr", q -> {
            BikeHandlers.allowed(q.user, q.s("user_role"));
            return new JSONObject().fluentPut("host", HOST).fluentPut("port", RIDE_PORT);
        });
        on("user_use_bike", RideHandlers::use);
        on("user_transmit_bike", RideHandlers::transmit);
        on("query_user_use_bike_status", RideHandlers::status);
        on("user_report_use_bike", RideHandlers::report);
    }

    static boolean riding(JSONObject u) { return u.containsKey("ride") && !u.getJSONObject("ride").containsKey("lock_time"); }

    static String remmile(JSONObject b) {
        return String.format(Locale.US, "%.1f", b.getIntValue("rembatt") * State.data.getDoubleValue("full_range_km") / 100);
    }

    static JSONObject use(Req q) {
        JSONObject u = q.user, b = BikeHandlers.bike(q), o = BikeHandlers.live(b), lock = b.getJSONObject("lock");
        String role = q.s("user_role");
        BikeHandlers.allowed(u, role);
        if ("1".equals(role) && u.getDoubleValue("recharge") < 0) throw fail("余额不足，请先充值");
        if (riding(u)) throw fail("您有未结束的行程");
        if (b.containsKey("rider")) throw fail("车辆使用中");
        if (o != null && !u.getInteger("user_id").equals(o.getInteger("user_id"))) throw fail("车辆已被他人预约");
        if ("1".equals(role) && b.getIntValue("rembatt") <= 0) throw fail("车辆电量不足");
        if (lock == null) return start(q, b, role);
        // Bluetooth lock: the app writes transmit_cmd to the lock named here and relays it in user_transmit_bike.
        String cmd = "OPEN " + lock.getString("bluetooth_id") + " " + System.currentTimeMillis();
        JSONObject ble = ((JSONObject) lock.clone()).fluentPut("bike_code", b.getString("bike_code"))
                .fluentPut("transmit_cmd", Base64.getEncoder().encodeToString(cmd.getBytes(StandardCharsets.UTF_8)));
        u.put("ble", ble.clone());
        u.getJSONObject("ble").put("role", role);
        q.replyKey = "user_transmit_bike";
        return ble;
    }

    /** The app reads the answer under user_use_bike. */
    static JSONObject transmit(Req q) {
        JSONObject u = q.user, ble = u.getJSONObject("ble");
        q.replyKey = "user_use_bike";
        if (ble == null || !ble.getString("bike_code").equals(q.s("bike_code"))) throw fail("没有待开的蓝牙锁");
        if (!ble.getString("bluetooth_id").equals(q.s("bluetooth_id"))) throw fail("蓝牙锁不匹配");
        if (Base64.getMimeDecoder().decode(Objects.toString(q.s("transmit_cmd"), "")).length == 0) throw fail("开锁指令无效");
        JSONObject b = State.bikes.get(ble.getString("bike_code"));
        if (b.containsKey("rider") || riding(u)) throw fail("车辆使用中");
        u.remove("ble");
        return start(q, b, ble.getString("role"));
    }

    static JSONObject start(Req q, JSONObject b, String role) {
        JSONObject u = q.user, ride = new JSONObject(), x = State.nearestExchange(b);
        Integer me = u.getInteger("user_id");
        long now = System.currentTimeMillis();
        if ("1".equals(role)) for (JSONObject held : BikeHandlers.reservations(u, "1")) held.remove("order");
        b.remove("order");
        b.put("rider", me);
        ride.put("bike_code", b.getString("bike_code"));
        ride.put("user_role", role);
        ride.put("start", now);
        ride.put("start_time", State.time(now));
        ride.put("start_latitude", b.getDoubleValue("latitude"));
        ride.put("start_longitude", b.getDoubleValue("longitude"));
        ride.put("use_remmiles", remmile(b));
        u.put("ride", ride);
        if (q.conn != null) conns.put(me, q.conn);
        return ok("开锁成功").fluentPut("bike_code", b.getString("bike_code")).fluentPut("unlock_time", ride.getString("start_time"))
                .fluentPut("use_remmiles", ride.getString("use_remmiles"))
                .fluentPut("exchange_long", x.getString("longitude")).fluentPut("exchange_lati", x.getString("latitude"));
    }

    /** Running: no lock_time. Locked: the user_use_finish fields. Finds a reported ride among the records too. */
    static JSONObject status(Req q) {
        JSONObject u = q.user, ride = u.getJSONObject("ride");
        String code = Objects.toString(q.s("bike_code"), ""), unlock = q.s("unlock_time");
        if (ride == null || !code.equals(ride.getString("bike_code"))) {
            ride = null;
            for (Object o : State.list(u, "records")) {
                JSONObject r = (JSONObject) o;
                if (code.equals(r.getString("bike_code")) && (unlock == null || unlock.equals(r.getString("start_time")))) ride = r;
            }
            if (ride == null) throw fail("没有该车辆的行程");
        }
        if (ride.containsKey("lock_time")) return finish(u, ride);
        if (q.conn != null) conns.put(u.getInteger("user_id"), q.conn);
        long minutes = (System.currentTimeMillis() - ride.getLongValue("start")) / 60000;
        return ok("骑行中").fluentPut("bike_code", code).fluentPut("unlock_time", ride.getString("start_time"))
                .fluentPut("use_time", String.valueOf(minutes)).fluentPut("use_remmiles", ride.getString("use_remmiles"));
    }

    /** Keeps the app's account of a locked ride (times, distance, places, the uploaded track zip) with its record. */
    static JSONObject report(Req q) {
        JSONObject u = q.user, ride = u.getJSONObject("ride");
        String path = q.s("travel_path");
        if (ride == null || !ride.getString("bike_code").equals(q.s("bike_code"))) throw fail("没有待上报的行程");
        if (!ride.containsKey("lock_time")) throw fail("车辆尚未上锁");
        if (path != null && !path.isEmpty() && !State.files.containsKey(path)) throw fail("行程轨迹未上传");
        for (String f : "finish_time total_time total_cycling start_location finish_location travel_path".split(" ")) ride.put(f, q.s(f));
        u.remove("ride");
        return ok("行程已保存").fluentPut("record_id", ride.getString("record_id"));
    }

    static JSONObject finish(JSONObject u, JSONObject ride) {
        JSONObject r = ok("骑行结束").fluentPut("return_code", "SUCCESS").fluentPut("vendor_id", "中国").fluentPut("device_flag", "SERVER")
                .fluentPut("mobile_phone", u.getString("mobile_phone")).fluentPut("user_id", u.getString("user_id"))
                .fluentPut("unlock_time", ride.getString("start_time"));
        for (String f : "record_id bike_code user_role lock_time use_time riding_mileage fee_amount base_amount float_amount".split(" "))
            r.put(f, ride.getString(f));
        return r;
    }

    /** The user's part of user_get_info: the running ride of the asked role (use_period: task seconds left). */
    static void info(JSONObject u, String role, JSONObject r) {
        JSONObject ride = u.getJSONObject("ride");
        if (ride == null || !role.equals(ride.getString("user_role"))) return;
        JSONObject b = State.bikes.get(ride.getString("bike_code")), x = State.nearestExchange(b);
        long left = ride.getLongValue("start") + State.data.getIntValue("task_minutes") * 60000L - System.currentTimeMillis();
        r.put("use_bikecode", ride.getString("bike_code"));
        r.put("use_starttime", ride.getString("start_time"));
        r.put("use_host", HOST);
        r.put("use_port", RIDE_PORT);
        r.put("use_remmiles", ride.getString("use_remmiles"));
        r.put("use_period", (int) Math.max(0, left / 1000));
        r.put("use_latitude", b.getString("latitude"));
        r.put("use_longitude", b.getString("longitude"));
        r.put("exchange_lati", x.getString("latitude"));
        r.put("exchange_long", x.getString("longitude"));
    }

    /**
     * Locks a bike in use (admin line), optionally where it now stands. Riders pay price.base_amount for
     * base_minutes and base_km, step_amount per started step_minutes and km_amount per started km beyond, less
     * price.discount (gift balance first); the battery drops with the distance. A maintenance task (role "0") swaps
     * the battery, costs nothing and pays the maintainer's wage (RoleHandlers.settle). Returns the pushed line, or
     * "ERR ...".
     */
    static String lock(String code, String lat, String lng) {
        JSONObject b = State.bikes.get(code), p = State.data.getJSONObject("price");
        if (b == null || !b.containsKey("rider")) return "ERR bike " + code + " is not in use";
        JSONObject u = State.users.get(b.getInteger("rider")), ride = u.getJSONObject("ride");
        if (lat != null) {
            b.put("latitude", Double.parseDouble(lat));
            b.put("longitude", Double.parseDouble(lng));
        }
        long now = System.currentTimeMillis();
        long minutes = Math.max(1, (now - ride.getLongValue("start") + 59999) / 60000);
        double km = State.round2(State.meters(ride.getDoubleValue("start_latitude"), ride.getDoubleValue("start_longitude"),
                b.getDoubleValue("latitude"), b.getDoubleValue("longitude")) / 1000), fee = 0, off = 0;
        boolean task = "0".equals(ride.getString("user_role"));
        if (task) b.put("rembatt", 100);
        else {
            fee = p.getDoubleValue("base_amount") + steps(minutes - p.getDoubleValue("base_minutes"), p.getDoubleValue("step_minutes")) * p.getDoubleValue("step_amount")
                    + steps(km - p.getDoubleValue("base_km"), 1) * p.getDoubleValue("km_amount");
            off = Math.min(fee, p.getDoubleValue("discount"));
            b.put("rembatt", Math.max(0, b.getIntValue("rembatt") - (int) Math.round(km * 100 / State.data.getDoubleValue("full_range_km"))));
            State.pay(u, fee - off, "骑行消费 " + code);
        }
        b.remove("rider");
        ride.put("lock_time", State.time(now));
        ride.put("finish_latitude", b.getDoubleValue("latitude"));
        ride.put("finish_longitude", b.getDoubleValue("longitude"));
        ride.put("record_id", "R" + (100000 + State.nextRecord++));
        ride.put("use_time", String.valueOf(minutes));
        ride.put("riding_mileage", State.money(km));
        ride.put("fee_amount", State.money(fee));
        ride.put("base_amount", State.money(fee - off));
        ride.put("float_amount", State.money(off));
        State.list(u, "records").add(ride);
        if (task) {
            u.remove("ride");
            RoleHandlers.settle(u);
        }
        String push = new JSONObject().fluentPut("user_use_finish", finish(u, ride)).toJSONString();
        Conn c = conns.remove(u.getInteger("user_id"));
        if (c != null && !c.socket.isClosed()) c.push(push);
        else System.out.println("lock " + code + ": no open ride connection, the app learns it from query_user_use_bike_status");
        return push;
    }

    static int steps(double over, double step) { return over <= 0 ? 0 : (int) Math.ceil(over / step - 1e-9); }
}
