/*
 * RecyclerView adapter for wallet entries. Each row shows the entry's description, mode, time,
 * amount and result, with the amount rounded to two decimals inside the R.string.balance text. It
 * extends the raw Adapter type, so onBindViewHolder casts each holder back to BodyViewHolder. That
 * cast holds because onCreateViewHolder is the only source of holders and it always builds that
 * type.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bike.profile.entity.WalletDetailEntity;
import com.android.bike.utils.Utility;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 钱包明细列表. The list is the fragment's own, changed in place and then notified.
 */
public class WalletDetailAdapter extends RecyclerView.Adapter {

    private List<WalletDetailEntity> dataList;
    /**
     * Used only to look up the balance string; it is the context passed in, kept for the adapter's
     * lifetime.
     */
    Context mcontext;

    public WalletDetailAdapter(List<WalletDetailEntity> datas, Context context) {
        this.dataList = datas;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallet_detail_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BodyViewHolder holder = (BodyViewHolder) viewHolder;
        WalletDetailEntity data = dataList.get(position);
        holder.tv_des.setText(data.des);
        holder.tv_mode.setText(data.mode);
        holder.tv_time.setText(data.time);
        // For example, an amount of 5.0 is written as 5.00 before going into the balance format.
        holder.tv_amount.setText(mcontext.getString(R.string.balance, Utility.formatDouble(data.amount)));
        holder.tv_result.setText(data.result);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Finds the five text views once per inflated row, so binding only sets text.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_des;
        public TextView tv_mode;
        public TextView tv_time;
        public TextView tv_amount;
        public TextView tv_result;

        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            tv_mode = (TextView) itemView.findViewById(R.id.tv_mode);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_result = (TextView) itemView.findViewById(R.id.tv_result);
        }
    }
}
