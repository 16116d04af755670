/*
 * Shows the signed-in user's bound bank cards in a swipeable list and fetches them from the server
 * when the screen opens. The request is built from values stored in SPUser and sent through
 * NetWork. Each network callback turns its outcome into a Message code, which callBackUiThread
 * then handles on the UI thread. dataList is the one list shared by the adapter, the swipe handler
 * and the fetch result, so each change to it is followed by notifyDataSetChanged. The toolbar's
 * right title opens a bundled HTML notes page in LoadUrlActivity.
 */
package com.android.bike.profile.bankcard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.LoginActivity;
import com.android.bike.profile.adapter.CollectorListAdapter;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldaria.usebike.R;
import com.network.entity.GetBindBankCard;
import com.network.entity.req.BankCardList;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;

import java.util.ArrayList;
import java.util.List;

public class BankCardListActivity1 extends BaseActivity {

    private SwipeMenuListView listView;
    /**
     * Backing list the adapter was built with; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<BankCardList> dataList = new ArrayList<>();
    private CollectorListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        setTitle(R.string.bank_card_list);
        setRight(R.string.bank_card_list_notecase);
        initView();
        // The handler has to exist before GetBindBankCard runs, because every request callback
        // posts its result to mHandler.
        initUiHandler();
        setListener();
        GetBindBankCard();

    }

    private void initView() {
        listView = findViewById(R.id.listView);
        mAdapter = new CollectorListAdapter(this, dataList);
        listView.setAdapter(mAdapter);

        // Each row gets a single swipe action, so the index the click listener receives for it is
        // 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                //解绑 item
                SwipeMenuItem openItem = new SwipeMenuItem(BankCardListActivity1.this);
                openItem.setBackground(new ColorDrawable(Color.parseColor("#e50c0c")));
                openItem.setWidth(Utility.dip2px(BankCardListActivity1.this, 90f));
                openItem.setTitle("解绑");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }

        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:
                        // Tapping the unbind action removes the card at that row from the local
                        // list only; no request is sent here, and the adapter is refreshed so the
                        // row disappears.
                        dataList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        break;

                }
                return false;
            }

        });
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BankCardListActivity1.this, LoadUrlActivity.class);
                // The notes page is a local asset file, handed over together with its title as the
                // url and title extras.
                intent.putExtra("url", "file:///android_asset/html/bank_card_notes.html");
                intent.putExtra("title", getString(R.string.bank_card_list_notecase1));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用户获取绑定银行卡
     */
    private void GetBindBankCard() {
        // The loading dialog opened here is closed at the top of callBackUiThread, which every
        // outcome of the request reaches through mHandler.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        // The entity is serialized and parsed back so it nests as a JSON object, not a string,
        // under the get_bind_bank_card key; the reply is read back under the same key.
        js.put("get_bind_bank_card", JSON.parseObject(JSON.toJSONString(new GetBindBankCard(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.i("Request", content);
                JSONObject mObject = JSON.parseObject(content);

                JSONObject d = mObject.getJSONObject("get_bind_bank_card");
                String code = d.getString("return_code");
                // Any return_code other than SUCCESS is shown to the user as its return_msg text,
                // through code 1.
                if ("SUCCESS".equals(code)) {
                    String bind_cards = d.getString("bind_cards");
                    List<BankCardList> lst = JSON.parseArray(bind_cards, BankCardList.class);
                    // Parsing happens inside the callback, and only the resulting list crosses to
                    // the UI thread as msg.obj.
                    Message msg = mHandler.obtainMessage(100);
                    msg.obj = lst;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = d.getString("return_msg");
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
                // The server reported that the login is no longer valid; code 120 clears the
                // stored login and opens the login screen.
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        closeLoadingDialog();
        // Codes handled here: -2 network failure, -1 server error, 1 server message text, 100 card
        // list, 120 login required.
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
            //获取银行卡列表
            case 100:
                // The cards go into the list the adapter holds; a missing or null bind_cards array
                // leaves it empty.
                dataList.clear();
                if (msg.obj != null) {
                    dataList.addAll((List<BankCardList>) msg.obj);
                }
                // After the cards, one blank BankCardList is always appended, so three cards from
                // the server give four rows and an empty reply gives one.
                dataList.add(new BankCardList());
                mAdapter.notifyDataSetChanged();
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }

}
