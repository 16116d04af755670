/*
 * Shows a maintainer's task screen: a current-task block filled from locally stored user info
 * (bike code, a reverse-geocoded address and a countdown), and a list of reserved tasks fetched
 * from the server. Network callbacks do not touch views; they post Message codes to mHandler, and
 * callBackUiThread maps each code to a view update, a toast, a return to login or a reload.
 * cancelBike sends a cancel request whose success posts code 101, which runs getTasks again.
 * onDestroy stops the countdown and the adapter's timers.
 */
package com.android.bike.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.android.bike.activity.LoginActivity;
import com.android.bike.maintain.adapter.MaintainTaskAdapter;
import com.android.bike.maintain.entity.MaintainTaskRes;
import com.android.bike.maintain.entity.req.MaintainBaseReq;
import com.android.bike.utils.CountDownWithUnits;
import com.android.bike.utils.LocaltionUtil;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.req.OrderBikeReq;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.List;

public class MaintainTaskActivity extends BaseActivity {

    private View ll_appointment_tasks;//预约任务列表
    private View ll_current_task;//进行中的任务
    private TextView tv_order_period;//任务剩余时间
    private TextView tv_bike_code;//车辆编号
    private TextView tv_bike_address;//车辆位置信息
    private RecyclerView mDataRv;
    private MaintainTaskAdapter mAdapter;//预约单列表adapter

    /**
     * Created only when a bike code is stored, so it can stay null, which onDestroy checks before
     * cancelling.
     */
    private CountDownWithUnits countDownWithUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_task);

        setTitle(R.string.maintain_my_task);
        setRight(R.string.maintain_task_details);

        // initView runs first because setListener, initData and callBackUiThread use the views and
        // adapter it looks up.
        initView();
        initUiHandler();
        setListener();
        initData();
        getTasks();
    }

    private void initView() {
        ll_appointment_tasks = findViewById(R.id.ll_appointment_tasks);
        tv_order_period = (TextView) findViewById(R.id.tv_order_period);
        tv_bike_code = (TextView) findViewById(R.id.tv_bike_code);
        tv_bike_address = (TextView) findViewById(R.id.tv_bike_address);
        mDataRv = (RecyclerView) findViewById(R.id.rv_task);
        ll_current_task = findViewById(R.id.ll_current_task);

        mAdapter=new MaintainTaskAdapter(this);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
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

        // The right toolbar title opens a guide screen on a local HTML asset, using the same
        // string as the toolbar label for its title.
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintainTaskActivity.this, MaintainGuideActivity.class);
                intent.putExtra("title", getResources().getString(R.string.maintain_task_details));
                intent.putExtra("url", "file:///android_asset/html/TaskNotes.html");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // An empty or null use_bikecode means no task is in progress, so the whole current-task
        // block is hidden and no address lookup or countdown starts.
        UserGetInfoReq userGetInfoReq= JSON.parseObject(SPUser.getMaintainInfo(),UserGetInfoReq.class);
        if(TextUtils.isEmpty(userGetInfoReq.use_bikecode)){
            ll_current_task.setVisibility(View.GONE);
        }else{
            tv_bike_code.setText(this.getResources().getString(R.string.maintain_bike_code,
                    userGetInfoReq.use_bikecode==null?"":userGetInfoReq.use_bikecode));
            // The coordinates are stored as strings and are parsed to doubles to build the point
            // used for the reverse-geocode lookup.
            LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(userGetInfoReq.use_latitude), Double.parseDouble(userGetInfoReq.use_longitude));
            // Both the success and error callbacks close this dialog, so it stays up until the
            // lookup answers either way.
            showLoadingDialog();
            LocaltionUtil.getAddress(this, latLonPoint, new LocaltionUtil.OnSearchAddressResult() {
                @Override
                public void onAddressResult(String address) {
                    closeLoadingDialog();
                    tv_bike_address.setText(MaintainTaskActivity.this.getResources().getString(R.string.maintain_bike_address,address));
                }

                @Override
                public void onError() {
                    closeLoadingDialog();
                    new ToastUtil(MaintainTaskActivity.this).showShortToast(R.string.address_error);
                }
            });
            // The period is scaled by 1000 (a use_period of 90 gives 90000) with a step of 1000,
            // and the long literal keeps the product in long arithmetic; each tick writes into
            // tv_order_period.
            countDownWithUnits = new CountDownWithUnits(userGetInfoReq.use_period * 1000L, 1000L,tv_order_period);
            countDownWithUnits.start();
        }
    }

    /**
     * Fetches the reserved-task list; the request nests phone, user id and token under
     * get_order_task, and the reply is read back under the same key.
     */
    private void getTasks() {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // Serialising the request object and parsing it back turns it into a JSONObject, so it
        // nests as an object in the request body.
        js.put("get_order_task", JSON.parseObject(JSON.toJSONString(new MaintainBaseReq(mPhoneNum, mUserId,mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_order_task");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    // On SUCCESS the bind_cards array becomes the list carried by code 100; any
                    // other return_code forwards return_msg as code 1, which is shown as a toast.
                    List<MaintainTaskRes> lst = JSON.parseArray(data.getString("bind_cards"), MaintainTaskRes.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = lst;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj =  data.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            // onFailer posts -2 (network failure toast), onError posts -1 (service error toast),
            // and onLogin posts 120, which clears the stored login and opens the login screen.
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
        // Every code closes the loading dialog first, so whatever the outcome of a request, the
        // dialog ends here.
        closeLoadingDialog();
        switch (msg.what) {
            case 100:
                // A null or empty list hides the reserved-task section; only a non-empty list
                // shows it and is handed to the adapter.
                if(msg.obj!=null){
                    List<MaintainTaskRes> list=(List<MaintainTaskRes>)msg.obj;
                    if(list!=null && list.size()>0){
                        ll_appointment_tasks.setVisibility(View.VISIBLE);
                        mAdapter.setDatas(list);
                    }else{
                        ll_appointment_tasks.setVisibility(View.GONE);
                    }
                }else{
                    ll_appointment_tasks.setVisibility(View.GONE);
                }
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            // Code 101 comes only from a successful cancelBike, so the list is refetched to drop
            // the cancelled reservation.
            case 101:
                // reload the task list after a cancellation
                getTasks();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the reservation for bike_code by nesting an OrderBikeReq under user_cancel_order,
     * with the user id sent as a string. Success posts 101 to reload the list; the other outcomes
     * reuse the same codes as getTasks.
     */
    public void cancelBike(String bike_code) {
        JSONObject js = new JSONObject();
        OrderBikeReq req = new OrderBikeReq("QHYS", "USER",
                SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()),
                bike_code, "0", SPUser.getToken());
        js.put("user_cancel_order", req);
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("user_cancel_order");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    Message msg = mHandler.obtainMessage(101);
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating tv_order_period after the activity is gone,
        // and nulling it makes a second pass skip the cancel.
        if (countDownWithUnits != null) {
            countDownWithUnits.cancel();
            countDownWithUnits = null;
        }
        if(mAdapter!=null){
            mAdapter.cancelAllTimers();
        }
    }
}
