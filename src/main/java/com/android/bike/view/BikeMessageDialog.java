/*
 * Bottom-anchored dialog that shows a formatted location line and a count. The constructor calls
 * setContentView before initView, so the text view lookups can find their views. onClick dismisses
 * the dialog and then reports event 1 to the listener.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;
import com.utils.DensityUtil;

public class BikeMessageDialog extends Dialog implements View.OnClickListener{

    private Context mContext;

    private TextView mTvLocation, mTvCount;

    private OnDialogEventListener mEventListener;

    public BikeMessageDialog(Context context) {
        super(context, R.style.QueryProgressDialog);
        setContentView(R.layout.dialog_bike_message);
        mContext = context;
        initView();
    }

    private void initView() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvCount = (TextView) findViewById(R.id.tv_count);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // With BOTTOM gravity, y is the lift from the bottom edge of the screen; the 72 is passed
        // through DensityUtil.dip2px with the dialog's context.
        params.y = DensityUtil.dip2px(getContext(), 72);
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
    }

    public void setPamras(String location, String count){
        // The location fills the format argument of the message_location string; count is shown as
        // given.
        mTvLocation.setText(mContext.getString(R.string.message_location, location));
        mTvCount.setText(count);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_order_soon){
            // Dismissing before the callback means the listener runs with the dialog already
            // closed.
            dismiss();
            if(mEventListener != null){
                mEventListener.onEvent(1);
            }
        }
    }
}
