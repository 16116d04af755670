/*
 * Inline form of the task-booking panel, inflating the same layout as OrderBikeTaskDialog into
 * itself. setPamras shows location, distance and time unchanged. A click on btn_order_soon reports
 * event 1 without hiding the view. Views are found in onFinishInflate, so the setters need an
 * instance inflated from XML.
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

public class OrderBikeTaskView extends LinearLayout implements View.OnClickListener {

    private TextView mTvLocation, mTvDistance, mTvTime;
    private Button mBtnOrderSoon;

    private OnDialogEventListener mEventListener;

    public OrderBikeTaskView(Context context) {
        super(context);
    }

    public OrderBikeTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBikeTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching to this makes the layout's children part of this LinearLayout for the lookups
        // in initView.
        LayoutInflater.from(getContext()).inflate(R.layout.view_order_bike_task, this);
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnOrderSoon = (Button) findViewById(R.id.btn_order_soon);
        mBtnOrderSoon.setOnClickListener(this);
    }

    public void setPamras(String location, String distance, String time){
        mTvLocation.setText(location);
        // No units or markup are added here, unlike in OrderBikeDialog.
        mTvDistance.setText(distance);
        mTvTime.setText(time);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Other clicks are ignored, and with no listener set the click does nothing.
        if(v.getId() == R.id.btn_order_soon){
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
