/*
 * Fetches a paged list of promotion entries from the server and shows it in a pull-to-refresh
 * RecyclerView, or shows a placeholder when the first page is empty. GetSctivitiesPromotion sends
 * a request built from the stored phone number, user id and token, the page number and a page size
 * of "10". Each network callback turns its outcome into a message code on mHandler, and
 * callBackUiThread switches on that code: 100 replaces the list, 101 appends to it, 1 and the
 * negative codes show toasts, and 102 and 120 clear the login. onCreate calls initUiHandler and
 * initView before the first request because both the callbacks and callBackUiThread use the
 * handler and the views.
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
import com.android.bike.activity.UrlActivity;
import com.android.bike.profile.adapter.MyMessageAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetSctivitiesPromotion;
import com.network.entity.req.GetSctivitiesPromotionReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;

import java.util.List;

//我的消息
public class MyMessageActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;
    private MyMessageAdapter mAdapter;
    /**
     * Placeholder shown by noData(true) in place of the list.
     */
    private LinearLayout ll_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        setTitle(R.string.my_message);
        initUiHandler();
        initView();
        setListener();
        GetSctivitiesPromotion("1");
    }

    private void initView() {
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mDataRv = (RecyclerView) findViewById(R.id.data);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast depends on the adapter storing the row's GetSctivitiesPromotionReq as
                // the clicked view's tag; its jump_url and titles are passed on to UrlActivity.
                GetSctivitiesPromotionReq data = (GetSctivitiesPromotionReq) view.getTag();
                Intent intentUrl = new Intent(MyMessageActivity.this, UrlActivity.class);
                intentUrl.putExtra("title", "活动");
                intentUrl.putExtra("url", data.jump_url);
                intentUrl.putExtra("main_title", data.main_title);
                intentUrl.putExtra("sub_title", data.sub_title);
                startActivity(intentUrl);
            }
        };
        mAdapter = new MyMessageAdapter(listener, this);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Pulling always requests page "1", which arrives as code 100 and replaces the whole list.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        GetSctivitiesPromotion("1");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return reqMore();
    }

    /**
     * Derives the next page from the item count, with ten rows per page. For example, 20 items
     * gives 20 % 10 == 0, so page 20 / 10 + 1 = 3 is requested, while 25 items gives a toast and
     * false, so no footer is shown. With 0 items the request is page "1", which replaces the list.
     */
    private boolean reqMore() {
        boolean requested = false;
        int dataSize = mAdapter.getItemCount();
        if (dataSize % 10 != 0) {
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            int page = dataSize / 10 + 1;
            //请求数据
            GetSctivitiesPromotion(String.valueOf(page));
            requested = true;
        }
        return requested;
    }

    /**
     * Switches between the placeholder and the refresh layout with its list; only the first-page
     * result (code 100) calls this.
     */
    private void noData(boolean isNoData){
        if(isNoData){
            ll_no_data.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            mDataRv.setVisibility(View.GONE);
        }else{
            ll_no_data.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mDataRv.setVisibility(View.VISIBLE);
        }
    }
    private void GetSctivitiesPromotion(final String page) {
        // The loading dialog opened here is closed at the top of callBackUiThread, whatever the
        // outcome.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // The request object is serialised and parsed back so that it nests as a JSON object under
        // the "get_activities_promotion" key; its "10" page size matches the divisor used in
        // reqMore.
        js.put("get_activities_promotion", JSON.parseObject(JSON.toJSONString(new GetSctivitiesPromotion(mPhoneNum, mUserId, page, "10", "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String result) {

                Log.i("Request", result);
                // A literal "-1" reply is not parsed; it becomes code 102, which clears the stored
                // login and opens LoginActivity.
                if ("-1".equals(result)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject data = JSON.parseObject(result).getJSONObject("get_activities_promotion");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        Message msg;
                        // The page number decides the message code: page "1" replaces the list and
                        // any other page appends to it.
                        if ("1".equals(page)) {
                            msg = mHandler.obtainMessage(100);
                        } else {
                            msg = mHandler.obtainMessage(101);
                        }
                        // The entries arrive as a string field that is parsed into a list; a
                        // missing or empty list is handled only on the page-1 path.
                        msg.obj = JSON.parseArray(data.getString("activities_promotions"), GetSctivitiesPromotionReq.class);
                        mHandler.sendMessage(msg);
                    } else {
                        // On any return_code other than SUCCESS, the server's return_msg is shown
                        // as a toast through code 1.
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                // A failure maps to -2 (network toast), and onError below maps to -1 (service
                // toast).
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                // Code 120 makes callBackUiThread clear the login and go through BaseActivity's
                // toLoginActivity.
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
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // String.valueOf shows "null" if the server sent no return_msg.
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;

            case 100:
                mRefreshLayout.endRefreshing();
                List<GetSctivitiesPromotionReq> d = (List<GetSctivitiesPromotionReq>) msg.obj;
                // An empty or missing first page hides both the refresh layout and the list and
                // shows ll_no_data instead.
                if (d == null || d.isEmpty()){
                    noData(true);
                }else{
                    noData(false);
                    mAdapter.setDatas(d);
                }
                break;
            case 101:
                mRefreshLayout.endLoadingMore();
                // Appends the next page after the current rows; this case does not call noData.
                mAdapter.addMoreDatas((List<GetSctivitiesPromotionReq>) msg.obj);
                break;

            case 102:
                // Code 102 starts LoginActivity directly and finishes this screen, while 120 below
                // hands navigation to toLoginActivity.
                SPUser.cleanLogin();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case 120://重新登录
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }
}
