/*
 * Shows the user's bank cards as a single-choice list. Each row shows the bank name, followed by
 * the last four card digits when the number is longer than four characters, and a check mark on
 * the chosen row. The chosen index starts at the value passed in and moves when a row is tapped.
 * The caller reads it back through getCheckedPosition.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.BankCardList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行卡界面的 ，适配器
 */

public class BankCardChooseListAdapter extends RecyclerView.Adapter {

    private List<BankCardList> dataList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;

    /**
     * Index of the checked row. It is not checked against the list size, so a value outside
     * 0..size-1 leaves every row unchecked.
     */
    private int checkedPosition = 0;

    public BankCardChooseListAdapter(Context mContext, List<BankCardList> datasList, int checkedPosition) {
        this.mContext = mContext;
        this.checkedPosition = checkedPosition;
        this.dataList = datasList;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (null == dataList) {
            dataList = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(mContext);
    }
    public int getCheckedPosition() {
        return checkedPosition;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_choose_bank_card_item, parent, false);
        return new BodyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BodyViewHolder bodyHolder = (BodyViewHolder) holder;
        final BankCardList data = dataList.get(position);
        if (null != data) {
            String name_number = data.bank_name;
            if (!TextUtils.isEmpty(data.bank_card)) {

                // Only numbers longer than four characters get a suffix. For example, bank_name
                // "X" with bank_card "6222001234" (length 10) takes substring(6) and gives "X (
                // 1234 ) ". A four-digit number shows the name alone.
                if (data.bank_card.length() > 4) {
                    name_number += " ( " + data.bank_card.substring(data.bank_card.length() - 4) + " ) ";
                }
            }
            bodyHolder.tv_bank_name_number.setText(name_number);
            // Visibility is set in both branches because a recycled holder may still show the mark
            // from an earlier row.
            if (checkedPosition == position) {
                bodyHolder.iv_checked.setVisibility(View.VISIBLE);
            } else {
                bodyHolder.iv_checked.setVisibility(View.GONE);
            }
            bodyHolder.content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already checked row does nothing. Otherwise the whole list is
                    // rebound, so the old row hides its mark and the new one shows it. The
                    // position compared is the one captured when the row was bound.
                    if (position != checkedPosition) {
                        checkedPosition = position;
                        notifyDataSetChanged();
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
        // One view type for every row, so all holders share one recycling pool.
        return 1;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        View content_layout;
        TextView tv_bank_name_number;
        ImageView iv_checked;

        public BodyViewHolder(View itemView) {
            super(itemView);
            content_layout = itemView.findViewById(R.id.content_layout);
            tv_bank_name_number = (TextView) itemView.findViewById(R.id.tv_bank_name_number);
            iv_checked = (ImageView) itemView.findViewById(R.id.iv_checked);
        }
    }

}
