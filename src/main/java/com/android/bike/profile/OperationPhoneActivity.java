/*
 * Collects an SMS verification code, plus an optional invite code, for the phone number in the
 * cached user info, and passes both on to FileUploadActivity. Asking for a code sends a
 * "user_get_code" request whose listener posts what-codes to mHandler; callBackUiThread closes the
 * loading dialog and, on success, starts a countdown on the get-code view. When FileUploadActivity
 * returns RESULT_OK, this screen sets RESULT_OK and finishes, so the success reaches its own
 * caller.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.utils.CountDownTimerUtils;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.UserGetCode;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 验证运营商
 */
public class OperationPhoneActivity extends BaseActivity {

    private EditText edit_code;
    private EditText edit_invitecode;
    private TextView next;
    private TextView get_identify_code;
    private CountDownTimerUtils mCountDownTimerUtils;
    private TextView tv_phone_number;
    private UserGetInfoReq userGetInfoReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_phone);
        // The user record is parsed once; its mobile_phone is shown and sent with the code
        // request, together with user_id.
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(),UserGetInfoReq.class);
        setTitle(R.string.operation_wanted);
        initUiHandler();
        initView();
        setListener();
        initData();
    }

    private void initView() {
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_invitecode = (EditText) findViewById(R.id.edit_invitecode);
        next = (Button) findViewById(R.id.next);
        get_identify_code = (TextView) findViewById(R.id.get_identify_code);
        // Counts down 60000 ms in 1000 ms ticks, that is 60 ticks, on the get-code view, with the
        // two given colours passed to CountDownTimerUtils.
        mCountDownTimerUtils = new CountDownTimerUtils(get_identify_code, 60000, 1000, getResources().getColor(R.color.app_color), getResources().getColor(R.color.color_cecece));
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = edit_code.getText().toString();
                // An empty code is refused with a toast, while the invite code may be empty and is
                // passed on as entered.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(OperationPhoneActivity.this, R.string.please_input_identify_code, Toast.LENGTH_SHORT).show();
                } else {
                    String invitecode = edit_invitecode.getText().toString();
                    Intent intent = new Intent(OperationPhoneActivity.this, FileUploadActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("invite_code",invitecode);
                    // Request code 1002 is the one onActivityResult waits for.
                    startActivityForResult(intent, 1002);
                }
            }
        });
        get_identify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                getCode();
            }
        });
        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps next enabled only while the code field has at least one character.
                if(s.length()>0){
                    next.setEnabled(true);
                }else{
                    next.setEnabled(false);
                }
            }
        });
    }
    private void initData() {
        tv_phone_number.setText(userGetInfoReq.mobile_phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // Passes the upload screen's success on to this screen's caller and closes this
                // step.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void getCode() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // The UserGetCode entity, built from the cached mobile_phone and user_id, is nested under
        // "user_get_code" in the same way as the other requests.
        js.put("user_get_code", JSON.parseObject(JSON.toJSONString(new UserGetCode(userGetInfoReq.mobile_phone,"0","0","0",userGetInfoReq.user_id))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_get_code");
                String code = data.getString("return_code");
                // Only return_code "SUCCESS" posts 100; any other code posts 1 with the server's
                // return_msg for the toast.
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
                // The countdown starts only once the server reports the code as sent; every other
                // case only shows a toast or goes to login.
                mCountDownTimerUtils.start();
                Toast.makeText(this, R.string.send_code_success, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                // Code 120 means the server wants a new login, so the stored login is cleared
                // before the login screen opens.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
