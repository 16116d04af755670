/*
 * Shows promotion messages as image rows. Each row loads its entry's content_url image with a
 * center crop through ImageUtil and stores the entry as the tag of its container, so the shared
 * click listener can read which message was tapped. Data is loaded as in a paged list: setDatas
 * replaces the list and redraws, addMoreDatas appends a page and notifies only the new range, and
 * both skip null or empty input.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bike.utils.ImageUtil;
import com.zaldaria.usebike.R;
import com.network.entity.req.GetSctivitiesPromotionReq;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends RecyclerView.Adapter {

    /**
     * Empty until setDatas. Afterwards it is the caller's list object, so addMoreDatas appends
     * into that same list.
     */
    private List<GetSctivitiesPromotionReq> dataList = new ArrayList<GetSctivitiesPromotionReq>();
    View.OnClickListener mlistener;
    Context mcontext;

    public MyMessageAdapter(View.OnClickListener listener, Context context) {
        this.mlistener = listener;
        this.mcontext = context;
    }

    public void setDatas(List<GetSctivitiesPromotionReq> datas){
        if(null == datas || datas.isEmpty()){
            return;
        }
        this.dataList = datas;
        notifyDataSetChanged();
    }


    public void addMoreDatas(List<GetSctivitiesPromotionReq> datas){
        if(null == datas || datas.isEmpty()){
            return;
        }
        // new items start where the old list ended
        int start = dataList.size();
        // Example: 8 messages plus a page of 4 gives start 8, and positions 8 to 11 are notified
        // as inserted.
        dataList.addAll(dataList.size(), datas);
        notifyItemRangeInserted(start, datas.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_msg_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GetSctivitiesPromotionReq req =  dataList.get(position);
        // The image is requested on every bind through the shared ImageUtil instance, using the
        // adapter's context rather than the parent's.
        ImageUtil.getUtils().centerCropImage(mcontext, req.content_url,((BodyViewHolder) viewHolder).iv_content);
        ((BodyViewHolder) viewHolder).item_content.setOnClickListener(mlistener);
        ((BodyViewHolder) viewHolder).item_content.setTag(req);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder and its image view stay with one
        // message.
        return position;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item_content;
        public ImageView iv_content;

        public BodyViewHolder(View itemView) {
            super(itemView);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
            item_content = (RelativeLayout) itemView.findViewById(R.id.msg_item_rl);
        }
    }
}
