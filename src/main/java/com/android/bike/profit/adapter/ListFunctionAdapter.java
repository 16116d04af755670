/*
 * Shows a fixed list of text items, one row per string, each row's container sending clicks to a
 * single shared listener. The list is given once at construction, with no method here to replace
 * or extend it, and the position stored as the container's tag lets the listener know which item
 * was tapped.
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

import java.util.List;

public class ListFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> dataList;
    View.OnClickListener mlistener;
    Context mcontext;

    /**
     * The list is kept as given and must not be null, since getItemCount reads its size. Each row
     * is tagged with its position.
     */
    public ListFunctionAdapter(List<String> list,View.OnClickListener listener,Context context){
        this.dataList = list;
        mlistener = listener;
        mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row layout parameters from the
        // parent while leaving it to the RecyclerView to add the row itself.
        BodyViewHolder holder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guidence_item, parent,false));
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((BodyViewHolder)holder).problem.setText(dataList.get(position));
        ((BodyViewHolder)holder).item_content.setTag(position);
        ((BodyViewHolder)holder).item_content.setOnClickListener(mlistener);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Each position is reported as its own view type, so holders are shared only between binds of
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class BodyViewHolder extends RecyclerView.ViewHolder{
        public TextView problem;
        public LinearLayout item_content;
        public BodyViewHolder(View itemView) {
            super(itemView);
            problem = (TextView) itemView.findViewById(R.id.problem);
            item_content = (LinearLayout) itemView.findViewById(R.id.guidence_ll);
        }
    }
}
