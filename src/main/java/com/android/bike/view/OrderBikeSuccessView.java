/*
 * Panel confirming a booking, with a location, a bike number and a clock text set by callers. A
 * click on btn_order_cancel reports event 1 but, unlike BikeTaskBeginView, leaves the panel
 * visible, so hiding it is up to the listener. Child views are found in onFinishInflate, so the
 * setters need an instance inflated from XML.
 */
package com.android.bike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class OrderBikeSuccessView extends LinearLayout implements View.OnClickListener {

    private TextView mTvLocation, mTvBikeNum, mTvClock;
    private Button mBtnOrderCancel;
    private OnDialogEventListener mEventListener;

    public OrderBikeSuccessView(Context context) {
        super(context);
    }

    public OrderBikeSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBikeSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the layout's children to this LinearLayout so the lookups in initView resolve
        // against them.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_bike_success, this);
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvBikeNum = (TextView) findViewById(R.id.tv_bike_num);
        mTvClock = (TextView) findViewById(R.id.tv_clock);
        mBtnOrderCancel = (Button) findViewById(R.id.btn_order_cancel);
        mBtnOrderCancel.setOnClickListener(this);
    }

    public void setPamras(String location, String num){
        mTvLocation.setText(location);
        mTvBikeNum.setText(num);
    }

    /**
     * Shown unchanged: the caller formats the time and must call this again to update it.
     */
    public void setClock(String time){
        mTvClock.setText(time);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_order_cancel){
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
