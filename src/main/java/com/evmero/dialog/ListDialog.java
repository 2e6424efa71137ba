/*
 * Shows a titled list dialog whose content is set through chainable setters and applied once, when
 * the dialog is created. Each setter only stores its value and returns this; onCreate inflates the
 * layout and then copies the stored title, click listener and items into the views. Values set
 * after the dialog has first been created are not shown until it is built again.
 */
package com.evmero.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.utils.StringUtils;
import com.normenix.alabmed.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ListDialog extends BaseDialog{

    protected ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    @ViewInject(R.id.dialog_title)
    private TextView title;
    @ViewInject(R.id.dialog_list)
    private ListView mList;

    private String titleText;
    private String[] items;
    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        // build needs the layout in place, so it follows setContentView.
        build();
    }

    private void build() {
        // When StringUtils.isEmpty reports the title as empty, the layout's own title text is left
        // as it is.
        if (!StringUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        if (onItemClickListener != null) {
            mList.setOnItemClickListener(onItemClickListener);
        }
        // Null items leave the list without an adapter.
        if (items != null) {
            mList.setAdapter(new DialogListAdapter(getContext(), items));
        }
    }

    public ListDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public ListDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    /**
     * Copies the list into an array; passing null clears any items set before.
     */
    public ListDialog setItems(List<String> items) {
        if (items == null) {
            this.items = null;
        } else {
            this.items = items.toArray(new String[items.size()]);
        }
        return this;
    }

    public ListDialog setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
