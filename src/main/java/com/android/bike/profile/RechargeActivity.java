/*
 * Shows recharge amounts fetched from the server and a list of payment methods, then starts a
 * payment for the chosen pair. onCreate builds both lists, registers a broadcast receiver for pay
 * outcomes and finally calls GetChargePresent, whose reply fills datalist through code 100. The
 * recharge button maps the selected method to charge_type and calls payDeposit; on code 101 the
 * returned return_msg goes to Alipay's PayTask on a worker thread or to iwxapi as a WeChat PayReq.
 * Success on either path, code 10 with status 9000 or a "success" broadcast, returns the chosen
 * charge and present amounts with RESULT_OK.
 */
package com.android.bike.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.android.bike.activity.LoginActivity;
import com.android.bike.app.App;
import com.android.bike.profile.adapter.ChargeTypeAdapter;
import com.android.bike.profile.adapter.MoneyTypeAdapter;
import com.android.bike.profile.adapter.SpaceItemDecoration;
import com.android.bike.profile.entity.ChargeTypeEntity;
import com.android.bike.profile.entity.RechargeEntity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.zaldaria.usebike.pay.PayResult;
import com.network.entity.GetChargePresent;
import com.network.entity.UserChargeDeposit;
import com.network.socket.NetWork;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseActivity
{
    /**
     * money lists the amount options in a two-column grid; recharge_type lists the payment methods
     * vertically.
     */
    private RecyclerView money,recharge_type;
    private Button recharge;

    private List<RechargeEntity> datalist;
    private MoneyTypeAdapter adapter;
    /**
     * Index of the selected amount in datalist, or -1 until the server's list arrives and code 100
     * selects the first entry; the recharge button does nothing while it is negative.
     */
    int OLDPOSITION = -1;

    private List<ChargeTypeEntity> datalist2;
    private ChargeTypeAdapter adapter2;
    /**
     * Index of the selected payment method in datalist2; initView sets it to 0 so the first method
     * starts selected.
     */
    int OLDPOSITION2 = -1;

    /**
     * Overwritten from OLDPOSITION2 on each recharge click before payDeposit, and read again on
     * code 101 to choose the payment path.
     */
    private String charge_type = "1";//充值类型 0-支付宝，1-微信
    /**
     * chargeType holds the clicked method's label and charge_amount the clicked amount's tag; the
     * recharge button and the success paths read amounts from datalist by index instead.
     */
    String chargeType,charge_amount;//当前用户选中的充值类型,充值金额

    /**
     * Payment parameters from a successful payDeposit; wxPay and zfbPay do nothing while it is
     * empty.
     */
    private String return_msg;//支付的信息

    /**
     * Created and registered in initReceiver, unregistered in onDestroy.
     */
    private MessageReceiver smsBroadCastReceiver;//广播接收器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(R.string.wallet_recharge);

        initWeiChat();
        initView();
        initUiHandler();
        initReceiver();
        setlistener();

        // Requested last, after the adapters exist, because its reply (code 100) fills datalist
        // and refreshes adapter.
        GetChargePresent();
    }

    private void initView()
    {
       money = findViewById(R.id.money);
       recharge_type = findViewById(R.id.recharge_type);
       recharge = findViewById(R.id.recharge);

       // Each amount item is a LinearLayout whose first child TextView carries the amount as its
       // tag; the matching entry is found by a case-insensitive compare with charge_amount, and if
       // several entries match, the last one wins.
       View.OnClickListener listener = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               LinearLayout linearLayout = (LinearLayout)v;
               TextView tv = (TextView)linearLayout.getChildAt(0);
               charge_amount = tv.getTag().toString();
               int position = -1;
               for(RechargeEntity p : datalist)
               {
                   if(p.charge_amount.equalsIgnoreCase(charge_amount))
                   {
                       position = datalist.indexOf(p);
                   }
               }

               // Single selection: the previous entry's flag is cleared, the new one set, and its
               // index kept for the recharge button. E.g. moving from index 0 to 2 sets
               // datalist[0].selected false, datalist[2].selected true and OLDPOSITION to 2.
               if(OLDPOSITION >= 0)
               {
                   datalist.get(OLDPOSITION).selected = false;
                   datalist.get(position).selected = true;
               }else{
                   datalist.get(position).selected = true;
               }
               OLDPOSITION = position;
               adapter.notifyDataSetChanged();

           }
       };

       datalist = new ArrayList<RechargeEntity>();
       adapter = new MoneyTypeAdapter(datalist,listener,this);
       money.setAdapter(adapter);
       SpaceItemDecoration decoration = new SpaceItemDecoration(2,120,true);
       money.addItemDecoration(decoration);
       GridLayoutManager layoutManager = new GridLayoutManager(this,2);
       money.setLayoutManager(layoutManager);

       //充值方式
       View.OnClickListener listener2 = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               LinearLayout linearLayout = (LinearLayout)v;
               LinearLayout ll = (LinearLayout)linearLayout.getChildAt(0);
               TextView tv = (TextView)ll.getChildAt(1);
               chargeType = tv.getText().toString();
               int position = -1;
               for(ChargeTypeEntity p : datalist2)
               {
                   if(p.type.equalsIgnoreCase(chargeType))
                   {
                       position = datalist2.indexOf(p);
                   }
               }

               if(OLDPOSITION2 >= 0)
               {
                   datalist2.get(OLDPOSITION2).selected = false;
                   datalist2.get(position).selected = true;
               }else{
                   datalist2.get(position).selected = true;
               }
               OLDPOSITION2 = position;
               adapter2.notifyDataSetChanged();
           }
       };
       // Payment methods come from the string array resource in array order, and that order is
       // what the recharge button's index switch relies on.
       String [] arr2 = this.getResources().getStringArray(R.array.charge_type);
       datalist2 = new ArrayList<ChargeTypeEntity>();
       for(String type : arr2)
       {
          ChargeTypeEntity pt = new ChargeTypeEntity();
          pt.type = type;
          datalist2.add(pt);
       }
       // get(0) requires the charge_type array to have at least one entry.
       datalist2.get(0).selected = true;
       OLDPOSITION2 = 0;
       adapter2 = new ChargeTypeAdapter(datalist2,listener2,this);
       recharge_type.setAdapter(adapter2);
       LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
       layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
       recharge_type.setLayoutManager(layoutManager2);
    }

    private void setlistener() {
     left_button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             finish();
         }
     });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // 充值金额列表尚未加载时无法支付
                if (OLDPOSITION < 0)
                {
                    return;
                }

                 new ToastUtil(RechargeActivity.this).showShortToast(R.string.paying);

                // Maps the selected method's list index to the server's charge type: index 0 gives
                // "1", index 1 gives "0", index 2 gives "2". Any other index keeps charge_type at
                // its previous value, which starts as "1".
                switch (OLDPOSITION2)
                {
                    case 0:
                        charge_type = "1";
                        break;
                    case 1:
                        charge_type = "0";
                        break;

                    case 2:
                        charge_type = "2";
                        break;
                }

                // Amounts are taken from the selected list entry; this local charge_amount shadows
                // the field of the same name.
                String charge_amount = datalist.get(OLDPOSITION).charge_amount;
                String present_amount = datalist.get(OLDPOSITION).present_amount;
                payDeposit(charge_amount,present_amount);
            }
        });

        //充值协议
        (findViewById(R.id.tv_recharge_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentUrl = new Intent(RechargeActivity.this, LoadUrlActivity.class);
                intentUrl.putExtra("title", "充值协议");
                intentUrl.putExtra("url", "file:///android_asset/H5/recharge_agreement.html");
                startActivity(intentUrl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver, so the receiver does not outlive the
        // activity.
        unregisterReceiver(smsBroadCastReceiver);
    }

    private void initReceiver()
    {
          smsBroadCastReceiver = new MessageReceiver();
          IntentFilter intentFilter = new IntentFilter();
          // MessageReceiver handles these three actions: success returns the amounts, while error
          // and cancel show a failure toast.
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
     * Builds a PayReq from the JSON object stored in return_msg, copying the server's fields one
     * to one and lower-casing the sign before sending. Nothing is sent if iwxapi is null or no
     * parameters are stored.
     */
    private void wxPay()
    {
        if(iwxapi !=null && !TextUtils.isEmpty(return_msg))
        {
            JSONObject js = JSON.parseObject(return_msg);

            PayReq request = new PayReq();
            request.appId = js.getString("appid");
            request.partnerId = js.getString("partnerid");
            request.prepayId= js.getString("prepayid");
            request.packageValue = js.getString("package");
            request.nonceStr = js.getString("noncestr");
            request.timeStamp= js.getString("timestamp");
            request.sign= js.getString("sign").toLowerCase();
            iwxapi.sendReq(request);
        }
    }

    /**
     * payV2 must not run on the main thread, so it runs on App's worker thread, and its result map
     * is posted back as code 10 for handling on the UI side.
     */
    private void zfbPay()
    {
        if(!TextUtils.isEmpty(return_msg))
        {
            App.getInstance().runInThread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(RechargeActivity.this);
                    Map<String,String> result = alipay.payV2(return_msg,true);

                    Message msg = mHandler.obtainMessage(10);
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * 获取充值优惠
     */
    private void GetChargePresent()
    {
        // Fetches the recharge options: SUCCESS parses charge_presents into RechargeEntity objects
        // and posts them as code 100, any other return_code posts code 1 with the server's
        // return_msg.
        showLoadingDialog();

        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();

        // As in payDeposit, the entity is serialised and parsed back so it nests as a JSON object
        // under get_charge_present.
        js.put("get_charge_present", JSON.parseObject(JSON.toJSONString(new GetChargePresent(mPhoneNum,mUserId,"1",mToken))));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {

                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_charge_present");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {

                    String charge_infos = data.getString("charge_presents");
                    // The parsed list may be null or empty; code 100 then keeps the current list
                    // and selection.
                    List<RechargeEntity> datas = JSON.parseArray(charge_infos, RechargeEntity.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = datas;
                    mHandler.sendMessage(msg);

                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            // Network failure, server error and login expiry map to -2, -1 and 120, handled the
            // same way as in payDeposit.
            @Override
            public void onFailer()
            {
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
     * 发起充值支付
     */
    private void payDeposit(String amount,String present_amount)
    {
        showLoadingDialog();

        // Cleared first, so parameters from an earlier payment are never reused if this request
        // fails.
        return_msg = "";
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String ipWifi = Utility.getWifiIP(this);
        String mToken = SPUser.getToken();


        // The order carries the device's Wi-Fi IP, the selected amount and present amount, and
        // charge_type from the recharge button's index mapping.
        js.put("user_charge_deposit", JSON.parseObject(JSON.toJSONString(new UserChargeDeposit(mPhoneNum, mUserId, "0", amount,present_amount,"","","",
                charge_type,"1",ipWifi,mToken))));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {

                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_charge_deposit");
                String code = data.getString("return_code");
                // On SUCCESS, return_msg holds the payment parameters: wxPay parses it as a JSON
                // object, while zfbPay passes it to payV2 unchanged.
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
            public void onFailer()
            {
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
    protected void callBackUiThread(Message msg) {
        // Every code from both requests and from the Alipay thread ends here, so the loading
        // dialog is dismissed whatever the outcome.
        closeLoadingDialog();
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 10:

                // Alipay's result map is wrapped in PayResult; status "9000" counts as success and
                // returns the selected amounts with RESULT_OK, while any other status shows a
                // failure toast and keeps the screen open.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {

                    Intent rechargeIntent = new Intent();
                    String charge_amount = datalist.get(OLDPOSITION).charge_amount;
                    String present_amount = datalist.get(OLDPOSITION).present_amount;
                    rechargeIntent.putExtra("charge_amount",charge_amount);
                    rechargeIntent.putExtra("present_amount",present_amount);
                    setResult(RESULT_OK,rechargeIntent);
                    finish();
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                break;

            case 100://充值余额列表
                // Replaces the amount list and selects its first entry, so OLDPOSITION becomes 0
                // and the recharge button becomes usable; a null or empty reply leaves the old
                // list and selection untouched.
                List<RechargeEntity> datas = (List<RechargeEntity>) msg.obj;
                if(datas != null && !datas.isEmpty())
                {
                    datalist.clear();
                    datalist.addAll(datas);

                    if(!datalist.isEmpty())
                    {
                       datalist.get(0).selected = true;
                       OLDPOSITION = 0;
                    }

                    adapter.notifyDataSetChanged();
                }
                break;

            case 101://支付
                // Payment order created: charge_type "0" goes to zfbPay and "1" to wxPay; other
                // values start no payment here.
                if("0".equals(charge_type))
                {
                    zfbPay();
                }else if("1".equals(charge_type))
                {
                    wxPay();
                }
                break;

            case 120:
                // Session rejected: the stored login is cleared and the login screen opened.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the pay outcome broadcasts registered in initReceiver. "success" returns the
     * selected charge and present amounts with RESULT_OK, the same as an Alipay 9000 result;
     * "error" and "cancel" both show the same failure toast and leave the screen open.
     */
    public class MessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                if ("success".equals(action))
                {
                    Intent rechargeIntent = new Intent();
                    String charge_amount = datalist.get(OLDPOSITION).charge_amount;
                    String present_amount = datalist.get(OLDPOSITION).present_amount;
                    rechargeIntent.putExtra("charge_amount",charge_amount);
                    rechargeIntent.putExtra("present_amount",present_amount);
                    RechargeActivity.this.setResult(RESULT_OK,rechargeIntent);
                    finish();
                }
                else if ("error".equals(action))
                {
                    Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                else if ("cancel".equals(action))
                {
                    Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
