package com.android.bike.event;

/**
 * Row click of a RecyclerView adapter, reported by position.
 */
public interface OnRecyclerItemClickListener {
    void onItemClick(int position);
}
