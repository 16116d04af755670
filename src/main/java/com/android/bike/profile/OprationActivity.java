/*
 * Recruitment notice for maintainers that reuses the generic notice layout. The text is set in
 * code, and the button starts the application flow for a result. Success anywhere down the chain
 * comes back as RESULT_OK and is passed on to this screen's own caller before it closes.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 运维招募: what a maintainer does and needs. Applying goes on to OperationPhoneActivity (code),
 * then FileUploadActivity (papers); when that chain reports RESULT_OK this screen closes too.
 */
public class OprationActivity extends BaseActivity {

    /**
     * Request code that marks the application flow's result.
     */
    private static final int APPLY = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle(R.string.operation_wanted);
        ((TextView) findViewById(R.id.tv_notice)).setText("成为运维人员，负责附近车辆的换电与维护，完成任务即可获得收入。\n\n"
                + "申请步骤：\n1. 验证手机号码\n2. 上传身份证正面、反面及本人全身照\n3. 等待审核，审核通过后即可接单");
        TextView bn_submit = (TextView) findViewById(R.id.bn_submit);
        bn_submit.setText("立即申请");
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OprationActivity.this, OperationPhoneActivity.class), APPLY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves this notice open so the user can apply again.
        if (requestCode == APPLY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
