/*
 * EditText that keeps a clear icon in its right compound-drawable slot and shows or hides it from
 * its focus and text callbacks. The touch handler treats a release inside the icon's horizontal
 * span as a request to clear. The icon comes from the layout's right drawable or from a default
 * resource. The other three drawable slots are preserved each time the icon is toggled.
 */
package com.evmero.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.normenix.alabmed.R;

/**
 * An EditText with a clear icon on its right, shown while the focused field holds text; a tap on
 * the icon empties the field.
 */
public class ClearEditText extends EditText {

    /**
     * Held separately because the right slot is emptied while the icon is hidden, so
     * getCompoundDrawables cannot give it back.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle attribute keeps the standard EditText appearance for
        // views created in code or from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 is the right drawable; the array runs left, top, right, bottom.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.widget_clear_edittext_cancel_btn);
        }
        // setCompoundDrawables draws with the bounds a drawable already has, unlike the
        // WithIntrinsicBounds variant, so the bounds are set once here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The icon starts hidden, and a later focus or text change shows it.
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check runs only while the icon is showing. The span runs from the start of the total
        // right padding (drawable plus padding) to the start of the plain padding. For example, in
        // a 300-pixel view with total right padding 60 and plain padding 10, a release at x
        // between 240 and 290 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still goes to EditText afterwards, so normal cursor and focus handling happen
        // as well.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon even when text is present, so only the field being edited
        // shows one.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Clearing through the icon arrives here with empty text, which hides the icon in the same
        // pass.
        setClearIconVisible(hasFocus() && text.length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        if (clearDrawable == null) {
            return; // text set while the superclass is still being built
        }
        Drawable[] drawables = getCompoundDrawables();
        // Changing the right drawable requests a new layout, because the text area's width changes
        // with the icon.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
