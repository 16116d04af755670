/*
 * Callback for dialog events, each identified by a type string.
 */
package com.wx.wheelview.listener;

/**
 * dialog事件监听
 */
public interface OnDialogEventListener {
    void onEvent(String type);
}
