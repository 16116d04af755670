package com.android.bike.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * The maintainer papers were submitted and are under review (operation_cert "2"). Any way out
 * returns RESULT_OK, so FileUploadActivity and the steps before it close too.
 */
public class UploadSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle(R.string.operation_wanted);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.tv_notice)).setText("资料已提交，正在审核中。\n审核通过后即可使用运维功能，请耐心等待。");
        TextView bn_submit = (TextView) findViewById(R.id.bn_submit);
        bn_submit.setText(R.string.sure);
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
