/*
 * Shows a list of bike operation records, one row per BikeOperates entry, with its time and five
 * money amounts. A screen fills it through setDatas and then appends further pages through
 * addMoreDatas; both write the same dataList, which getItemCount and onBindViewHolder read by
 * position. Each amount is passed as the argument of the R.string.yuan format resource through
 * mcontext, while the time text is set as given.
 */
package com.android.bike.profit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.BikeOperates;

import java.util.ArrayList;
import java.util.List;

public class CarDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mcontext;
    /**
     * Starts as an empty list so addMoreDatas works before any setDatas call; after setDatas it is
     * the caller's own list, so later appends also change that list.
     */
    private List<BikeOperates> dataList = new ArrayList<>();

    public CarDetailListAdapter(Context context){
        this.mcontext = context;
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay in place; a non-empty list
     * replaces the whole data set and every row is bound again.
     */
    public void setDatas(List<BikeOperates> mDatas) {
        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }
        this.dataList = mDatas;
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<BikeOperates> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // New rows go after the last existing one: with 10 rows shown and 5 added, positions 10 to
        // 14 are reported as inserted, so only the new rows are bound and the existing positions
        // keep their place.
        int start = dataList.size();
        dataList.addAll(start, datas);
        notifyItemRangeInserted(start, datas.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BodyViewHolder holder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_detail, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BikeOperates data = dataList.get(position);
        ((BodyViewHolder)holder).tv_time.setText(data.time);
        ((BodyViewHolder)holder).tv_general_income.setText(mcontext.getString(R.string.yuan,data.general_income));
        ((BodyViewHolder)holder).tv_bike_depreciation.setText(mcontext.getString(R.string.yuan,data.bike_depreciation));
        ((BodyViewHolder)holder).tv_operating_income.setText(mcontext.getString(R.string.yuan,data.operating_income));
        ((BodyViewHolder)holder).tv_batt_chg_costs.setText(mcontext.getString(R.string.yuan,data.batt_chg_costs));
        ((BodyViewHolder)holder).tv_esb_expenses.setText(mcontext.getString(R.string.yuan,data.esb_expenses));

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Every position is its own view type, so a holder created for one position is reused only for
     * that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_general_income;
        TextView tv_bike_depreciation;
        TextView tv_operating_income;
        TextView tv_batt_chg_costs;
        TextView tv_esb_expenses;
        TextView tv_time;
        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_general_income = (TextView) itemView.findViewById(R.id.tv_general_income);
            tv_bike_depreciation = (TextView) itemView.findViewById(R.id.tv_bike_depreciation);
            tv_operating_income = (TextView) itemView.findViewById(R.id.tv_operating_income);
            tv_batt_chg_costs = (TextView) itemView.findViewById(R.id.tv_batt_chg_costs);
            tv_esb_expenses = (TextView) itemView.findViewById(R.id.tv_esb_expenses);
        }
    }
}
