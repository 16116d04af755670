/*
 * Task-finished dialog with a ten-second countdown that starts when the dialog is constructed, not
 * when it is shown. A Handler bound to the constructing thread's looper reruns the runnable each
 * second, and when the count reaches zero it reports event 2. Either button stops the countdown,
 * dismisses the dialog, and reports 1 for check-task or 2 for back.
 */
package com.android.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.bike.listener.OnDialogEventListener;
import com.zaldaria.usebike.R;

public class BikeTaskSuccessDialog extends Dialog implements View.OnClickListener{

    private TextView mTvTime;
    private Button mBtnCheckTask, mBtnBackFace;

    private OnDialogEventListener mEventListener;

    /**
     * Delay between ticks, in milliseconds.
     */
    private long TIME = 1000;
    private int clock = 10;

    Handler handler=new Handler();
    /**
     * Each tick schedules the next one before decrementing. From 10, the label reads "9s" after 1
     * s and "0s" after 10 s. The tick at 11 s finds clock at 0, reports event 2 and schedules
     * nothing more, leaving dismissal to the listener.
     */
    Runnable runnable=new Runnable(){
        public void run(){
            try{
                if(clock==0){
                    if(mEventListener != null){
                        mEventListener.onEvent(2);
                    }
                }else{
                    handler.postDelayed(runnable,TIME);
                    clock--;
                    mTvTime.setText(clock+"s");
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    public BikeTaskSuccessDialog(Context context) {
        super(context, R.style.QueryProgressDialog_deel);
        setContentView(R.layout.dialog_task_finish);
        initView();
    }

    private void initView() {
        mTvTime = (TextView) findViewById(R.id.tv_clock);
        mBtnCheckTask = (Button) findViewById(R.id.btn_check_task);
        mBtnCheckTask.setOnClickListener(this);
        mBtnBackFace = (Button) findViewById(R.id.btn_back_face);
        mBtnBackFace.setOnClickListener(this);
        handler.postDelayed(runnable,TIME);
    }

    public void setOnEventListener(OnDialogEventListener listener){
        this.mEventListener = listener;
    }

    /**
     * Closing with the back key also cancels the pending tick, so the countdown cannot report
     * event 2 once the dialog is gone.
     */
    @Override
    public void cancel() {
        handler.removeCallbacks(runnable);
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_check_task) {
            // Removing the callback first keeps a pending tick from reporting a second event after
            // this one.
            handler.removeCallbacks(runnable);
            dismiss();
            if (mEventListener != null) {
                mEventListener.onEvent(1);
            }
        } else if (id == R.id.btn_back_face) {
            handler.removeCallbacks(runnable);
            dismiss();
            if (mEventListener != null) {
                mEventListener.onEvent(2);
            }
        }
    }
}
