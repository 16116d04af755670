/*
 * ListView adapter that inflates each bank card row once and hides its delete text. On every bind
 * it fills the bank name and a masked card number from the list it was given. The list is held by
 * reference, so changes the screen makes show once the adapter is notified.
 */
package com.android.bike.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.usebike.R;
import com.network.entity.req.BankCardList;

import java.util.List;

/**
 * Bound bank cards for BankCardListActivity1's SwipeMenuListView: bank name and the card number
 * with its middle masked. A card with no number (the blank row the screen appends) shows empty.
 */
public class CollectorListAdapter extends BaseAdapter {

    private List<BankCardList> dataList;
    private LayoutInflater inflater;

    public CollectorListAdapter(Context context, List<BankCardList> datas) {
        this.dataList = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_bank_card_item, parent, false);
            // The delete text is hidden only at inflate time; recycled rows stay hidden because
            // nothing here shows it again.
            convertView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }
        BankCardList data = dataList.get(position);
        // Numbers longer than 8 characters keep only the first and last four, so 1234567890123456
        // becomes 1234 **** **** 3456. Numbers of 8 or fewer, the empty one included, are shown
        // unmasked.
        String bank_card = data.bank_card == null ? "" : data.bank_card;
        ((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(data.bank_name);
        ((TextView) convertView.findViewById(R.id.tv_bank_card)).setText(bank_card.length() > 8
                ? bank_card.substring(0, 4) + " **** **** " + bank_card.substring(bank_card.length() - 4) : bank_card);
        return convertView;
    }
}
