/*
 * First step of binding a bank card. It pre-fills the holder name from the cached user info and
 * checks the name and card number. It then starts BankCardInformationActivity with both values for
 * a result. Any RESULT_OK that comes back closes this screen with RESULT_OK, so the whole chain
 * ends at once.
 */
package com.android.bike.profile.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 添加银行卡，第一步：持卡人与卡号。Goes on to BankCardInformationActivity (bank, phone) and
 * BankCardPhoneNumActivity (code, bind); their RESULT_OK is passed back to the caller.
 */
public class AddBankCardActivity extends BaseActivity {

    private EditText et_user_name;//持卡人姓名
    private EditText et_bank_card;//银行卡号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        setTitle("添加银行卡");
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_bank_card = (EditText) findViewById(R.id.et_bank_card);
        // The card must be in the user's own name, so the real name is filled in to start with.
        UserGetInfoReq userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        // If the cache parses to null or has no name, the field starts empty and the user types
        // one.
        if (userGetInfoReq != null && !TextUtils.isEmpty(userGetInfoReq.user_name)) {
            et_user_name.setText(userGetInfoReq.user_name);
        }
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String user_name = et_user_name.getText().toString().trim();
        // Spaces anywhere are stripped before checking, so a grouped entry such as 1234 5678 9012
        // 3456 counts as 16 digits and passes.
        String bank_card = et_bank_card.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(user_name)) {
            Toast.makeText(this, R.string.please_input_realname, Toast.LENGTH_SHORT).show();
        } else if (!bank_card.matches("\\d{16,19}")) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BankCardInformationActivity.class);
            intent.putExtra("bank_card", bank_card);
            intent.putExtra("user_name", user_name);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A cancel keeps this screen open
        // with its input.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
