/*
 * Bottom-anchored dialog for a task booking that shows location, distance and time as plain text,
 * without the markup OrderBikeDialog adds. Its layout is the same one OrderBikeTaskView inflates.
 * A click on btn_order_soon dismisses it and then reports event 1.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;
import com.utils.DensityUtil;

public class OrderBikeTaskDialog extends Dialog implements View.OnClickListener{

    private TextView mTvLocation, mTvDistance, mTvTime;
    private Button mBtnOrderSoon;

    private OnDialogEventListener mEventListener;

    public OrderBikeTaskDialog(Context context) {
        super(context, R.style.QueryProgressDialog);
        setContentView(R.layout.view_order_bike_task);
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnOrderSoon = (Button) findViewById(R.id.btn_order_soon);
        mBtnOrderSoon.setOnClickListener(this);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // With BOTTOM gravity, y is the offset up from the bottom edge; the 72 is passed through
        // DensityUtil.dip2px.
        params.y = DensityUtil.dip2px(getContext(), 72);
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
    }

    public void setPamras(String location, String distance, String time){
        mTvLocation.setText(location);
        // Any units must already be in the strings, since they are set unchanged.
        mTvDistance.setText(distance);
        mTvTime.setText(time);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_order_soon){
            // Dismissing first means the listener runs with the dialog already closed.
            dismiss();
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
