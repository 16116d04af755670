package com.android.bike.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.widget.ToastUtil;

import java.io.UnsupportedEncodingException;

/*输入框长度监听*/

public class EditTextWatcher implements TextWatcher {
    private static final String TAG = "EditTextWatcher";
    /**
     * The limit counts GBK bytes, not characters. It defaults to 140 and setInfomation replaces
     * it.
     */
    private int range = 140;
    private Activity mActivity;
    private EditText mEditText;
    private CharSequence temp;
    private int selectionStart;
    private int selectionEnd;
    private String infoString;
    TextLengthListener mlistener;

    public interface TextLengthListener {
        void textListener(int length);
    }

    public EditTextWatcher(Activity mActivity, EditText mEditText, TextLengthListener listener) {
        this.mActivity = mActivity;
        this.mEditText = mEditText;
        mlistener = listener;
    }

    public void setInfomation(String infoString, int range) {
        this.range = range;
        this.infoString = infoString;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        temp = s;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int num = 0;
        try {
            // A Chinese character counts as 2 bytes and ASCII as 1, so 70 Chinese characters reach
            // the default 140. If the encoding is unsupported, num stays 0 and nothing is trimmed.
            num = temp.toString().getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The listener gets the byte count on every change, including an over-limit count before
        // trimming.
        if (mlistener != null)
            mlistener.textListener(num);
        // Over the limit, this removes the character before the cursor (plus any selection) and
        // puts the cursor back at that spot. One pass removes only that much. With nothing before
        // the cursor (text set with the cursor at the start), the last character goes instead.
        if (num > range) {
            selectionStart = mEditText.getSelectionStart();
            selectionEnd = mEditText.getSelectionEnd();
            if (selectionStart <= 0) {
                selectionStart = selectionEnd = s.length();
            }
            new ToastUtil(mActivity).showShortToast(R.string.number_have_limited);
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart - 1;
            mEditText.setText(s);
            mEditText.setSelection(tempSelection);
        }
    }

}
