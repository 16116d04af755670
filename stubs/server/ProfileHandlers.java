/*
 * Part of the server stand-in (see StubServer): avatar, nickname and phone number changes, the version check, the
 * promotions list ("my messages"), credit history (kept in the user as "credit_infos") and the trip list and
 * detail, made from the user's locked rides ("records").
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static server.StubServer.*;

final class ProfileHandlers {
    static void register() {
        on("change_user_photos", q -> {
            if (!State.files.containsKey(Objects.toString(q.s("user_photos"), ""))) throw fail("头像未上传");
            q.user.put("user_photos", q.s("user_photos"));
            return ok("头像已更新");
        });
        on("change_user_alias", q -> {
            String alias = Objects.toString(q.s("user_alias"), "").trim();
            if (alias.isEmpty() || alias.length() > 16) throw fail("昵称须为1到16个字");
            q.user.put("user_alias", alias);
            return ok("昵称已更新");
        });
        on("change_user_phone", ProfileHandlers::changePhone);
        on("user_check_version", q -> {
            JSONObject v = State.data.getJSONObject("app_version");
            String url = v.getString("download_url");
            if (!State.files.containsKey(url.substring(url.lastIndexOf('/') + 1))) throw fail("暂无可下载的安装包");
            return new JSONObject().fluentPut("lastest_version", v.getString("lastest_version")).fluentPut("download_url", url);
        });
        on("get_activities_promotion", q -> {
            String today = LocalDate.now().toString();
            List<JSONObject> all = new ArrayList<>();
            for (Object o : State.data.getJSONArray("promotions"))
                if (((JSONObject) o).getString("start_tm").compareTo(today) <= 0) all.add((JSONObject) o);
            all.sort((a, b) -> b.getString("start_tm").compareTo(a.getString("start_tm")));
            return new JSONObject().fluentPut("activities_promotions", RoleHandlers.page(q, all));
        });
        on("user_credit_info", q -> {
            List<JSONObject> all = new ArrayList<>();
            for (Object o : State.list(q.user, "credit_infos")) all.add(0, (JSONObject) o);
            return new JSONObject().fluentPut("credit_infos", RoleHandlers.page(q, all));
        });
        on("user_use_bike_info", ProfileHandlers::trips);
        on("user_use_bike_info_detail", ProfileHandlers::trip);
    }

    /** To a phone no other account has, with the code sent to it and the user's ID number. */
    static JSONObject changePhone(Req q) {
        JSONObject u = q.user;
        String phone = Objects.toString(q.s("new_phone"), "");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
        if (phone.equals(u.getString("mobile_phone"))) throw fail("新手机号与当前手机号相同");
        if (State.byPhone(phone) != null) throw fail("该手机号已被注册");
        if (!"1".equals(u.getString("user_certification"))) throw fail("请先完成实名认证");
        if (!u.getString("user_code").equalsIgnoreCase(Objects.toString(q.s("user_code"), "").trim())) throw fail("身份证号码与实名信息不符");
        if (!State.checkCode(phone, q.s("verification_code"))) throw fail("验证码错误或已失效");
        u.put("mobile_phone", phone);
        return ok("手机号已更换");
    }

    /** The user's locked rides of the asked role, newest first: distance in m, duration in s, amount paid in yuan. */
    static JSONObject trips(Req q) throws Exception {
        String role = Objects.toString(q.s("user_role"), "1");
        List<JSONObject> all = new ArrayList<>();
        for (Object o : State.list(q.user, "records")) {
            JSONObject r = (JSONObject) o, t = new JSONObject(true);
            if (!role.equals(r.getString("user_role"))) continue;
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.getString("lock_time")).getTime();
            t.put("record_id", r.getString("record_id"));
            t.put("bike_code", r.getString("bike_code"));
            t.put("start_time", r.getString("start_time"));
            t.put("distance", String.valueOf(Math.round(r.getDoubleValue("riding_mileage") * 1000)));
            t.put("duration", String.valueOf(Math.max(0, (end - r.getLongValue("start")) / 1000)));
            t.put("amount", r.getString("base_amount"));
            all.add(0, t);
        }
        return new JSONObject().fluentPut("use_infos", RoleHandlers.page(q, all));
    }

    /** One ride and the name of the path file the app uploaded with its report (travel_path). */
    static JSONObject trip(Req q) {
        for (Object o : State.list(q.user, "records")) {
            JSONObject r = (JSONObject) o;
            if (!Objects.equals(q.s("record_id"), r.getString("record_id")) || !Objects.equals(q.s("bike_code"), r.getString("bike_code"))) continue;
            if (r.getString("travel_path") == null || r.getString("travel_path").isEmpty()) throw fail("该行程没有轨迹记录");
            JSONObject t = new JSONObject(true).fluentPut("mobile_phone", q.user.getString("mobile_phone")).fluentPut("user_id", q.user.getString("user_id"));
            for (String f : "record_id bike_code start_time travel_path".split(" ")) t.put(f, r.getString(f));
            return t;
        }
        throw fail("没有该行程");
    }
}
