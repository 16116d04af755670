package com.android.bike.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownWithUnits extends CountDownTimer {
    private TextView tv;
    /**
     * @param millisInFuture
     *   表示以毫秒为单位 倒计时的总数
     *     例如 millisInFuture =1000 表示1秒
     * @param countDownInterval
     *   表示 间隔 多少毫秒 调用一次 onTick 方法
     *     例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
     */
    public CountDownWithUnits(long millisInFuture, long countDownInterval,TextView tv) {
        super(millisInFuture, countDownInterval);
        this.tv=tv;
    }
    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        // Shows the remaining time as HH:mm:ss, so 3,725,000 ms gives 01:02:05.
        tv.setText(TimeUtils.getHours(millisUntilFinished));
    }
    /**
     * Does nothing at finish, so the text keeps whatever the last tick showed.
     */
    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
    }
}
