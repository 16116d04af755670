/*
 * Shows the signed-in user's adopted bikes as a list loaded in pages of ten, with pull-to-refresh
 * and load-more. Tapping a row opens CarDetailListActivity with that bike's id and period.
 * onCreate wires the views and asks for page 1. A refresh asks for page 1 again, and load-more
 * works out the next page from the adapter's item count. Request callbacks post codes to mHandler,
 * and callBackUiThread turns each code into a replaced list, an appended list, a toast or a return
 * to login.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profit.adapter.CarListAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetAdoptBikePeriod;
import com.network.entity.req.AdoptBikes;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

/**
 * Set as the refresh layout's delegate, so pulling down or up calls the two onBGARefreshLayout
 * methods below.
 */
public class MyCarListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Its item count is the only paging state: reqMore works out the loaded pages from it.
     */
    private CarListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel_list);
        setTitle(R.string.income_center_my_car);
        // Runs before the first request, whose callbacks post their results to mHandler.
        initUiHandler();
        initView();
        setListener();
        // Page "1" makes callBackUiThread replace the list (code 100) rather than append to it.
        GetAdoptBikePeriod("1");
    }

    private void initView(){
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, so pulling up reaches
        // onBGARefreshLayoutBeginLoadingMore.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        mDataRv = (RecyclerView) findViewById(R.id.data);
        // One listener serves every row. The clicked view's tag must hold that row's AdoptBikes,
        // or the cast fails.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdoptBikes data = (AdoptBikes) v.getTag();
                Intent intent = new Intent(MyCarListActivity.this, CarDetailListActivity.class);
                intent.putExtra("adopt_bikeid", data.adopt_bikeid);
                intent.putExtra("adopt_period",data.adopt_period);
                startActivity(intent);
            }
        };
        mAdapter = new CarListAdapter(listener, this);
        mDataRv.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        GetAdoptBikePeriod("1");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The result tells the layout whether a load-more request was actually started.
        return reqMore();
    }

    private boolean reqMore() {
        boolean isMore = false;
        int itemCount = mAdapter.getItemCount();
        // A count that is not a multiple of ten means the last page came back short, so there is
        // no more data. With 23 items, 23 % 10 = 3, so it shows a toast and returns false. With 20
        // items it asks for page 20 / 10 + 1 = 3. With 0 items it asks for page 1, whose reply
        // replaces the list.
        if (itemCount % 10 != 0) {
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }else{
            int nextPageIndex = itemCount / 10 + 1;
            GetAdoptBikePeriod(String.valueOf(nextPageIndex));
            isMore = true;

        }
        return isMore;
    }

    /**
     * mPageIndex is also read inside the callback to choose between replacing and appending. The
     * page size "10" sent here must match the 10 that reqMore divides by.
     */
    private void GetAdoptBikePeriod(final String mPageIndex) {
        showLoadingDialog();

        JSONObject js = new JSONObject();

        final String mPhoneNum = SPUser.getPhoneNum();
        final int mUserId = SPUser.getUserId();
        final String mToken = SPUser.getToken();
        // Serialising the entity and parsing it back turns it into a JSONObject, which is nested
        // under the request key.
        js.put("get_adopt_bike_period", JSON.parseObject(JSON.toJSONString(
                new GetAdoptBikePeriod(mPhoneNum, mUserId,"1",mToken,mPageIndex, "10"))));

        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A bare "-1" reply is not parsed as JSON and is posted as code 102.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    JSONObject js = jsonObject.getJSONObject("get_adopt_bike_period");

                    String code = js.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        Message msg = null;

                        // Only page "1" replaces the shown list. Every later page is appended.
                        if ("1".equals(mPageIndex)) {// 刷新操作
                            msg = mHandler.obtainMessage(100);
                        } else {
                            msg = mHandler.obtainMessage(101);
                        }
                        // The rows come back as a JSON array string under the same key inside the
                        // reply object, and are parsed into AdoptBikes.
                        msg.obj = JSON.parseArray(js.getString("get_adopt_bike_period"), AdoptBikes.class);
                        mHandler.sendMessage(msg);
                    } else {
                        // Any other return_code sends the server's return_msg to be shown as a
                        // toast (code 1).
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = js.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                // Code 120 clears the stored login and opens the login screen.
                mHandler.sendEmptyMessage(120);
            }
        });

    }

    @Override
    protected void callBackUiThread(Message msg) {

        closeLoadingDialog();
        // Every reply ends a pull down or up, failed ones and a first page asked by a pull up
        // included, so that the next one can start.
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        // Codes: -2 network failure, -1 service error, 1 server message, 100 replace list, 101
        // append list, 120 sign in again.
        switch (msg.what) {
            case -2:
                Toast.makeText( MyCarListActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText( MyCarListActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText( MyCarListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                // Unchecked cast. GetAdoptBikePeriod sets msg.obj to the parsed List<AdoptBikes>.
                mAdapter.setDatas((List<AdoptBikes>)msg.obj);
                break;
            case 101:
                mAdapter.addMoreDatas((List<AdoptBikes>)msg.obj);
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
