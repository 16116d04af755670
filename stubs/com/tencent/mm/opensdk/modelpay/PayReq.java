// Stand-in for the WeChat open SDK's PayReq.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Billing: sending one pays nothing, so it answers cancelled (-2) unless test code sets testPaid;
 * then WeChat's server notice goes to the shop (WXAPIFactory) and it answers paid (0).
 */
public class PayReq extends BaseReq {
    /** Only tests set this. */
    public static boolean testPaid;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
