/*
 * Panel for a booked task showing a location, a bike number and a clock text. A click on
 * btn_order_cancel hides the panel and then reports event 1, so the listener sees it already gone.
 * It inflates its layout into itself in onFinishInflate, so its setters need an instance inflated
 * from XML.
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

public class OrderBikeTaskSuccessView extends LinearLayout implements View.OnClickListener {

    private TextView mTvLocation, mTvBikeNum, mTvClock;
    private Button mBtnOrderCancel;
    private OnDialogEventListener mEventListener;

    public OrderBikeTaskSuccessView(Context context) {
        super(context);
    }

    public OrderBikeTaskSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBikeTaskSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Using this as root makes the layout's views children of this panel, which initView then
        // finds by id.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_bike_task_success, this);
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
     * Replaces the clock text as given, so a running display needs repeated calls.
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
            // GONE also frees the panel's layout space, and it happens whether or not a listener
            // is set.
            this.setVisibility(GONE);
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
