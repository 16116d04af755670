/*
 * Shows the maintainer's credit score from a JSON string stored through SPUser, and links to a
 * bundled rules page and a credit details screen. onCreate inflates the layout and then runs
 * initView, setListener and initData in that order. initData writes into the fields that initView
 * binds, so it must come last.
 */
package com.android.bike.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.bike.profile.MyCreditDetailsActivity;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.UserGetInfoReq;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

public class MaintainCreditScoreActivity extends BaseActivity implements View.OnClickListener{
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

    private void initView(){
        tv_credit_score = (TextView) findViewById(R.id.tv_credit_score);
        rl_credit_evaluate = (RelativeLayout) findViewById(R.id.rl_credit_evaluate);
        tv_credit_evaluate = (TextView) findViewById(R.id.tv_credit_evaluate);
        tv_prev_credit = (TextView) findViewById(R.id.tv_prev_credit);
    }
    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaintainCreditScoreActivity.this, LoadUrlActivity.class);
                // The rules page is a local asset shown by LoadUrlActivity, which receives its
                // address and toolbar title through the "url" and "title" extras.
                intent.putExtra("url", "file:///android_asset/html/credit_rules.html");
                intent.putExtra("title", getString(R.string.credit_score_rule));
                startActivity(intent);
            }
        });
        // Only the details link goes through this activity's own onClick; the back button and the
        // rules title use anonymous listeners.
        findViewById(R.id.tv_credit_details).setOnClickListener(this);
    }
    private void initData(){
        // When parsing gives null, nothing below runs and every view keeps the text set in the
        // layout.
        UserGetInfoReq getInfoReq = JSON.parseObject(SPUser.getMaintainInfo(), UserGetInfoReq.class);
        if(getInfoReq != null){
            tv_credit_score.setText(String.valueOf(getInfoReq.credit_score));
            // The evaluation row is hidden first and shown only when credit_evaluate has text, so
            // an empty evaluation also hides the previous-credit change inside that row.
            rl_credit_evaluate.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(getInfoReq.credit_evaluate)){
                rl_credit_evaluate.setVisibility(View.VISIBLE);
                tv_credit_evaluate.setText(getInfoReq.credit_evaluate);
                tv_prev_credit.setText(String.valueOf(getInfoReq.prev_credit));
                // A positive change gets an explicit plus sign, so 5 shows "+5". Zero or a
                // negative change keeps String.valueOf from the line above, so -3 shows "-3".
                if(getInfoReq.prev_credit > 0){
                    tv_prev_credit.setText("+"+getInfoReq.prev_credit);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only tv_credit_details is registered with this listener, so the default branch does
        // nothing.
        switch (view.getId()) {
            case R.id.tv_credit_details:
                Intent intent = new Intent(MaintainCreditScoreActivity.this, MyCreditDetailsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
