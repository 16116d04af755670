/*
 * Shows trip records in a RecyclerView, one row per UserUseBikeInfoReq. Callers replace the list
 * with setDatas or append pages with addMoreDatas. Each bind fills a row from the record at that
 * position, formatting bike code, distance, duration and amount through string resource templates.
 * Every row's content layout shares the one click listener given at construction and carries its
 * record as the view tag, so that listener can tell which trip was tapped.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.UserUseBikeInfoReq;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：行程列表适配器
 */

public class TripListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 before any data arrives; setDatas later replaces this
     * reference with the caller's list.
     */
    private List<UserUseBikeInfoReq> dataList = new ArrayList<>();
    View.OnClickListener mlistener;
    Context mcontext;


    public TripListAdapter(View.OnClickListener listener, Context context) {
        mlistener = listener;
        mcontext = context;
    }

    public void setDatas(List<UserUseBikeInfoReq> datas) {
        // A null or empty list is ignored, so the rows already shown stay on screen rather than
        // being cleared.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        dataList = datas;
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<UserUseBikeInfoReq> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // The old size is the index of the first new row: with 10 rows and 5 added, rows 10 to 14
        // are announced as inserted, so only they are bound instead of the whole list.
        int positionStart = dataList.size();
        dataList.addAll(dataList.size(), datas);
        this.notifyItemRangeInserted(positionStart, datas.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trip_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserUseBikeInfoReq data = dataList.get(position);
        // Each resource string is a format template filled with one field of the record, so its
        // specifier must suit that field's type or String.format throws.
        String bikecode = String.format(mcontext.getResources().getText(R.string.bike_number).toString(), data.bike_code);
        String distance = String.format(mcontext.getResources().getText(R.string.trip_ditance).toString(), data.distance);
        String duration = String.format(mcontext.getResources().getText(R.string.trip_duration).toString(), data.duration);
        String amount = String.format(mcontext.getResources().getText(R.string.trip_cost).toString(), data.amount);
        ((BodyViewHolder) viewHolder).tv_start_time.setText(data.start_time);
        ((BodyViewHolder) viewHolder).tv_bike_code.setText(bikecode);
        ((BodyViewHolder) viewHolder).tv_distance.setText(distance);
        ((BodyViewHolder) viewHolder).tv_duration.setText(duration);
        ((BodyViewHolder) viewHolder).tv_amount.setText(amount);
        ((BodyViewHolder) viewHolder).item_content.setOnClickListener(mlistener);
        ((BodyViewHolder) viewHolder).item_content.setTag(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder made for one
        // position is not reused for another.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_start_time;
        public TextView tv_bike_code;
        public TextView tv_distance;
        public TextView tv_duration;
        public TextView tv_amount;

        public RelativeLayout item_content;

        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_start_time = (TextView) itemView.findViewById(R.id.tv_start_time);
            tv_bike_code = (TextView) itemView.findViewById(R.id.tv_bike_code);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            item_content = (RelativeLayout) itemView.findViewById(R.id.trip_item_rl);
        }
    }

}
