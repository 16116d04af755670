// Stand-in for the WeChat open SDK's WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import billing.PayNotice;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Its IWXAPI answers a request the way WeChat does: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the response in the extras, and handleIntent there reads
 * it back for the handler. A pay request that test code set paid (PayReq.testPaid) is first notified, as
 * WeChat does, to the shop's server: its prepay_id posted to the notify URL that the shop registered,
 * here the system property wxpay.notify_url.
 */
public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                String notifyUrl = System.getProperty("wxpay.notify_url");
                if (PayReq.testPaid && req instanceof PayReq && notifyUrl != null)
                    PayNotice.post(notifyUrl, "prepay_id=" + ((PayReq) req).prepayId + "&result_code=SUCCESS");
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, PayReq.testPaid ? 0 : -2);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
                        intent.getIntExtra(EXTRA_ERR_CODE, -2)));
                return true;
            }
        };
    }
}
