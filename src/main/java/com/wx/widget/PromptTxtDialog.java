/*
 * Non-cancelable text prompt with one or two buttons whose clicks go to an onClickListener
 * together with the dialog itself, so the listener decides whether to dismiss it. The constructor
 * only stores text and labels; onCreate applies them to the layout.
 */
package com.wx.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 提示弹框
 */
public class PromptTxtDialog extends Dialog {

    private Context context;
    private String content;
    private onClickListener listener;
    private String left, right;

    /**
     * A null left label hides the left button, while the right button always shows with rightLabel
     * as given.
     */
    public PromptTxtDialog(Context context, String content, String left, String rightLabel, onClickListener listener) {
        super(context, R.style.QueryProgressDialog);
        this.context = context;
        this.content = content;
        this.left = left;
        this.right = rightLabel;
        this.listener = listener;
    }

    /**
     * Leaves content, labels and listener unset, so onCreate hides the left button and no click
     * reaches a listener.
     */
    public PromptTxtDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_txt);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps cannot close it, so closing is left to the listener or to
        // other code calling dismiss.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_txt)).setText(content);
        if (left == null)
            ((TextView) findViewById(R.id.tv_left)).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.tv_left)).setText(left);
        ((TextView) findViewById(R.id.tv_right)).setText(right);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLeft(PromptTxtDialog.this);
            }
        });

        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRight(PromptTxtDialog.this);
            }
        });
    }

    /**
     * Neither callback is called when the listener is null; clicks then do nothing.
     */
    public interface onClickListener {
        void onLeft(Dialog dialog);

        void onRight(Dialog dialog);
    }

}
