/*
 * Lists the operation records of one adopted bike for one adoption period, ten per page, with
 * pull-to-refresh and load-more. The bike id and the period come from the starting intent and are
 * sent with every request, together with the stored phone, id and token. GetAdoptBikeOperate shows
 * a loading dialog, sends the request and maps the reply to a handler message. callBackUiThread
 * then sets or appends the adapter's data, shows a toast, or sends the user to log in.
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
import com.android.bike.profit.adapter.CarDetailListAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetAdoptBikeOperate;
import com.network.entity.req.BikeOperates;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

/**
 * 车辆操作记录
 */
public class CarDetailListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;
    private CarDetailListAdapter mAdapter;
    /**
     * Both values are read once in onCreate and reused for every page; a missing extra stays null.
     */
    private String adopt_bikeid;
    private String adopt_period;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel_list);
        setTitle(R.string.car_detail);
        // initUiHandler and initView run before the first request because its listener posts to
        // mHandler and the reply handling uses mRefreshLayout and mAdapter.
        initUiHandler();
        Intent intent = getIntent();
        adopt_bikeid = intent.getStringExtra("adopt_bikeid");
        adopt_period = intent.getStringExtra("adopt_period");
        initView();
        setListener();
        GetAdoptBikeOperate("1");
    }

    private void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mDataRv = (RecyclerView) findViewById(R.id.data);
        mAdapter = new CarDetailListAdapter(this);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
    }

    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pulling down reloads from page 1, which comes back as message 100 and replaces the
        // adapter's data.
        GetAdoptBikeOperate("1");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return reqMore();
    }

    /**
     * 加载更多对象
     */
    private boolean reqMore() {
        // The literal 10 here has to match the page size "10" sent in GetAdoptBikeOperate. With 30
        // rows the next page is 30 / 10 + 1 = 4. With 34 rows the last page was short, so a toast
        // is shown and false is returned. An empty list asks for page 1 again.
        int dataSize = mAdapter.getItemCount();
        if (dataSize % 10 != 0) {
            Toast.makeText(this,R.string.no_more_data,Toast.LENGTH_SHORT).show();
            return false;
        }
        int page = (dataSize / 10) + 1;
        GetAdoptBikeOperate(String.valueOf(page));
        return true;
    }


    /**
     * 车辆操作记录
     * @param page 页码
     */
    private void GetAdoptBikeOperate(final String page) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // The page number is sent as text and the fixed "10" is the page size. The object is
        // turned into JSON and back so it nests as an object under get_adopt_bike_operate.
        js.put("get_adopt_bike_operate", JSON.parseObject(JSON.toJSONString(new GetAdoptBikeOperate(mPhoneNum, mUserId, "1",
                mToken,adopt_bikeid,adopt_period,page,"10"))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A raw "-1" response is routed to 102. No case handles 102, so only the dialog
                // closes and the pull ends.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject data = JSON.parseObject(response).getJSONObject("get_adopt_bike_operate");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        Message msg = null;
                        // page is a string, so page 1 is recognised by comparing it with "1". Any
                        // other value counts as a later page and is appended.
                        if ("1".equals(page)){
                            msg = mHandler.obtainMessage(100);
                        }else {
                            msg = mHandler.obtainMessage(101);
                        }
                        // bike_operates becomes the BikeOperates list that callBackUiThread hands
                        // to the adapter.
                        List<BikeOperates> datas = JSON.parseArray(data.getString("bike_operates"), BikeOperates.class);
                        msg.obj = datas;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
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
                // 120 clears the stored login and opens LoginActivity.
                mHandler.sendEmptyMessage(120);
            }
        });
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void callBackUiThread(Message msg) {
        // Closing first makes every outcome, including unknown codes, dismiss the loading dialog
        // and end a pull down or up, so that the next one can start.
        closeLoadingDialog();
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                // Page 1 replaces the adapter's data through setDatas; later pages go through
                // addMoreDatas.
                mAdapter.setDatas((List<BikeOperates>) (msg.obj));
                break;
            case 101:
                mAdapter.addMoreDatas((List<BikeOperates>) (msg.obj));
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
