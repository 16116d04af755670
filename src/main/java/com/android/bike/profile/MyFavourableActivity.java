/*
 * Shows a list of ten identical hard-coded FavourableEntity rows in a vertical RecyclerView.
 * Pull-to-refresh and load-more only wait a second and then close, so the rows never change. An
 * exchange button first reveals a text field and greys itself out. While the field holds text, the
 * text watcher enables and colours the button, and a later tap shows a short toast. The isEditShow
 * flag switches the button between these two roles, and onCreate must call initView before
 * setListener because the listeners are attached to the views that initView looks up.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.android.bike.profile.adapter.FavourableAdapter;
import com.android.bike.profile.entity.FavourableEntity;
import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.ArrayList;

//优惠券
public class MyFavourableActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private Button exchange;
    private EditText edit_text;
    /**
     * Starts false and is set true on the first tap of exchange, and nothing resets it, so every
     * later tap takes the toast branch.
     */
    private boolean isEditShow;

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;
    private FavourableAdapter mAdapter;
    private ArrayList<FavourableEntity> dataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favourable);
        setTitle(R.string.my_favourable);
        setRight(R.string.using_guidence);
        initView();
        setListener();
    }

    private void setListener() {
        // left_button comes from BaseActivity and serves as the back control here.
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap reveals the field and makes the button unclickable, so it stays
                // inert until afterTextChanged sees some text and enables it again.
                if(!isEditShow) {
                    edit_text.setVisibility(View.VISIBLE);
                    exchange.setClickable(false);
                    exchange.setBackgroundColor(getResources().getColor(R.color.color_999999));
                    exchange.setText(R.string.exchange);
                    isEditShow = true;
                }else{
                    ToastUtil secondToast = new ToastUtil(MyFavourableActivity.this);
                    secondToast.showShortToast("优惠码兑换");
                }
            }
        });
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }



            @Override
            public void afterTextChanged(Editable editable) {

                // Any non-empty text, even a single space, enables the button; clearing the field
                // disables it again and restores the grey background.
                if(editable.toString().length() > 0){
                    exchange.setClickable(true);
                    exchange.setBackgroundColor(getResources().getColor(R.color.app_color));
                }else{
                    exchange.setClickable(false);
                    exchange.setBackgroundColor(getResources().getColor(R.color.color_999999));
                }
            }
        });
    }

    private void initView() {
        exchange = (Button) findViewById(R.id.exchange);
        edit_text = (EditText) findViewById(R.id.edit_text);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mDataRv = (RecyclerView) findViewById(R.id.data);

        // The sample rows are created once here and never replaced, because the refresh callbacks
        // below load nothing.
        dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            FavourableEntity entity = new FavourableEntity();
            entity.time = "2017/2/12 08:30";
            entity.money = "10.00";
            entity.type = "抵用券";
            entity.name = "优时单车代金券";
            dataList.add(entity);
        }
        // The adapter receives a listener with an empty body, so taps on rows do nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        mAdapter = new FavourableAdapter(dataList, listener, this);
        mDataRv.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(layoutManager);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull does not reload anything: the header closes after 1000 ms and the same ten rows
        // remain.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        // Returning true tells the layout that loading has begun, so the footer stays visible
        // until endLoadingMore runs a second later.
        return true;
    }

}
