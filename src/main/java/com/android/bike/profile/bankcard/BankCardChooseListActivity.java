/*
 * Lets the user pick one bank card from a list passed in by the starting activity, and hands the
 * chosen index back as the result. The intent supplies the cards and the index to pre-select, and
 * the adapter tracks the selection from then on. Leaving by the toolbar back button or the system
 * back key returns the adapter's current checked position with RESULT_OK.
 */
package com.android.bike.profile.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bike.profile.adapter.BankCardChooseListAdapter;
import com.zaldaria.usebike.R;
import com.network.entity.req.BankCardList;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

/**
 * 选择银行卡 界面
 */

public class BankCardChooseListActivity extends BaseActivity {

    private RecyclerView mDataRv;
    private BankCardChooseListAdapter mAdapter;

    List<BankCardList> data;
    private int checkedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_card_list);

        setTitle(R.string.bank_card_choose_list);

        getIntentData();
        initView();
        initUiHandler();
        setListener();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra falls back to the first card as the selection.
        checkedPosition = intent.getIntExtra("checkedPosition", 0);
        data = intent.getParcelableArrayListExtra("data");
    }

    private void initView() {
        mDataRv = (RecyclerView) findViewById(R.id.recharge);
        // The adapter gets the list and the starting index and owns the selection from here on.
        mAdapter = new BankCardChooseListAdapter(this, data,checkedPosition);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Leaving always counts as a choice: the current checked position is returned with
                // RESULT_OK, never as a cancel.
                intent.putExtra("checkedPosition", mAdapter.getCheckedPosition());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /** The system back key returns the choice too, as the toolbar back button does. */
    @Override
    public void onBackPressed() {
        left_button.performClick();
    }


}
