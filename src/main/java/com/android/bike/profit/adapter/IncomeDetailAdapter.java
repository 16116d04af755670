/*
 * Shows income records, one row per TotalIncome entry, in one of two layouts chosen once by the
 * boolean given to the constructor. When that flag is true every row uses the short layout with
 * only order number and annualized return; when false every row also shows adoption income and
 * yesterday's earnings. setDatas and addMoreDatas fill the backing list, and onBindViewHolder
 * picks the fields to fill by checking which holder class it received. Each value is passed into
 * its own string format resource before display.
 */
package com.android.bike.profit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.TotalIncome;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mcontext;
    /**
     * Fixed at construction; it decides the layout and holder class for all rows, since
     * onCreateViewHolder ignores viewType.
     */
    private boolean mType;
    private List<TotalIncome> dataList = new ArrayList<>();



    public IncomeDetailAdapter(Context context, boolean type){
        this.mcontext = context;
        this.mType = type;
    }

    /**
     * Null or empty input leaves the current rows in place; a non-empty list replaces them and is
     * kept as the backing list itself.
     */
    public void setDatas(List<TotalIncome> mDatas) {
        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }
        this.dataList = mDatas;
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<TotalIncome> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // For example, 4 existing rows plus 3 new ones announce an insertion at positions 4 to 6,
        // leaving the first 4 rows untouched.
        int start = dataList.size();
        dataList.addAll(start, datas);
        notifyItemRangeInserted(start, datas.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  mType?new NowBodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_income_now_detail, null))
                :new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_income_detail, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TotalIncome data = dataList.get(position);
        // The holder class mirrors mType, so only one of these branches runs for a given adapter;
        // a holder of neither class would get no text.
        if(holder instanceof NowBodyViewHolder){
            ((NowBodyViewHolder)holder).tv_order_no.setText(mcontext.getString(R.string.order_no,data.order_no));
            ((NowBodyViewHolder)holder).tv_annualized_return.setText(mcontext.getString(R.string.annualized_return,data.annualized_return));
        }else if(holder instanceof BodyViewHolder){
            ((BodyViewHolder)holder).tv_order_no.setText(mcontext.getString(R.string.order_no,data.order_no));
            ((BodyViewHolder)holder).tv_annualized_return.setText(mcontext.getString(R.string.annualized_return,data.annualized_return));
            ((BodyViewHolder)holder).tv_adopt_income.setText(mcontext.getString(R.string.adopt_income,data.adopt_income));
            ((BodyViewHolder)holder).tv_yesterday_earnings.setText(mcontext.getString(R.string.yesterday_earnings,data.yesterday_earnings));
        }

    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class NowBodyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_order_no;
        TextView tv_annualized_return;
        public NowBodyViewHolder(View itemView) {
            super(itemView);
            tv_order_no = (TextView) itemView.findViewById(R.id.tv_order_no);
            tv_annualized_return = (TextView) itemView.findViewById(R.id.tv_annualized_return);

        }
    }
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_no;
        TextView tv_annualized_return;
        TextView tv_adopt_income;
        TextView tv_yesterday_earnings;
        public BodyViewHolder(View itemView) {
            super(itemView);
            tv_order_no = (TextView) itemView.findViewById(R.id.tv_order_no);
            tv_annualized_return = (TextView) itemView.findViewById(R.id.tv_annualized_return);
            tv_adopt_income = (TextView) itemView.findViewById(R.id.tv_adopt_income);
            tv_yesterday_earnings = (TextView) itemView.findViewById(R.id.tv_yesterday_earnings);

        }
    }
}
