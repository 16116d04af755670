/*
 * Shows the signed-in user's wallet (recharge balance, present balance and deposit) from the
 * cached user-info JSON in SPUser, and opens the recharge, withdrawal, deposit-payment, detail,
 * record and bank-card screens. The parsed UserGetInfoReq is the shared state: it is read in
 * onCreate, updated in memory and written back to SPUser when a child screen returns RESULT_OK,
 * and re-read after a withdrawal. A deposit refund is a network request whose listener only posts
 * a what-code to mHandler, and callBackUiThread then acts on that code on the UI thread. initView
 * must run before setListener and initData, because both use the views and dialog it binds.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.bankcard.BankCardListActivity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.UserReturnDeposit;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; CN_DEPOSIT_SUCCESS
     * starts DepositSuccessActivity, but onActivityResult has no branch for it.
     */
    private static final int CN_DEPOSITRECHARGE_SUCCESS = 1003;
    private static final int CN_RECHARGE_SUCCESS = 1002;
    private static final int CN_DEPOSIT_SUCCESS = 1001;
    private static final int CN_WITHDRAWALS_SUCCESS = 1004;
    private TextView tv_recharge;
    private TextView tv_present;
    private TextView tv_deposit;
    private UserGetInfoReq userGetInfoReq;
    //退押金的对话框
    MyAlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Every balance shown and the deposit branch read this object, so the cache must hold a
        // parsable user record before this screen opens, otherwise initData fails on a null
        // object.
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        setTitle(R.string.my_wallet);
        setRight(R.string.bank_card);
        initView();
        initUiHandler();
        setListener();
        initData();
    }

    private void initView() {
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_present = (TextView) findViewById(R.id.tv_present);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        confirmDialog = new MyAlertDialog(this, getString(R.string.deposit_refund_guidence), getString(R.string.deposit_refund2), getString(R.string.cancel));
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, BankCardListActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
            //充值
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, RechargeActivity.class);
                startActivityForResult(intent, CN_RECHARGE_SUCCESS);
            }
        });
        findViewById(R.id.tv_withdrawals).setOnClickListener(new View.OnClickListener() {
            //提现
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, WithdrawalsActivity.class);
                // Sends the current recharge balance to the withdrawal screen as the "recharge"
                // extra.
                intent.putExtra("recharge", userGetInfoReq.recharge);
                startActivityForResult(intent, CN_WITHDRAWALS_SUCCESS);
            }
        });

        tv_deposit.setOnClickListener(new View.OnClickListener() {
            //交押金或退押金
            @Override
            public void onClick(View v) {

                // A deposit of exactly 0 means none is paid, so the payment screen opens; any
                // other value offers a refund through the confirm dialog instead.
                if (userGetInfoReq.deposit == 0) {
                    Intent intent = new Intent(MyWalletActivity.this, DepositRechargeActivity.class);
                    startActivityForResult(intent, CN_DEPOSITRECHARGE_SUCCESS);
                } else {
                    confirmDialog.show();
                    // The listener is set again on each show; confirm dismisses the dialog first
                    // and then starts the refund request.
                    confirmDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            confirmDialog.dismiss();
                            UserReturnDeposit();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            }
        });
        findViewById(R.id.tv_recharge_detail).setOnClickListener(new View.OnClickListener() {
            //充值明细
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, WalletDetailActivity.class);
                // Both detail rows open the same screen, and the "amount_type" extra tells it
                // which list to load, "0" here and "1" for the present detail below.
                intent.putExtra("amount_type", "0");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_present_detail).setOnClickListener(new View.OnClickListener() {
            //赠送额明细
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, WalletDetailActivity.class);
                intent.putExtra("amount_type", "1");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_wallet_notecase).setOnClickListener(new View.OnClickListener() {
            //钱包记录
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, WalletNotecaseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Both balances go through Utility.formatDouble into R.string.balance, while the deposit
        // is shown with String.valueOf, for example 299.0.
        tv_recharge.setText(getString(R.string.balance, Utility.formatDouble(userGetInfoReq.recharge)));
        tv_present.setText(getString(R.string.balance, Utility.formatDouble(userGetInfoReq.present)));
        if (userGetInfoReq.deposit == 0) {
            tv_deposit.setText(getString(R.string.deposit_0));
        } else {
            tv_deposit.setText(getString(R.string.deposit, String.valueOf(userGetInfoReq.deposit)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results change anything, so a cancelled child screen leaves the balances
        // as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CN_RECHARGE_SUCCESS) {
                if (data != null) {
                    String charge_amount = data.getStringExtra("charge_amount");
                    String present_amount = data.getStringExtra("present_amount");
                    if (!TextUtils.isEmpty(charge_amount)) {
                        // The returned amounts arrive as strings and are added to the cached
                        // values, for example recharge 10.5 plus "20" gives 30.5; empty extras are
                        // skipped, and a non-numeric one throws NumberFormatException.
                        userGetInfoReq.recharge = Double.valueOf(userGetInfoReq.recharge) + Double.valueOf(charge_amount);
                    }
                    if (!TextUtils.isEmpty(present_amount)) {
                        userGetInfoReq.present = Double.valueOf(userGetInfoReq.present) + Double.valueOf(present_amount);
                    }
                    // Saving before redrawing keeps the screen and the SPUser cache the same, so
                    // later reads of the cache see the new balances.
                    SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                    initData();
                }
            } else if (requestCode == CN_DEPOSITRECHARGE_SUCCESS) {
                if (data != null) {
                    String deposit = data.getStringExtra("deposit");
                    // Adds the returned deposit to the cached one, then updates only the deposit
                    // label and saves the record.
                    userGetInfoReq.deposit = Double.valueOf(userGetInfoReq.deposit) + Double.valueOf(deposit);
                    tv_deposit.setText(getString(R.string.deposit, String.valueOf(userGetInfoReq.deposit)));
                    SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                }
            } else if (requestCode == CN_WITHDRAWALS_SUCCESS) {
                // No amount is read from this result; the whole record is parsed again from SPUser
                // and every label is redrawn.
                userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
                initData();
            }
        }
    }

    /**
     * Builds a body of the form {"user_return_deposit": {...}} from the phone, user id and token
     * stored in SPUser. The listener only posts codes to mHandler: 100 on success, 1 with the
     * server's return_msg, -2 on failure, -1 on error and 120 when login is required. The loading
     * dialog shown here is closed in callBackUiThread.
     */
    private void UserReturnDeposit() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // Serialising the entity and parsing it again turns it into a JSONObject that nests under
        // the request key.
        js.put("user_return_deposit", JSON.parseObject(JSON.toJSONString(new UserReturnDeposit(mPhoneNum, mUserId, "1", "0", "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // The reply is read under the same key, and only the return_code "SUCCESS" counts
                // as success.
                JSONObject data = JSON.parseObject(response).getJSONObject("user_return_deposit");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    mHandler.sendEmptyMessage(100);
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

    @Override
    protected void callBackUiThread(Message msg) {
        // The loading dialog closes for every message, including codes that match no case.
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
            case 100:
                tv_deposit.setText(getString(R.string.deposit_0));
                // The deposit is put into the intent before it is set to zero, so
                // DepositSuccessActivity gets the refunded amount, for example 299.0; zero is then
                // saved and broadcast with the "deposit" extra.
                Intent intent = new Intent(this, DepositSuccessActivity.class);
                intent.putExtra("deposit", userGetInfoReq.deposit);
                userGetInfoReq.deposit = 0;
                SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                startActivityForResult(intent, CN_DEPOSIT_SUCCESS);
                Utility.sendBroadcast(this, "com.zaldaria.usebike.main_user_info_deposit", "deposit", 0.00);
                break;
            case 120:
                // The server asked for login again, so the stored login is cleared and the login
                // screen opens.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
