/*
 * Vertical index view that splits its height into equal bands, one per entry of LETTERS, draws
 * each letter centred in its band and maps the y position of a touch back to a band. The touch
 * handler stores the band under the finger in choose, and onDraw reads it to highlight that
 * letter. The listener and the optional overlay TextView are told only when the band changes.
 * Releasing or cancelling clears the highlight and hides the overlay.
 */
package com.evmero.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.normenix.alabmed.R;

/**
 * The letter index beside a sorted list: A to Z and #. Touching or sliding over it reports each
 * letter reached and shows it in the overlay TextView, if one was set.
 */
public class SideBar extends View {

    /**
     * This order fixes both the drawing order from top to bottom and the string passed to the
     * listener for each band.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is touched; every other value stored here is a valid index into LETTERS.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Float division keeps the bands even: a 540-pixel view gives 540/27 = 20 pixels per
        // letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The text size is 80% of the smaller of band height and view width, so letters fit both
        // ways: with 20-pixel bands and a 40-pixel width the size is 16.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // The touched letter takes the first colour and all others the second.
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 80% of the way down its band: for band 2 of 20-pixel bands, y = 40
            // + 16 = 56.
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The band comes from the touch's share of the height: y = 250 in a 540-pixel view gives
        // 250/540*27 = 12.5, truncated to 12, which is "M". A y past the bottom gives 27 or more,
        // which the range check skips. A slightly negative y truncates toward zero and still
        // selects "A".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Release or cancel ends the gesture: the background is removed, the highlight resets and
        // the overlay hides, and the listener is not called.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundDrawable(null);
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundResource(R.drawable.widget_sidebar_bg);
            // Moving within one band reports nothing new; a drag from A down through B to C
            // reports each letter once.
            if (index != choose && index >= 0 && index < LETTERS.length) {
                choose = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (textView != null) {
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Returning true consumes every event, including the DOWN that starts a gesture, so the
        // MOVE and UP events that follow keep arriving here.
        return true;
    }
}
