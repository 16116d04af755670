/*
 * Final screen after the deposit is paid, built on the notice layout; its button just closes it.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * Shown once the deposit is paid: registration is complete. Any way out returns RESULT_OK.
 */
public class RegisterSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle(R.string.deposit_recharge);
        // Setting the result in onCreate, before any exit, makes the back key report RESULT_OK as
        // well as the button.
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.tv_notice)).setText("押金缴纳成功，注册完成！\n扫描车上的二维码即可开锁用车。");
        TextView bn_submit = (TextView) findViewById(R.id.bn_submit);
        bn_submit.setText("开始用车");
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish alone is enough here because the result is already set.
                finish();
            }
        });
    }
}
