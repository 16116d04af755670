/*
 * Pops a dialog at the bottom-right of the screen offering three choices, and turns a tap on one
 * into an int code 1 to 3 for an OnDialogEventListener. Any registered tap closes the dialog
 * first.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class ProfitFeedbackDialog extends Dialog implements View.OnClickListener {

    private OnDialogEventListener mEventListener;

    public ProfitFeedbackDialog(Context context) {
        super(context, R.style.QueryProgressDialog);
        // Setting content in the constructor lets initView find its views right away.
        setContentView(R.layout.profit_feed_back_dialog);
        initView();

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM  | Gravity.RIGHT;
        win.setAttributes(params);
    }

    private void initView() {
        // The outer layout is registered so that tapping it only closes the dialog, as it matches
        // no event code.
        findViewById(R.id.rl_dialog_layout).setOnClickListener(this);
        findViewById(R.id.fualt_ll).setOnClickListener(this);
        findViewById(R.id.report_ll).setOnClickListener(this);
        findViewById(R.id.report_third).setOnClickListener(this);
    }

    public void setOnEventListener(OnDialogEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the listener check means every registered tap closes the dialog, even
        // with no listener.
        dismiss();
        if (mEventListener == null)
            return;

        int id = v.getId();
        // fualt_ll, report_ll and report_third send 1, 2 and 3.
        if (id == R.id.fualt_ll) {
            mEventListener.onEvent(1);
        } else if (id == R.id.report_ll) {
            mEventListener.onEvent(2);
        } else if (id == R.id.report_third) {
            mEventListener.onEvent(3);
        }
    }

}
