/*
 * Lets the user withdraw wallet balance to a bound bank card. On creation it shows the balance
 * from locally stored user info and requests the bound card list. The first card becomes the
 * target, another can be picked in a chooser screen, and with no cards a dialog offers to add one.
 * Network callbacks only log and post numbered messages, which callBackUiThread handles. A
 * successful withdrawal triggers a user-info refresh, after which the activity returns the amount
 * to its caller and closes.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.bankcard.AddBankCardActivity;
import com.android.bike.profile.bankcard.BankCardChooseListActivity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.GetBindBankCard;
import com.network.entity.UserGetInfo;
import com.network.entity.WithdrawSubmit;
import com.network.entity.req.BankCardList;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现界面
 */
public class WithdrawalsActivity extends BaseActivity {
    private TextView tv_current_bank;
    private EditText et_withdraw;
    private TextView tv_wallet_balance;
    private View rechargeView;
    private TextView tv_all_withdraw;
    /**
     * Card list from the latest fetch; it is passed to the chooser and checkedPosition indexes
     * into it, so both must refer to the same list.
     */
    private ArrayList<BankCardList> datas;
    private TextWatcher textWatcher;
    /**
     * Index of the selected card, sent to the chooser so it can mark the current choice; reset to
     * 0 on each fetch.
     */
    private int checkedPosition = 0;
    /**
     * Cached user info, read from local storage at start and replaced after a successful
     * withdrawal; its recharge field is both the balance shown and the amount used by
     * withdraw-all.
     */
    private UserGetInfoReq userGetInfoReq;
    private MyAlertDialog confirmDialog;
    private boolean isFromAdd = false;
    /**
     * Card number and bank name sent with every withdrawal; they stay null until a card list
     * arrives or a card is chosen.
     */
    private String bank_card;
    private String bank_name;
    /**
     * Amount reported to the caller under charge_amount once the withdrawal and the info refresh
     * succeed.
     */
    private double cash_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        setTitle(R.string.withdrawals);
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        // initView must precede setListener, which attaches listeners to the views and the dialog
        // that initView creates; the card request is sent last.
        initView();
        initUiHandler();
        setListener();
        GetBindBankCard();

    }

    private void initView() {
        tv_current_bank = findViewById(R.id.tv_current_bank);
        et_withdraw = findViewById(R.id.et_withdraw);
        rechargeView = findViewById(R.id.recharge);
        tv_wallet_balance = findViewById(R.id.tv_wallet_balance);
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkEditTest();
            }
        });
        // The balance comes from the stored info, not a fresh request, so it shows whatever was
        // last saved.
        tv_wallet_balance.setText(getString(R.string.wallet_balance, Utility.formatDouble(userGetInfoReq.recharge)));
        tv_all_withdraw = findViewById(R.id.tv_all_withdraw);
        // Created once here and shown again whenever a fetched card list is empty.
        confirmDialog = new MyAlertDialog(this, "当前无提现到账银行卡，是否添加？", getResources().getString(R.string.sure), getResources().getString(R.string.cancel));
    }

    /**
     * Accepts only amounts that parse as a number and are multiples of 10: "30" passes, while "25"
     * leaves 5 and "30.5" leaves 0.5, so both are rejected. Empty or non-numeric text throws and
     * shows the same hint. The original text, not the parsed double, is what gets submitted.
     */
    private void checkEditTest() {
        String input = et_withdraw.getText().toString();
        try {

            double withdrowNo =  Double.parseDouble(input);
            if (withdrowNo % 10 != 0) {
                Toast.makeText(this, "请输入10元整数倍金额", Toast.LENGTH_SHORT).show();
                return;
            }

            // Stored before submitting so the success path can report it back.
            cash_amount=withdrowNo;
            submitWithdraw(input);
        } catch (Exception e) {
            Toast.makeText(this, "请输入10元整数倍金额", Toast.LENGTH_SHORT).show();
        }

    }

    private void setListener() {
        // Back button closes without a withdrawal.
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_current_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 routes the chosen position back through onActivityResult.
                Intent intent = new Intent(WithdrawalsActivity.this, BankCardChooseListActivity.class);
                intent.putExtra("checkedPosition", checkedPosition);
                intent.putParcelableArrayListExtra("data", datas);
                startActivityForResult(intent, 100);

            }
        });
        confirmDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                // Marks that the user went to add a card, so onResume refreshes the list on
                // return.
                isFromAdd = true;
                Intent intent = new Intent(WithdrawalsActivity.this, AddBankCardActivity.class);
                startActivityForResult(intent, 1010);
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
                // Cancelling with no card leaves nothing to withdraw to, so the screen closes.
                finish();
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field greys out the submit view and makes it unclickable; any text,
                // valid or not, enables it, and checkEditTest validates on click.
                if (s.length() == 0) {
                    rechargeView.setBackgroundColor(getResources().getColor(R.color.bg_gray_deep));
                    rechargeView.setClickable(false);
                } else {
                    rechargeView.setBackgroundColor(getResources().getColor(R.color.color_e50c0c));
                    rechargeView.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        et_withdraw.addTextChangedListener(textWatcher);
        tv_all_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdraw-all submits the full cached balance without the multiple-of-10 check; a
                // balance of 35.5 is sent as "35.5".
                cash_amount=userGetInfoReq.recharge;
                submitWithdraw(cash_amount+"");
            }
        });


    }


    /**
     * Wraps the request entity in an object keyed get_bind_bank_card and reads the reply under the
     * same key. A SUCCESS code posts message 100 with the parsed card list; any other code posts 1
     * with the server's message. Network failure, error and expired login map to -2, -1 and 120.
     */
    private void GetBindBankCard() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("get_bind_bank_card", JSON.parseObject(JSON.toJSONString(new GetBindBankCard(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_bind_bank_card");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    // A missing or empty bind_cards ends up in handleBankList's null-or-empty
                    // branch, which offers to add a card.
                    List<BankCardList> lst = JSON.parseArray(data.getString("bind_cards"), BankCardList.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = lst;
                    mHandler.sendMessage(msg);
                } else {
                    //失败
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
     * 提交提现申请
     */
    private void submitWithdraw(String input) {
        // Sends the selected card and the amount text under balance_cash_bank_card. SUCCESS posts
        // 101, which starts the info refresh rather than finishing at once.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("balance_cash_bank_card", JSON.parseObject(JSON.toJSONString(new WithdrawSubmit(mPhoneNum, mUserId, "1", bank_card,bank_name, input, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("balance_cash_bank_card");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    mHandler.sendEmptyMessage(101);
                } else {
                    //失败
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
     * Refreshes user info after a withdrawal. On SUCCESS it saves the reply locally and replaces
     * userGetInfoReq before posting 102, so later reads of the stored info see the new balance.
     */
    private void GetInfo() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_get_info", JSON.parseObject(JSON.toJSONString(new UserGetInfo(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("user_get_info", response);
                // A bare "-1" reply also posts 102, so the screen finishes without saving new
                // info.
                if("-1".equals(response)){
                    mHandler.sendEmptyMessage(102);
                }else {
                    JSONObject data = JSON.parseObject(response).getJSONObject("user_get_info");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        //保存用户信息
                        SPUser.saveUserInfo(data.toString());
                        userGetInfoReq = JSON.parseObject(data.toString(), UserGetInfoReq.class);
                        mHandler.sendEmptyMessage(102);
                    } else {
                        //失败
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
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
        // Every message closes the loading dialog; for 101, GetInfo shows one again straight away,
        // so a dialog covers both requests.
        closeLoadingDialog();
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Message 1 carries the server's return_msg as its text.
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                //处理绑定银行卡列表
                handleBankList(msg);
                break;
            case 101:
                //更新钱包余额
                GetInfo();
                break;
            case 102:
                Toast.makeText(this, "提现成功", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                // Sent back as a string formatted from the double, e.g. "30.0" for an input of
                // "30".
                intent.putExtra("charge_amount",String.valueOf(cash_amount));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 120:
                // Expired login: clear stored login and send the user to sign in.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set when the user agrees to add a card, so the return from adding fetches
        // the card list once.
        if (isFromAdd) {
            isFromAdd = false;
            //重新获取绑定银卡列表
            GetBindBankCard();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as leaving the chooser or add screen without setting one, changes
        // nothing.
        if(data!=null){
         if(requestCode==100){
             // Keeps the current position if the chooser returned none.
             checkedPosition = data.getIntExtra("checkedPosition", checkedPosition);
             BankCardList bankCardList = datas.get(checkedPosition);
             bank_card = bankCardList.bank_card;
             bank_name = bankCardList.bank_name;
             String name_number = bankCardList.bank_name;
             // Label is the bank name plus the last four digits when the number is longer than
             // four: "12345678" gives "(5678)"; shorter or empty numbers show the name alone.
             if (!TextUtils.isEmpty(bankCardList.bank_card)&&bankCardList.bank_card.length() > 4) {
                 name_number = name_number + "(" + bankCardList.bank_card.substring(bankCardList.bank_card.length() - 4) + ")";
             }
             tv_current_bank.setText(name_number);
         }else if(requestCode==1010){
             // A returned result from the add screen refetches the card list.
             GetBindBankCard();
         }
        }


    }

    /**
     * Stores the fetched list and selects its first card. A null or empty list instead shows the
     * add-card dialog and leaves bank_card and bank_name as they were.
     */
    private void handleBankList(Message msg) {
        datas = (ArrayList<BankCardList>) msg.obj;
        if (datas == null || datas.size() == 0) {
            confirmDialog.show();
            return;
        }
        // The first card becomes the withdrawal target after each fetch, and the chooser's tick
        // with it.
        checkedPosition = 0;
        BankCardList data = datas.get(0);
        bank_card=data.bank_card;
        bank_name=data.bank_name;
        String name_number = data.bank_name;
        // Same label rule as in onActivityResult.
        if (!TextUtils.isEmpty(data.bank_card) && data.bank_card.length() > 4) {
            name_number = name_number + "(" + data.bank_card.substring(data.bank_card.length() - 4) + ")";
        }
        tv_current_bank.setText(name_number);

    }
}
