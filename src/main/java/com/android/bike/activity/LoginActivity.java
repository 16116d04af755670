/*
 * Signs a user in with a phone number and a texted verification code, then sends them to the main
 * screen or to real-name verification. The agreement checkbox and two text watchers decide when
 * the submit and get-code buttons are enabled. A successful getCode stores the returned user id in
 * mUserId, and the later login call sends it. Both network calls post integer codes to mHandler
 * from their callbacks. callBackUiThread turns each code into a toast, the start of the countdown,
 * or navigation. A successful login stores the phone number, user id and token through SPUser
 * before any navigation message is posted.
 */
package com.android.bike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.app.App;
import com.android.bike.profile.RealNameActivity;
import com.android.bike.utils.CountDownTimerUtils;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.UserGetCode;
import com.network.entity.UserLogin;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

public class LoginActivity extends BaseActivity {
    private TextView next;
    private CheckBox agree;
    private EditText edit_phone_number,edit_code,edit_invitecode;
    private ImageView delete;
    private TextView get_identify_code;
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * User id from the last successful code request. It stays 0 until a request succeeds, and
     * login sends it either way.
     */
    private int mUserId;
    /**
     * Input method manager taken from the application context and used only by hideSoftInput.
     */
    private InputMethodManager im;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved login skips this screen.
        if (SPUser.getAutomaticLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips setContentView and every view lookup, because the activity is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        // initView must run before setlistener, which attaches a click handler to the next view
        // that initView looks up.
        initView();
        initUiHandler();
        setlistener();
    }

