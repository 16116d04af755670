/*
 * Shows the deposit amount passed in the launching Intent and closes with RESULT_OK from either
 * the back button or the submit view, so the caller gets the same result both ways.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

public class DepositSuccessActivity extends BaseActivity {
    private TextView tv_deposit,tv_submit;
    private double deposit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_success);
        // Without a "deposit" extra the amount is 0, which shows as 0.0元.
        deposit = getIntent().getDoubleExtra("deposit",0d);
        setTitle(R.string.result_of_deposit);
        initView();
        setListener();
        initData();
    }

    private void initView(){
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initData(){
        // String.valueOf on a double keeps a decimal part, so a deposit of 99 shows as 99.0元.
        tv_deposit.setText(String.valueOf(deposit)+"元");
    }

    @Override
    protected void handleRightFlow() {

    }
}
