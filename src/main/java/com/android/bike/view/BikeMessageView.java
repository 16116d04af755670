/*
 * Inline form of the bike message panel: it inflates the same layout as BikeMessageDialog into
 * itself. A click on btn_order_soon goes to the listener as event 1, and the view does not hide
 * itself. The text views are only found in onFinishInflate, so setPamras works only on instances
 * inflated from XML.
 */
package com.android.bike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class BikeMessageView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor so setPamras can format the location string.
     */
    private Context mContext;
    private TextView mTvLocation, mTvCount;

    private OnDialogEventListener mEventListener;


    public BikeMessageView(Context context) {
        super(context);
        mContext = context;
    }

    public BikeMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BikeMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, so findViewById in initView can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_bike_message, this);
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvCount = (TextView) findViewById(R.id.tv_count);
    }

    public void setPamras(String location, String count){
        mTvLocation.setText(mContext.getString(R.string.message_location, location));
        mTvCount.setText(count);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_order_soon){
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