    private void initView() {
        im = (InputMethodManager) App.getInstance().getSystemService (Context.INPUT_METHOD_SERVICE);
        next = (TextView) findViewById(R.id.next);
        agree = (CheckBox) findViewById(R.id.agree);
        edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_invitecode = (EditText) findViewById(R.id.edit_invitecode);
        delete = (ImageView) findViewById(R.id.delete);
        get_identify_code = (TextView) findViewById(R.id.get_identify_code);

        // Built once with the get-code button, a total of 60000, a step of 1000 and two colors. It
        // is started only in callBackUiThread, after the server confirms a code was sent.
        mCountDownTimerUtils = new CountDownTimerUtils(get_identify_code, 60000, 1000, getResources().getColor(R.color.app_color), getResources().getColor(R.color.color_cecece));

        // These listeners and the two text watchers below all set next's enabled state. Whichever
        // fires last decides it, and the watchers enable it only while the agreement is checked.
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    next.setEnabled(true);
                }else{
                    next.setEnabled(false);
                }
            }
        });

        get_identify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = edit_phone_number.getText().toString();
                if (TextUtils.isEmpty(num)){
                    Toast.makeText(LoginActivity.this,R.string.please_input_new_phone_number,Toast.LENGTH_SHORT).show();
                }else if (num.length()!=11){
                    Toast.makeText(LoginActivity.this,R.string.please_input_right_phone_number,Toast.LENGTH_SHORT).show();
                }else {
                    getCode(num);
                }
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
                int len = s.toString().length();
                // Submit is enabled only when both the code and phone fields are non-empty and the
                // agreement is checked. An empty code field always disables it.
                if (len>0){
                        if (edit_phone_number.getText().toString().length()!=0){
                            next.setEnabled(agree.isChecked());
                        }else{
                            next.setEnabled(false);
                        }
                }else{
                    next.setEnabled(false);
                }
            }
        });

        edit_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                if (len>0){
                    // The clear icon is shown only while the phone field has text.
                    delete.setVisibility(View.VISIBLE);
                    if (edit_code.getText().toString().length()>0){
                        next.setEnabled(agree.isChecked());
                    }else{
                        next.setEnabled(false);
                    }
                }else{
                    delete.setVisibility(View.INVISIBLE);
                    next.setEnabled(false);
                }
                // The get-code button depends on length alone. Typing the 11th character enables
                // it and deleting one disables it again, which matches the 11-character check in
                // its click handler.
                if (len==11){
                    get_identify_code.setEnabled(true);
                }else{
                    get_identify_code.setEnabled(false);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the phone watcher, which hides this icon and disables
                // both the submit and get-code buttons.
                edit_phone_number.setText("");
            }
        });

        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoadUrlActivity.class);
                intent.putExtra("title", getString(R.string.using_bike_agreement));
                // Opens a page bundled in the app's assets, passing it to LoadUrlActivity through
                // the title and url extras.
                intent.putExtra("url", "file:///android_asset/H5/yhxy.html");
                startActivity(intent);
            }
        });
    }

    private void setlistener() {
        // Hides the left_button provided by the base activity.
        left_button.setVisibility(View.GONE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation is repeated here because checking the agreement box alone can enable
                // this button while the fields are empty. The invite code is optional and is
                // passed even when empty.
                String num = edit_phone_number.getText().toString();
                if (TextUtils.isEmpty(num)){
                    Toast.makeText(LoginActivity.this,R.string.please_input_new_phone_number,Toast.LENGTH_SHORT).show();
                }else if (num.length()!=11) {
                    Toast.makeText(LoginActivity.this, R.string.please_input_right_phone_number, Toast.LENGTH_SHORT).show();
                }else {
                    String code = edit_code.getText().toString();
                    if (TextUtils.isEmpty(code)){
                        Toast.makeText(LoginActivity.this, R.string.please_input_identify_code, Toast.LENGTH_SHORT).show();
                    }else {
                        String invitecode = edit_invitecode.getText().toString();
                        login(num,code,invitecode);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both code fields are cleared on every return, whatever the request code or result.
        edit_code.setText("");
        edit_invitecode.setText("");
        // Only RESULT_OK leads on to the main screen, for example when returning from the
        // real-name screen started with 1001. Unlike message 102, this path does not set the
        // automatic login flag.
        if (resultCode == Activity.RESULT_OK){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号码
     */
    private void getCode(String phoneNum) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // Serializing UserGetCode and parsing it back yields a JSONObject, so the request nests it
        // as an object under user_get_code rather than as a string.
        js.put("user_get_code", JSON.parseObject(JSON.toJSONString(new UserGetCode(phoneNum, "0", "1", "0", 0))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_get_code");
                String code = data.getString("return_code");
                // Only a return_code of SUCCESS counts. Any other value posts message 1 carrying
                // the server's return_msg, which is then shown as a toast.
                if ("SUCCESS".equals(code)) {
                    // Kept for the login request, which sends this id along with the code.
                    mUserId = data.getInteger("user_id");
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
                // onFailer maps to -2 and onError to -1, which callBackUiThread shows as
                // network-failure and service-error toasts.
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * 登录
     *
     * @param phoneNum    手机号码
     * @param verificationCode 验证码
     * @param inviteCode  邀请码（选填）
     */
    private void login(String phoneNum, String verificationCode, String inviteCode) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // The device id and SIM serial come from Utility and are sent with the login.
        String imei = Utility.getDeviceId(this);
        String ccid = Utility.getSimSerialNumber(this);
        // mUserId is the id from the last successful code request, or 0 if none succeeded in this
        // activity instance.
        js.put("user_login", JSON.parseObject(JSON.toJSONString(new UserLogin(phoneNum, mUserId, verificationCode, inviteCode, "1", imei, ccid))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                // the response carries the session token, so it is not logged
                Log.i("Request", "onSuccess");
                JSONObject data = JSON.parseObject(response).getJSONObject("user_login");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    String phoneNum = data.getString("mobile_phone");
                    int userId = data.getInteger("user_id");
                    String token = data.getString("token");
                    int certification = data.getInteger("user_certification");
                    // The credentials are saved before the navigation message is posted, so both
                    // route 101 and route 102 find them already stored.
                    SPUser.savePhoneNum(phoneNum);
                    SPUser.saveUserId(userId);
                    SPUser.saveToken(token);
                    // A user_certification of 0 routes to real-name verification (101). Any other
                    // value goes straight to the main screen (102).
                    if (certification == 0){
                        mHandler.sendEmptyMessage(101);
                    }else{
                        mHandler.sendEmptyMessage(102);
                    }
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

            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Every message closes the loading dialog first, including codes that no case below
        // matches.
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
                // The countdown starts only after the server confirms the code was sent, not when
                // the button is tapped.
                mCountDownTimerUtils.start();
                Toast.makeText(this, R.string.send_code_success, Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Intent intentDeposit = new Intent(this, RealNameActivity.class);
                // The result comes back to onActivityResult, which opens the main screen on
                // RESULT_OK.
                startActivityForResult(intentDeposit,1001);
                break;
            case 102:
                // Setting this flag makes the next onCreate skip directly to MainActivity.
                SPUser.saveAutomaticLogin(true);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
                break;
        }
    }

    @Override
    protected void hideSoftInput(IBinder token) {
        super.hideSoftInput(token);
        // A null token skips the hide call. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
        // with SHOW_FORCED.
        if (token != null) {
            im.hideSoftInputFromWindow(token,  InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
