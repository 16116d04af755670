/*
 * Collects a real name and an ID number, sends them as a certification request, and on success
 * moves on to the deposit screen. onCreate reads the phone number, user id and token from SPUser
 * once. The confirm listener checks both fields and calls certification, whose network callbacks
 * post a what-code to mHandler. callBackUiThread closes the loading dialog and acts on that code:
 * a toast for failures, DepositActivity on success, or a logout to LoginActivity when the server
 * asks for login. Whatever comes back from the deposit screen, this activity returns RESULT_OK and
 * closes.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.DepositActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.UserCertification;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

public class RealNameActivity extends BaseActivity
{
      private EditText edit_user_name;  //真实姓名
      private EditText edit_user_code;  //身份证号码
      private Button confirm;

      /**
       * Session values are read once in onCreate and sent with every certification request; they
       * are not re-read if the stored login changes while this screen is open.
       */
      private String mPhoneNum;
      private String mToken;
      private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        mPhoneNum = SPUser.getPhoneNum();
        mUserId = SPUser.getUserId();
        mToken = SPUser.getToken();

        setTitle(R.string.realname_confirm);

        initView();
        initUiHandler();
        setListener();
    }

    private void initView()
    {
        confirm = findViewById(R.id.confirm);
        edit_user_name = findViewById(R.id.edit_user_name);
        edit_user_code = findViewById(R.id.edit_user_code);
    }

   private void setListener()
   {
         // The title bar's back button only closes the screen, without calling setResult.
         left_button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });

       edit_user_name.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           // Confirm is enabled only while both fields are non-empty, and the ID field's watcher
           // applies the same rule, so typing in either field keeps the button in sync. Whitespace
           // counts as content: a single space in each field enables the button.
           @Override
           public void afterTextChanged(Editable editable) {
               int len = editable.toString().length();
               if (len > 0)
               {
                   int codeLen = edit_user_code.getText().toString().length();
                   if (codeLen > 0)
                   {
                       confirm.setEnabled(true);
                   }
                   else
                   {
                       confirm.setEnabled(false);
                   }
               }
               else
               {
                   confirm.setEnabled(false);
               }
           }
       });

       edit_user_code.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           // Mirror of the name watcher, seen from the ID field: both lengths must be above zero.
           @Override
           public void afterTextChanged(Editable editable) {
               int len = editable.toString().length();

               if (len > 0)
               {
                   int nameLen = edit_user_name.getText().toString().length();
                   if (nameLen > 0)
                   {
                       confirm.setEnabled(true);
                   }
                   else
                   {
                       confirm.setEnabled(false);
                   }
               }
               else
               {
                   confirm.setEnabled(false);
               }
           }
       });

       //确认
       confirm.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Emptiness is checked again here, name before ID, so at most one toast shows per
               // click and certification only runs with both values present.
               String userName = edit_user_name.getText().toString();

               if (TextUtils.isEmpty(userName))
               {
                   Toast.makeText(RealNameActivity.this, R.string.please_input_realname, Toast.LENGTH_SHORT).show();
               }
               else
               {
                   String userCode = edit_user_code.getText().toString();

                   if (TextUtils.isEmpty(userCode))
                   {
                       Toast.makeText(RealNameActivity.this, R.string.please_input_idcard, Toast.LENGTH_SHORT).show();
                   }
                   else
                   {
                       certification(userName,userCode);
                   }
               }
           }
       });
   }


    /**
     * Reached when DepositActivity, started with request code 1001, returns; requestCode and
     * resultCode are not checked, so even a cancelled deposit screen makes this activity return
     * RESULT_OK to its caller and close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    private void certification(String userName, String userCode) {
        // The loading dialog opened here is closed in callBackUiThread, which each callback
        // outcome reaches through mHandler.
        showLoadingDialog();

        JSONObject js = new JSONObject();
        // Serialising the entity and parsing it back turns it into a JSONObject, so it nests as an
        // object under user_certification rather than as a quoted string.
        js.put("user_certification", JSON.parseObject(JSON.toJSONString(new UserCertification(mPhoneNum, mUserId, userName,userCode,"1",mToken))));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {

                Log.i("Request", response);
                // The reply wraps its fields in a user_certification object; return_code SUCCESS
                // maps to code 100, anything else to code 1 carrying the server's return_msg for a
                // toast.
                JSONObject data = JSON.parseObject(response).getJSONObject("user_certification");
                String code = data.getString("return_code");

                if ("SUCCESS".equals(code)) {
                    mHandler.sendEmptyMessage(100);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            // Transport failure maps to -2 and server error to -1, each shown as its own toast;
            // onLogin maps to 120, which clears the stored login.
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
     * Handles each code posted by certification; the dialog is closed first, so every outcome,
     * including unknown codes, dismisses it.
     */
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
                //实名认证已完成
                Intent intentDeposit = new Intent(RealNameActivity.this, DepositActivity.class);
                // The deposit screen is opened for a result, which onActivityResult turns into
                // this screen's own RESULT_OK, and the account is marked for automatic login.
                startActivityForResult(intentDeposit,1001);
                SPUser.saveAutomaticLogin(true);
                break;
            // Session no longer valid: the stored login is cleared before switching to the login
            // screen.
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
