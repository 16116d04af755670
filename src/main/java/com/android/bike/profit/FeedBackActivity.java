/*
 * Lets the user type a feedback text and send it together with their current location. onCreate
 * starts a location lookup whose callback updates mLat and mLng. A text watcher keeps the
 * remaining-character counter and the clear button in step with the input. Submitting sends a
 * user_report_event request with the stored phone, id and token and the user_role extra. On
 * success the screen closes with a toast; any other outcome closes the loading dialog and may show
 * a message.
 */
package com.android.bike.profit;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.utils.EditTextWatcher;
import com.android.bike.utils.LocaltionUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.UserReportEvent;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

/***
 * 反馈页
 */

public class FeedBackActivity extends BaseActivity {
    /**
     * mLat and mLng start at 0.0 and hold the latest location result, so a submit before the first
     * result sends 0.0 for both.
     */
    private double mLat,mLng;

    private Button bn_submit;
    private ImageView cancel;
    private EditText et_des_infos;
    private TextView number_limit;
    /**
     * Remaining count is nLen minus the typed length. For example, 120 typed shows 20.
     */
    private int nLen = 140;//输入框字数长度限制
    /**
     * limitString is a format pattern read from resources; the remaining count is its only
     * argument.
     */
    String limitString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback_title);
        initUiHandler();
        initView();
        initEvent();
        // Each location result overwrites mLat and mLng, so a submit sends whichever result came
        // last.
        LocaltionUtil.getIntance(this).initLocation(new LocaltionUtil.OnLocaltionResultListener() {
            @Override
            public void onResult(double lat, double lng) {
                Log.i("localtion", lat + " ---------- " + lng);
                mLat = lat;
                mLng = lng;
            }
        });
    }


    private void initView(){
        limitString = getText(R.string.limit_input_number).toString();
        cancel = (ImageView)findViewById(R.id.cancel);
        et_des_infos = (EditText)findViewById(R.id.et_des_infos);
        et_des_infos.clearFocus();
        number_limit = (TextView)findViewById(R.id.number_limit);
        bn_submit = (Button)findViewById(R.id.bn_submit);
    }

    private void initEvent(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        EditTextWatcher watcher = new EditTextWatcher(this, et_des_infos, new EditTextWatcher.TextLengthListener() {
            @Override
            public void textListener(int len) {
                // Any text shows the clear button. An empty field hides the button and resets the
                // counter to the full nLen, which is 140.
                if(len > 0){
                    cancel.setVisibility(View.VISIBLE);
                    number_limit.setText(String.format(limitString, nLen - len));
                }else{
                    number_limit.setText(String.format(limitString, nLen));
                    cancel.setVisibility(View.GONE);
                }
            }
        });

        et_des_infos.addTextChangedListener(watcher);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_des_infos.setText("");
            }
        });
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends its own request. An empty field is sent as an empty description.
                UserReportEvent();
            }
        });
    }

    private void UserReportEvent() {
        // The loading dialog opened here is closed by callBackUiThread whatever message code the
        // reply produces.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // Longitude goes into the request object before latitude. The user_role extra is passed
        // unchanged and is null if the intent lacks it.
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // A feedback is a report with no type, bike or photo: only the text and the location.
        js.put("user_report_event", JSON.parseObject(JSON.toJSONString(new UserReportEvent(mPhoneNum, mUserId, getIntent().getStringExtra("user_role"), "0",
                Utility.getCurrentTime(), String.valueOf(mLng), String.valueOf(mLat), "", "", et_des_infos.getText().toString(), mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_report_event");
                // Only a SUCCESS return_code counts as sent; any other code shows the server's
                // return_msg.
                if ("SUCCESS".equals(data.getString("return_code"))) {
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
                // callBackUiThread has no case for 120, so on this screen it only closes the
                // loading dialog.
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
                finish();
                Toast.makeText(this,"反馈成功",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
