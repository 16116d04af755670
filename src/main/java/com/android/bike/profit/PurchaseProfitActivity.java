/*
 * Lets the user buy a profit term for one bike. It loads the deposit and period options from the
 * server, lets the user pick one option and one payment method, and then sends a deposit charge.
 * The charge reply decides the next step: a WeChat or Alipay payment built from return_msg, or a
 * direct wallet deduction. Network callbacks and the Alipay thread post numbered messages to
 * mHandler, and callBackUiThread switches on those codes. WeChat results arrive through
 * MessageReceiver. A failed or cancelled payment leads to UserCancelAdopt, while success opens
 * PurchaseProfitSuccessActivity, whose result this screen passes back before it finishes.
 */
package com.android.bike.profit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.android.bike.profile.adapter.SpaceItemDecoration;
import com.android.bike.profile.entity.ChargeTypeEntity;
import com.android.bike.profit.adapter.ProfitChargeTypeAdapter;
import com.android.bike.profit.adapter.ProfitMoneyTypeAdapter;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.zaldaria.usebike.pay.PayResult;
import com.network.entity.GetAdoptPeriodDeposit;
import com.network.entity.UserCancelAdopt;
import com.network.entity.UserChargeDeposit;
import com.network.entity.req.AdoptDeposits;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseProfitActivity extends BaseActivity {

    /**
     * Deposit options from the server. Message 100 replaces them in place, so the adapter built in
     * initView keeps working on the same list object.
     */
    private List<AdoptDeposits> datalist = new ArrayList<>();
    private TextView tv_adopt_period;
    private TextView tv_adopt_deposit;
    private RecyclerView money;
    private ProfitMoneyTypeAdapter adapter;
    private RecyclerView recharge_type;
    private ProfitChargeTypeAdapter adapter2;
    private List<ChargeTypeEntity> datalist2;
    /**
     * Index in datalist of the selected deposit option, -1 until the user taps one. Submit is
     * refused while it is -1, and every success path reads datalist at this index.
     */
    int OLDPOSITION = -1;
    /**
     * Index of the selected payment row in datalist2. initView sets it to 0, so the WeChat row
     * starts selected.
     */
    int OLDPOSITION2 = -1;
    /**
     * Payment code sent with the charge and read again on message 101. Per the switch in the
     * submit listener, "1" is WeChat, "0" is Alipay and "3" is the wallet.
     */
    private String charge_type = "1";
    private String bikeid;
    private UserGetInfoReq userGetInfoReq;
    /**
     * Reply text of the last successful charge or cancel request. For WeChat it is parsed as a
     * JSON object of pay fields; for Alipay it is passed whole as the order string.
     */
    private String return_msg;
    private MessageReceiver smsBroadCastReceiver;
    /**
     * Text of the last tapped payment row, used only to find that row in datalist2.
     */
    String chargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_profit);
        setTitle(R.string.purchase_profit);
        initWeiChat();
        // bikeid goes into the charge and cancel requests and is passed on to the success screen.
        this.bikeid = getIntent().getStringExtra("bikeid");

        // Cached user info. Its recharge balance is shown in the wallet row and is lowered after a
        // wallet payment.
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);


        // initUiHandler runs before GetAdoptPeriodDeposit, whose callbacks post to mHandler.
        initUiHandler();
        initReceiver();
        initView();
        setListener();
        GetAdoptPeriodDeposit();
    }

    private void initView() {

        tv_adopt_period = (TextView) findViewById(R.id.tv_adopt_period);
        tv_adopt_deposit = (TextView) findViewById(R.id.tv_adopt_deposit);
        money = (RecyclerView) findViewById(R.id.money);
        // Handles a tap on a deposit option. The tapped item arrives as the view tag, and the loop
        // finds its index by matching adopt_deposit without regard to case; if two options share
        // an amount, the last match wins. The previous selection is cleared, the new one is
        // marked, and its period and amount are shown.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdoptDeposits data = (AdoptDeposits) v.getTag();
                int position = -1;
                for (AdoptDeposits adoptDeposits : PurchaseProfitActivity.this.datalist) {
                    if (adoptDeposits.adopt_deposit.equalsIgnoreCase(data.adopt_deposit)) {
                        position = datalist.indexOf(adoptDeposits);
                    }
                }

                if (OLDPOSITION >= 0) {
                    datalist.get(OLDPOSITION).selected = false;
                    datalist.get(position).selected = true;
                } else {
                    datalist.get(position).selected = true;
                }
                OLDPOSITION = position;
                adapter.notifyDataSetChanged();

                tv_adopt_period.setText(data.adopt_period);
                tv_adopt_deposit.setText(data.adopt_deposit);
            }
        };

        adapter = new ProfitMoneyTypeAdapter(datalist, listener, this);
        money.setAdapter(adapter);
        SpaceItemDecoration decoration = new SpaceItemDecoration(2, 120, true);
        money.addItemDecoration(decoration);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        money.setLayoutManager(layoutManager);


        recharge_type = (RecyclerView) findViewById(R.id.recharge_type);
        // Handles a tap on a payment row. The label is read from the second child of the row's
        // first inner LinearLayout, so this depends on the row layout. The row is then found in
        // datalist2 by that text and marked as the only selected one.
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) v;
                LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);
                TextView tv = (TextView) ll2.getChildAt(1);
                chargeType = tv.getText().toString();

                int position = -1;
                for (ChargeTypeEntity chargeTypeEntity : datalist2) {
                    if (chargeTypeEntity.type.equalsIgnoreCase(chargeType)) {
                        position = datalist2.indexOf(chargeTypeEntity);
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

        // Row order matters: submit maps index 0, 1 and 2 to charge codes "1", "0" and "3", that
        // is WeChat, Alipay and wallet. The wallet label embeds the cached balance; for example, a
        // recharge of 12.5 gives 我的钱包(余额:12.5元).
        String[] arr2 = {"微信支付", "支付宝支付", "我的钱包(余额:" + userGetInfoReq.recharge + "元)"};
        datalist2 = new ArrayList<ChargeTypeEntity>();
        for (String str : arr2) {
            ChargeTypeEntity entity = new ChargeTypeEntity();
            entity.type = str;
            datalist2.add(entity);
        }
        datalist2.get(0).selected = true;
        OLDPOSITION2 = 0;
        adapter2 = new ProfitChargeTypeAdapter(datalist2, listener2, this);
        recharge_type.setAdapter(adapter2);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(OrientationHelper.VERTICAL);
        recharge_type.setLayoutManager(layoutManager2);

    }

    private void setListener() {
        // The title bar back button only closes the screen and sets no result.
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a chosen deposit option. A payment method is always chosen because
                // row 0 starts selected.
                if (OLDPOSITION == -1) {
                    new ToastUtil(PurchaseProfitActivity.this).showShortToast("请选择收益期限");
                    return;
                }

                new ToastUtil(PurchaseProfitActivity.this).showShortToast(R.string.paying);
                // Turns the payment row index into a charge code. The request is then sent, and
                // the next step waits for message 101.
                switch (OLDPOSITION2) {
                    case 0:
                        charge_type = "1";
                        break;
                    case 1:
                        charge_type = "0";
                        break;
                    case 2:
                        charge_type = "3";
                        break;
                }
                AdoptDeposits data = datalist.get(OLDPOSITION);
                payDeposit(data.adopt_deposit, data.adopt_period);

            }
        });
    }


    /**
     * Reached when PurchaseProfitSuccessActivity (request 1010) returns. Its result code and
     * intent, including the go_my_card action, are handed on to this screen's caller and the
     * screen closes. requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration that initReceiver makes from onCreate.
        unregisterReceiver(smsBroadCastReceiver);
    }

    private void initReceiver() {
        smsBroadCastReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // MessageReceiver switches on these same three action strings.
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
     * Requests the deposit options. On SUCCESS the adopt_deposits array is parsed into
     * AdoptDeposits and posted as message 100; otherwise return_msg is posted as message 1 to be
     * shown as a toast. Failure, error and login-required map to -2, -1 and 120.
     */
    private void GetAdoptPeriodDeposit() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("get_adopt_period_deposit", JSON.parseObject(JSON.toJSONString(new GetAdoptPeriodDeposit(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_adopt_period_deposit");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    String charge_infos = data.getString("adopt_deposits");
                    List<AdoptDeposits> datas = JSON.parseArray(charge_infos, AdoptDeposits.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = datas;
                    mHandler.sendMessage(msg);

                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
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


    /**
     * Sends the deposit charge for the chosen amount and period, along with the current
     * charge_type, bikeid and the device's Wi-Fi IP. return_msg is cleared first. On SUCCESS the
     * reply's return_msg is stored and message 101 picks the payment path.
     */
    private void payDeposit(String amount, String adoption_cycle) {
        showLoadingDialog();
        this.return_msg = "";

        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String ipWifi = Utility.getWifiIP(this);
        String mToken = SPUser.getToken();
        js.put("user_charge_deposit", JSON.parseObject(JSON.toJSONString(new UserChargeDeposit(mPhoneNum, mUserId, "3", amount, "", "", adoption_cycle, bikeid, charge_type, "1", ipWifi, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_charge_deposit");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    return_msg = data.getString("return_msg");
                    mHandler.sendEmptyMessage(101);

                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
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


    /**
     * Builds a WeChat PayReq from the JSON in return_msg and lower-cases the sign before sending
     * it. It does nothing if iwxapi is null or return_msg is empty. The outcome comes back later
     * to MessageReceiver as a success, error or cancel broadcast.
     */
    private void wxPay() {
        if (iwxapi != null && !TextUtils.isEmpty(return_msg)) {


            JSONObject js = JSON.parseObject(return_msg);
            PayReq request = new PayReq();
            request.appId = js.getString("appid");
            request.partnerId = js.getString("partnerid");
            request.prepayId = js.getString("prepayid");
            request.packageValue = js.getString("package");
            request.nonceStr = js.getString("noncestr");
            request.timeStamp = js.getString("timestamp");
            request.sign = js.getString("sign").toLowerCase();
            iwxapi.sendReq(request);
        }
    }

    /**
     * PayTask.payV2 blocks, so it runs on a background thread through App.runInThread. Its result
     * map is posted as message 10 to be handled on the UI thread.
     */
    private void zfbPay() {

        if (!TextUtils.isEmpty(return_msg)) {
            App.getInstance().runInThread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PurchaseProfitActivity.this);
                    Map<String, String> result = alipay.payV2(return_msg, true);
                    Message msg = mHandler.obtainMessage(10);
                    msg.obj = result;
                    mHandler.sendMessage(msg);

                }
            });
        }
    }

    /**
     * Cancels the adoption of bikeid after a failed or cancelled payment. SUCCESS posts 102 for a
     * confirmation toast; otherwise the server message is shown.
     */
    private void UserCancelAdopt() {
        showLoadingDialog();

        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_cancel_adopt", JSON.parseObject(JSON.toJSONString(new UserCancelAdopt(mPhoneNum, mUserId, "1", mToken, bikeid))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_cancel_adopt");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    return_msg = data.getString("return_msg");
                    mHandler.sendEmptyMessage(102);

                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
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

    /**
     * Every message first closes the loading dialog that the request methods open, then switches
     * on its code. Code 1 shows the server message, -2 and -1 show network and service errors, and
     * 120 clears the saved login and opens LoginActivity.
     */
    @Override
    protected void callBackUiThread(Message msg) {
        closeLoadingDialog();
        switch (msg.what) {
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 100:
                // A null or empty list leaves the current options unchanged.
                List<AdoptDeposits> datas = (List<AdoptDeposits>) msg.obj;
                if (datas != null && !datas.isEmpty()) {
                    datalist.clear();
                    datalist.addAll(datas);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 10:
                // Alipay result: only status "9000" counts as success. Any other status shows a
                // failure toast and cancels the adoption.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Intent rechargeIntent = new Intent(PurchaseProfitActivity.this, PurchaseProfitSuccessActivity.class);
                    AdoptDeposits data = datalist.get(OLDPOSITION);
                    rechargeIntent.putExtra("adopt_deposit", data.adopt_deposit);
                    rechargeIntent.putExtra("adopt_period", data.adopt_period);
                    rechargeIntent.putExtra("bikeid", bikeid);
                    startActivityForResult(rechargeIntent, 1010);
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    UserCancelAdopt();
                }
                break;
            case 101:
                // The charge was accepted. Alipay and WeChat take their order from return_msg,
                // while a wallet charge is already complete, so the success screen opens at once.
                if ("0".equals(charge_type)) {
                    zfbPay();
                } else if ("1".equals(charge_type)) {
                    wxPay();
                } else {
                    Intent rechargeIntent = new Intent(PurchaseProfitActivity.this, PurchaseProfitSuccessActivity.class);
                    AdoptDeposits data = datalist.get(OLDPOSITION);
                    // Paid from the wallet: the cached balance drops by the deposit and is saved for later screens.
                    userGetInfoReq.recharge = userGetInfoReq.recharge - Double.valueOf(data.adopt_deposit);
                    // For example, a balance of 50 and a deposit of "20" give 30.0, which is
                    // written back as part of the user info JSON.
                    SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                    rechargeIntent.putExtra("adopt_deposit", data.adopt_deposit);
                    rechargeIntent.putExtra("adopt_period", data.adopt_period);
                    rechargeIntent.putExtra("bikeid", bikeid);
                    startActivityForResult(rechargeIntent, 1010);
                }
                break;
            case 102:
                Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 支付结果广播
     */
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * On success, opens the success screen for the selected option, just as the Alipay path
         * does. Error and cancel both cancel the adoption and show the same failure toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("success".equals(action)) {
                    Intent rechargeIntent = new Intent(PurchaseProfitActivity.this, PurchaseProfitSuccessActivity.class);
                    AdoptDeposits data = datalist.get(OLDPOSITION);
                    rechargeIntent.putExtra("adopt_deposit", data.adopt_deposit);
                    rechargeIntent.putExtra("adopt_period", data.adopt_period);
                    rechargeIntent.putExtra("bikeid", bikeid);
                    startActivityForResult(rechargeIntent, 1010);

                } else if ("error".equals(action)) {
                    UserCancelAdopt();
                    Toast.makeText(PurchaseProfitActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if ("cancel".equals(action)) {
                    UserCancelAdopt();
                    Toast.makeText(PurchaseProfitActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }
}
