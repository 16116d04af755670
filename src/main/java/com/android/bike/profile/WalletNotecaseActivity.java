/*
 * Shows the notecase wallet screen. onCreate sets its layout and title, and setListener makes the
 * title bar's left button close the activity. initView is empty, so no views from the layout are
 * bound in code.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.view.View;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

public class WalletNotecaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_notecase);
        setTitle(R.string.wallet_notecase);

        initView();
        setListener();
    }

    /**
     * Initialize UI
     */
    private void initView() {

    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletNotecaseActivity.this.finish();
            }
        });
    }
}
