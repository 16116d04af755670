/*
 * Shows a centred dialog with a location and a bike number and reports a submit tap with that bike
 * number. Values from the constructor are only written into the views in onCreate, which runs when
 * the dialog is first shown.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldaria.usebike.R;

/**
 * The constructor stores location and bike id, and the submit button hands the same bike id
 * string back to the listener.
 */
public class ProfitBikeDialog extends Dialog implements View.OnClickListener {

    private TextView tv_location;
    private TextView tv_card_num;

    /**
     * Kept from the constructor until onCreate can put it on screen.
     */
    private String location;
    private String  bikeId;

    private OnDialogListener mEventListener;
    // location bikeId
    public ProfitBikeDialog(Context context, String location, String bikeId, OnDialogListener listener) {
        super(context, R.style.QueryProgressDialog);
        this.location = location;
        this.bikeId = bikeId;
        mEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set here before initView, since its findViewById calls search this
        // layout.
        setContentView(R.layout.dialog_profit_bike);
        initView();
    }

    private void initView(){
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_card_num = (TextView) findViewById(R.id.tv_card_num);
        findViewById(R.id.bn_submit).setOnClickListener(this);

        tv_location.setText(location);
        tv_card_num.setText(bikeId);

        // Gravity is applied after the content is set, so the window opens in the screen centre.
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER ;
        win.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered, so no other view reaches this method, and the
        // dialog stays open after it.
        if(v.getId() == R.id.bn_submit){
            if(mEventListener != null)
                mEventListener.onEvent(bikeId);
        }
    }

    /**
     * Callback type for this dialog alone; it receives the bike id rather than an int code.
     */
    public interface OnDialogListener {
        void onEvent(String bikeId);
    }
}
