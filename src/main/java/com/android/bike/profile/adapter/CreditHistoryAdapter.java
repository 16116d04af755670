/*
 * Binds a list of credit history entries to rows showing time, action and score text, one row per
 * entry in list order.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bike.profile.entity.CreditHistoryEntity;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 信用记录明细适配器
 */
public class CreditHistoryAdapter extends RecyclerView.Adapter {
    private List<CreditHistoryEntity> dataList;
    Context mcontext;
    /**
     * The list is kept by reference and not null-checked; getItemCount reads its size directly, so
     * a non-null list is required.
     */
    public CreditHistoryAdapter(List<CreditHistoryEntity> datas, Context context){
        this.dataList = datas;
        this.mcontext = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_history_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        ((BodyViewHolder)viewHolder).time.setText(dataList.get(position).time);
        ((BodyViewHolder)viewHolder).action.setText(dataList.get(position).action);
        ((BodyViewHolder)viewHolder).score.setText(dataList.get(position).score);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView action;
        public TextView score;

        public BodyViewHolder(View itemView) {
            super(itemView);
           action = (TextView)itemView.findViewById(R.id.action);
           score = (TextView)itemView.findViewById(R.id.score);
            time = (TextView)itemView.findViewById(R.id.time);
        }
    }
}
