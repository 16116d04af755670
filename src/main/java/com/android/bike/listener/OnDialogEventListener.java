package com.android.bike.listener;

/**
 * dialog事件监听：flag 由各个 dialog / view 自己定义（1、2、3…）。
 */
public interface OnDialogEventListener {
    void onEvent(int flag);
}
