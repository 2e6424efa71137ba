/*
 * Adapts a string array to a list: each row is the dialog_list_item layout with the string at that
 * index in its title view, and the row id is the position itself.
 */
package com.evmero.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;

/**
 * The items of a ListDialog, one title per row.
 */
public class DialogListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;

    /**
     * The array is kept by reference, so later changes to it show after the list redraws; a null
     * array makes getCount throw.
     */
    public DialogListAdapter(Context context, String[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its title is replaced, so every row must come from the
        // same item layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_list_item, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.dialog_item_title);
        titleView.setText(items[position]);
        return convertView;
    }
}
