/*
 * Stands in for the PullToRefresh library, 1.x API (com.handmark.pulltorefresh.library), which no
 * registry serves: only what this app calls. A vertical LinearLayout around a ListView. The state of a
 * pull from the top shows in the one header row of that ListView; a pull from the bottom shows in a
 * line under the list (not a list footer). The ptrMode attribute says which ends may be pulled.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase extends LinearLayout {

    /** Called for every pull the mode allows, from either end. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Tells a pull from the top from a pull from the bottom. */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /* ptrMode flags, as values/attrs.xml declares them */
    private static final int PULL_DOWN = 0x1;
    private static final int PULL_UP = 0x2;

    /* indexes into the label arrays */
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final ListView listView;
    private final TextView headerText;
    private final TextView bottomText;
    private final String[] downLabels = {"下拉刷新", "松开刷新", "正在刷新…"};
    private final String[] upLabels = {"上拉加载更多", "松开加载更多", "正在加载…"};
    private final int threshold;

    private int mode = PULL_DOWN;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private OnRefreshListener onRefreshListener;
    private OnRefreshListener2 onRefreshListener2;

    /* the touch being followed: which end is pulled (0 none), from where, and whether it is far enough */
    private int pull;
    private float startY;
    private boolean release;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        // The ListView takes the list attributes of the layout tag (divider, selector, ...); id,
        // padding, background and visibility stay with this wrapper.
        listView = new ListView(context, attrs);
        listView.setId(View.NO_ID);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackground(null);
        listView.setVisibility(View.VISIBLE);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        headerText = newLabel(context);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(header, null, false);

        bottomText = newLabel(context);
        addView(bottomText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private static TextView newLabel(Context context) {
        TextView text = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        return text;
    }

    /** The app's R is out of reach from here, so the attributes are looked up by name. */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = styled(context, attrs, "ptrMode");
        mode = a.getInt(0, mode);
        a.recycle();
        a = styled(context, attrs, "ptrHeaderBackground");
        if (a.hasValue(0)) {
            headerText.setBackground(a.getDrawable(0));
            bottomText.setBackground(a.getDrawable(0));
        }
        a.recycle();
        a = styled(context, attrs, "ptrHeaderTextColor");
        ColorStateList color = a.getColorStateList(0);
        if (color != null) {
            headerText.setTextColor(color);
            bottomText.setTextColor(color);
        }
        a.recycle();
        a = styled(context, attrs, "ptrAdapterViewBackground");
        if (a.hasValue(0)) {
            listView.setBackground(a.getDrawable(0));
        }
        a.recycle();
    }

    private static TypedArray styled(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[] {id});
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public void setPullLabel(String label) {
        downLabels[PULL] = upLabels[PULL] = label;
    }

    public void setReleaseLabel(String label) {
        downLabels[RELEASE] = upLabels[RELEASE] = label;
    }

    public void setRefreshingLabel(String label) {
        downLabels[REFRESHING] = upLabels[REFRESHING] = label;
    }

    /** Shows the refreshing state in the header, without calling the listener. */
    public void setRefreshing() {
        showRefreshing(PULL_DOWN);
        listView.setSelection(0);
    }

    /** Ends the refreshing state. */
    public void onRefreshComplete() {
        refreshing = false;
        pull = 0;
        headerText.setVisibility(View.GONE);
        bottomText.setVisibility(View.GONE);
    }

    private void showRefreshing(int end) {
        refreshing = true;
        show(end, REFRESHING);
    }

    private void show(int end, int state) {
        TextView text = end == PULL_DOWN ? headerText : bottomText;
        text.setText((end == PULL_DOWN ? downLabels : upLabels)[state]);
        text.setVisibility(View.VISIBLE);
    }

    /** Watches the touches on their way to the list: a drag on past an end that the mode allows is a pull. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The PullToRefresh library takes the touches of a pull for itself and slides its header
        // into view. This stub only watches, and every event still reaches the ListView, which
        // scrolls as usual.
        if (pullEnabled && !refreshing) {
            float y = ev.getY();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = y;
                    pull = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pull == 0) {
                        if ((mode & PULL_DOWN) != 0 && y > startY && isAtTop()) {
                            pull = PULL_DOWN;
                        } else if ((mode & PULL_UP) != 0 && y < startY && isAtBottom()) {
                            pull = PULL_UP;
                        } else {
                            startY = y;
                        }
                    }
                    if (pull != 0) {
                        float distance = pull == PULL_DOWN ? y - startY : startY - y;
                        if (distance <= 0) {
                            onRefreshComplete();
                        } else {
                            release = distance >= threshold;
                            show(pull, release ? RELEASE : PULL);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pull != 0 && release) {
                        int end = pull;
                        showRefreshing(end);
                        if (onRefreshListener2 != null) {
                            if (end == PULL_DOWN) {
                                onRefreshListener2.onPullDownToRefresh();
                            } else {
                                onRefreshListener2.onPullUpToRefresh();
                            }
                        } else if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else if (pull != 0) {
                        onRefreshComplete();
                    }
                    pull = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pull != 0) {
                        onRefreshComplete();
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The header row has no height while idle, so a list showing row 1 at its top is at the top too. */
    private boolean isAtTop() {
        return listView.getChildCount() == 0 || listView.getFirstVisiblePosition() <= 1
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private boolean isAtBottom() {
        int count = listView.getChildCount();
        return count == 0 || listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
