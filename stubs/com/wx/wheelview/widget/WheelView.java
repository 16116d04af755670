// Stand-in for the wheelview library's WheelView.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/** A single-choice list whose checked row is the current position (the first row at first). */
public class WheelView extends ListView {
    private WheelViewStyle style = new WheelViewStyle();
    private ArrayWheelAdapter<Object> adapter;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
    }

    /** Holo, the only skin used, draws thin light lines between rows. */
    public void setSkin(Skin skin) {
        setDivider(new ColorDrawable(Color.LTGRAY));
        setDividerHeight(1);
    }

    public void setWheelAdapter(ArrayWheelAdapter<Object> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<?> data) {
        adapter.clear();
        adapter.addAll(data);
        setItemChecked(0, !data.isEmpty());
    }

    public int getCurrentPosition() {
        return Math.max(getCheckedItemPosition(), 0);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (adapter != null) adapter.notifyDataSetChanged();
        return handled;
    }

    /** Called by the adapter: the current row is drawn larger. */
    public void styleRow(TextView row, int position) {
        int size = isItemChecked(position) ? style.selectedTextSize : style.textSize;
        if (size > 0) row.setTextSize(size);
    }

    public static class WheelViewStyle {
        public int textSize;
        public int selectedTextSize;
    }

    public enum Skin {
        Holo
    }
}
