/*
 * Spins an ImageView endlessly for a refresh button and puts it back upright when stopped; isanim
 * reports whether the spin is running.
 */
package com.android.bike.activity.animator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 刷新按钮的旋转动画：animStart 开始转，animEnd 停下并回到原位。
 */
public class RefreshRotateAnimator {

    private ImageView mView;
    private ObjectAnimator mAnimator;

    public RefreshRotateAnimator(ImageView view) {
        mView = view;
        mAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        mAnimator.setDuration(800);
        mAnimator.setInterpolator(new LinearInterpolator());
        // One full turn every 800 ms at constant speed, repeated until cancelled.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void animStart() {
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void animEnd() {
        mAnimator.cancel();
        // cancel leaves the view at whatever angle it had reached, so the rotation is reset by
        // hand.
        mView.setRotation(0f);
    }

    public boolean isanim() {
        return mAnimator.isStarted();
    }
}
