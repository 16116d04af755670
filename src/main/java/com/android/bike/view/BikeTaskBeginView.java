/*
 * Panel for a started task that shows a location, a bike number and a clock text, all set by
 * callers as plain strings. A click on btn_order_cancel hides the panel and then reports event 1
 * to the listener. Child views are looked up in onFinishInflate, so the setters and the click
 * wiring only work once the view has been inflated from XML.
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

public class BikeTaskBeginView extends LinearLayout implements View.OnClickListener{

    private TextView mTvLocation, mTvBikeNum, mTvClock;
    private Button mBtnOrderCancel;
    private OnDialogEventListener mEventListener;

    public BikeTaskBeginView(Context context) {
        super(context);
    }

    public BikeTaskBeginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BikeTaskBeginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_bike_task_begin, this);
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
     * The text is shown unchanged, so any formatting of the time is up to the caller.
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
            // GONE takes the panel out of layout, not just out of sight, and the hide happens even
            // when no listener is set.
            this.setVisibility(GONE);
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
