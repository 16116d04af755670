/*
 * Part of the server stand-in (see StubServer): the maintainer's (user_role "0") battery-exchange points, reserved
 * tasks and settled wages, and the adopter's ("profit") terms, adoptions, income and bike records.
 * Each finished maintenance task (a role "0" record) is paid task_wage into the wallet balance and "wages".
 * A user's adoptions are kept in the user as "adoptions" (status "0" awaiting payment, "1" in force, "2" ended);
 * the bike of one in force names its "adopter". The term (adopt_period) counts days, as the app shows it. Each
 * day of a term earns the term's annualized_return on the deposit (general income) and adopt_income.km_share per
 * km ridden on the bike that day (operating income), less depreciation_per_day, swap_cost per battery swap and
 * esb_per_day. When the term is over, deposit and income go to the wallet balance.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import static server.StubServer.*;

final class RoleHandlers {
    static int seq = 1;

    static void register() {
        on("get_exchange_location", RoleHandlers::exchanges);
        on("get_order_task", RoleHandlers::tasks);
        on("get_wages_already_settled_detail", RoleHandlers::wages);
        on("get_adopt_period_deposit", RoleHandlers::terms);
        on("user_cancel_adopt", RoleHandlers::cancel);
        on("get_adopt_all_bike_total_income", RoleHandlers::totals);
        on("get_adopt_bike_total_income", RoleHandlers::incomes);
        on("get_adopt_bike_period", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : page(q, adopted(q.user, "12")))
                out.add(new JSONObject(true).fluentPut("adopt_bikeid", a.getString("bike_code")).fluentPut("adopt_period", a.getString("adopt_period")));
            return new JSONObject().fluentPut("get_adopt_bike_period", out);
        });
        on("get_adopt_bike_operate", RoleHandlers::operates);
    }

    /** One page of a list: current_page from 1, page_number items (10 if not given). */
    static List<JSONObject> page(Req q, List<JSONObject> all) {
        int n = q.body.getIntValue("page_number") > 0 ? q.body.getIntValue("page_number") : 10;
        int from = Math.max(0, q.body.getIntValue("current_page") - 1) * n;
        return all.subList(Math.min(from, all.size()), Math.min(from + n, all.size()));
    }

    // ---- maintainer

    /** Exchange points within search_radius_m of user_location ("lng,lat"), nearest first. */
    static JSONObject exchanges(Req q) {
        BikeHandlers.allowed(q.user, "0");
        String[] at = Objects.toString(q.s("user_location"), "").split(",");
        double lng = Double.parseDouble(at[0].trim()), lat = Double.parseDouble(at[1].trim());
        List<JSONObject> near = new ArrayList<>();
        for (Object o : State.data.getJSONArray("exchanges")) {
            JSONObject x = (JSONObject) o;
            if (State.meters(lat, lng, x.getDoubleValue("latitude"), x.getDoubleValue("longitude")) <= State.data.getIntValue("search_radius_m")) near.add(x);
        }
        near.sort(Comparator.comparingDouble(x -> State.meters(lat, lng, x.getDoubleValue("latitude"), x.getDoubleValue("longitude"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : near)
            out.add(new JSONObject(true).fluentPut("longitude", x.getString("longitude")).fluentPut("latitude", x.getString("latitude"))
                    .fluentPut("battery_count", x.getString("battery_count")));
        return new JSONObject().fluentPut("exchange_locations", out);
    }

    /** The maintainer's running reservations; the app reads them under bind_cards, order_period in milliseconds left. */
    static JSONObject tasks(Req q) {
        BikeHandlers.allowed(q.user, "0");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : BikeHandlers.reservations(q.user, "0")) {
            JSONObject o = b.getJSONObject("order");
            out.add(new JSONObject(true).fluentPut("bike_code", b.getString("bike_code"))
                    .fluentPut("order_period", String.valueOf(Math.max(0, o.getLongValue("until") - System.currentTimeMillis())))
                    .fluentPut("order_time", State.time(o.getLongValue("start"))));
        }
        return new JSONObject().fluentPut("bind_cards", out);
    }

    /**
     * When a task ends (RideHandlers.lock): pays each finished maintenance task not yet paid, task_wage into the wallet
     * balance, listed in "wages".
     */
    static void settle(JSONObject u) {
        double wage = State.data.getDoubleValue("task_wage");
        for (Object o : State.list(u, "records")) {
            JSONObject r = (JSONObject) o;
            if (!"0".equals(r.getString("user_role")) || !r.containsKey("lock_time") || r.containsKey("wage")) continue;
            r.put("wage", State.money(wage));
            u.put("recharge", State.round2(u.getDoubleValue("recharge") + wage));
            State.book(u, "0", "1", "换电工资 " + r.getString("bike_code"), wage);
            State.list(u, "wages").add(new JSONObject(true).fluentPut("bike_code", r.getString("bike_code"))
                    .fluentPut("income", State.money(wage)).fluentPut("result", "换电完成，已结算").fluentPut("time", r.getString("lock_time")));
        }
    }

    /** Settled wages, newest first, paged. */
    static JSONObject wages(Req q) {
        BikeHandlers.allowed(q.user, "0");
        List<JSONObject> all = new ArrayList<>();
        for (Object o : State.list(q.user, "wages")) all.add((JSONObject) o);
        Collections.reverse(all);
        return new JSONObject().fluentPut("settled_wages", page(q, all));
    }

    // ---- adopter

    static JSONArray adoptions(JSONObject u) { return u.containsKey("adoptions") ? u.getJSONArray("adoptions") : new JSONArray(); }

    /** The user's paid adoptions with a status in the given set ("1" in force, "2" ended), newest first. */
    static List<JSONObject> adopted(JSONObject u, String statuses) {
        expire();
        List<JSONObject> list = new ArrayList<>();
        for (Object o : adoptions(u)) if (statuses.contains(((JSONObject) o).getString("status"))) list.add(0, (JSONObject) o);
        return list;
    }

    /** The adoption that holds a bike: in force, or awaiting payment for less than order_minutes. */
    static JSONObject holder(String code) {
        long now = System.currentTimeMillis();
        for (JSONObject u : State.users.values())
            for (Object o : adoptions(u)) {
                JSONObject a = (JSONObject) o;
                if (code.equals(a.getString("bike_code")) && ("1".equals(a.getString("status"))
                        || "0".equals(a.getString("status")) && a.getLongValue("created") + State.data.getIntValue("order_minutes") * 60000L > now)) return a;
            }
        return null;
    }

    static LocalDateTime start(JSONObject a) { return LocalDateTime.parse(a.getString("start").replace(' ', 'T')); }

    static LocalDateTime end(JSONObject a) { return start(a).plusDays(a.getIntValue("adopt_period")); }

    /** Ends the terms that are over: the bike is free again, deposit and income go to the wallet balance. */
    static void expire() {
        LocalDateTime now = LocalDateTime.now();
        for (JSONObject u : State.users.values())
            for (Object o : adoptions(u)) {
                JSONObject a = (JSONObject) o, b = State.bikes.get(a.getString("bike_code"));
                if (!"1".equals(a.getString("status")) || now.isBefore(end(a))) continue;
                a.put("status", "2");
                if (b != null && u.getInteger("user_id").equals(b.getInteger("adopter"))) b.remove("adopter");
                double back = State.round2(a.getDoubleValue("adopt_deposit") + income(a, null));
                u.put("recharge", State.round2(u.getDoubleValue("recharge") + back));
                State.book(u, "0", "1", "认养到期返还 " + a.getString("bike_code"), back);
            }
    }

    /** The term's days up to today, newest first, as bike_operates rows. */
    static List<JSONObject> days(JSONObject a) {
        JSONObject p = State.data.getJSONObject("adopt_income");
        String code = a.getString("bike_code"), from = a.getString("start");
        double general = a.getDoubleValue("adopt_deposit") * Double.parseDouble(a.getString("annualized_return").replace("%", "")) / 100 / 365;
        List<JSONObject> rows = new ArrayList<>();
        LocalDate today = LocalDate.now(), last = end(a).toLocalDate();
        for (LocalDate d = start(a).toLocalDate(); !d.isAfter(today) && d.isBefore(last); d = d.plusDays(1)) {
            double km = 0;
            int swaps = 0;
            for (JSONObject u : State.users.values())
                for (Object o : State.list(u, "records")) {
                    JSONObject r = (JSONObject) o;
                    String t = Objects.toString(r.getString("lock_time"), "");
                    if (!code.equals(r.getString("bike_code")) || !t.startsWith(d.toString()) || t.compareTo(from) < 0) continue;
                    if ("0".equals(r.getString("user_role"))) swaps++;
                    else km += r.getDoubleValue("riding_mileage");
                }
            rows.add(0, new JSONObject(true).fluentPut("time", d.toString()).fluentPut("general_income", State.money(general))
                    .fluentPut("operating_income", State.money(km * p.getDoubleValue("km_share")))
                    .fluentPut("bike_depreciation", State.money(p.getDoubleValue("depreciation_per_day")))
                    .fluentPut("batt_chg_costs", State.money(swaps * p.getDoubleValue("swap_cost")))
                    .fluentPut("esb_expenses", State.money(p.getDoubleValue("esb_per_day"))));
        }
        return rows;
    }

    /** The income of an adoption so far, or of one day of it (yyyy-MM-dd). */
    static double income(JSONObject a, String day) {
        double sum = 0;
        for (JSONObject r : days(a))
            if (day == null || day.equals(r.getString("time")))
                sum += r.getDoubleValue("general_income") + r.getDoubleValue("operating_income") - r.getDoubleValue("bike_depreciation")
                        - r.getDoubleValue("batt_chg_costs") - r.getDoubleValue("esb_expenses");
        return State.round2(sum);
    }

    /** The terms; a term can be chosen (adopt_enable "1") while the data enables it and some adoptable bike is free. */
    static JSONObject terms(Req q) {
        expire();
        boolean free = false;
        for (JSONObject b : State.bikes.values()) free |= b.getBooleanValue("adoptable") && holder(b.getString("bike_code")) == null;
        List<JSONObject> out = new ArrayList<>();
        for (Object o : State.data.getJSONArray("adopt_deposits")) {
            JSONObject t = ((JSONObject) o).clone();
            t.put("adopt_enable", free && "1".equals(t.getString("adopt_enable")) ? "1" : "0");
            out.add(t);
        }
        return new JSONObject().fluentPut("adopt_deposits", out);
    }

    /**
     * For user_charge_deposit kind "3" (PayHandlers): checks bike_code, adoption_cycle and charge_amount against the
     * free adoptable bikes and the enabled terms and records the adoption awaiting payment (it replaces the user's
     * earlier unpaid one for the bike). Returns it (order_no names it); throws fail(..) when not allowed.
     */
    static JSONObject adoptionOrder(JSONObject u, JSONObject body) {
        expire();
        String code = Objects.toString(body.getString("bike_code"), ""), days = body.getString("adoption_cycle");
        JSONObject b = State.bikes.get(code), h = holder(code), term = null;
        if (!"1".equals(u.getString("user_certification"))) throw fail("请先完成实名认证");
        if (b == null || !b.getBooleanValue("adoptable")) throw fail("该车辆不可认养");
        if (h != null && !("0".equals(h.getString("status")) && u.getInteger("user_id").equals(h.getInteger("user_id")))) throw fail("该车辆已被认养");
        for (Object o : State.data.getJSONArray("adopt_deposits")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("adopt_period").equals(days) && "1".equals(t.getString("adopt_enable"))
                    && Math.abs(t.getDoubleValue("adopt_deposit") - body.getDoubleValue("charge_amount")) < 0.005) term = t;
        }
        if (term == null) throw fail("认养期限或保证金有误");
        adoptions(u).removeIf(o -> code.equals(((JSONObject) o).getString("bike_code")) && "0".equals(((JSONObject) o).getString("status")));
        JSONObject a = new JSONObject(true);
        a.put("order_no", String.format("AD%s%04d", LocalDate.now().toString().replace("-", ""), seq++ % 10000));
        a.put("user_id", u.getInteger("user_id"));
        a.put("bike_code", code);
        for (String f : "adopt_period adopt_deposit annualized_return".split(" ")) a.put(f, term.getString(f));
        a.put("status", "0");
        a.put("created", System.currentTimeMillis());
        State.list(u, "adoptions").add(a);
        return a;
    }

    /**
     * PayHandlers' paid hook for a kind "3" order (the user_charge_deposit fields, at least bike_code, adoption_cycle,
     * charge_amount): the user's adoption of the bike comes into force now for its term. If the bike went to
     * someone else meanwhile, the amount goes back to the wallet balance.
     */
    static void adoptionPaid(JSONObject u, JSONObject order) {
        expire();
        String code = order.getString("bike_code");
        JSONObject a = null;
        for (Object o : adoptions(u))
            if (code.equals(((JSONObject) o).getString("bike_code")) && "0".equals(((JSONObject) o).getString("status"))) a = (JSONObject) o;
        JSONObject h = holder(code);
        try {
            if (a == null || h != null && h != a) a = adoptionOrder(u, order);
        } catch (Fail f) {
            double back = order.getDoubleValue("charge_amount");
            u.put("recharge", State.round2(u.getDoubleValue("recharge") + back));
            State.book(u, "0", "1", "认养失败退款 " + code, back);
            return;
        }
        a.put("status", "1");
        a.put("start", State.time(System.currentTimeMillis()));
        State.bikes.get(code).put("adopter", u.getInteger("user_id"));
    }

    /** After a failed or cancelled payment: drops the user's adoption of bike_code awaiting payment. */
    static JSONObject cancel(Req q) {
        expire();
        String code = Objects.toString(q.s("bike_code"), "");
        for (Object o : adoptions(q.user)) {
            JSONObject a = (JSONObject) o;
            if (code.equals(a.getString("bike_code")) && "0".equals(a.getString("status"))) {
                adoptions(q.user).remove(a);
                return ok("订单已取消");
            }
        }
        throw fail("没有待支付的认养订单");
    }

    /** All income of the paid adoptions, and the part of the ended ones (carried over into the wallet). */
    static JSONObject totals(Req q) {
        double all = 0, ended = 0;
        for (JSONObject a : adopted(q.user, "12")) {
            double v = income(a, null);
            all += v;
            if ("2".equals(a.getString("status"))) ended += v;
        }
        return new JSONObject().fluentPut("total_income", State.money(all)).fluentPut("carryover_income", State.money(ended));
    }

    /** query_type "0": adoptions in force, "1": ended ones; paged, newest first. */
    static JSONObject incomes(Req q) {
        List<JSONObject> out = new ArrayList<>();
        String yesterday = LocalDate.now().minusDays(1).toString();
        for (JSONObject a : page(q, adopted(q.user, "1".equals(q.s("query_type")) ? "2" : "1"))) {
            JSONObject r = new JSONObject(true);
            for (String f : "order_no annualized_return adopt_period bike_code".split(" ")) r.put(f, a.getString(f));
            r.put("adopt_income", State.money(income(a, null)));
            r.put("yesterday_earnings", State.money(income(a, yesterday)));
            r.put("is_expire", "2".equals(a.getString("status")) ? "1" : "0");
            out.add(r);
        }
        return new JSONObject().fluentPut("total_income", out);
    }

    /** The daily records of the user's newest adoption of adopt_bikeid (with that adopt_period, if given), paged. */
    static JSONObject operates(Req q) {
        String code = Objects.toString(q.s("adopt_bikeid"), ""), period = q.s("adopt_period");
        for (JSONObject a : adopted(q.user, "12"))
            if (code.equals(a.getString("bike_code")) && (period == null || period.equals(a.getString("adopt_period"))))
                return new JSONObject().fluentPut("bike_operates", page(q, days(a)));
        throw fail("没有该车辆的认养记录");
    }
}
