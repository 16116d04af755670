/*
 * Lets the user top up a deposit by WeChat Pay, Alipay or a third method chosen from a list.
 * onCreate loads phone, user id and token from SPUser, builds the method list with the first row
 * selected, registers a receiver for WeChat results and fetches the current deposit. Tapping
 * recharge maps the selected row to a charge_type code and asks the server for a payment payload,
 * which callBackUiThread hands to the matching SDK. Replies and the Alipay result arrive as
 * message codes on mHandler; a successful payment returns RESULT_OK with the amount as the
 * "deposit" extra.
 */
package com.android.bike.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.bike.activity.LoginActivity;
import com.android.bike.app.App;
import com.android.bike.profile.adapter.ChargeTypeAdapter;
import com.android.bike.profile.entity.ChargeTypeEntity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.zaldaria.usebike.pay.PayResult;
import com.network.entity.GetDepositAmount;
import com.network.entity.UserChargeDeposit;
import com.network.socket.NetWork;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class DepositRechargeActivity extends BaseActivity implements View.OnClickListener {

    private static final int SDK_PAY_FLAG = 1;

    private RecyclerView recharge_type;// 充值方式

    private TextView tv_deposit_amount;// 余额

    /**
     * datalist2 is built once in initRechargeType, one entry per string of the charge_type array
     * in array order; each entry's selected flag marks the chosen row.
     */
    private ChargeTypeAdapter adapter2;
    private ArrayList<ChargeTypeEntity> datalist2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_recharge);
        setTitle(R.string.deposit_recharge);
        initWeiChat();
        mPhoneNum = SPUser.getPhoneNum();
        mUserId = SPUser.getUserId();
        mToken = SPUser.getToken();

        // initView must run first, because initRechargeType attaches its adapter to the
        // RecyclerView that initView looks up.
        initView();
        initRechargeType();
        initUiHandler();
        initReceiver();
        setListener();

        // The amount fetched here is both shown as the balance and sent as the amount in
        // payDeposit.
        getDeposit();
    }

    private void initView() {
        tv_deposit_amount = (TextView) findViewById(R.id.tv_deposit_amount);
        recharge_type = (RecyclerView) findViewById(R.id.recharge_type);
        findViewById(R.id.recharge).setOnClickListener(this);
    }

    /**
     * Index of the selected row in datalist2; it is 0 once the list is built and onClick maps it
     * to charge_type.
     */
    private int OLDPOSITION2 = -1;

    private void initRechargeType() {
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout target = (LinearLayout) v;
                // Relies on the row layout: the clicked view is a LinearLayout whose first child
                // is a LinearLayout holding the type label as its second child.
                TextView tv = (TextView) ((LinearLayout) target.getChildAt(0)).getChildAt(1);
                chargeType = tv.getText().toString();
                // The label must equal one of the types ignoring case, and if several match the
                // last wins. Example: tapping the row labelled like arr2[1] gives position 1,
                // clears the flag on the old row 0, marks row 1 and stores 1 in OLDPOSITION2.
                int position = -1;
                for (ChargeTypeEntity p : datalist2) {
                    if (p.type.equalsIgnoreCase(chargeType)) {
                        position = datalist2.indexOf(p);
                    }
                }
                if (OLDPOSITION2 >= 0) {
                    datalist2.get(OLDPOSITION2).selected = false;
                    datalist2.get(position).selected = true;
                } else {
                    datalist2.get(position).selected = true;
                }
                OLDPOSITION2 = position;
                adapter2.notifyDataSetChanged();
            }
        };
        String[] arr2 = getResources().getStringArray(R.array.charge_type);
        datalist2 = new ArrayList<>();
        for (String type : arr2) {
            ChargeTypeEntity pt = new ChargeTypeEntity();
            pt.type = type;
            datalist2.add(pt);
        }
        // The first row starts selected, matching onClick's mapping of position 0 to charge_type
        // "1".
        datalist2.get(0).selected = true;
        OLDPOSITION2 = 0;
        adapter2 = new ChargeTypeAdapter(datalist2, listener2, this);
        recharge_type.setAdapter(adapter2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        recharge_type.setLayoutManager(layoutManager2);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.recharge) {
            return;
        }

        new ToastUtil(this).showShortToast(R.string.paying);
        // Any index other than 0, 1 or 2 leaves charge_type at its previous value; 2 sends code
        // "2".
        switch (OLDPOSITION2) {
            case 0:// 微信
                charge_type = "1";
                break;
            case 1:// 支付宝
                charge_type = "0";
                break;
            case 2:
                charge_type = "2";
                break;
        }
        payDeposit();
    }

    private MessageReceiver smsBroadCastReceiver;
    private String chargeType;
    private String mDepositAmount;
    private String mPhoneNum;
    private int mUserId;
    private String mToken;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate, so the receiver lives from onCreate to
        // onDestroy.
        unregisterReceiver(smsBroadCastReceiver);
    }

    private void initReceiver() {
        smsBroadCastReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("success");
        intentFilter.addAction("error");
        intentFilter.addAction("cancel");
        // The pay result comes from this app's WXPayEntryActivity. Not exporting the receiver
        // (a flag from API 33) keeps other apps from sending it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsBroadCastReceiver, intentFilter);
        }
    }

    /**
     * On "success" it returns RESULT_OK with mDepositAmount as "deposit" and closes; "error" and
     * "cancel" both only show a failure toast and keep the screen open.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("success".equals(action)) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("deposit", mDepositAmount);
                    DepositRechargeActivity.this.setResult(Activity.RESULT_OK, intent2);
                    finish();
                } else if ("error".equals(action)) {
                    Toast.makeText(DepositRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if ("cancel".equals(action)) {
                    Toast.makeText(DepositRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Payment payload from the last successful user_charge_deposit reply: a JSON object string for
     * WeChat, passed unchanged to payV2 as the order string for Alipay.
     */
    private String return_msg;

    private void wxPay() {
        // Returns quietly when the WeChat API is not set up or no payload arrived, so a failed
        // request never sends a PayReq.
        if (iwxapi == null || TextUtils.isEmpty(return_msg))
            return;
        JSONObject js = JSON.parseObject(return_msg);
        PayReq request = new PayReq();
        request.appId = js.getString("appid");
        request.partnerId = js.getString("partnerid");
        request.prepayId = js.getString("prepayid");
        request.packageValue = js.getString("package");
        request.nonceStr = js.getString("noncestr");
        request.timeStamp = js.getString("timestamp");
        // Only the sign is lowercased; every other field is copied as the server sent it.
        request.sign = js.getString("sign").toLowerCase();
        iwxapi.sendReq(request);
    }

    private void zfbPay() {
        if (TextUtils.isEmpty(return_msg))
            return;
        // 必须异步调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositRechargeActivity.this);
                // payV2 blocks until the user finishes in Alipay, hence the worker thread; its
                // result map is posted as code 10 for callBackUiThread.
                Map<String, String> result = alipay.payV2(return_msg, true);

                Message msg = mHandler.obtainMessage(10);
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        App.getInstance().runInThread(payRunnable);
    }

    /**
     * Server code for the payment method, set in onClick and sent with every payDeposit request.
     */
    private String charge_type = "1";// 1-微信,0-支付宝

    private void payDeposit() {
        showLoadingDialog();
        // Cleared before each request so wxPay and zfbPay find a payload only when this request
        // succeeds.
        return_msg = "";
        JSONObject js = new JSONObject();
        String ipWifi = Utility.getWifiIP(this);
        // The request is serialized and parsed back so it nests as a JSON object under
        // "user_charge_deposit"; mDepositAmount supplies the amount, so this relies on getDeposit
        // having succeeded.
        js.put("user_charge_deposit",
                JSON.parseObject(JSON.toJSONString(new UserChargeDeposit(mPhoneNum, mUserId, "1", mDepositAmount, "",
                        "","","", charge_type, "1", ipWifi, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String string) {
                Log.i("Request", string);
                JSONObject js = JSON.parseObject(string);
                js = js.getJSONObject("user_charge_deposit");
                String code = js.getString("return_code");
                // On "SUCCESS" the payload is stored and code 101 starts the SDK; otherwise
                // return_msg carries the server's reason and code 1 shows it in a toast.
                if ("SUCCESS".equals(code)) {
                    return_msg = js.getString("return_msg");
                    mHandler.sendEmptyMessage(101);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = js.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                // Transport failure maps to -2 (network toast) and a server error to -1; onLogin
                // maps to 120, which clears the saved login and opens LoginActivity.
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    private void getDeposit() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        js.put("get_deposit_amount",
                JSON.parseObject(JSON.toJSONString(new GetDepositAmount(mPhoneNum, mUserId, "1", "0", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String string) {
                Log.i("Request", string);
                JSONObject js = JSON.parseObject(string);
                js = js.getJSONObject("get_deposit_amount");
                String code = js.getString("return_code");
                // Success stores deposit_amount for display and payment; every failure path,
                // transport errors included, maps to 111.
                if ("SUCCESS".equals(code)) {
                    mDepositAmount = js.getString("deposit_amount");
                    mHandler.sendEmptyMessage(100);
                } else {
                    Message msg = mHandler.obtainMessage(111);
                    msg.obj = js.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(111);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(111);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Runs for every code, so the loading dialog opened by getDeposit or payDeposit closes on
        // whichever reply arrives.
        closeLoadingDialog();
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                String tip = String.valueOf(msg.obj);
                Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                break;
            case 100:
                // Example: "199" parses to 199.0 and goes through Utility.formatDouble into the
                // balance string; the amount must parse as a double.
                tv_deposit_amount.setText(getString(R.string.balance, Utility.formatDouble(Double.valueOf(mDepositAmount))));
                break;
            case 101:
                // Only "0" and "1" launch an SDK; with charge_type "2" this case just closes the
                // dialog.
                if ("0".equals(charge_type)) {
                    zfbPay();
                } else if ("1".equals(charge_type)) {
                    wxPay();
                }
                break;
            case 111:
                // Closing the screen when the balance fetch fails keeps payDeposit from running
                // without an amount.
                finish();
                Toast.makeText(this, "获取押金失败，请重试！", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                // The map comes from payV2 in zfbPay; only resultStatus is checked, and success
                // returns the same "deposit" extra as the WeChat path.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("deposit", mDepositAmount);
                    setResult(Activity.RESULT_OK, intent2);
                    finish();
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 120:
                // Code 120 comes from onLogin in either request; the stored login is wiped before
                // moving to LoginActivity.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
