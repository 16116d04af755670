/*
 * Lets the user pick a payment method and pay the deposit, then moves on to
 * RegisterSuccessActivity when payment succeeds. onCreate loads the stored phone, id and token,
 * builds the method list and calls getDeposit to fetch the amount. Network callbacks never touch
 * views. They post a what code to mHandler, and callBackUiThread turns each code into a toast, a
 * view update, a payment launch or a return to login. Pressing recharge maps the selected row to
 * charge_type and calls payDeposit. Its success starts the Alipay or WeChat flow with the order
 * held in return_msg. WeChat's outcome comes back as a broadcast to MessageReceiver, Alipay's as
 * code 10.
 */
package com.android.bike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.bike.app.App;
import com.android.bike.profile.RegisterSuccessActivity;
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

/**
 * 押金充值界面
 */
public class DepositActivity extends BaseActivity {

    /**
     * Set by a successful getDeposit; payDeposit sends it back as the amount to charge.
     */
    private String mDepositAmount;
    private TextView tv_deposit_amount;
    private Button recharge;
    RecyclerView recharge_type;
    private String mPhoneNum;
    private int mUserId;
    private String mToken;
    private ArrayList<ChargeTypeEntity> datalist2;
    /**
     * Index in datalist2 of the selected payment row, or -1 when none is chosen. initView sets it
     * to 0, so the first row starts selected.
     */
    private int OLDPOSITION2 = -1;
    private ChargeTypeAdapter adapter2;
    /**
     * Server code for the payment method, rewritten from OLDPOSITION2 when recharge is pressed:
     * "1" for row 0, "0" for row 1, "2" for row 2.
     */
    private String charge_type = "1";//充值方式
    private String chargeType;
    /**
     * Order data from a successful user_charge_deposit call. wxPay parses it as JSON and zfbPay
     * passes it as is. payDeposit clears it before each request.
     */
    private String return_msg;
    private MessageReceiver smsBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        mPhoneNum = SPUser.getPhoneNum();
        mUserId = SPUser.getUserId();
        mToken = SPUser.getToken();
        setTitle(R.string.deposit_recharge);
        initWeiChat();//微信支付初始化
        initView();
        initUiHandler();
        setListener();
        // onDestroy unregisters this receiver unconditionally, so it must always be registered
        // here in onCreate.
        initReceiver();
        getDeposit();
    }


    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // RESULT_OK is returned even when leaving without paying, so the caller cannot
                // tell from the result code whether a deposit was made.
                setResult(RESULT_OK);
                DepositActivity.this.finish();
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new ToastUtil(DepositActivity.this).showShortToast(R.string.paying);
                // Example: with the second row selected, OLDPOSITION2 is 1 and charge_type becomes
                // "0", so after a successful order case 101 calls zfbPay. Any other index leaves
                // charge_type at its previous value.
                switch (OLDPOSITION2) {
                    case 0:
                        charge_type = "1";//微信支付
                        break;
                    case 1:
                        charge_type = "0";//支付宝支付
                        break;
                    case 2:
                        charge_type = "2";//银联支付
                        break;
                }

                payDeposit();
            }
        });
    }

    private void initView() {
        recharge_type = (RecyclerView) findViewById(R.id.recharge_type);
        tv_deposit_amount = (TextView) findViewById(R.id.tv_deposit_amount);
        recharge = (Button) findViewById(R.id.recharge);
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes each row is a LinearLayout whose first child is a LinearLayout holding
                // the method-name TextView at index 1. The row is identified by that text, not by
                // its adapter position.
                LinearLayout target = (LinearLayout) v;
                LinearLayout target_inside = (LinearLayout) target.getChildAt(0);
                TextView tv = (TextView) target_inside.getChildAt(1);
                chargeType = tv.getText().toString();

                int position = -1;
                // Compares case-insensitively against each entry's type; if names repeat, the last
                // match wins.
                for (ChargeTypeEntity p : datalist2) {
                    if (p.type.equalsIgnoreCase(chargeType)) {
                        position = datalist2.indexOf(p);
                    }
                }
                // The previous row is cleared before the new one is marked, so at most one entry
                // stays selected; then the whole list is redrawn.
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
        // The first entry starts selected to match OLDPOSITION2 = 0, so pressing recharge without
        // choosing sends charge_type "1".
        datalist2.get(0).selected = true;
        OLDPOSITION2 = 0;
        adapter2 = new ChargeTypeAdapter(datalist2, listener2, this);
        recharge_type.setAdapter(adapter2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(OrientationHelper.VERTICAL);// 设置竖直方向
        recharge_type.setLayoutManager(layoutManager2);

    }

    /**
     * 该网络请求是用来获取用户账户余额信息接口
     */
    private void getDeposit() {
        // The loading dialog is closed in callBackUiThread, which every one of the four callbacks
        // reaches through mHandler.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // The request body nests GetDepositAmount under "get_deposit_amount", and the response is
        // read back under the same key.
        js.put("get_deposit_amount", JSON.parseObject(JSON.toJSONString(new GetDepositAmount(mPhoneNum, mUserId, "1", "0", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {

            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_deposit_amount");
                // Only the exact string SUCCESS counts. Any other code, including a missing one,
                // shows return_msg through case 1.
                String code = data.getString("return_code");
                //判断请求是否成功
                if ("SUCCESS".equals(code)) {
                    //请求成功
                    mDepositAmount = data.getString("deposit_amount");
                    mHandler.sendEmptyMessage(100);
                } else {
                    //请求失败
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            // onFailer maps to -2 (network failure toast), onError to -1 (server error toast), and
            // onLogin to 120, which clears the login and opens LoginActivity.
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
     * 该网络请求是用来提交押金充值订单的接口
     */
    private void payDeposit() {
        showLoadingDialog();
        // Cleared first so that a failed request leaves it empty and wxPay or zfbPay cannot reuse
        // an older order.
        return_msg = "";
        JSONObject js = new JSONObject();
        String ipWifi = Utility.getWifiIP(this);
        js.put("user_charge_deposit", JSON.parseObject(JSON.toJSONString(new UserChargeDeposit(mPhoneNum, mUserId, "1", mDepositAmount, "", "", "", "", charge_type, "1", ipWifi, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {

            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_charge_deposit");
                String code = data.getString("return_code");
                //判断请求是否成功
                if ("SUCCESS".equals(code)) {
                    //请求成功
                    return_msg = data.getString("return_msg");
                    mHandler.sendEmptyMessage(101);
                } else {
                    //请求失败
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result ends this screen with RESULT_OK, for example RegisterSuccessActivity
        // launched with request code 1010. Neither requestCode nor resultCode is checked.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    //微信支付
    private void wxPay() {
        // Does nothing when the WeChat API object is null or no order is held. Otherwise
        // return_msg must be a JSON object with the WeChat fields read below, and the signature is
        // lowercased before sending.
        if (iwxapi != null && !TextUtils.isEmpty(return_msg)) {
            JSONObject js = JSON.parseObject(return_msg);
            PayReq request = new PayReq();
            //微信充值信息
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

    private void zfbPay() {
        if (!TextUtils.isEmpty(return_msg)) {
            // payV2 blocks while the Alipay flow runs, so it is handed to App's runInThread. The
            // result map is posted back as code 10 for callBackUiThread.
            App.getInstance().runInThread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(DepositActivity.this);
                    Map<String, String> result = alipay.payV2(return_msg, true);
                    Message msg = mHandler.obtainMessage(10);
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            });

        }
    }


    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The action names are plain strings shared with the sender. On success this opens
                // RegisterSuccessActivity, whose return ends this screen through onActivityResult;
                // error and cancel show the same failure toast.
                if ("success".equals(action)) {
                    //支付成功直接跳转到注册成功
                    Intent Registerintent = new Intent(DepositActivity.this, RegisterSuccessActivity.class);
                    startActivityForResult(Registerintent, 1010);
                } else if ("error".equals(action)) {
                    Toast.makeText(DepositActivity.this, "支付失败", Toast.LENGTH_SHORT).
                            show();
                } else if ("cancel".equals(action)) {
                    Toast.makeText(DepositActivity.this, "支付失败", Toast.LENGTH_SHORT).
                            show();
                }
            }
        }
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Runs first for every code, since both requests show the loading dialog and all their
        // outcomes arrive here.
        closeLoadingDialog();
        switch (msg.what) {
            case -2:
                //网络请求取消错误
                Toast.makeText(DepositActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                //服务器错误
                Toast.makeText(DepositActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                //请求失败提示
                Toast.makeText(DepositActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 10:
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // Only status "9000" is treated as success; any other status, including none,
                // shows the failure toast.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Intent intent = new Intent(DepositActivity.this, RegisterSuccessActivity.class);
                    startActivityForResult(intent, 1010);
                    Toast.makeText(DepositActivity.this, "支付成功", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(DepositActivity.this, "支付失败", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 100:
                //获取押金金额
                tv_deposit_amount.setText(getString(R.string.balance, Utility.formatDouble(Double.valueOf(mDepositAmount))));
                break;
            case 101:
                // charge_type still holds the value set when recharge was pressed, so the payment
                // flow matches the row chosen then.
                if ("0".equals(charge_type)) {
                    zfbPay();
                } else if ("1".equals(charge_type)) {
                    wxPay();
                }
                break;
            case 120:
                //当前token失效
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }

}
