/*
 * Part of the server stand-in (see StubServer): SMS code, login, user info, real-name / operator certification,
 * logout.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import static server.StubServer.*;

final class LoginHandlers {
    /** The user fields that user_get_info hands out as they are stored. */
    static final String[] PROFILE = ("mobile_phone user_id user_name user_alias user_photos user_certification operation_cert"
            + " deposit recharge present invite_code operation_deposit credit_score credit_evaluate prev_credit adopt_proto").split(" ");

    static void register() {
        open("user_get_code", LoginHandlers::getCode);
        open("user_login", LoginHandlers::login);
        on("user_get_info", LoginHandlers::info);
        on("user_certification", LoginHandlers::certify);
        on("user_logout", q -> {
            State.logout(q.user);
            return ok("已退出登录");
        });
    }

    /** A first code for an unknown phone (rider login) makes its account; the reply names the user id. */
    static JSONObject getCode(Req q) {
        String phone = Objects.toString(q.s("mobile_phone"), "");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
        int id = q.body.getIntValue("user_id");
        if (id == 0) {
            JSONObject u = State.byPhone(phone);
            if (u == null && "0".equals(q.s("sms_purpose")) && "1".equals(q.s("user_role"))) u = State.newUser(phone);
            if (u != null) id = u.getIntValue("user_id");
        }
        State.sendCode(phone);
        return ok("验证码已发送").fluentPut("user_id", id);
    }

    static JSONObject login(Req q) {
        String phone = q.s("mobile_phone"), invite = q.s("invite_code");
        JSONObject u = State.byPhone(phone), inviter = null;
        if (u == null) throw fail("请先获取验证码");
        int id = q.body.getIntValue("user_id");
        if (id != 0 && id != u.getIntValue("user_id")) throw fail("用户信息不符，请重新获取验证码");
        if (invite != null && !invite.trim().isEmpty()) {
            for (JSONObject o : State.users.values()) if (invite.trim().equalsIgnoreCase(o.getString("invite_code"))) inviter = o;
            if (inviter == null || inviter == u) throw fail("邀请码无效");
        }
        if (!State.checkCode(phone, q.s("verification_code"))) throw fail("验证码错误或已失效");
        if (inviter != null) u.putIfAbsent("invited_by", inviter.getInteger("user_id"));
        return ok("登录成功").fluentPut("mobile_phone", phone).fluentPut("user_id", u.getInteger("user_id"))
                .fluentPut("token", State.login(u)).fluentPut("user_certification", Integer.parseInt(u.getString("user_certification")));
    }

    /** Profile and wallet, plus the reservation and ride (or maintenance task) of the asked role. */
    static JSONObject info(Req q) {
        JSONObject u = q.user, r = new JSONObject();
        String role = Objects.toString(q.s("user_role"), "1");
        if ("0".equals(role) && !"1".equals(u.getString("operation_cert"))) throw fail("您还不是运维人员");
        for (String f : PROFILE) r.put(f, u.get(f));
        r.put("user_role", role);
        double km = 0;
        for (Object o : State.list(u, "records"))
            if ("1".equals(((JSONObject) o).getString("user_role"))) km += ((JSONObject) o).getDoubleValue("riding_mileage");
        r.put("cumulative_cycling", State.round2(km));
        BikeHandlers.info(u, role, r);
        RideHandlers.info(u, role, r);
        return r;
    }

    /** Rider: name and ID number (user_code). Operator (role "0"): SMS code and the uploaded ID-photo zip. */
    static JSONObject certify(Req q) {
        JSONObject u = q.user;
        if ("0".equals(q.s("user_role"))) {
            if (!"1".equals(u.getString("user_certification"))) throw fail("请先完成实名认证");
            if ("1".equals(u.getString("operation_cert"))) throw fail("您已是运维人员");
            if (q.s("user_name") != null && !q.s("user_name").equals(u.getString("user_name"))) throw fail("姓名与实名信息不符");
            String zip = q.s("user_photos");
            if (zip == null || !State.files.containsKey(zip)) throw fail("证件照片未上传");
            if (!State.checkCode(u.getString("mobile_phone"), q.s("verification_code"))) throw fail("验证码错误或已失效");
            u.put("operation_cert", "2");
            u.put("operation_photos", zip);
            return ok("申请已提交，请等待审核");
        }
        String name = Objects.toString(q.s("user_name"), "").trim(), id = Objects.toString(q.s("user_code"), "").trim().toUpperCase();
        if ("1".equals(u.getString("user_certification"))) throw fail("您已完成实名认证");
        if (name.isEmpty() || name.length() > 20 || name.matches(".*\\d.*")) throw fail("请输入真实姓名");
        if (!idValid(id)) throw fail("身份证号码有误");
        for (JSONObject o : State.users.values()) if (o != u && id.equals(o.getString("user_code"))) throw fail("该身份证已被认证");
        u.put("user_name", name);
        u.put("user_code", id);
        u.put("user_certification", "1");
        return ok("实名认证成功");
    }

    /** 15 digits, or 17 digits and the ISO 7064 check character (weights 2^(17-i) mod 11). */
    static boolean idValid(String id) {
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
