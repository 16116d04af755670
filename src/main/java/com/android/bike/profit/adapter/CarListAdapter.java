/*
 * Lists adopted bikes, one row per AdoptBikes entry, showing its bike id and adoption period. Rows
 * are loaded through setDatas and extended through addMoreDatas, and each row's container forwards
 * clicks to the listener given to the constructor, carrying the bound AdoptBikes object as its tag
 * so the listener can tell which bike was tapped.
 */
package com.android.bike.profit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.AdoptBikes;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    View.OnClickListener mlistener;
    Context mcontext;
    private List<AdoptBikes> dataList = new ArrayList<>();

    public CarListAdapter(View.OnClickListener listener,Context context){
        this.mlistener = listener;
        this.mcontext = context;
    }

    /**
     * Null or empty input is ignored and keeps the current rows; otherwise the given list becomes
     * the backing list itself, so later appends also go into the caller's list.
     */
    public void setDatas(List<AdoptBikes> mDatas) {
        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }
        this.dataList = mDatas;
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<AdoptBikes> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // Appending at the current size keeps every existing position unchanged, so only the
        // inserted range is announced.
        int start = dataList.size();
        dataList.addAll(start, datas);
        notifyItemRangeInserted(start, datas.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BodyViewHolder holder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdoptBikes data = dataList.get(position);
        ((BodyViewHolder)holder).tv_adopt_bikeid.setText(data.adopt_bikeid);
        ((BodyViewHolder)holder).tv_adopt_period.setText(data.adopt_period);
        ((BodyViewHolder)holder).trip_item_rl.setOnClickListener(mlistener);
        ((BodyViewHolder)holder).trip_item_rl.setTag(data);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returning the position makes each row a separate view type, so onCreateViewHolder receives
     * the position as viewType and a holder serves only its own position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout trip_item_rl;
        public TextView tv_adopt_bikeid;
        public TextView tv_adopt_period;
        public BodyViewHolder(View itemView) {
            super(itemView);
            trip_item_rl = (RelativeLayout) itemView.findViewById(R.id.trip_item_rl);
            tv_adopt_bikeid = (TextView) itemView.findViewById(R.id.tv_adopt_bikeid);
            tv_adopt_period = (TextView) itemView.findViewById(R.id.tv_adopt_period);
        }
    }
}
