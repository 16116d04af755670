/*
 * Shows adoption deposit periods from AdoptDeposits entries as selectable tiles, each labelled
 * with the period followed by the character 天. Only entries whose adopt_enable is the string "1"
 * are wired to the shared click listener, tagged with their AdoptDeposits object and colored by
 * their selected flag; other entries keep the layout's default look and take no clicks. The
 * listener can read the tag to learn which period was chosen.
 */
package com.android.bike.profit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.AdoptDeposits;

import java.util.List;

public class ProfitMoneyTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AdoptDeposits> dataList;
    View.OnClickListener mlistener;
    Context mcontext;

    public ProfitMoneyTypeAdapter(List<AdoptDeposits> list,View.OnClickListener listener,Context context){
        this.dataList = list;
        mlistener = listener;
        mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BodyViewHolder holder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profit_charge_item, null));
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BodyViewHolder){
            BodyViewHolder bodyViewHolder = (BodyViewHolder)holder;
            AdoptDeposits data = dataList.get(position);
            // A period of 30 is shown as 30天; the value is joined as text, so a null period shows
            // as null天.
            bodyViewHolder.textView.setText(data.adopt_period+"天");
            // only enabled periods are clickable and show a selection state
            if("1".equals(data.adopt_enable)){
                bodyViewHolder.item_content.setOnClickListener(mlistener);
                bodyViewHolder.item_content.setTag(data);
                // Selected tiles use app_color with color_ffffff text, others color_e3e3e3 with
                // color_212121 text; both branches set both colors, so a rebind always reflects
                // the current flag.
                if(data.selected){
                    bodyViewHolder.item_content.setBackgroundColor(mcontext.getResources().getColor(R.color.app_color));
                    bodyViewHolder.textView.setTextColor(mcontext.getResources().getColor(com.wx.widget.R.color.color_ffffff));
                }else{
                    bodyViewHolder.item_content.setBackgroundColor(mcontext.getResources().getColor(R.color.color_e3e3e3));
                    bodyViewHolder.textView.setTextColor(mcontext.getResources().getColor(R.color.color_212121));
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Each position is a separate view type, so colors set for one position are never carried into
     * another position's row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class BodyViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public  LinearLayout item_content;
        public BodyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.charge);
            item_content = (LinearLayout) itemView.findViewById(R.id.item_content);
        }
    }
}
