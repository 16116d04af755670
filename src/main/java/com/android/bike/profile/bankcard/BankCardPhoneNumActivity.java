/*
 * Collects an SMS verification code for a bank card's reserved phone number and then submits the
 * card binding. The card number, bank name, holder name and reserved phone arrive as Intent
 * extras. A code is requested for that phone as soon as the screen opens, and again each time
 * get_identify_code is tapped. Submitting sends the card details, the code and the stored login
 * data; on success the screen returns RESULT_OK and closes. Both requests report through mHandler,
 * and callBackUiThread maps their codes to toasts, the resend countdown, finishing, or a return to
 * login.
 */
package com.android.bike.profile.bankcard;

import android.app.Activity;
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
import com.android.bike.utils.CountDownTimerUtils;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.BindBankCard;
import com.network.entity.UserGetCode;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

public class BankCardPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_code;
    private TextView get_identify_code, recharge;
    private CountDownTimerUtils mCountDownTimerUtils;

    private String bank_card, bank_name, user_name, bank_telno;//传入的银行卡号、银行名称、持卡人姓名、银行预留手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_phone_num);
        setTitle(R.string.bank_card_information);
        Intent intent = getIntent();
        bank_telno = intent.getStringExtra("bank_telno");
        bank_name = intent.getStringExtra("bank_name");
        bank_card = intent.getStringExtra("bank_card");
        user_name = intent.getStringExtra("user_name");
        initView();
        // The handler must exist before getCode runs below, since the request callbacks post to
        // mHandler.
        initUiHandler();
        setListener();
        // A code is requested as soon as the screen opens, so the user does not have to tap the
        // button first.
        getCode();
    }

    private void initView() {
        TextView txt = (TextView) findViewById(R.id.tv_bank_card_phone);
        txt.setText(getString(R.string.bank_card_phone,bank_telno));
        edit_code = (EditText) findViewById(R.id.edit_code);
        get_identify_code = (TextView) findViewById(R.id.get_identify_code);
        // 60000 ms in steps of 1000 ms gives 60 one-second ticks on get_identify_code; the timer
        // is only started after the server confirms a code was sent.
        mCountDownTimerUtils = new CountDownTimerUtils(get_identify_code, 60000L, 1000L, getResources().getColor(R.color.app_color), getResources().getColor(R.color.color_cecece));
        recharge = (TextView) findViewById(R.id.recharge);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        get_identify_code.setOnClickListener(this);
        get_identify_code.setClickable(true);
        get_identify_code.setBackgroundColor(getResources().getColor(R.color.app_color));
        recharge.setOnClickListener(this);
        // This has to come after setOnClickListener, which makes a view clickable again;
        // submitting stays off until the code field has text.
        recharge.setClickable(false);
        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness matters here: any typed character enables submit and shows the
                // app colour, and clearing the field greys it out again.
                int len = s.toString().length();
                if (len > 0) {
                    recharge.setClickable(true);
                    recharge.setBackgroundColor(getResources().getColor(R.color.app_color));
                } else {
                    recharge.setClickable(false);
                    recharge.setBackgroundColor(getResources().getColor(R.color.color_cecece));
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        final int nId = view.getId();
        //获取验证码
        if (R.id.get_identify_code == nId) {
            getCode();
            return;
        }
        //提交
        if (R.id.recharge == nId) {
            String id_code = edit_code.getText().toString();
            // Repeats the text watcher's empty-field guard before anything is sent to the server.
            if (TextUtils.isEmpty(id_code)) {
                Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_SHORT).show();
                return;
            }
            bindBankCard(id_code);
            return;
        }
    }

    private void getCode() {
        showLoadingDialog();
        final JSONObject js = new JSONObject();
        int mUserId = SPUser.getUserId();
        // The request carries bank_telno, the reserved number taken from the extras, rather than
        // the account's own number from SPUser; the other UserGetCode arguments are fixed strings
        // plus the user id.
        js.put("user_get_code", JSON.parseObject(JSON.toJSONString(new UserGetCode(bank_telno, "0", "1", "1",mUserId))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.i("Request", content);
                JSONObject mObject = JSON.parseObject(content);
                JSONObject d = mObject.getJSONObject("user_get_code");
                String code = d.getString("return_code");
                // Success only posts code 100; the countdown and the confirmation toast then run
                // on the UI thread.
                if ("SUCCESS".equals(code)) {
                    mHandler.sendEmptyMessage(100);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = d.getString("return_msg");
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

    private void bindBankCard(String verification_code) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // The account's own phone, id and token come from SPUser, while the card fields and
        // bank_telno come from the extras read in onCreate.
        String mobile_phone = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // Serializing and re-parsing nests the entity as a JSON object under bind_bank_card, and
        // the reply is read back under the same key.
        js.put("bind_bank_card", JSON.parseObject(JSON.toJSONString(new BindBankCard(mobile_phone, mUserId, "1", bank_card, bank_name, user_name, bank_telno, verification_code, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.i("Request", content);
                JSONObject mObject = JSON.parseObject(content);
                JSONObject d = mObject.getJSONObject("bind_bank_card");
                String code = d.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    // Code 101 marks a completed binding; any other return_code goes to the user
                    // as return_msg through code 1.
                    mHandler.sendEmptyMessage(101);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = d.getString("return_msg");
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
        // Closed first for every code, matching the showLoadingDialog at the start of getCode and
        // bindBankCard.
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
                // The countdown starts only after a confirmed send; after an error or failure, no
                // countdown is started.
                mCountDownTimerUtils.start();
                Toast.makeText(this, R.string.send_code_success, Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(this, R.string.add_bank_card_success, Toast.LENGTH_SHORT).show();//添加成功
                // RESULT_OK tells a caller that waits for a result that the card was bound, before
                // this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 120:
                // The login is no longer valid, so the stored login is cleared before the login
                // screen is opened.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
