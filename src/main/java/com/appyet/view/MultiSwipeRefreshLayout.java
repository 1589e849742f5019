package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A swipe-to-refresh layout whose pull starts only when the shown child among the given ones is
 * scrolled to its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren = new View[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) swipeableChildren[i] = findViewById(ids[i]);
    }

    @Override
    public boolean canChildScrollUp() {
        for (View child : swipeableChildren) {
            if (child != null && child.isShown() && !child.canScrollVertically(-1)) return false;
        }
        return true;
    }
}
