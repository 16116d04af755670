/*
 * Centered dialog that loads an image from a URL into an ImageView. Clicking the close icon or the
 * image dismisses it and reports 1 or 2 respectively.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.bike.listener.OnDialogEventListener;
import com.android.bike.utils.ImageUtil;
import com.zaldaria.usebike.R;

public class LastestActivitiesDialog extends Dialog implements View.OnClickListener {

    private OnDialogEventListener mEventListener;

    private ImageView iv_content;

    public LastestActivitiesDialog(Context context, String content_url) {
        super(context, R.style.QueryProgressDialog_deel);
        setContentView(R.layout.lastest_activities_dialog);

        iv_content = (ImageView)this.findViewById(R.id.iv_content);
        iv_content.setOnClickListener(this);
        this.findViewById(R.id.iv_close).setOnClickListener(this);
        // Loading starts during construction, before the dialog is shown, using the context passed
        // to the constructor.
        ImageUtil.getUtils().centerCropImage(context,content_url,iv_content);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        // Outside touches do not close the dialog, so the close icon or the image is the way out;
        // back-key handling is left unchanged.
        this.setCanceledOnTouchOutside(false);
    }

    public void setOnEventListener(OnDialogEventListener listener) {
        this.mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both clicks dismiss first, and the event is sent only if a listener is set.
        this.dismiss();
        if (mEventListener != null) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                mEventListener.onEvent(1);
            } else if (id == R.id.iv_content) {
                mEventListener.onEvent(2);
            }
        }
    }
}
