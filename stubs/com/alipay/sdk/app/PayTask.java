// Stand-in for the Alipay SDK's PayTask.
package com.alipay.sdk.app;

import android.app.Activity;

import billing.PayNotice;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Billing: no payment is made, so every order ends cancelled by the user ("6001") unless test code
 * sets testPaid; then it is paid ("9000"): as the pay provider does, it first posts its notice for the
 * order it was given (out_trade_no, total_amount) to the order's notify_url, the shop's server, and the
 * result echoes the order.
 */
public class PayTask {
    /** Only tests set this. */
    public static boolean testPaid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testPaid ? "9000" : "6001");
        result.put("result", testPaid ? response(orderInfo) : "");
        result.put("memo", testPaid ? "" : "用户中途取消");
        return result;
    }

    /** The app-pay response for an order string of url-encoded key=value pairs, after the notice. */
    private static String response(String orderInfo) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("code", "10000").put("msg", "Success");
            String notifyUrl = null;
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String key = pair.substring(0, eq);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (key.equals("app_id")) {
                    resp.put("app_id", value);
                } else if (key.equals("notify_url")) {
                    notifyUrl = value;
                } else if (key.equals("biz_content")) {
                    JSONObject biz = new JSONObject(value);
                    resp.put("out_trade_no", biz.optString("out_trade_no"));
                    resp.put("total_amount", biz.optString("total_amount"));
                }
            }
            if (notifyUrl != null)
                PayNotice.post(notifyUrl, "out_trade_no=" + URLEncoder.encode(resp.optString("out_trade_no"), StandardCharsets.UTF_8)
                        + "&total_amount=" + resp.optString("total_amount") + "&trade_status=TRADE_SUCCESS");
            return new JSONObject().put("alipay_trade_app_pay_response", resp).toString();
        } catch (JSONException e) {
            return resp.toString();
        }
    }
}
