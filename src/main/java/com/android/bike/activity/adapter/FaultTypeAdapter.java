/*
 * Backs a RecyclerView of fault types. Each row shows a ProblemType's text and a selected or
 * unselected icon, and every row click goes to the one listener passed in. Selection lives in the
 * ProblemType objects themselves and this adapter only reads the select flag, so a caller that
 * flips it must notify the adapter before the icon changes. hasChoses scans the same list to tell
 * whether any type is picked.
 */
package com.android.bike.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bike.activity.entity.ProblemType;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 故障类型选择。每行的根布局是可点击的 LinearLayout，第二个子 view 是类型文字，点击交给调用者处理。
 */
public class FaultTypeAdapter extends RecyclerView.Adapter<FaultTypeAdapter.BodyViewHolder> {

    private List<ProblemType> dataList;
    private View.OnClickListener mlistener;

    public FaultTypeAdapter(List<ProblemType> datas, View.OnClickListener listener) {
        this.dataList = datas;
        this.mlistener = listener;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fault_type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BodyViewHolder viewHolder, int position) {
        ProblemType data = dataList.get(position);
        viewHolder.type.setText(data.type);
        viewHolder.select.setImageResource(data.select ? R.drawable.deposit_select : R.drawable.deposit_unselect);
        // Only the row's root view reaches the listener. No position or item is attached here, so
        // the caller has to work out which row was hit.
        viewHolder.itemView.setOnClickListener(mlistener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public List<ProblemType> getData() {
        return dataList;
    }

    /**
     * 是否至少选了一种类型
     */
    public boolean hasChoses() {
        // A null list, an empty one or one with nothing selected all give false; the scan stops at
        // the first selected type.
        if (dataList != null) {
            for (ProblemType p : dataList) {
                if (p.select) {
                    return true;
                }
            }
        }
        return false;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public ImageView select;
        public TextView type;

        public BodyViewHolder(View itemView) {
            super(itemView);
            select = (ImageView) itemView.findViewById(R.id.iv_select);
            type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}
