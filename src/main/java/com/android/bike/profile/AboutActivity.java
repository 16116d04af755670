/*
 * Shows the about screen with the installed version name after a v, read through App.getVersion.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.android.bike.app.App;
import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 关于我们: the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于我们");
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // If the package lookup fails, the line reads 版本 v1.0.0.
        tv_version.setText("版本 v" + App.getVersion());
    }
}
