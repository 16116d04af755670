/*
 * Help screen listing the strings of R.array.question in a vertical RecyclerView. Tapping a row
 * opens either AboutActivity or LoadUrlActivity showing a local HTML asset page. The row position
 * picks the target, so the order of the string array must match the positions hard-coded in the
 * click listener.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bike.event.OnRecyclerItemClickListener;
import com.android.bike.profile.adapter.GuidenceAdapter;
import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 使用帮助
 */
public class UserGuidenceActivity extends BaseActivity {
    private ArrayList<String> dataList;
    private GuidenceAdapter mAdapter;
    private RecyclerView mDataRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guidence);
        setTitle(R.string.user_guidence);

        initView();
        initListener();
    }

    private void initListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserGuidenceActivity.this.finish();
            }
        });
    }

    private void initView() {
        mDataRv = (RecyclerView) findViewById(R.id.data);

        String[] question = getResources().getStringArray(R.array.question);
        // Copied into an ArrayList, which GuidenceAdapter displays and the click handler reads
        // titles from by the same index.
        dataList = new ArrayList<String>(Arrays.asList(question));

        // Passed to the adapter but does nothing; row taps are handled through
        // setItemClickListener below.
        View.OnClickListener mInnerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        mAdapter = new GuidenceAdapter(dataList, mInnerListener, this);
        mDataRv.setAdapter(mAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager2);

        mAdapter.setItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 4 opens AboutActivity with no extras. Positions 0 to 3 and 5 pass that
                // row's text as title and an asset page as url.
                if (position == 4) {
                    Intent intent = new Intent(UserGuidenceActivity.this, AboutActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserGuidenceActivity.this, LoadUrlActivity.class);
                    if (position == 0) {
                        intent.putExtra("title", dataList.get(0));
                        intent.putExtra("url", "file:///android_asset/H5/sightup.html");
                    } else if (position == 1) {
                        intent.putExtra("title", dataList.get(1));
                        intent.putExtra("url", "file:///android_asset/H5/money.html");
                    } else if (position == 2) {
                        intent.putExtra("title", dataList.get(2));
                        intent.putExtra("url", "file:///android_asset/H5/lock.html");
                    } else if (position == 3) {
                        intent.putExtra("title", dataList.get(3));
                        intent.putExtra("url", "file:///android_asset/H5/returncar.html");
                    } else if (position == 5) {
                        intent.putExtra("title", dataList.get(5));
                        intent.putExtra("url", "file:///android_asset/H5/yhxy.html");
                    }
                    // A position above 5 still starts LoadUrlActivity, but with no title or url
                    // extras.
                    startActivity(intent);
                }
            }
        });
    }
}
