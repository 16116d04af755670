package com.android.bike.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 认养协议, shown before the adoption map while adopt_proto is "1". Accepting returns RESULT_OK;
 * backing out returns RESULT_CANCELED and the caller stays where it is.
 */
public class ProfitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle("认养协议");
        ((TextView) findViewById(R.id.tv_notice)).setText("1. 认养人选择车辆与认养期限，支付认养费用后即成为该车辆在认养期内的认养人。\n\n"
                + "2. 认养期内，车辆照常由平台运营与维护，认养人按车辆的骑行收入获得收益，收益在收益中心查看并可提现。\n\n"
                + "3. 认养支付未完成的，认养订单自动取消。\n\n"
                + "4. 认养期满后，认养关系自动结束。");
        TextView bn_submit = (TextView) findViewById(R.id.bn_submit);
        bn_submit.setText("同意并继续");
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
