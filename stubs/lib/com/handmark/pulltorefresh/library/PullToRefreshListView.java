/*
 * Stands in for the PullToRefresh library, 1.x API (com.handmark.pulltorefresh.library), which no
 * registry serves: the list form that layouts name by this class and the screens cast to.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshListView extends PullToRefreshBase {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
