/*
 * Lets a signed-in user change the phone number on their account in two server round trips:
 * request a verification code for the new number, then submit that code with the new number and
 * the value typed into edit_text. Text watchers keep the clear icons and the code button in step
 * with the fields, and the code button is enabled only at exactly 11 characters. Both requests go
 * through NetWork with the same listener shape, turning each outcome into a what code on mHandler;
 * callBackUiThread then closes the loading dialog and acts on the code. A successful change hands
 * the new number back to the caller under "new_phone" and closes the screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.utils.CountDownTimerUtils;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.ChangeUserPhone;
import com.network.entity.UserGetCode;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

public class ModifyPhoneNumberActivity extends BaseActivity {
    private ImageView delete_id, delete_phone;
    private Button bn_submit;
    private EditText edit_phone_number, edit_text, edit_code;
    private TextView tv_user_name;
    /**
     * Name passed in by the caller under the "user_name" extra; it is shown in tv_user_name and
     * also sent with the change request.
     */
    private String user_name;
    private TextView get_identify_code;
    /**
     * Countdown on the code button; it is started only after the server accepts a code request
     * (what 100) and is cancelled in onDestroy.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number);
        // Read before initView, which puts it into tv_user_name; a missing extra leaves it null.
        user_name = getIntent().getStringExtra("user_name");
        setTitle(R.string.change_phone_number);
        initView();
        initUiHandler();
        // initView must run before this, because the listeners are attached to the views it looks
        // up and those fields would still be null otherwise.
        setLintener();
    }

    private void initView() {
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
        edit_text = (EditText) findViewById(R.id.edit_text);
        edit_code = (EditText) findViewById(R.id.edit_code);
        delete_id = (ImageView) findViewById(R.id.delete_id);
        delete_phone = (ImageView) findViewById(R.id.delete_phone);
        bn_submit = (Button) findViewById(R.id.bn_submit);
        get_identify_code = (TextView) findViewById(R.id.get_identify_code);
        // Wraps get_identify_code with the values 60000 and 1000 and two resource colors; the
        // countdown is only built here, not started.
        mCountDownTimerUtils = new CountDownTimerUtils(get_identify_code, 60000, 1000, getResources().getColor(R.color.app_color), getResources().getColor(R.color.color_cecece));
        tv_user_name.setText(user_name);
    }

    private void setLintener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        get_identify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and wrong length get different messages, e.g. a 10-character number
                // shows please_input_right_phone_number; only the length is checked, and exactly
                // 11 characters go on to getCode.
                String num = edit_phone_number.getText().toString();
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_new_phone_number, Toast.LENGTH_SHORT).show();
                } else {
                    if (num.length() != 11) {
                        Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_right_phone_number, Toast.LENGTH_SHORT).show();

                    } else {
                        getCode(num);
                    }
                }
            }
        });

        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon for edit_text is visible only while the field holds text.
                if (editable.length() > 0) {
                    delete_id.setVisibility(View.VISIBLE);
                } else {
                    delete_id.setVisibility(View.GONE);
                }
            }
        });

        edit_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                if (len > 0) {
                    delete_phone.setVisibility(View.VISIBLE);
                } else {
                    delete_phone.setVisibility(View.GONE);
                }
                // Exactly 11 characters enables the code button; typing a 12th or deleting one
                // disables it again.
                if (len != 11) {
                    get_identify_code.setEnabled(false);
                } else {
                    get_identify_code.setEnabled(true);
                }
            }
        });

        delete_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides delete_id again.
                edit_text.setText("");
            }
        });

        delete_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_phone_number.setText("");
                // Clearing also fires the phone watcher, which hides delete_phone.
                get_identify_code.setEnabled(false);
            }
        });

        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first problem, so only one toast
                // shows: edit_text, then the new number (empty, then not 11 characters), then the
                // code. The edit_text value, held in num here, becomes the usercode argument of
                // ChangeUserPhone.
                String num = edit_text.getText().toString();
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_idcard, Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = edit_phone_number.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_new_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (phone.length() != 11) {
                        Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_right_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String code = edit_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(ModifyPhoneNumberActivity.this, R.string.please_input_identify_code, Toast.LENGTH_SHORT).show();
                } else {
                    ChangeUserPhone(phone, num, code);
                }
            }
        });
    }

    /**
     * Asks the server to send a verification code to phoneNum. The request is a JSON object with
     * the single key "user_get_code", holding a UserGetCode built from the number, three fixed
     * strings and the stored user id; toJSONString followed by parseObject nests the entity as a
     * JSONObject. The loading dialog opened here is closed in callBackUiThread whichever outcome
     * arrives.
     */
    private void getCode(String phoneNum) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        js.put("user_get_code", JSON.parseObject(JSON.toJSONString(new UserGetCode(phoneNum, "0", "1", "2", SPUser.getUserId()))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);

                // The reply is read under the same key as the request; only a return_code of
                // exactly "SUCCESS" counts, and any other value posts what 1 with the server's
                // return_msg.
                JSONObject data = JSON.parseObject(response).getJSONObject("user_get_code");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    mHandler.sendEmptyMessage(100);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            // Transport failure maps to -2, onError to -1 and onLogin to 120; callBackUiThread
            // shows the matching message, or for 120 clears the stored login and opens
            // LoginActivity.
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
     * Sends the number change. The payload mixes the current account, read from SPUser (stored
     * phone, user id, token), with this screen's input: the new phone, the edit_text value,
     * user_name from the intent, the verification code and a fixed "1".
     */
    private void ChangeUserPhone(String phoneNum, String usercode, String verificationCode) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("change_user_phone", JSON.parseObject(JSON.toJSONString(new ChangeUserPhone(mPhoneNum, mUserId, phoneNum, usercode, user_name, verificationCode, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);

                // SUCCESS posts 101, which reports success, returns the number to the caller and
                // finishes; any other code shows return_msg through what 1.
                JSONObject data = JSON.parseObject(response).getJSONObject("change_user_phone");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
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

    @Override
    protected void callBackUiThread(Message msg) {
        // Closing the dialog comes before the switch, so it happens for every what code, including
        // ones with no case below.
        closeLoadingDialog();
        switch (msg.what) {
            case 1:
                // obj carries the server's return_msg; String.valueOf turns a null message into
                // the text "null" instead of throwing.
                Toast.makeText(ModifyPhoneNumberActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(ModifyPhoneNumberActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(ModifyPhoneNumberActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                // The stored login is cleared before toLoginActivity runs.
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 100:
                // The countdown starts only once the server has accepted the request, so a
                // rejected or failed request does not start it.
                mCountDownTimerUtils.start();
                Toast.makeText(ModifyPhoneNumberActivity.this, R.string.send_code_success, Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(ModifyPhoneNumberActivity.this, R.string.change_phone_number_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The number is read from the field when the reply arrives, not when it was
                // submitted; whatever the field holds then is what the caller receives under
                // "new_phone".
                String num = edit_phone_number.getText().toString();
                intent.putExtra("new_phone", num);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        mCountDownTimerUtils.cancel();
    }
}
