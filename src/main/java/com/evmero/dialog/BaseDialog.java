/*
 * Wraps Dialog so that setting a layout by resource id also fills the subclass's annotated fields
 * from that layout. The three constructors pass their arguments straight to Dialog.
 */
package com.evmero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lidroid.xutils.ViewUtils;

/**
 * Dialog base: once the content is set, the subclass's @ViewInject fields are bound to the views of
 * that content.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection has to follow super.setContentView, because before it the decor view holds
        // none of the layout's views to find. Only this resource-id overload injects; content set
        // as a View goes through Dialog's own method and gets no injection here.
        ViewUtils.inject(this, getWindow().getDecorView());
    }
}
