/*
 * Review-failed notice on the notice layout; its button restarts the maintainer application from
 * the recruitment screen.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * The maintainer papers did not pass the review. The user can apply again from the start.
 */
public class UploadFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle(R.string.operation_wanted);
        ((TextView) findViewById(R.id.tv_notice)).setText("很抱歉，您提交的资料未通过审核。\n请确认证件照片清晰完整后重新申请。");
        TextView bn_submit = (TextView) findViewById(R.id.bn_submit);
        bn_submit.setText("重新申请");
        bn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new OprationActivity is started without a result request, so its RESULT_OK
                // reaches no caller. This screen finishes so that back does not return to the
                // failure notice.
                startActivity(new Intent(UploadFailActivity.this, OprationActivity.class));
                finish();
            }
        });
    }
}
