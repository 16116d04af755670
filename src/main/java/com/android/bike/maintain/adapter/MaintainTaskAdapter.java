/*
 * Lists maintenance tasks, one row per MaintainTaskRes, each with a bike code, a cancel control
 * and a live countdown. setDatas replaces the list and refreshes the view. Each bind starts a
 * CountDownWithUnits on the row's countdown TextView and records it in leftTimeMap under that
 * view, first cancelling any timer the recycled view already had. Cancel taps go to the hosting
 * MaintainTaskActivity, and cancelAllTimers stops every recorded timer and empties the map.
 */
package com.android.bike.maintain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bike.maintain.MaintainTaskActivity;
import com.android.bike.maintain.entity.MaintainTaskRes;
import com.android.bike.utils.CountDownWithUnits;
import com.zaldaria.usebike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaintainTaskAdapter extends RecyclerView.Adapter {
    Context mContext;
    LayoutInflater inflater;
    private List<MaintainTaskRes> dataList = new ArrayList<>();
    /**
     * Keyed by TextView rather than position because holders are recycled: each view holds at most
     * one running timer, and rebinding it stops the previous one first.
     */
    private Map<TextView, CountDownWithUnits> leftTimeMap = new HashMap<>();

    public MaintainTaskAdapter(Context ctx) {
        mContext = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<MaintainTaskRes> datas) {
        dataList = datas;
        // A null list becomes a single empty MaintainTaskRes, so one row still binds: its bike
        // code is null and its empty order_period gives a countdown value of 0.
        if (dataList == null){
            dataList = new ArrayList<>();
            dataList.add(new MaintainTaskRes());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.maintain_task_item, viewGroup, false);
        MaintainTaskAdapter.BodyViewHolder holder = new MaintainTaskAdapter.BodyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BodyViewHolder holder = (BodyViewHolder) viewHolder;
        final MaintainTaskRes data = dataList.get(position);
        holder.tv_bike_code.setText(mContext.getResources().getString(R.string.maintain_bike_code, data.bike_code));
        holder.tv_cancel_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this bind's data, so a recycled row reports the bike it
                // now shows; with any other Context type the tap does nothing.
                if (mContext instanceof MaintainTaskActivity){
                    ((MaintainTaskActivity) mContext).cancelBike(data.bike_code);
                }
            }
        });

        CountDownWithUnits tc = leftTimeMap.get(holder.tv_countdown_time);
        if (null != tc){
            tc.cancel();
        }
        try{
            // Example: order_period "90" passes 90 with a 1000 tick; a value such as "abc" makes
            // parseLong throw, the exception is logged, and the row has no running timer because
            // the old one was already cancelled.
            CountDownWithUnits cdu = new CountDownWithUnits(TextUtils.isEmpty(data.order_period) ? 0 : Long.parseLong(data.order_period), 1000, holder.tv_countdown_time);
            cdu.start();
            leftTimeMap.put(holder.tv_countdown_time,cdu);
        }catch (Exception e){
            Log.i("MaintainTaskActivity", "预约时间错误");
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so any holder can be recycled for any position, which is
        // why timers are tracked per view.
        return 1;
    }

    public void cancelAllTimers() {
        Set<Map.Entry<TextView, CountDownWithUnits>> s = leftTimeMap.entrySet();
        Iterator<Map.Entry<TextView, CountDownWithUnits>> it = s.iterator();
        while (it.hasNext()) {
            // Each cancel has its own try so one failing timer does not stop the rest from being
            // cancelled.
            try {
                Map.Entry<TextView, CountDownWithUnits> pairs = it.next();
                CountDownWithUnits cdt = pairs.getValue();
                cdt.cancel();
            } catch (Exception e) {

            }
        }
        leftTimeMap.clear();
    }


    public class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bike_code;
        TextView tv_countdown_time;
        TextView tv_cancel_task;

        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_bike_code = (TextView) itemView.findViewById(R.id.tv_bike_code);
            tv_countdown_time = (TextView) itemView.findViewById(R.id.tv_countdown_time);
            tv_cancel_task = (TextView) itemView.findViewById(R.id.tv_cancel_task);
        }
    }
}
