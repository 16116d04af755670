/*
 * Shows a centred dialog with a close icon; tapping the icon dismisses it and sends code 1 to an
 * OnDialogEventListener.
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

public class ScanCodeDialog extends Dialog implements View.OnClickListener {

    private OnDialogEventListener mEventListener;

    public ScanCodeDialog(Context context) {
        // This dialog uses a different style resource from the other dialogs here.
        super(context, R.style.QueryProgressDialog_deel);
        setContentView(R.layout.scan_code_dialog);
        initView();

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);

        // Touches outside do not close it, so the close icon is the only tap that does; the back
        // key is not disabled.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void setOnEventListener(OnDialogEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes even when no listener is set.
        dismiss();
        if (mEventListener == null)
            return;

        int id = v.getId();
        if (id == R.id.iv_close) {
            mEventListener.onEvent(1);
        }
    }

}
