/*
 * Shows a list of guide question strings and reports taps by position through an
 * OnRecyclerItemClickListener set with setItemClickListener. Binding is delegated to the holder's
 * setViews, which fills in the text and installs a click handler. That handler reads the listener
 * field at tap time, so a listener set after binding still receives taps.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bike.event.OnRecyclerItemClickListener;
import com.zaldaria.usebike.R;

import java.util.List;

/**
 * 新手引导使用指南
 */
public class GuidenceAdapter extends RecyclerView.Adapter {

    private List<String> dataList;
    View.OnClickListener mlistener;
    Context mcontext;

    public GuidenceAdapter(List<String> datas, View.OnClickListener listener, Context context) {
        this.dataList = datas;
        this.mlistener = listener;
        this.mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.guidence_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BodyViewHolder) viewHolder).setViews(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position as view type: each row gets its own holder, so the position captured in
        // setViews stays matched to that holder.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView problem;
        public LinearLayout item_content;

        public BodyViewHolder(View itemView) {
            super(itemView);
            problem = (TextView) itemView.findViewById(R.id.problem);
            item_content = (LinearLayout) itemView.findViewById(R.id.guidence_ll);

        }

        /**
         * The position is captured when the row is bound and is the value passed to onItemClick.
         */
        public void setViews(final int position) {
            problem.setText(dataList.get(position));

                item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps made before any listener is set are dropped.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(position);
                        }
                    }
                });
        }
    }

    private OnRecyclerItemClickListener mItemClickListener;

    public void setItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
