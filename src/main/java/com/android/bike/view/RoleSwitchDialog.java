/*
 * Shows a dialog pinned to the top-right corner listing three roles, and reports the chosen one as
 * an int code to an OnDialogEventListener. Content, click registration and window gravity are all
 * set in the constructor, so the dialog is ready before show is called.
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

public class RoleSwitchDialog extends Dialog implements View.OnClickListener {

    private OnDialogEventListener mEventListener;

    public RoleSwitchDialog(Context context) {
        super(context, R.style.QueryProgressDialog);
        // The content must exist before initView, since its findViewById calls search this layout.
        setContentView(R.layout.role_switch_dialog);
        initView();

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.TOP  | Gravity.RIGHT;
        win.setAttributes(params);
    }

    private void initView() {
        // Registering the outer layout makes a tap outside the three entries close the dialog.
        findViewById(R.id.rl_dialog_layout).setOnClickListener(this);
        findViewById(R.id.tv_share_bike).setOnClickListener(this);
        findViewById(R.id.tv_share_operation).setOnClickListener(this);
        findViewById(R.id.tv_share_profit).setOnClickListener(this);
    }

    /**
     * Set after construction; while it is null, taps still close the dialog but send nothing.
     */
    public void setOnEventListener(OnDialogEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog, and the outer layout sends no event. tv_share_bike,
        // tv_share_profit and tv_share_operation send 1, 2 and 3 respectively.
        dismiss();
        if (mEventListener == null)
            return;

        int id = v.getId();
        if (id == R.id.tv_share_bike) {
            mEventListener.onEvent(1);
        } else if (id == R.id.tv_share_operation) {
            mEventListener.onEvent(3);
        } else if (id == R.id.tv_share_profit) {
            mEventListener.onEvent(2);
        }
    }

}
