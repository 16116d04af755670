/*
 * Part of the server stand-in (see StubServer): deposit amount, top-up options, payment orders, deposit refund and
 * the wallet ledger. A payment order (kept in the user as "orders") is answered with what the app's pay SDK takes:
 * an Alipay order string (charge_type "0", with the notify_url) or the WeChat pay fields (charge_type "1"). Billing is
 * not rebuilt: an order stays unpaid until the pay provider's notice reaches NOTIFY_URL (StubServer.http), which only
 * the billing stand-ins send, when test code set them paid; only an adoption paid from the wallet balance
 * (charge_type "3") is paid at once.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;

import static server.StubServer.*;

final class PayHandlers {
    static int seq = 1;

    static void register() {
        on("get_deposit_amount", q -> new JSONObject().fluentPut("deposit_amount", State.data.getString("deposit_amount")));
        on("get_charge_present", q -> new JSONObject().fluentPut("charge_presents", State.data.getJSONArray("charge_presents")));
        on("user_charge_deposit", PayHandlers::order);
        on("user_return_deposit", PayHandlers::refund);
        on("user_charge_info", q -> {
            List<JSONObject> all = new ArrayList<>();
            for (Object o : State.list(q.user, "charge_infos")) {
                JSONObject e = (JSONObject) o;
                if (e.getString("type").equals(q.s("amount_type")) && e.getString("is_income").equals(q.s("is_income"))) all.add(0, e);
            }
            return new JSONObject().fluentPut("charge_infos", RoleHandlers.page(q, all));
        });
    }

    /** charge_deposit is the kind: "1" deposit, "0" top-up (an option of charge_presents), "3" adoption term. */
    static JSONObject order(Req q) throws Exception {
        JSONObject u = q.user, o = new JSONObject(true), pay = State.data.getJSONObject("pay");
        String kind = Objects.toString(q.s("charge_deposit"), ""), type = Objects.toString(q.s("charge_type"), "");
        double amount = q.body.getDoubleValue("charge_amount"), present = 0;
        if (!type.matches("[01]") && !("3".equals(type) && "3".equals(kind))) throw fail("暂不支持该支付方式");
        if ("3".equals(type) && u.getDoubleValue("recharge") < amount) throw fail("余额不足");
        if ("1".equals(kind)) {
            if (u.getDoubleValue("deposit") > 0) throw fail("您已交纳押金");
            if (Math.abs(amount - State.data.getDoubleValue("deposit_amount")) > 0.005) throw fail("押金金额有误");
        } else if ("0".equals(kind)) {
            JSONObject opt = null;
            for (Object p : State.data.getJSONArray("charge_presents"))
                if (((JSONObject) p).getDoubleValue("charge_amount") == amount) opt = (JSONObject) p;
            if (opt == null) throw fail("充值金额有误");
            present = opt.getDoubleValue("present_amount");
        } else if ("3".equals(kind)) {
            o.put("order_no", RoleHandlers.adoptionOrder(u, q.body).getString("order_no"));
        } else throw fail("订单类型有误");
        o.putIfAbsent("order_no", ("1".equals(kind) ? "DP" : "RC") + LocalDate.now().toString().replace("-", "") + String.format("%04d", seq++ % 10000));
        o.put("charge_deposit", kind);
        o.put("charge_type", type);
        o.put("charge_amount", State.money(amount));
        o.put("present_amount", State.money(present));
        o.put("bike_code", q.s("bike_code"));
        o.put("adoption_cycle", q.s("adoption_cycle"));
        o.put("time", State.time(System.currentTimeMillis()));
        o.put("status", "unpaid");
        State.list(u, "orders").add(o);
        String no = o.getString("order_no"), subject = "1".equals(kind) ? "押金" : "0".equals(kind) ? "余额充值" : "车辆认养 " + q.s("bike_code");
        if ("3".equals(type)) {
            u.put("recharge", State.round2(u.getDoubleValue("recharge") - amount));
            State.book(u, "0", "0", subject, amount);
            System.out.println(paid(no));
            return ok("支付成功");
        }
        System.out.println("order " + no + " of " + u.getString("mobile_phone") + ": " + subject + " " + o.getString("charge_amount") + " unpaid");
        if ("0".equals(type)) {
            JSONObject biz = new JSONObject(true).fluentPut("out_trade_no", no).fluentPut("total_amount", o.getString("charge_amount"))
                    .fluentPut("subject", subject).fluentPut("product_code", "QUICK_MSECURITY_PAY");
            String s = "app_id=" + pay.getString("alipay_app_id") + "&biz_content=" + enc(biz.toJSONString()) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&notify_url=" + enc(NOTIFY_URL) + "&sign_type=MD5&timestamp=" + enc(o.getString("time")) + "&version=1.0";
            return ok(s + "&sign=" + sign(s));
        }
        TreeMap<String, Object> wx = new TreeMap<>();
        wx.put("appid", pay.getString("wx_appid"));
        wx.put("partnerid", pay.getString("wx_partnerid"));
        wx.put("prepayid", "wx" + no);
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : wx.entrySet()) s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        wx.put("sign", sign(s.toString()));
        return new JSONObject().fluentPut("return_msg", new JSONObject(wx));
    }

    static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }

    /** MD5 of the content and the merchant key, upper-case hex. */
    static String sign(String content) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest((content + "&key=" + State.data.getJSONObject("pay").getString("key")).getBytes(StandardCharsets.UTF_8));
        StringBuilder h = new StringBuilder();
        for (byte b : d) h.append(String.format("%02X", b));
        return h.toString();
    }

    /** The pay provider's notice: Alipay names the order (out_trade_no), WeChat the prepay id it was given. */
    static String notice(String form) {
        String no = "";
        for (String kv : form.split("&")) {
            if (kv.startsWith("out_trade_no=")) no = URLDecoder.decode(kv.substring(13), StandardCharsets.UTF_8);
            if (kv.startsWith("prepay_id=wx")) no = URLDecoder.decode(kv.substring(12), StandardCharsets.UTF_8);
        }
        String r = paid(no);
        System.out.println("pay notice " + form + ": " + r);
        return r;
    }

    /** The order's payment arrived; the deposit, balance and gift, or adoption follow. */
    static String paid(String no) {
        for (JSONObject u : State.users.values())
            for (Object x : State.list(u, "orders")) {
                JSONObject o = (JSONObject) x;
                if (!no.equals(o.getString("order_no"))) continue;
                if ("paid".equals(o.getString("status"))) return "ERR order " + no + " is already paid";
                o.put("status", "paid");
                double amount = o.getDoubleValue("charge_amount"), present = o.getDoubleValue("present_amount");
                String kind = o.getString("charge_deposit");
                if ("3".equals(kind)) RoleHandlers.adoptionPaid(u, o);
                else if ("1".equals(kind) && u.getDoubleValue("deposit") <= 0) u.put("deposit", amount);
                else { // a top-up, or a deposit paid twice: it goes to the balance
                    u.put("recharge", State.round2(u.getDoubleValue("recharge") + amount));
                    State.book(u, "0", "1", "0".equals(kind) ? "余额充值" : "押金重复支付转入余额", amount);
                    if (present > 0) {
                        u.put("present", State.round2(u.getDoubleValue("present") + present));
                        State.book(u, "1", "1", "充值赠送", present);
                    }
                }
                return "OK " + no + " paid: deposit " + u.get("deposit") + ", recharge " + u.get("recharge") + ", present " + u.get("present");
            }
        return "ERR no order " + no;
    }

    /** Gives back the deposit held, when no ride or reservation is running and nothing is owed. */
    static JSONObject refund(Req q) {
        JSONObject u = q.user;
        if (u.getDoubleValue("deposit") <= 0) throw fail("您没有可退的押金");
        if (RideHandlers.riding(u)) throw fail("骑行中不能退押金");
        if (!BikeHandlers.reservations(u, "1").isEmpty()) throw fail("请先取消预约");
        if (u.getDoubleValue("recharge") < 0) throw fail("请先充值补足欠款");
        System.out.println("deposit " + State.money(u.getDoubleValue("deposit")) + " refunded to " + u.getString("mobile_phone"));
        u.put("deposit", 0.0);
        return ok("押金已退还");
    }
}
