/*
 * Shows a list of income records in a RecyclerView, one row per OperateIncomeDetailsRes in the
 * list given to the constructor. Each bind copies the record's result, time, bike code and income
 * into the four TextViews that BodyViewHolder looks up once per row, using the Context's string
 * resources to format the bike code and the amount.
 */
package com.android.bike.maintain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bike.maintain.entity.OperateIncomeDetailsRes;
import com.zaldaria.usebike.R;

import java.util.List;

public class MaintainIncomeDetailAdapter extends RecyclerView.Adapter {
    private List<OperateIncomeDetailsRes> dataList;
    Context mcontext;

    /**
     * The list is kept by reference and must be non-null, since getItemCount calls size() on it;
     * later changes show only after the caller notifies this adapter.
     */
    public MaintainIncomeDetailAdapter(List<OperateIncomeDetailsRes> dataList, Context context) {
        this.dataList = dataList;
        mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.maintain_income_detail_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BodyViewHolder){
            BodyViewHolder holder =  (BodyViewHolder) viewHolder;
            OperateIncomeDetailsRes data = dataList.get(position);
            // A null or empty field is shown as an empty string; for bike_code and income that
            // empty string is still passed as the format argument, so the row keeps its label
            // text.
            holder.tv_des.setText(TextUtils.isEmpty(data.result) ? "" : data.result);
            holder.tv_time.setText(TextUtils.isEmpty(data.time) ? "" : data.time);
            holder.tv_bike_des.setText(mcontext.getResources().getString(R.string.maintain_bike_code, TextUtils.isEmpty(data.bike_code) ? "" : data.bike_code));
            holder.tv_money.setText(mcontext.getResources().getString(R.string.balance, TextUtils.isEmpty(data.income) ? "" : data.income));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores the type.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_des;
        public TextView tv_time;
        public TextView tv_bike_des;
        public TextView tv_money;

        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_bike_des = (TextView) itemView.findViewById(R.id.tv_bike_des);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
