/*
 * Lists the user's bike trips ten per page, with pull-to-refresh and load-more, and opens the
 * detail screen for a tapped trip. Every list load goes through UserUseBikeInfo, whose reply
 * reaches callBackUiThread as a message. Code 100 replaces the list with page 1, 101 appends a
 * later page, and the other codes show an error or send the user to log in. The page asked for in
 * load-more is worked out from how many trips the adapter already holds.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.adapter.TripListAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.UserUseBikeInfo;
import com.network.entity.req.UserUseBikeInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

/**
 * 我的行程
 *
 */
public class MyTravelListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Holds the loaded trips. Its item count is also the paging state that reqMore reads.
     */
    private TripListAdapter mAdapter;
    private LinearLayout ll_no_data;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel_list);
        setTitle(R.string.my_trip);
        initUiHandler();
        initView();
        setListener();
        // The first page loads at once; pull-to-refresh makes the same call.
        UserUseBikeInfo("1");
    }

    private void initView() {
        // 暂无数据
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        //下拉刷新
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //数据列表
        mDataRv = (RecyclerView) findViewById(R.id.data);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag is cast to its UserUseBikeInfoReq. It is passed as the
                // serializable "data" extra and its distance as "distance", the two values
                // MyTravelDetailsActivity reads in initData.
                UserUseBikeInfoReq data = (UserUseBikeInfoReq) v.getTag();
                Intent intent = new Intent(MyTravelListActivity.this, MyTravelDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                intent.putExtra("distance", data.distance);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        mAdapter = new TripListAdapter(listener, this);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager2);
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
        UserUseBikeInfo("1");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The returned flag tells the refresh layout whether a load-more request was started.
        return reqMore();
    }

    /**
     * Pages hold 10 trips, so a count that is not a multiple of 10 means the last page came back
     * short and nothing more is asked. Otherwise the next page is count/10+1. For example, 20
     * trips ask for page 3, while 23 trips stop with a toast. With 0 trips it asks for page "1",
     * whose reply (100) replaces the list instead of appending.
     */
    private boolean reqMore() {
        boolean can = true;
        int dataSize = mAdapter.getItemCount();
        if (dataSize % 10 != 0) {
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
            can = false;
        } else {
            int page = dataSize / 10 + 1;
            UserUseBikeInfo(String.valueOf(page));
            can = true;
        }
        return can;
    }

    /**
     * Shows the empty view in place of both the refresh layout and the list, or the reverse.
     */
    private void noData(boolean show) {
        if (show) {
            ll_no_data.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            mDataRv.setVisibility(View.GONE);
        } else {
            ll_no_data.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mDataRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取行程信息列表
     */
    private void UserUseBikeInfo(final String page) {
        // Sends "user_use_bike_info" with the stored phone, user id and token, the page as text
        // and a page size of "10", the size that reqMore's arithmetic relies on.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_use_bike_info", JSON.parseObject(JSON.toJSONString(
                new UserUseBikeInfo(mPhoneNum, mUserId, page, "10", "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A bare "-1" reply is treated as a lost session: 102 clears the login, opens
                // LoginActivity and finishes this screen.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                    return;
                }
                JSONObject data = JSON.parseObject(response).getJSONObject("user_use_bike_info");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    Message msg = null;
                    // The page decides the reply code: "1" gives 100 (replace), and any other page
                    // gives 101 (append).
                    if ("1".equals(page)) {
                        msg = mHandler.obtainMessage(100);

                    } else {
                        msg = mHandler.obtainMessage(101);
                    }
                    // use_infos becomes the list that case 100 or 101 hands to the adapter.
                    msg.obj = JSON.parseArray(data.getString("use_infos"), UserUseBikeInfoReq.class);
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = data.getString("return_msg");
                    mHandler.sendMessage(msg);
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
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        closeLoadingDialog();
        // Every reply, errors included, ends the pull or load-more that asked for it.
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        switch (msg.what) {
            case -2://接口返回失败
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1://服务器故障
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                mRefreshLayout.endRefreshing();
                List<UserUseBikeInfoReq> d = (List<UserUseBikeInfoReq>) msg.obj;
                // A missing or empty first page swaps in the no-data view instead of clearing the
                // adapter.
                if (d == null || d.isEmpty()) {
                    noData(true);
                } else {
                    noData(false);
                    mAdapter.setDatas(d);
                }
                break;
            case 101:
                mRefreshLayout.endLoadingMore();
                // Later pages are added after the trips already shown.
                mAdapter.addMoreDatas((List<UserUseBikeInfoReq>) msg.obj);
                break;
            // 102 opens login itself and finishes this screen, while 120 goes through the base
            // class's toLoginActivity.
            case 102:
                SPUser.cleanLogin();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case 120://需重新登录
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
