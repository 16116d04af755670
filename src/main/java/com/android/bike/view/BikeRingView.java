/*
 * Ride-status panel that shows the bike number, remaining range, distance, elapsed minutes and a
 * computed fee. setDistance stores the parsed distance that setClock later reads. Distance must
 * therefore be set before the clock for the fee to include it. Clicking tv_close_tips reports
 * event 1. Views are found in onFinishInflate, so the setters need an instance inflated from XML.
 */
package com.android.bike.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class BikeRingView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private TextView mTvBikeNum, mTvClock, mTvRemmile, mTvUnLockTips, mTvFee, mTvDistance;
    private OnDialogEventListener mEventListener;

    public BikeRingView(Context context) {
        super(context);
    }

    public BikeRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BikeRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_bike_rind, this);
        initView();
    }

    private void initView() {
        mTvUnLockTips = (TextView) findViewById(R.id.tv_close_tips);
        mTvBikeNum = (TextView) findViewById(R.id.tv_bike_num);
        mTvClock = (TextView) findViewById(R.id.tv_time);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvRemmile = (TextView) findViewById(R.id.tv_remmile);
        mTvFee = (TextView) findViewById(R.id.count);
        mTvUnLockTips.setOnClickListener(this);
    }

    public void setPamras(String num) {
        mTvBikeNum.setText(num);
    }

    public void setRemmile(String remmile) {
        // The value is placed into the markup as is, followed by a fixed unit suffix, so it should
        // be plain text.
        Spanned s = Html.fromHtml("<font color='#e50c0c' size='24'>" + remmile + "</font>公里");
        mTvRemmile.setText(s);
    }

    /**
     * Last distance parsed by setDistance and read by the fee step in setClock; it stays 0 until
     * setDistance succeeds, which adds no distance fee.
     */
    private double distanceDou;

    public void setDistance(String distance) {
        Spanned s = Html.fromHtml("<font color='#e50c0c' size='24'>" + distance + "</font>公里");
        // Double.valueOf throws NumberFormatException for text that is not a number, and
        // NullPointerException for null, before the label is updated.
        distanceDou = Double.valueOf(distance);
        mTvDistance.setText(s);
    }

    /**
     * Minutes last passed to setClock, returned by getTime.
     */
    private int time;

    public void setClock(int time) {
        this.time=time;
        Spanned s = Html.fromHtml("<font color='#e50c0c' size='24'>" + time + "</font>分钟");
        mTvClock.setText(s);
        float fee = 1.0f;

        // base fee covers 30 minutes, then 0.5 per started 15 minutes
        if (time > 30) {
            // Example: 50 minutes gives over_fee 20, and 20 / 15 = 1 with remainder 5, so
            // float_fee becomes 2 and 1.0 is added, for a fee of 2.0.
            int over_fee = time - 30;
            int float_fee = over_fee / 15;
            if (over_fee % 15 > 0) {
                float_fee += 1;
            }
            fee += float_fee * 0.5;
        }
        // base fee covers 3 km, then 0.5 per started km
        if (distanceDou > 3) {
            double disFee = distanceDou - 3;
            // Example: a distance of 4.2 gives disFee 1.2, which truncates to 1 and is bumped to 2
            // because 1.2 > 1, adding 1.0; combined with the 50-minute case the total is 3.0.
            int disFeeInt = (int) disFee;
            if(disFee>disFeeInt){
                disFeeInt++;
            }
            disFee = disFeeInt * 0.5;
            fee += disFee;
        }
        if (fee < 1) {
            fee = 1;
        }
        // Concatenating a float into a string prints at least one decimal, e.g. "3.0".
        mTvFee.setText(fee + "");
    }

    public int getTime(){
        return time;
    }

    public void setOnEventListener(OnDialogEventListener listener) {
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close_tips) {
            if (mEventListener != null) {
                mEventListener.onEvent(1);
            }
        }
    }
}
