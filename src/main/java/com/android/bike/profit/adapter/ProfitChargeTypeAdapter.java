/*
 * Shows a list of payment choices from ChargeTypeEntity objects, each row with the entry's type
 * text and a selected or unselected mark taken from its selected flag. The first three positions
 * get fixed icons in order and the shared click listener; rows past the third show text and mark
 * only and set no listener. The list is held as given, so changed selected flags appear only once
 * the rows are bound again.
 */
package com.android.bike.profit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.profile.entity.ChargeTypeEntity;
import com.zaldaria.usebike.R;

import java.util.List;

public class ProfitChargeTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChargeTypeEntity> dataList;
    View.OnClickListener mlistener;
    Context mcontext;

    public ProfitChargeTypeAdapter(List<ChargeTypeEntity> list,View.OnClickListener listener,Context context){
        this.dataList = list;
        this.mlistener = listener;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BodyViewHolder holder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_factory_item, null));
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BodyViewHolder)holder).textView.setText(dataList.get(position).type);
        ((BodyViewHolder)holder).selecticon.setVisibility(View.VISIBLE);

        if(dataList.get(position).selected){
            ((BodyViewHolder)holder).selecticon.setImageResource(R.drawable.deposit_select);
        }else{
            ((BodyViewHolder)holder).selecticon.setImageResource(R.drawable.deposit_unselect);
        }

        // The icon depends only on the position, not on the entry: whatever entry sits at position
        // 0 shows weixin_pay, at 1 ali_pay and at 2 bank_pay.
        if(position == 0){
            ((BodyViewHolder)holder).item_content.setOnClickListener(mlistener);
            ((BodyViewHolder)holder).icon.setImageResource(R.drawable.weixin_pay);
        }else
        if(position == 1){
            ((BodyViewHolder)holder).item_content.setOnClickListener(mlistener);
            ((BodyViewHolder)holder).icon.setImageResource(R.drawable.ali_pay);
        }else
        if(position == 2){
            ((BodyViewHolder)holder).item_content.setOnClickListener(mlistener);
            ((BodyViewHolder)holder).icon.setImageResource(R.drawable.bank_pay);
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Every position is its own view type, so onCreateViewHolder runs once per position instead of
     * reusing one row's holder for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class BodyViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public  LinearLayout item_content;
        public ImageView icon;
        public ImageView selecticon;

        public BodyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.charge_type);
            item_content = (LinearLayout) itemView.findViewById(R.id.item_content);
            // The icon id comes from the com.wx.widget resources rather than this app's R class,
            // so recharge_factory_item must use that id for the icon view to be found.
            icon = (ImageView) itemView.findViewById(com.wx.widget.R.id.icon);
            selecticon = (ImageView) itemView.findViewById(R.id.selected);
        }
    }
}
