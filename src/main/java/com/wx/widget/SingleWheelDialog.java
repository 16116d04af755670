/*
 * Bottom-anchored, full-width dialog that shows a list of strings on a single WheelView and
 * reports the chosen index and string. The autoShow helpers build it, attach the listener, load
 * data through initWheel and then show it, in that order, since onClick reads the selections that
 * initWheel stores.
 */
package com.wx.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class SingleWheelDialog extends Dialog implements View.OnClickListener {

    private WheelView wheelview;
    private List<String> selections;
    private OnSingleWheelListener mOnSingleWheelListener;

    public SingleWheelDialog(Context context) {
        this(context, R.style.dialog_gray);
    }

    public SingleWheelDialog(Context context, int theme) {
        super(context, theme);
        // Layout and window attributes are set here in the constructor, so the wheel view exists
        // before initWheel runs.
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_single_wheel);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        wheelview = (WheelView) findViewById(R.id.wheelview);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
    }

    private void initWheel(List<String> s) {
        selections = s;
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // Selected item text is drawn larger than the rest, 16 against 12.
        style.selectedTextSize = 16;
        style.textSize = 12;
        wheelview.setStyle(style);// 设置内容项的样式
        wheelview.setWheelAdapter(new ArrayWheelAdapter(getContext()));// 使用默认的ArrayWheelAdapter
        wheelview.setSkin(WheelView.Skin.Holo);// 皮肤
        wheelview.setWheelData(selections);
    }

    @Override
    public void onClick(View v) {
        // Confirm reports only when a listener is set; cancel and any other click just dismiss.
        if (v.getId() == R.id.tv_sure && mOnSingleWheelListener != null) {
            int pos = wheelview.getCurrentPosition();
            // The wheel's current position indexes selections directly, e.g. position 2 of [a, b,
            // c] reports (2, "c").
            String str = selections.get(pos);
            mOnSingleWheelListener.onSelected(pos, str);
        }
        dismiss();
    }

    public static void autoShow(Context context, List<String> l, OnSingleWheelListener listener) {
        SingleWheelDialog dlg = new SingleWheelDialog(context);
        dlg.mOnSingleWheelListener = listener;
        dlg.initWheel(l);
        dlg.show();
    }

    /**
     * Arrays.asList wraps the array in a fixed-size list backed by it, so later writes to the
     * array show in the list.
     */
    public static void autoShow(Context context, String[] d, OnSingleWheelListener listener) {
        List<String> l = Arrays.asList(d);
        autoShow(context, l, listener);
    }

    public interface OnSingleWheelListener {
        void onSelected(int position, String str);
    }
}
