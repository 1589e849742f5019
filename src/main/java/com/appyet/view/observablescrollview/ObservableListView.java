/*
 * Tracks each touch gesture against the scroll offset it had at touch-down. The callbacks are only
 * invoked once set, and the list scrolls normally either way because every event still reaches
 * ListView.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list that tells its callbacks how far it is scrolled and, when a touch ends, which way.
 */
public class ObservableListView extends ListView {
    private ObservableScrollViewCallbacks callbacks;
    private int downScrollY;
    private boolean firstScroll;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Pixels scrolled from the top, counting the rows above as high as the first shown one. */
    public int getCurrentScrollY() {
        View first = getChildAt(0);
        // For example, first visible position 3, row height 100 and top -40 give 3 × 100 + 40 =
        // 340.
        return first == null ? 0 : getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks != null) {
            // Offsets are read before super handles the event, so each reflects the list as it
            // stood before this event's scroll.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downScrollY = getCurrentScrollY();
                    // firstScroll stays true only for the first move after a down.
                    firstScroll = true;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_MOVE:
                    callbacks.onScrollChanged(getCurrentScrollY(), firstScroll, true);
                    firstScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A positive difference means the content moved on toward later rows since
                    // touch-down; zero reports STOP.
                    int moved = getCurrentScrollY() - downScrollY;
                    callbacks.onUpOrCancelMotionEvent(moved > 0 ? ScrollState.UP : moved < 0 ? ScrollState.DOWN : ScrollState.STOP);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
