/*
 * Shows the user's credit score and latest credit change from the user info already cached by
 * SPUser, with no network request of its own. The toolbar's right title opens the credit rules
 * page, a local HTML asset, in LoadUrlActivity, and tv_credit_details opens
 * MyCreditDetailsActivity.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

/**
 * 我的信誉积分界面
 */

public class MyCreditScoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_credit_score;
    private RelativeLayout rl_credit_evaluate;
    private TextView tv_credit_evaluate;
    private TextView tv_prev_credit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_score);
        setTitle(R.string.my_credit_score);
        setRight(R.string.credit_score_rule);
        initView();
        setListener();
        initData();
    }

    private void initView() {
        tv_credit_score = (TextView) findViewById(R.id.tv_credit_score);
        rl_credit_evaluate = (RelativeLayout) findViewById(R.id.rl_credit_evaluate);
        tv_credit_evaluate = (TextView) findViewById(R.id.tv_credit_evaluate);
        tv_prev_credit = (TextView) findViewById(R.id.tv_prev_credit);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCreditScoreActivity.this, LoadUrlActivity.class);
                intent.putExtra("url", "file:///android_asset/html/credit_rules.html");
                // The title extra reuses the string set as the right toolbar label in onCreate.
                intent.putExtra("title", getString(R.string.credit_score_rule));
                startActivity(intent);

            }
        });
        findViewById(R.id.tv_credit_details).setOnClickListener(this);
    }

    private void initData() {
        // Parses the cached JSON into UserGetInfoReq; when parsing yields null, every view keeps
        // its layout content.
        UserGetInfoReq req = JSON.parseObject(SPUser.getUserInfo(),UserGetInfoReq.class);
        if(req!=null){
            tv_credit_score.setText(String.valueOf(req.credit_score));

            // The evaluation row is hidden first and shown only when credit_evaluate has text, so
            // prev_credit is written only when an evaluation exists.
            rl_credit_evaluate.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(req.credit_evaluate)){
                rl_credit_evaluate.setVisibility(View.VISIBLE);
                tv_credit_evaluate.setText(req.credit_evaluate);
                tv_prev_credit.setText(String.valueOf(req.prev_credit));
                // A gain gets an explicit plus sign, e.g. 5 shows "+5". Negative values already
                // carry "-".
                if(req.prev_credit>0){
                    tv_prev_credit.setText("+"+req.prev_credit);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only tv_credit_details is registered with this listener, in setListener; any other id
        // falls through to the empty default.
        switch (view.getId()) {
            case R.id.tv_credit_details:
                Intent intent = new Intent(this, MyCreditDetailsActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }
}
