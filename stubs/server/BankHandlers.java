/*
 * Part of the server stand-in (see StubServer): bank cards (kept in the user as "bank_cards"), bound with the SMS
 * code sent to the card's phone, and withdrawals from the wallet balance to one of them.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static server.StubServer.*;

final class BankHandlers {
    static void register() {
        on("get_bind_bank_card", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (Object o : State.list(q.user, "bank_cards"))
                out.add(new JSONObject(true).fluentPut("bank_card", ((JSONObject) o).getString("bank_card")).fluentPut("bank_name", ((JSONObject) o).getString("bank_name")));
            return new JSONObject().fluentPut("bind_cards", out);
        });
        on("bind_bank_card", BankHandlers::bind);
        on("unbind_bank_card", q -> {
            State.list(q.user, "bank_cards").remove(card(q));
            return ok("解绑成功");
        });
        on("balance_cash_bank_card", BankHandlers::withdraw);
    }

    /** The user's bound card named by bank_card (and bank_name). */
    static JSONObject card(Req q) {
        for (Object o : State.list(q.user, "bank_cards")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("bank_card").equals(q.s("bank_card")) && (q.s("bank_name") == null || c.getString("bank_name").equals(q.s("bank_name")))) return c;
        }
        throw fail("请选择已绑定的银行卡");
    }

    /** A card in the real name of the user, 16 to 19 digits, not yet bound; the code went to bank_telno. */
    static JSONObject bind(Req q) {
        JSONObject u = q.user, c = new JSONObject(true);
        String no = Objects.toString(q.s("bank_card"), "").replace(" ", ""), name = Objects.toString(q.s("bank_name"), "").trim();
        if (!"1".equals(u.getString("user_certification"))) throw fail("请先完成实名认证");
        if (!u.getString("user_name").equals(Objects.toString(q.s("user_name"), "").trim())) throw fail("持卡人须与实名认证姓名一致");
        if (!no.matches("\\d{16,19}")) throw fail("银行卡号有误");
        if (name.isEmpty()) throw fail("请选择开户银行");
        for (Object o : State.list(u, "bank_cards")) if (no.equals(((JSONObject) o).getString("bank_card"))) throw fail("该银行卡已绑定");
        if (!State.checkCode(Objects.toString(q.s("bank_telno"), ""), q.s("verification_code"))) throw fail("验证码错误或已失效");
        c.put("bank_card", no);
        c.put("bank_name", name);
        c.put("user_name", u.getString("user_name"));
        c.put("bank_telno", q.s("bank_telno"));
        c.put("time", State.time(System.currentTimeMillis()));
        State.list(u, "bank_cards").add(c);
        return ok("绑定成功");
    }

    /** A multiple of 10 (as the app asks), or the whole balance ("withdraw all"); never more than the balance. */
    static JSONObject withdraw(Req q) {
        JSONObject u = q.user, c = card(q);
        double amount, balance = u.getDoubleValue("recharge");
        try {
            amount = Double.parseDouble(Objects.toString(q.s("cash_amount"), "").trim());
        } catch (NumberFormatException e) { throw fail("请输入提现金额"); }
        if (amount <= 0) throw fail("请输入提现金额");
        if (amount > balance + 0.005) throw fail("提现金额不能超过余额");
        if (amount % 10 != 0 && Math.abs(amount - balance) > 0.005) throw fail("提现金额须为10的整数倍");
        String card = c.getString("bank_card");
        u.put("recharge", State.round2(balance - amount));
        State.book(u, "0", "0", "提现至" + c.getString("bank_name") + "(" + card.substring(card.length() - 4) + ")", amount);
        return ok("提现申请已提交");
    }
}
