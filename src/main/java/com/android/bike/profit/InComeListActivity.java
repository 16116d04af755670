/*
 * Shows a paged, pull-to-refresh list of bike income records, current or past depending on the
 * boolean "type" extra. Every load, whether the first one, a refresh or a load-more, goes through
 * GetAdoptBikeTotalIncome. That method sends a JSON request with the stored phone number, user id
 * and token, and turns the reply into a handler message. callBackUiThread handles those messages
 * on the UI thread: page 1 replaces the adapter's data, later pages append to it, and errors
 * become toasts or a return to login. query_type and mType are set once in onCreate before the
 * first request and are read by every later request and by the adapter.
 */
package com.android.bike.profit;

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
import com.android.bike.profit.adapter.IncomeDetailAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetAdoptBikeTotalIncome;
import com.network.entity.req.TotalIncome;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

public class InComeListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView mDataRv;

    private IncomeDetailAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;

    private boolean mType;
    /**
     * Sent as the query type in each request, so it must be set from mType before any request is
     * made.
     */
    private String query_type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_list);
        // A missing extra defaults to true, which means current income with query type "0"; false
        // means history with "1".
        mType = getIntent().getBooleanExtra("type", true);
        if (mType) {
            setTitle(R.string.income_title_now);
            query_type = "0";
        }else{
            setTitle(R.string.income_title_his);
            query_type = "1";
        }

        initUiHandler();
        initView();
        setListener();

        // The first page is loaded only after initView, because handling its reply uses
        // mRefreshLayout and mAdapter.
        GetAdoptBikeTotalIncome("1");

    }

    private void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        mDataRv = (RecyclerView) findViewById(R.id.data);
        // mType is passed on so the adapter knows whether it shows current or past income.
        mAdapter = new IncomeDetailAdapter(InComeListActivity.this, mType);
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
        // A pull-down always restarts from page 1, so its reply replaces the list instead of
        // adding to it.
        GetAdoptBikeTotalIncome("1");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The returned flag reports whether a request was actually started.
        return reqMore();
    }

    private boolean reqMore() {
        boolean isReq = false;
        int dataSize = mAdapter.getItemCount();
        // Pages hold 10 items, so a count that isn't a multiple of 10 means the last page came
        // back short. For example, 23 items stops here, while 20 items asks for page 1 + 20/10 =
        // 3, and 0 items asks for page 1.
        if (dataSize % 10 != 0) {
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            int start = 1 + dataSize / 10;
            String start_pos = String.valueOf(start);
            GetAdoptBikeTotalIncome(start_pos);
            isReq = true;
        }
        return isReq;
    }

    private void GetAdoptBikeTotalIncome(String start_pos) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();

        // Asks for 10 items per page, with start_pos holding a page number that starts at 1. The
        // object is serialized and parsed again so it nests as a JSON object under the request
        // key.
        js.put("get_adopt_bike_total_income", JSON.parseObject(JSON.toJSONString(new GetAdoptBikeTotalIncome(mPhoneNum, mUserId, "1", mToken, query_type, start_pos, "10"))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String string) {
                Log.i("Request", string);
                // A raw "-1" reply sends 102. callBackUiThread has no case for it, so it only
                // closes the loading dialog and ends the pull.
                if ("-1".equals(string)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    // Any reply other than "-1" is parsed as JSON that must contain the
                    // get_adopt_bike_total_income object with a return_code.
                    JSONObject root = JSON.parseObject(string);
                    JSONObject data = root.getJSONObject("get_adopt_bike_total_income");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        Message msg;
                        // Page "1" means a first load or a refresh, so message 100 replaces the
                        // list; any other page sends 101 to append.
                        if ("1".equals(start_pos)) {
                            msg = mHandler.obtainMessage(100);
                        } else {
                            msg = mHandler.obtainMessage(101);
                        }
                        // total_income holds a JSON array string, which is parsed into TotalIncome
                        // records for the adapter.
                        msg.obj = JSON.parseArray(data.getString("total_income"), TotalIncome.class);
                        mHandler.sendMessage(msg);
                    } else {
                        // Any return_code other than SUCCESS shows the server's return_msg as a
                        // toast through message 1.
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
                // Message 120 clears the stored login and opens the login screen.
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Runs for every message, including codes with no case below, so the dialog from
        // GetAdoptBikeTotalIncome always gets closed and a pull down or up always ends.
        closeLoadingDialog();
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        switch (msg.what) {
            case 100:
                // 重新获取所有数据
                mAdapter.setDatas((List<TotalIncome>) msg.obj);
                break;
            case 101:
                // 添加新数据
                mAdapter.addMoreDatas((List<TotalIncome>) msg.obj);

                break;
            case 120:
                // 需要重新登录
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 1:
                // Toast fialure msg
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            // -2 comes from onFailer and -1 from onError, and each shows its own toast.
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
