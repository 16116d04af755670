/*
 * Collects the bank name and the phone number registered with the bank for a card being bound. It
 * then passes them to BankCardPhoneNumActivity, together with the card number and holder name
 * received in its own intent. The next button is enabled only once the phone field holds exactly
 * 11 characters and the agreement box is ticked; the text watcher and the checkbox listener each
 * recheck both conditions, so either change can enable or disable it. Tapping next validates the
 * inputs again before starting the next step for a result, and a RESULT_OK from that step is
 * passed up while this screen closes.
 */
package com.android.bike.profile.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldaria.usebike.R;
import com.wx.widget.SingleWheelDialog;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

/**
 * 银行卡信息填写，添加第一步。绑定银行卡。
 */

public class BankCardInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_bank_name;//银行名称
    private EditText et_bank_telno;//银行预留手机号
    private TextView recharge;//下一步按钮
    private TextView tv_bank_card_xieyi;//银行卡协议
    private CheckBox agree;//是否同意协议的CheckBox

    //银行卡名称的数组
    private static final String[] BANKCARDNAME = {"工商银行", "农业银行", "中国银行", "建设银行", "招商银行", "交通银行",
            "浦发银行", "民生银行", "兴业银行", "平安银行", "中信银行", "广发银行", "光大银行", "上海银行",
            "江苏银行", "杭州银行", "包商银行", "宁波银行", "邮储银行", "南京银行", "华夏银行",
            "泰隆银行", "北京银行", "渤海银行", "浙商银行", "温州银行"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_information);
        setTitle(R.string.bank_card_information);

        initView();
        initUiHandler();
        setListener();
    }

    /*初始化view*/
    private void initView() {
        tv_bank_name = findViewById(R.id.tv_bank_name);
        et_bank_telno = findViewById(R.id.et_bank_telno);
        recharge = findViewById(R.id.recharge);
        tv_bank_card_xieyi = findViewById(R.id.tv_bank_card_xieyi);
        agree = findViewById(R.id.agree);
    }

    /*
    设置监听
    1、返回
    2、下一步
    3、选择银行、输入手机号、勾选协议、查看协议*/
    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recharge.setOnClickListener(this);
        // This comes after setOnClickListener, which makes a view clickable, so the button starts
        // disabled until both conditions hold.
        recharge.setClickable(false);
        tv_bank_name.setOnClickListener(this);
        et_bank_telno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is tested: eleven characters with the box ticked turn the button
                // to app_color and make it clickable.
                if (s.toString().length() == 11 && agree.isChecked()) {
                    recharge.setClickable(true);
                    recharge.setBackgroundColor(getResources().getColor(R.color.app_color));
                } else {
                    //如果不够11位，或未勾选协议，按钮不可被点击
                    recharge.setClickable(false);
                    recharge.setBackgroundColor(getResources().getColor(R.color.color_cecece));
                }
            }
        });

        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the text watcher's test from the checkbox side, so ticking the box after
                // typing 11 characters enables the button without any further typing.
                if (isChecked && et_bank_telno.getText().toString().length() == 11) {
                    recharge.setClickable(true);
                    recharge.setBackgroundColor(getResources().getColor(R.color.app_color));
                } else {
                    recharge.setClickable(false);
                    recharge.setBackgroundColor(getResources().getColor(R.color.color_cecece));
                }
            }
        });

        tv_bank_card_xieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (R.id.tv_bank_name == nId) {
            //获取银行名称。采用单选框的形式将数组传入，进行选择设定
            SingleWheelDialog.autoShow(this, BANKCARDNAME, new SingleWheelDialog.OnSingleWheelListener() {
                @Override
                public void onSelected(int index, String item) {
                    tv_bank_name.setText(item);
                }
            });
        } else if (R.id.recharge == nId) {//下一步=================================
            // Card number and holder name are not entered here; they come from the intent that
            // opened this screen and are forwarded unchanged.
            String bank_card = getIntent().getStringExtra("bank_card");//银行卡卡号
            String user_name = getIntent().getStringExtra("user_name");//持卡人姓名
            String bank_name = tv_bank_name.getText().toString();
            String bank_telno = et_bank_telno.getText().toString();
            // Checks run in order and stop at the first failure: no bank chosen, an empty phone,
            // then a length other than 11, each with its own toast.
            if (TextUtils.isEmpty(bank_name)) {
                Toast.makeText(BankCardInformationActivity.this, "请选择银行", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(bank_telno)) {
                Toast.makeText(BankCardInformationActivity.this, R.string.please_input_new_phone_number, Toast.LENGTH_SHORT).show();
            } else if (bank_telno.length() != 11) {
                Toast.makeText(BankCardInformationActivity.this, R.string.please_input_right_phone_number, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(BankCardInformationActivity.this, BankCardPhoneNumActivity.class);
                intent.putExtra("bank_card", bank_card);
                intent.putExtra("bank_telno", bank_telno);
                intent.putExtra("bank_name", bank_name);
                intent.putExtra("user_name", user_name);
                // Request code 2 is not checked in onActivityResult; only the result code decides.
                startActivityForResult(intent, 2);
            }
        } else if (R.id.tv_bank_card_xieyi == nId) {//查看协议==========================================
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "file:///android_asset/H5/bank_card.html");
            startActivity(intent);
        }
    }


    /*第二个activity获取成功后返回的信息，结束该activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the next step succeeds, this screen reports RESULT_OK to its own caller and closes,
        // so the binding flow unwinds; any other result leaves the user here to edit.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
