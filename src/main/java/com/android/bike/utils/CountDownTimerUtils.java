/*
 * Drives a countdown on a TextView. While ticking, it disables clicks, paints the waiting
 * background and shows the remaining seconds with a red span over the leading characters. On
 * finish, it restores the prompt text, clicks and the enabled background. Callers pick a
 * constructor and then start it with CountDownTimer's start call.
 */
package com.android.bike.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 自定义CountDownTimer实现倒计时功能
 * 很显然，CountDownTimer 本身是Android 自带的一个实现倒计时功能的类。
 * 这里稍微改造了下，使得使用起来更方便。
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    @ColorInt
    private int colorDisAble;
    @ColorInt
    private int colorEnAble;

    /**
     * 不带颜色的构造方法
     *
     * @param textView          代表的是一个显示时间的TextView
     * @param millisInFuture    代表的是总时长
     * @param countDownInterval 代表的是间隔时长
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        // This constructor leaves both color fields at 0, so ticks and finish set a background
        // color of 0.
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    /**
     * 带颜色的构造方法
     *
     * @param textView          代表的是一个显示时间的TextView
     * @param millisInFuture    代表的是总时长
     * @param countDownInterval 代表的是间隔时长
     * @param colorEnAble       可点击时的背景颜色
     * @param colorDisAble      倒计时中的背景颜色
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture,
                               long countDownInterval, @ColorInt int colorEnAble, @ColorInt int colorDisAble) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.colorEnAble = colorEnAble;
        this.colorDisAble = colorDisAble;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); // 设置为是否可以点击
        mTextView.setBackgroundColor(colorDisAble); // 设置背景颜色
        // Integer division floors, so 59999 ms remaining shows as 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        int end;
        // The span covers the first end characters: 59 seconds gives end 2 over 59, and 150 gives
        // end 3 over 150; exactly 100 gives end 0, so no text turns red.
        if (((millisUntilFinished / 1000L) < 100L)) {
            //设置倒计时时间
            end = 2;
        } else if ((millisUntilFinished / 1000) > 100) {
            end = 3;
        } else {
            end = 0;
        }
        spannableString.setSpan(span, 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);// 重新获得点击
        mTextView.setBackgroundColor(colorEnAble);  // 还原背景色
    }
}
