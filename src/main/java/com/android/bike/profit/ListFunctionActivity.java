/*
 * Shows a list of user-guide topics and opens a local HTML page for the one tapped. onCreate sets
 * up the RecyclerView first, then getFunction reads the "type" extra. Only when that extra matches
 * the income guide title is the list filled from the user_guider string array and the question
 * title hidden. The adapter and the back button are wired only when the extra passes
 * StringUtil.isLegal.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bike.profit.adapter.ListFunctionAdapter;
import com.android.bike.utils.StringUtil;
import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class ListFunctionActivity extends BaseActivity {
    private RecyclerView mDataRv;
    private ListFunctionAdapter mAdapter;
    private ArrayList<String> dataList;
    private CustomTextView mQuestionTitle;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guidence);

        initView();

        getFunction();
    }

    private void initListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getFunction() {
        type = getIntent().getStringExtra("type");

        // When the extra fails this check the method only logs, so the list gets no adapter and
        // the back button gets no listener.
        if (!StringUtil.isLegal(type)) {
            Log.i(getLocalClassName(), "getFunction: type is null");
        } else {
            // The extra is compared with the localized title string itself, so the caller must
            // pass that same resource text.
            if (getString(R.string.income_guider_title).equals(type)) {
                this.setTitle(R.string.income_guider_title);
                String[] mFunctions = getResources().getStringArray(R.array.user_guider);
                dataList = new ArrayList<>(Arrays.asList(mFunctions));
                mQuestionTitle.setVisibility(View.GONE);
            }
            initData();
            initListener();

        }
    }

    private void initView() {
        mDataRv = (RecyclerView) findViewById(R.id.data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);

        mQuestionTitle = (CustomTextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold an Integer position, or the unboxing cast fails. The same
                // index picks the title from dataList and the page file, so position 2 opens
                // user_guider2.html.
                int position = (int) v.getTag();
                Intent intent = new Intent(ListFunctionActivity.this, LoadUrlActivity.class);
                intent.putExtra("title", dataList.get(position));
                intent.putExtra("url", "file:///android_asset/H5/user_guider" + position + ".html");
                startActivity(intent);
            }
        };
        mAdapter = new ListFunctionAdapter(dataList, listener, this);
        mDataRv.setAdapter(mAdapter);
    }


}
