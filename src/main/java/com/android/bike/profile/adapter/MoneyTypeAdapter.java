/*
 * Renders recharge amount options as tiles whose text and colours come from each RechargeEntity,
 * all sharing one click listener. The selected flag switches a tile between R.color.app_color with
 * color_ffffff text and color_e3e3e3 with color_212121 text. The adapter only reads the flags
 * while binding, so the caller updates them and rebinds.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.profile.entity.RechargeEntity;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 充值金额选择
 */

public class MoneyTypeAdapter extends RecyclerView.Adapter{

    private List<RechargeEntity> dataList;
    View.OnClickListener mlistener;
    Context mcontext;
    public MoneyTypeAdapter(List<RechargeEntity> datas,View.OnClickListener listener, Context context){
        this.dataList = datas;
        this.mlistener = listener;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.charge_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BodyViewHolder) {
            BodyViewHolder bodyViewHolder = (BodyViewHolder) viewHolder;
            final RechargeEntity data = dataList.get(position);
            String textInfo;
            // A present_amount of exactly "0" shows the amount alone, e.g. "50元". Any other value
            // adds a second line, e.g. charge 50 with present 10 gives "50元\n送10元". The test is a
            // string comparison with "0".
            if ("0".equals(data.present_amount)) {
                textInfo = data.charge_amount + "元";
            } else {
                textInfo = data.charge_amount + "元\n送" + data.present_amount + "元";
            }
            bodyViewHolder.textView.setText(textInfo);
            // The charge amount is tagged on the text view, not on item_content where the click
            // listener is attached.
            bodyViewHolder.textView.setTag(data.charge_amount);
            bodyViewHolder.item_content.setOnClickListener(mlistener);
            // Both branches set the background and the text colour, so each bind fully overwrites
            // the tile's previous look.
            if (data.selected) {
                bodyViewHolder. item_content.setBackgroundColor(mcontext.getResources().getColor(R.color.app_color));
                bodyViewHolder.textView.setTextColor(mcontext.getResources().getColor(R.color.color_ffffff));
            } else {
                bodyViewHolder.item_content.setBackgroundColor(mcontext.getResources().getColor(R.color.color_e3e3e3));
                bodyViewHolder.textView.setTextColor(mcontext.getResources().getColor(R.color.color_212121));
            }
        }
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is never reused for a different tile.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout item_content;
        public BodyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.charge);
            item_content = (LinearLayout)itemView.findViewById(R.id.item_content);
        }
    }
}
