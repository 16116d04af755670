/*
 * Renders the recharge payment choices as rows with a name, an icon and a selected/unselected
 * marker taken from each entry's selected flag. Icons and click handling depend only on position.
 * Positions 0 and 1 get the payment icons and the shared click listener. Position 2 gets the bank
 * icon, its marker hidden and no listener. The adapter reads the selected flags only while
 * binding, so the caller changes them and rebinds to show a new choice.
 */
package com.android.bike.profile.adapter;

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

/**
 * 充值选择方式
 */

public class ChargeTypeAdapter extends RecyclerView.Adapter {

    private List<ChargeTypeEntity> dataList;
    View.OnClickListener mlistener;
    Context mcontext;
    /**
     * The list is held by reference and is not null-checked; getItemCount reads its size directly.
     */
    public ChargeTypeAdapter(List<ChargeTypeEntity> datas,View.OnClickListener listener, Context context){
        this.dataList = datas;
        this.mlistener = listener;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recharge_factory_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BodyViewHolder)viewHolder).textView.setText(dataList.get(position).type);
        ((BodyViewHolder)viewHolder).selecticon.setVisibility(View.VISIBLE);
        // The marker image follows the entry's selected flag; for position 2 the marker is hidden
        // again below.
        if(dataList.get(position).selected){
            ((BodyViewHolder)viewHolder).selecticon.setImageResource(R.drawable.deposit_select);
        }else{
            ((BodyViewHolder)viewHolder).selecticon.setImageResource(R.drawable.deposit_unselect);
        }
        // Branches go by position, not by entry content, so the list has to hold the two payment
        // entries first and the bank entry third. Rows past index 2 keep the layout's own icon and
        // get no listener.
        if(position == 0){//微信
            ((BodyViewHolder)viewHolder).item_content.setOnClickListener(mlistener);
            ((BodyViewHolder)viewHolder).icon.setImageResource(R.drawable.weixin_pay);
        }else if(position == 1){//支付宝
            ((BodyViewHolder)viewHolder).item_content.setOnClickListener(mlistener);
            ((BodyViewHolder)viewHolder).icon.setImageResource(R.drawable.ali_pay);
        }else if(position == 2){//银行支付
            ((BodyViewHolder)viewHolder).selecticon.setVisibility(View.GONE);
            ((BodyViewHolder)viewHolder).icon.setImageResource(R.drawable.bank_pay);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is reused only for
        // the same position and the per-position setup above never carries over into another row.
        return position;
    }
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout item_content;
        public ImageView icon;
        public ImageView selecticon;
        public BodyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.charge_type);
            item_content = (LinearLayout)itemView.findViewById(R.id.item_content);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            selecticon = (ImageView)itemView.findViewById(R.id.selected);

        }
    }
}
