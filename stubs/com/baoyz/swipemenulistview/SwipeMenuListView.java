// Stand-in for the SwipeMenuListView library's SwipeMenuListView.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows have a swipe menu built by the creator. clickMenuItem(position, index) is
 * what tapping button index of row position's menu does.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public boolean clickMenuItem(int position, int index) {
        if (menuCreator == null || onMenuItemClickListener == null) return false;
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        if (index < 0 || index >= menu.items.size() || position < 0 || position >= getCount()) {
            return false;
        }
        return onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
