/*
 * Binds discount records to rows showing time, type, name and amount, and gives every row the same
 * click listener. Nothing is stored on the row to identify its record, so the listener receives
 * only the clicked view.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.profile.entity.FavourableEntity;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 优惠详情适配器
 */
public class FavourableAdapter extends RecyclerView.Adapter {

    private List<FavourableEntity> dataList;
    View.OnClickListener mlistener;
    Context mcontext;

    /**
     * Requires a non-null list, since getItemCount reads its size directly; the list is kept by
     * reference, so later changes show after a notify call.
     */
    public FavourableAdapter(List<FavourableEntity> datas, View.OnClickListener listener, Context context) {
        this.dataList = datas;
        this.mlistener = listener;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favourable_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BodyViewHolder) viewHolder).time.setText(dataList.get(position).time);
        ((BodyViewHolder) viewHolder).type.setText(dataList.get(position).type);
        ((BodyViewHolder) viewHolder).name.setText(dataList.get(position).name);
        ((BodyViewHolder) viewHolder).money.setText(dataList.get(position).money);
        ((BodyViewHolder) viewHolder).item_content.setOnClickListener(mlistener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is created for every row and reused
        // only for that same position.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView type;
        public TextView name;
        public TextView money;
        /**
         * Root container of the row, found under R.id.favourable_item, which receives the shared
         * click listener on every bind.
         */
        public LinearLayout item_content;

        public BodyViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.type);
            name = (TextView) itemView.findViewById(R.id.name);
            money = (TextView) itemView.findViewById(R.id.money);
            item_content = (LinearLayout) itemView.findViewById(R.id.favourable_item);
        }
    }
}
