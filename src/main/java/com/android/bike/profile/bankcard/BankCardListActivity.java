/*
 * Shows the user's bound bank cards and unbinds a card after the user confirms. It loads the cards
 * from the server on open and again whenever a screen started from here returns RESULT_OK. A
 * delete tap on a row stores that card in deleteData and opens a confirmation dialog; confirming
 * sends the unbind request, and success reloads the list. Both requests nest a request object
 * under a named key, send it through NetWork and turn each callback into a handler message.
 * callBackUiThread then acts on that message's code, closing the loading dialog first in every
 * case.
 */
package com.android.bike.profile.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.adapter.BankCardListAdapter;
import com.android.bike.utils.SPUser;
import com.zaldaria.usebike.R;
import com.network.entity.GetBindBankCard;
import com.network.entity.UnbindBankCard;
import com.network.entity.req.BankCardList;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

import java.util.List;

/**
 * 银行卡管理
 */

public class BankCardListActivity extends BaseActivity {

    private RecyclerView mDataRv;
    private BankCardListAdapter mAdapter;
    private MyAlertDialog confirmDialog;
    /**
     * Holds the card chosen for deletion between the row's delete tap and the dialog's confirm,
     * since the dialog callback takes no argument.
     */
    private BankCardList deleteData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        setTitle(R.string.bank_card_list);
        setRight(R.string.bank_card_list_notecase);
        // Order matters: initView creates the adapter and dialog that setListener wires up, and
        // initUiHandler runs before the first request, whose callbacks post to mHandler.
        initView();
        initUiHandler();
        setListener();
        GetBindBankCard();
    }

    /*初始化视图*/
    private void initView() {
        mDataRv = (RecyclerView) findViewById(R.id.recharge);
        // The listener reaches confirmDialog only when a row is tapped, so creating the dialog
        // later in this method is enough.
        mAdapter = new BankCardListAdapter(this, new BankCardListAdapter.onDeleteClickListener() {
            @Override
            public void onClick(BankCardList data) {
                deleteData = data;
                confirmDialog.show();
            }
        });
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);
        confirmDialog = new MyAlertDialog(this, "解绑银行卡有可能会导致您无法使用提现功能，确定解绑？", getResources().getString(R.string.sure), getResources().getString(R.string.cancel));
    }

    /*设置监听：返回、说明、添加银行卡、解绑确认*/
    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankCardListActivity.this, LoadUrlActivity.class);
                intent.putExtra("url", "file:///android_asset/html/bank_card_notes.html");
                intent.putExtra("title", getString(R.string.bank_card_list_notecase1));
                BankCardListActivity.this.startActivity(intent);
            }
        });

        mAdapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BankCardListActivity.this, AddBankCardActivity.class);
                startActivityForResult(intent, 1010);
            }
        });
        confirmDialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                UnbindBankCard(deleteData);
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: a RESULT_OK from any child, such as the add-card flow
        // started with 1010, refreshes the list from the server.
        if (resultCode == Activity.RESULT_OK) {
            GetBindBankCard();
        }
    }

    /*查询绑定的银行卡*/
    private void GetBindBankCard() {
        // The loading dialog opened here is closed in callBackUiThread when the result message
        // arrives.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // The request object is turned into JSON and nested under the same key the reply is read
        // from.
        js.put("get_bind_bank_card", JSON.parseObject(JSON.toJSONString(
                new GetBindBankCard(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("get_bind_bank_card");
                String code = data.getString("return_code");
                // On SUCCESS the bind_cards array is parsed into cards and sent as message 100;
                // otherwise the server's return_msg goes out as message 1, to be shown as a toast.
                if ("SUCCESS".equals(code)) {
                    List<BankCardList> lst = JSON.parseArray(data.getString("bind_cards"), BankCardList.class);
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = lst;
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
                // Failure and error map to -2 and -1, shown as network-failure and service-error
                // toasts; onLogin maps to 120, which clears the saved login and opens the login
                // screen.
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

    /*解绑银行卡*/
    private void UnbindBankCard(BankCardList list) {
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("unbind_bank_card", JSON.parseObject(JSON.toJSONString(
                new UnbindBankCard(mPhoneNum, mUserId, "1", list.bank_card, list.bank_name, mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                JSONObject data = JSON.parseObject(response).getJSONObject("unbind_bank_card");
                String code = data.getString("return_code");
                if ("SUCCESS".equals(code)) {
                    // Success carries no data; message 101 shows a toast and then reloads the
                    // list, which is how the removed card leaves the screen.
                    mHandler.sendEmptyMessage(101);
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
        // Closing before the switch means every outcome, including unmatched codes, dismisses the
        // loading dialog.
        closeLoadingDialog();
        switch (msg.what) {
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 100:
                //查询成功，刷新银行卡列表
                mAdapter.setDatas((List<BankCardList>) msg.obj);
                break;
            case 101:
                Toast.makeText(this, "银行卡解绑成功", Toast.LENGTH_SHORT).show();
                // The new request reopens the loading dialog that was just closed above.
                GetBindBankCard();
                break;
        }
    }
}
