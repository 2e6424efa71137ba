/*
 * Adapter for a list of SortModel subclasses that shows each item's name and, on the first row of
 * each letter group, a letter header. Headers are decided by comparing each row with the row above
 * it, so the list must already be sorted by sort letter, for example with PinyinComparator, or a
 * letter header appears more than once. getPositionForSection turns a SideBar letter into a list
 * position, and updateListView swaps the backing list.
 */
package com.evmero.widget.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;

import java.util.List;

/**
 * A list sorted by sort letter; the first row of each letter shows the letter above it.
 */
public class SortAdapter<T extends SortModel> extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private List<T> mList;

    public SortAdapter(Context context, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.mList = list;
    }

    /**
     * Shows the given list instead of the current one.
     */
    public void updateListView(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The list asks for rows only below this count, so getItem
        // and getView never index a null list through it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position of the first row whose sort letter is the given character, or -1 if none.
     */
    public int getPositionForSection(int section) {
        // Linear scan that compares the first char of each sort letter with section as a char
        // code, so 'M' (77) finds the first M row. Passing LETTERS[i].charAt(0) from a SideBar
        // letter gives that row, or -1 when the letter has no rows.
        for (int i = 0; i < getCount(); i++) {
            String letters = mList.get(i).getSortLetters();
            // Null or empty sort letters are skipped instead of throwing.
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder stored in the tag spares recycled rows a second findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hospital_selector_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.medical_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        T model = mList.get(position);
        String letters = model.getSortLetters();
        // A header shows on row 0, on a row without a sort letter and wherever the letter differs
        // from the row above it: for sort letters A, A, B the headers show on rows 0 and 2.
        if (position == 0 || letters == null || !letters.equals(mList.get(position - 1).getSortLetters())) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(letters);
        } else {
            // GONE, not INVISIBLE, so a recycled row that used to show a header does not keep the
            // header's space.
            viewHolder.catalogView.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(model.getName());
        return convertView;
    }

    static class ViewHolder {
        TextView catalogView;
        TextView nameView;
    }
}
