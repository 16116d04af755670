/*
 * Shows the signed-in user's credit history as a list paged ten records at a time. Page 1 is
 * fetched on open and on each pull-to-refresh and replaces the list; load-more works out the next
 * page from how many rows the adapter holds and appends the result. Each request posts its outcome
 * to mHandler as a what code, keeping page 1 (100) apart from later pages (101), and
 * callBackUiThread ends any running refresh or load-more, then fills the adapter or switches to
 * the no-data view. A reply of exactly "-1" clears the login and sends the user to LoginActivity.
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
import com.android.bike.profile.adapter.MyCreditDetailsAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.UserCreditInfo;
import com.network.entity.req.UserCreditInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

public class MyCreditDetailsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;
    private MyCreditDetailsAdapter mAdapter;
    /**
     * Shown in place of the list when the first page comes back empty; see noData.
     */
    private LinearLayout ll_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_details);
        setTitle(R.string.my_credit_details);
        initUiHandler();
        initView();
        setListener();
        // initUiHandler and initView both run before the first page is requested, because the
        // reply is handled through mHandler and touches mRefreshLayout and the adapter.
        UserCreditInfo("1");
    }

    private void initView() {
        ll_no_data= (LinearLayout) findViewById(R.id.ll_no_data);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The second argument turns on the load-more footer of BGA's normal holder, which is what
        // lets onBGARefreshLayoutBeginLoadingMore fire.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mDataRv = (RecyclerView) findViewById(R.id.data);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        mAdapter = new MyCreditDetailsAdapter(listener, this);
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
        // Pull-to-refresh always asks for page 1, so its reply replaces the list (what 100) rather
        // than appending to it.
        UserCreditInfo("1");

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The result of reqMore goes back to the refresh layout: true when a request was sent,
        // false when the list is already complete.
        return reqMore();
    }

    private void noData(boolean show) {
        // true shows ll_no_data and hides both the refresh layout and the list; false does the
        // reverse.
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
     * 请求更多数据
     * @return
     */
    private boolean reqMore() {
        boolean isReqMore = false;
        int dataSize = mAdapter.getItemCount();

        // Page size is 10, matching the "10" sent in UserCreditInfo, so a count that is not a
        // multiple of 10 means the last page came back short. For example, 25 rows shows
        // no_more_data and returns false, 20 rows asks for page 20/10+1 = 3, and 0 rows asks for
        // page 1, whose reply then replaces the list.
        if (dataSize % 10 != 0) {//数据被全部加载完了
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            int page = dataSize / 10 + 1;
            UserCreditInfo(String.valueOf(page));
            isReqMore = true;
        }

        return isReqMore;
    }

    /**
     * Requests one page of credit records; page is a string page number, and "1" also decides that
     * the reply replaces the list instead of appending. Stored phone, user id and token come from
     * SPUser, and the request sits under "user_credit_info" with a fixed "1" and the page size
     * "10".
     */
    private void UserCreditInfo(final String page) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_credit_info", JSON.parseObject(JSON.toJSONString(new UserCreditInfo(mPhoneNum, mUserId, "1", page, "10", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A bare "-1" reply is checked before any JSON parsing and leads to what 102.
                if("-1".equals(response)){
                    mHandler.sendEmptyMessage(102);
                }else{
                    JSONObject data = JSON.parseObject(response).getJSONObject("user_credit_info");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        Message msg;
                        if("1".equals(page)){
                            msg = mHandler.obtainMessage(100);
                        }else{
                            msg = mHandler.obtainMessage(101);
                        }
                        // The records are parsed before posting, so callBackUiThread receives a
                        // ready List of UserCreditInfoReq in obj.
                        msg.obj = JSON.parseArray(data.getString("credit_infos"), UserCreditInfoReq.class);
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
            case 1:
                Toast.makeText(MyCreditDetailsActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(MyCreditDetailsActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(MyCreditDetailsActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 100:
                mRefreshLayout.endRefreshing();
                List<UserCreditInfoReq> d = (List<UserCreditInfoReq>) msg.obj;
                // An empty or missing first page switches to the no-data view; otherwise the
                // adapter's data is replaced with the new list.
                if(d==null || d.isEmpty()){
                    noData(true);
                }else{
                    noData(false);
                    mAdapter.setDatas((List<UserCreditInfoReq>) msg.obj);
                }
                break;
            case 101:
                mRefreshLayout.endLoadingMore();
                List<UserCreditInfoReq> more = (List<UserCreditInfoReq>) msg.obj;
                // An empty page after a full one: there was nothing more.
                if (more == null || more.isEmpty()) {
                    Toast.makeText(MyCreditDetailsActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
                mAdapter.addMoreDatas(more);
                break;
            case 102:
                // Unlike 120, which goes through toLoginActivity, this starts LoginActivity
                // directly and finishes this screen.
                SPUser.cleanLogin();
                Intent intent = new Intent(MyCreditDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
