/*
 * Paged list of the maintainer's settled wages inside a pull-to-refresh RecyclerView.
 * getSettledWages sends a "get_wages_already_settled_detail" request built from SPUser credentials
 * and a page number, and its listener turns each reply into a handler message. callBackUiThread
 * ends every loading state and then replaces the list, appends to it, shows a toast, or sends the
 * user to log in. DATA_TYPE is set before each request and read when the reply is handled, which
 * decides whether a successful reply replaces or appends.
 */
package com.android.bike.maintain;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.maintain.adapter.MaintainIncomeDetailAdapter;
import com.android.bike.maintain.entity.OperateIncomeDetailsRes;
import com.android.bike.maintain.entity.req.OperateIncomeDetailReq;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MaintainIncomeDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private static final int REFRESH_DATA = 2;
    private static final int LOAD_DATA = 1;
    /**
     * Starts as REFRESH_DATA so that the first page requested from onCreate replaces the empty
     * list.
     */
    private int DATA_TYPE = REFRESH_DATA;
    private BGARefreshLayout mBGARefreshLayout;
    private RecyclerView mRecyclerView;
    private List<OperateIncomeDetailsRes> dataList;
    /**
     * Used both as the page size sent to the server and by reqMore to tell whether a full last
     * page suggests more data.
     */
    private int PAGE_SIZE = 10;
    private MaintainIncomeDetailAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_income_detail);
        setTitle(R.string.maintain_income_details);
        initView();
        initUiHandler();
        setListener();
        getSettledWages(1);
    }

    private void initView(){
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_bgarefreshlayout);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGAStickinessRefreshViewHolder(this, true));
        mBGARefreshLayout.setIsShowLoadingMoreView(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.rl_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        dataList = new ArrayList<>();
        // The adapter holds this same list instance, so callBackUiThread edits dataList in place
        // and then calls notifyDataSetChanged rather than building a new adapter.
        adapter = new MaintainIncomeDetailAdapter(dataList,this);
        mRecyclerView.setAdapter(adapter);
    }

    private void setListener(){
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        DATA_TYPE = REFRESH_DATA;
        getSettledWages(1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        DATA_TYPE = LOAD_DATA;
        // reqMore's result goes back to the layout, with false meaning no load was started.
        return reqMore();
    }

    private boolean reqMore(){
        boolean result = false;
        int dataSize = adapter.getItemCount();
        // A count that is not a multiple of PAGE_SIZE means the last page came back short, so
        // there is nothing more to fetch. For example, 23 items gives 23 % 10 = 3 and returns
        // false, while 20 items requests page (20 / 10) + 1 = 3. An empty list asks for page 1.
        if(dataSize%PAGE_SIZE != 0){
            result = false;
        }else{
            int page = (dataSize/PAGE_SIZE)+1;
            getSettledWages(page);
            result = true;
        }
        return result;
    }

    private void getSettledWages(int pageNo){
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // The request object is round-tripped through a JSON string into a JSONObject and nested
        // under the action key. The page number and PAGE_SIZE are sent as strings.
        js.put("get_wages_already_settled_detail", JSON.parseObject(JSON.toJSONString(new OperateIncomeDetailReq(mPhoneNum, mUserId, "0", mToken, String.valueOf(pageNo), String.valueOf(PAGE_SIZE)))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String data) {
                Log.i("Request", data);
                JSONObject object = JSON.parseObject(data);
                JSONObject js = object.getJSONObject("get_wages_already_settled_detail");
                String code = js.getString("return_code");
                // Any return_code other than "SUCCESS" turns into message 1, whose return_msg text
                // is shown as a toast.
                if("SUCCESS".equals(code)){
                    String settled_wages = js.getString("settled_wages");
                    List<OperateIncomeDetailsRes> datas = JSON.parseArray(settled_wages, OperateIncomeDetailsRes.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = js.getString("return_msg");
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
                // A login prompt from the server becomes message 120, which clears the stored
                // login before opening LoginActivity.
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Every message closes the loading dialog and ends a pull-to-refresh or load-more,
        // including errors and the login redirect.
        closeLoadingDialog();
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
        switch (msg.what) {
            case -2:
                Toast.makeText(MaintainIncomeDetailActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(MaintainIncomeDetailActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(MaintainIncomeDetailActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                List<OperateIncomeDetailsRes> datas = (List<OperateIncomeDetailsRes>) msg.obj;
                // A refresh clears the list and inserts the new page, so refreshing after 20
                // loaded items leaves just the 10 returned. Load-more appends. A null list matches
                // neither branch, but the adapter is still notified.
                if(DATA_TYPE == REFRESH_DATA && datas != null){
                    mBGARefreshLayout.endRefreshing();
                    dataList.clear();
                    dataList.addAll(0, datas);
                }else if(DATA_TYPE == LOAD_DATA && datas != null){
                    mBGARefreshLayout.endLoadingMore();
                    dataList.addAll(datas);
                }
                adapter.notifyDataSetChanged();
                // The reset to 0 means a second success with no new refresh or load-more matches
                // neither branch and leaves the list as it is. A failed reply skips this line, so
                // DATA_TYPE keeps its value.
                DATA_TYPE = 0;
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
