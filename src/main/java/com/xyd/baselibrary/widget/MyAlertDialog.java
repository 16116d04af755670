/*
 * A two-button confirmation dialog. The constructor fills the message and button texts from its
 * layout and wires both buttons to whatever listener setClicklistener later stores. A click does
 * not dismiss the dialog by itself, so doConfirm and doCancel must dismiss it when that is wanted.
 */
package com.xyd.baselibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xyd.baselibrary.R;

/**
 * A message with a confirm and a cancel button; the listener decides what each does.
 */
public class MyAlertDialog extends Dialog {
    /**
     * Read at click time rather than at construction, so it may be set or replaced while the
     * dialog is already showing.
     */
    private ClickListenerInterface clickListener;

    public MyAlertDialog(Context context, String message, String confirm, String cancel) {
        super(context);
        setContentView(R.layout.dialog_my_alert);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both buttons do nothing and the dialog stays open.
                if (clickListener != null)
                    clickListener.doConfirm();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.doCancel();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }
}
