/*
 * Shows the result of a successful profit purchase, filled in from the deposit, bike id and period
 * extras, and offers two ways out. Both buttons finish with RESULT_OK. Only the my-card button
 * also returns an intent with the go_my_card action, which the caller passes on in its own result.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

public class PurchaseProfitSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_adopt_deposit;
    private TextView tv_bikeid;
    private TextView tv_adopt_period;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_profit_success);
        setTitle(R.string.purchase_profit_success);
        // The title back button is hidden, so the two buttons are the screen's exits that set a
        // result.
        left_button.setVisibility(View.INVISIBLE);
        initView();
        setListener();
        initData();
    }

    private void initView() {
        tv_adopt_deposit = (TextView) findViewById(R.id.tv_adopt_deposit);
        tv_bikeid = (TextView) findViewById(R.id.tv_bikeid);
        tv_adopt_period = (TextView) findViewById(R.id.tv_adopt_period);
    }

    private void setListener() {

        findViewById(R.id.bn_finish).setOnClickListener(this);
        findViewById(R.id.bn_go_my_card).setOnClickListener(this);

    }

    private void initData() {
        Intent intent = getIntent();
        // The amount gets a 元 suffix, while the bike id and the period are filled into format
        // strings.
        tv_adopt_deposit.setText(intent.getStringExtra("adopt_deposit") + "元");
        tv_bikeid.setText(getString(R.string.purchase_profit_success1, intent.getStringExtra("bikeid")));
        tv_adopt_period.setText(getString(R.string.purchase_profit_success2, intent.getStringExtra("adopt_period")));
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.bn_finish) {
            setResult(RESULT_OK);
            finish();
        } else if (nId == R.id.bn_go_my_card) {
            // Both buttons return RESULT_OK, so this action string is what lets the caller tell
            // this button apart from bn_finish.
            Intent intent = new Intent("go_my_card");
            setResult(RESULT_OK, intent);
            finish();
        }


    }
}
