// Stand-in for the Alipay SDK's PayTask.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Billing: no payment is made, so every order ends cancelled by the user ("6001") unless test code
 * sets testPaid; then it is paid ("9000") and the result echoes the order it was given.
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

    /** The app-pay response for an order string of url-encoded key=value pairs. */
    private static String response(String orderInfo) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("code", "10000").put("msg", "Success");
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String key = pair.substring(0, eq);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (key.equals("app_id")) {
                    resp.put("app_id", value);
                } else if (key.equals("biz_content")) {
                    JSONObject biz = new JSONObject(value);
                    resp.put("out_trade_no", biz.optString("out_trade_no"));
                    resp.put("total_amount", biz.optString("total_amount"));
                }
            }
            return new JSONObject().put("alipay_trade_app_pay_response", resp).toString();
        } catch (JSONException e) {
            return resp.toString();
        }
    }
}
