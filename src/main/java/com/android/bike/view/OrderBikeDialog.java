/*
 * Bottom-anchored booking dialog that shows a location and three figures, each wrapped in coloured
 * HTML font markup with a unit suffix. A click on btn_order_soon dismisses it and reports event 1.
 * Views are looked up right after setContentView in the constructor, so setPamras can be called as
 * soon as the dialog is constructed.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;
import com.utils.DensityUtil;

public class OrderBikeDialog extends Dialog implements View.OnClickListener {

    private TextView mTvLocation, mTvDistance, mTvTime, mTvBatt;
    private Button mBtnOrderSoon;

    private OnDialogEventListener mEventListener;

    public OrderBikeDialog(Context context) {
        super(context, R.style.QueryProgressDialog);
        setContentView(R.layout.dialog_order_bike);
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvBatt = (TextView) findViewById(R.id.tv_batt);
        mBtnOrderSoon = (Button) findViewById(R.id.btn_order_soon);
        mBtnOrderSoon.setOnClickListener(this);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Lifts the window above the bottom edge by 72 passed through DensityUtil.dip2px, since y
        // counts from the gravity side.
        params.y = DensityUtil.dip2px(getContext(), 72);
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
    }

    public void setPamras(String location, String distance, String time, String batt){
        mTvLocation.setText(location);
        // The distance is wrapped between a fixed prefix and an "m" suffix, so distance "350"
        // shows as the prefix, a highlighted 350, then m.
        Spanned sDis = Html.fromHtml("约<font color='#e50c0c' size='30'>" + distance + "</font>m");
        mTvDistance.setText(sDis);
        // Time and batt use the same markup with min and km as suffixes; values go in unescaped,
        // so they should be plain text.
        Spanned sTime = Html.fromHtml("<font color='#e50c0c' size='30'>" + time + "</font>min");
        mTvTime.setText(sTime);
        Spanned sBatt = Html.fromHtml("<font color='#e50c0c' size='30'>" + batt + "</font>km");
        mTvBatt.setText(sBatt);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_order_soon){
            dismiss();
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
