/*
 * Lists task guide topics from a string array resource and opens a web page screen for the tapped
 * topic. Items keep the order of R.array.task_guider, and a tap at position n passes entry n as
 * the title plus a URL chosen by position, so the array order and the position branches must line
 * up.
 */
package com.android.bike.maintain;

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

public class TaskGuidenceActivity extends BaseActivity {

    private ArrayList<String> dataList;
    private GuidenceAdapter mAdapter;
    private RecyclerView mDataRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guidence);
        setTitle(R.string.task_guidence);
        initView();
        initListener();
    }

    private void initListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mDataRv = (RecyclerView) findViewById(R.id.data);
        String[] question = getResources().getStringArray(R.array.task_guider);
        // Copied into an ArrayList because the adapter takes one, and the click handler reads the
        // titles from it by index.
        dataList = new ArrayList<String>(Arrays.asList(question));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        mAdapter = new GuidenceAdapter(dataList, listener, this);
        mDataRv.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
        // Positions 0 to 5 open local HTML assets and 6 and 7 open a web address. startActivity
        // runs for any position, so a position above 7 opens LoadUrlActivity with no title or url
        // extras.
        mAdapter.setItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent=new Intent(TaskGuidenceActivity.this,LoadUrlActivity.class);
                if(position==0){
                    intent.putExtra("title",dataList.get(0));
                    intent.putExtra("url","file:///android_asset/H5/sightup.html");
                }else if(position==1){
                    intent.putExtra("title",dataList.get(1));
                    intent.putExtra("url","file:///android_asset/H5/money.html");
                }else if(position==2){
                    intent.putExtra("title",dataList.get(2));
                    intent.putExtra("url","file:///android_asset/H5/lock.html");
                }else if(position==3){
                    intent.putExtra("title",dataList.get(3));
                    intent.putExtra("url","file:///android_asset/H5/returncar.html");
                }else if(position==4){
                    intent.putExtra("title",dataList.get(4));
                    intent.putExtra("url","file:///android_asset/H5/about.html");
                }else if(position==5){
                    intent.putExtra("title",dataList.get(5));
                    intent.putExtra("url","file:///android_asset/H5/yhxy.html");
                }else if(position==6){
                    intent.putExtra("title",dataList.get(6));
                    intent.putExtra("url","http://www.baidu.com");
                }else if(position==7){
                    intent.putExtra("title",dataList.get(7));
                    intent.putExtra("url","http://www.baidu.com");
                }
                startActivity(intent);
            }
        });
    }
}
