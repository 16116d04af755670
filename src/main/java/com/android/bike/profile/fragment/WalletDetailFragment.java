/*
 * Shows a paged list of wallet charge records with pull-to-refresh and load-more. onCreateView
 * builds the views and asks for page 1. Pulling down asks for page 1 again, and pulling up asks
 * for the next page through reqMore. UserChargeInfo sends the user's stored phone, id and token
 * and turns each reply into a handler message: 100 for page 1, 101 for a later page, 1 for a
 * server message, -2 or -1 for failures, and 121 when the network layer calls onLogin.
 * callBackUiThread then replaces or extends dataList, shows the empty view, shows a toast or sends
 * the user to log in.
 */
package com.android.bike.profile.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.adapter.WalletDetailAdapter;
import com.android.bike.profile.entity.WalletDetailEntity;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.UserChargeInfo;
import com.network.socket.NetWork;
import com.xyd.baselibrary.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private RecyclerView mRecyclerView;
    private WalletDetailAdapter adapter;
    /**
     * PAGE_SIZE is both the page size sent to the server and the step reqMore uses to work out the
     * next page number.
     */
    private int PAGE_SIZE = 10;
    private List<WalletDetailEntity> dataList;
    /**
     * amount_type and is_income come from the fragment arguments and go unchanged into every
     * request. newInstance sets no arguments, so both stay null unless the caller adds some.
     */
    private String  amount_type;
    private String is_income;
    private LinearLayout ll_no_data;

    public WalletDetailFragment(){

    }

    public static WalletDetailFragment newInstance() {
        WalletDetailFragment fragment = new WalletDetailFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallet_detail, null, false);
        if (getArguments() != null) {
            amount_type = getArguments().getString("amount_type");
            is_income = getArguments().getString("is_income");
        }
        // The first request goes out only after initView and initUiHandler, because its listener
        // posts to mHandler and the reply handling uses the views and the list built in initView.
        initView();
        initUiHandler();
        setListener();
        //第一次加载网络数据
        UserChargeInfo(1);
        return view;
    }

    private void initView(){
        ll_no_data = (LinearLayout)view.findViewById(R.id.ll_no_data);
        mBGARefreshLayout = (BGARefreshLayout)view.findViewById(R.id.rl_bgarefreshlayout);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGAStickinessRefreshViewHolder(getActivity(), true));
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.rl_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // dataList is the list given to the adapter. callBackUiThread changes it in place and then
        // calls notifyDataSetChanged.
        dataList = new ArrayList<>();
        adapter = new WalletDetailAdapter(dataList,getActivity());
        mRecyclerView.setAdapter(adapter);
    }

    private void setListener(){

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pulling down always asks for page 1, so its reply comes back as message 100 and replaces
        // the list.
        UserChargeInfo(1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return reqMore();
    }

    /**
     * 加载更多对象
     */
    private boolean reqMore() {
        // Only a row count that is a whole number of pages means more rows may follow. With 20
        // rows the next page is 20 / 10 + 1 = 3. With 25 rows the last page was short, so a toast
        // is shown and false tells the layout that nothing is loading. With 0 rows page 1 is
        // requested, and its reply replaces the list.
        int dataSize = adapter.getItemCount();
        if (dataSize % PAGE_SIZE != 0) {
            Toast.makeText(getActivity(),R.string.no_more_data,Toast.LENGTH_SHORT).show();
            return false;
        }
        // If the last page was exactly full, one more request still goes out; an empty reply then
        // leaves the list as it is.
        int page = (dataSize / PAGE_SIZE) + 1;
        UserChargeInfo(page);
        return true;
    }

    /**
     * noData(true) hides both the refresh layout and the list and shows the empty placeholder;
     * false reverses this. Only page-1 replies call it.
     */
    private void noData(boolean visibility){
        if(visibility){
            ll_no_data.setVisibility(View.VISIBLE);
            mBGARefreshLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            ll_no_data.setVisibility(View.GONE);
            mBGARefreshLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @param pageNo  分页请求  页码
     */
    private void UserChargeInfo(final int pageNo){
        // The request object is turned into JSON text and parsed back, so it nests as an object
        // under the user_charge_info key.
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_charge_info", JSON.parseObject(JSON.toJSONString(new UserChargeInfo(mPhoneNum, mUserId, "1",
                mToken, String.valueOf(pageNo), String.valueOf(PAGE_SIZE),amount_type,is_income))));
        NetWork.getInstance().request(getActivity(), js.toJSONString(), new NetWork.RequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_charge_info");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    Message msg = null;
                    // pageNo is captured by the listener, so each reply knows whether it answers
                    // page 1 (message 100, replace) or a later page (message 101, append).
                    if (pageNo == 1){
                        msg = mHandler.obtainMessage(100);
                    }else {
                        msg = mHandler.obtainMessage(101);
                    }
                    String charge_infos = data.getString("charge_infos");
                    List<WalletDetailEntity> datas = JSON.parseArray(charge_infos, WalletDetailEntity.class);
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                } else {
                    // Any code other than SUCCESS passes the server's return_msg to the UI thread
                    // as the toast text.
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
                mHandler.sendEmptyMessage(121);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackUiThread(Message msg) {
        List<WalletDetailEntity> datas;
        // Every reply, errors included, ends the pull or load-more that asked for it.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
        switch (msg.what) {
            case -2:
                Toast.makeText(getActivity(), getString(R.string.network_failer), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(getActivity(), getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                mBGARefreshLayout.endRefreshing();
                datas = (List<WalletDetailEntity>) (msg.obj);
                // An empty or missing first page switches to the empty view without clearing
                // dataList, so the old rows stay in the list but are hidden.
                if(datas != null && !datas.isEmpty()){
                    noData(false);
                    dataList.clear();
                    dataList.addAll(0, datas);
                    adapter.notifyDataSetChanged();
                }else{
                    noData(true);
                }
                break;
            case 101:
                mBGARefreshLayout.endLoadingMore();
                datas = (List<WalletDetailEntity>) msg.obj;
                // A later page that comes back empty changes nothing; the user only sees the
                // loading-more view end.
                if (datas != null && !datas.isEmpty()) {
                    dataList.addAll(datas);
                    adapter.notifyDataSetChanged();
                }
                break;
            // 121 clears the stored login and opens LoginActivity.
            case 121:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
