/*
 * Shows credit detail records page by page, as rows of type, time and value. setDatas replaces the
 * whole list and redraws. addMoreDatas appends the next page to the end and announces only the
 * inserted range. Both ignore null or empty input, so an empty result never clears rows already
 * shown.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.UserCreditInfoReq;

import java.util.ArrayList;
import java.util.List;

public class MyCreditDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so getItemCount and addMoreDatas work before setDatas. After
     * setDatas it is the caller's list itself, which later appends also modify.
     */
    private List<UserCreditInfoReq> dataList = new ArrayList<UserCreditInfoReq>();
    View.OnClickListener mlistener;
    Context mcontext;

    public MyCreditDetailsAdapter(View.OnClickListener listener, Context context) {
        this.mlistener = listener;
        this.mcontext = context;
    }

    public void setDatas(List<UserCreditInfoReq> datas){
        if(null == datas || datas.isEmpty()){
            return;
        }
        this.dataList = datas;
        notifyDataSetChanged();
    }


    public void addMoreDatas(List<UserCreditInfoReq> datas){
        if(null == datas || datas.isEmpty()){
            return;
        }
        // new items start where the old list ended
        int start = dataList.size();
        // Example: with 10 rows and a page of 5, the items land at 10 to 14, and
        // notifyItemRangeInserted(10, 5) tells the RecyclerView that only those rows are new.
        dataList.addAll(dataList.size(), datas);
        notifyItemRangeInserted(start, datas.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_credit_details_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        UserCreditInfoReq req = dataList.get(position);
        ((BodyViewHolder) viewHolder).tv_type.setText(req.type);
        ((BodyViewHolder) viewHolder).tv_time.setText(req.time);
        ((BodyViewHolder) viewHolder).tv_value.setText(req.value);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_value;

        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_value = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }
}
