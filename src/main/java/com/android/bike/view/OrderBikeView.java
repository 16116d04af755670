/*
 * Inflates a fixed layout into this LinearLayout once XML inflation finishes, holding its four
 * text fields, an order button and a rule link. The caller fills the fields with setPamras and
 * receives clicks as integer codes through an OnDialogEventListener. The child views are looked up
 * only in onFinishInflate, so setPamras and clicks work only on an instance inflated from XML
 * whose inflation has completed.
 */
package com.android.bike.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class OrderBikeView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private TextView mTvLocation;

    private TextView mTvDistance;

    private TextView mTvTime;

    private TextView mTvBatt;

    private Button mBtnOrderSoon;

    private TextView mTvRule;

    private OnDialogEventListener mEventListener;

    public OrderBikeView(Context context) {
        super(context);
        mContext = context;
    }

    public OrderBikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OrderBikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching to this (root given, attach true) adds the layout's children directly under
        // this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_bike,
                this);
        // Must follow the inflate call, because findViewById only finds the children that were
        // just added.
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvBatt = (TextView) findViewById(R.id.tv_batt);
        mBtnOrderSoon = (Button) findViewById(R.id.btn_order_soon);
        mTvRule = (TextView) findViewById(R.id.tv_rule_cast);

        mBtnOrderSoon.setOnClickListener(this);
        mTvRule.setOnClickListener(this);
    }

    // location distance time batt
    public void setPamras(String location, String distance, String time,
            String batt) {
        // Each value is wrapped in a red font tag and followed by a unit, so distance "120" is
        // shown as a fixed prefix, red 120, then "m"; time and battery get "min" and "km".
        mTvLocation.setText(location);
        Spanned sDis = Html.fromHtml("约<font color='#e50c0c' size='30'>"
                + distance + "</font>m");
        mTvDistance.setText(sDis);

        Spanned sTime = Html
                .fromHtml("<font color='#e50c0c' size='30'>" + time
                        + "</font>min");
        mTvTime.setText(sTime);
        Spanned sBatt = Html.fromHtml("<font color='#e50c0c' size='30'>"
                + batt + "</font>km");
        mTvBatt.setText(sBatt);
    }

    /**
     * Replaces any earlier listener; passing null stops events from being sent.
     */
    public void setOnEventListener(OnDialogEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The order button sends 1 and the rule text sends 2; with no listener a click does
        // nothing, and this view never hides itself.
        int id = v.getId();
        if (mEventListener != null) {
            if (id == R.id.btn_order_soon) {
                mEventListener.onEvent(1);
            } else if (id == R.id.tv_rule_cast) {
                mEventListener.onEvent(2);
            }
        }
    }

}
