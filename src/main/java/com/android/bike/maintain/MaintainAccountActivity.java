/*
 * Parses the cached maintain JSON with fastjson once in onCreate. Both amounts go through the
 * R.string.balance format, and the detail link just starts MaintainIncomeDetailActivity with no
 * extras.
 */
package com.android.bike.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * The maintainer's account: balance and paid operation deposit from the maintain info cached in
 * SPUser, and a link to the settled-wage details. Nothing is fetched on this screen.
 */
public class MaintainAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_account);
        setTitle(R.string.maintain_account);
        UserGetInfoReq getInfoReq = JSON.parseObject(SPUser.getMaintainInfo(), UserGetInfoReq.class);
        // When the cache parses to null, both amount views keep their layout text, and the link
        // below is wired either way. recharge is rounded to two decimals, so 12.5 shows as 12.50
        // inside the balance string. operation_deposit is shown as stored, and an empty value
        // becomes 0.
        if (getInfoReq != null) {
            ((TextView) findViewById(R.id.tv_recharge)).setText(getString(R.string.balance, Utility.formatDouble(getInfoReq.recharge)));
            ((TextView) findViewById(R.id.tv_operation_deposit)).setText(getString(R.string.balance,
                    TextUtils.isEmpty(getInfoReq.operation_deposit) ? "0" : getInfoReq.operation_deposit));
        }
        findViewById(R.id.tv_income_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MaintainAccountActivity.this, MaintainIncomeDetailActivity.class));
            }
        });
    }
}
