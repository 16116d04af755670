/*
 * Lists the user's saved bank cards with a trailing add-card row. setDatas appends one empty
 * BankCardList to the list it is given. getItemViewType treats the last position as that add row
 * (type 0) and every earlier position as a card row (type 1), and onCreateViewHolder and
 * onBindViewHolder pick layout and holder from that type. Card rows show the bank name and a
 * masked number, hand their card to the delete callback, and carry it as the tag of their content
 * view for the long-click listener. The add row only forwards taps to the add listener.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.BankCardList;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表 的，适配器
 */

public class BankCardListAdapter extends RecyclerView.Adapter {

    /**
     * Stays empty until setDatas is called, so before then no rows are shown, not even the add
     * row.
     */
    private List<BankCardList> dataList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private onDeleteClickListener onDeleteClickListener;

    public BankCardListAdapter(Context mContext, onDeleteClickListener listener) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.onDeleteClickListener = listener;
    }

    public void setDatas(List<BankCardList> datasList) {
        if (null == datasList) {
            datasList = new ArrayList<>();
        }
        // The list is kept as given, not copied, so the placeholder below is added to the caller's
        // own list object.
        this.dataList = datasList;
        // Empty placeholder that occupies the last position and is rendered as the add row; the
        // add-row binding never reads its fields.
        BankCardList data = new BankCardList();
        dataList.add(data);
        notifyDataSetChanged();
    }

    public void setOnAddClickListener(View.OnClickListener onAddClick) {
        this.onClickListener = onAddClick;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClick) {
        this.onLongClickListener = itemLongClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is the last position (the add row); any other type is a card row.
        if (viewType == 0) {
            View addV = inflater.inflate(R.layout.layout_add_bank_card_item, parent, false);
            holder = new AddViewHolder(addV);
        } else {
            View v = inflater.inflate(R.layout.layout_bank_card_item, parent, false);
            holder = new BodyViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddViewHolder) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            // The add listener is applied on each bind, so one registered after binding takes
            // effect only when the row is bound again.
            addHolder.layout_content.setOnClickListener(onClickListener);
        } else if (holder instanceof BodyViewHolder) {
            BodyViewHolder bodyHolder = (BodyViewHolder) holder;
            final BankCardList data = dataList.get(position);
            bodyHolder.tv_bank_name.setText(data.bank_name);
            String bank_card = data.bank_card;
            // The masked number keeps the first and last four characters, e.g. "6222001234567890"
            // becomes "6222 **** **** 7890".
            String start_bard = bank_card.substring(0, 4);
            String end_card = bank_card.substring(bank_card.length() - 4, bank_card.length());
            bodyHolder.tv_bank_card.setText(start_bard + " **** **** " + end_card);
            bodyHolder.layout_content.setOnLongClickListener(onLongClickListener);
            // The card is stored as the tag so the shared long-click listener, which receives only
            // the view, can get the card from it.
            bodyHolder.layout_content.setTag(data);
            bodyHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card captured at bind time is passed on; with no delete listener the tap
                    // is ignored.
                    if (null != onDeleteClickListener) {
                        onDeleteClickListener.onClick(data);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // For three cards plus the placeholder (size 4), position 3 returns 0 and positions 0 to 2
        // return 1.
        if (position == (dataList.size() - 1)) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * 银行卡列表 界面布局
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_content;
        TextView tv_bank_name;
        TextView tv_bank_card;
        TextView tv_delete;

        public BodyViewHolder(View itemView) {
            super(itemView);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            tv_bank_name = (TextView) itemView.findViewById(R.id.tv_bank_name);
            tv_bank_card = (TextView) itemView.findViewById(R.id.tv_bank_card);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * 添加银行卡的布局
     */
    public class AddViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_content;

        public AddViewHolder(View itemView) {
            super(itemView);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
        }
    }

    /**
     * Callback for the delete button on a card row, receiving the card bound to that row.
     */
    public interface onDeleteClickListener {

        void onClick(BankCardList card);
    }

}
