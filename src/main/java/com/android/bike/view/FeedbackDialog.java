/*
 * Feedback menu anchored to the bottom-right corner with two choices. Any registered click closes
 * it, and only the two choice rows produce events, 1 and 2.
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

public class FeedbackDialog extends Dialog implements View.OnClickListener {

  private OnDialogEventListener mEventListener;


  public FeedbackDialog(Context context) {
    super(context, R.style.QueryProgressDialog);
    setContentView(R.layout.feed_back_dialog);
    initView();

    Window win = getWindow();
    WindowManager.LayoutParams params = win.getAttributes();
    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    win.setAttributes(params);
  }

  private void initView() {
    // The outer layout is wired too, so tapping it closes the dialog without reporting any event.
    findViewById(R.id.rl_dialog_layout).setOnClickListener(this);
    findViewById(R.id.fualt_ll).setOnClickListener(this);
    findViewById(R.id.report_ll).setOnClickListener(this);
  }

  public void setOnEventListener(OnDialogEventListener listener) {
    this.mEventListener = listener;
  }

  @Override
  public void onClick(View v) {
    // Dismissal runs before the null check, so the dialog closes even when no listener is set.
    this.dismiss();
    if (mEventListener != null) {
      int id = v.getId();
      if (id == R.id.fualt_ll) {
        mEventListener.onEvent(1);
      } else if (id == R.id.report_ll) {
        mEventListener.onEvent(2);
      }
    }
  }
}
