package com.zaldaria.usebike.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * WeChat hands its pay result to this screen. It is passed on to the paying screen as the
 * broadcast "success" (errCode 0), "cancel" (-2) or "error" (anything else), sent to this app
 * only, and the screen closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeiChat();
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action = resp.errCode == 0 ? "success" : resp.errCode == -2 ? "cancel" : "error";
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        finish();
    }
}
