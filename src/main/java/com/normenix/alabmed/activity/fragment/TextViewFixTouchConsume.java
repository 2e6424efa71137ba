/*
 * Lets a TextView in a list row run its links while passing every other touch on to the row. The
 * view clears linkHit before each touch, lets TextView hand the touch to its movement method, and
 * then returns only what LocalLinkMovementMethod recorded. The movement method finds the
 * ClickableSpan under the finger, selects it on down and clicks it on up, and sets linkHit only
 * when it found one. Both parts are needed: the view never sets linkHit itself, and the movement
 * method alone cannot stop TextView from consuming the touch.
 */
package com.normenix.alabmed.activity.fragment;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for list rows: a touch on a link runs the link, any other touch goes on to the row,
 * so the row keeps its item click. Use it with LocalLinkMovementMethod, in a row whose root blocks
 * descendant focus (a focusable child takes the item click away).
 */
public class TextViewFixTouchConsume extends TextView {
	/** Set by LocalLinkMovementMethod when the current touch landed on a link. */
	private boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset first, so a flag left by an earlier touch on a link never makes a later plain
		// touch look consumed.
		linkHit = false;
		super.onTouchEvent(event);
		// The result of super is dropped; returning false for a touch outside the links leaves it
		// to the parent row.
		return linkHit;
	}

	/**
	 * Runs the ClickableSpan under the finger and reports whether there was one, so a touch
	 * outside the links is not consumed.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One shared instance, created lazily; per-touch state is kept on each widget, not here.
		 */
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return Touch.onTouchEvent(widget, buffer, event);
			}
			// Event coordinates are turned into layout coordinates by removing padding and adding
			// scroll. For example, a touch at x 120 with 16 of left padding and scrollX 0 gives
			// 104.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			// This is the character offset under the finger; the spans that cover it decide
			// whether the touch is a link.
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				// Not a link: the selection is cleared and scrolling is still handled, but
				// returning false leaves linkHit unset.
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			// Any TextView can use this method, but only this class reads the flag.
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
