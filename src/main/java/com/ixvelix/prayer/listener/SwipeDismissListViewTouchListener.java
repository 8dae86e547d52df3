/*
 * onTouch follows one gesture at a time in shared fields: downView, downPosition and downX are set
 * on ACTION_DOWN, swiping once the move passes the slop, and reset clears them at the start and
 * end of each gesture. The listener from makeScrollListener writes paused, which only ACTION_DOWN
 * reads, so the list needs both listeners for scrolling to block swipes.
 */
package com.ixvelix.prayer.listener;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of the list be swiped sideways out of it. A row whose position the callbacks allow
 * follows the finger; let go past half the row's width, it is reported dismissed, else it springs
 * back. Swipes are ignored while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss filters rows at touch-down; onDismiss receives a one-element array holding the
     * swiped row's adapter position.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Distance in pixels a move must exceed before it counts as a swipe, scaled to the screen by
     * ViewConfiguration.
     */
    private final int slop;
    private boolean paused;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; fling and idle both clear the flag,
                // so a touch that stops a fling can still start a swipe.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears whatever a gesture left behind if it ended without its UP or CANCEL
                // reaching this listener.
                reset();
                if (paused) {
                    return false;
                }
                Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    // Hit rects are in the list's coordinates, which match getX and getY because
                    // this listener sits on the list itself.
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        int position = listView.getPositionForView(child);
                        if (callbacks.canDismiss(position)) {
                            downView = child;
                            downPosition = position;
                            downX = event.getRawX();
                        }
                        break;
                    }
                }
                // Returning false on DOWN leaves the list free to treat the touch as a tap or a
                // scroll.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                // Example: with a slop of 16 px, a 10 px move leaves the row still; at 17 px
                // swiping turns on and stays on for the rest of the gesture, even if the finger
                // comes back.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Asks the list's parents not to take the gesture over while the row follows
                    // the finger.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Example: for a row 720 px wide the threshold is 360 (integer division); a
                // release 361 px away on either side dismisses, one at 360 springs back.
                if (swiping && Math.abs(event.getRawX() - downX) > downView.getWidth() / 2) {
                    // The view is put back before onDismiss so that it is not left shifted if the
                    // list shows it again.
                    downView.setTranslationX(0);
                    callbacks.onDismiss(listView, new int[]{downPosition});
                    reset();
                    return true;
                }
                // falls through: not far enough, the row springs back
            case MotionEvent.ACTION_CANCEL:
                if (downView != null) {
                    // Animates back rather than snapping; with no row caught there is nothing to
                    // move.
                    downView.animate().translationX(0);
                }
                // Read before reset clears it: a gesture that moved the row consumes its UP, one
                // that never passed the slop does not.
                boolean consumed = swiping;
                reset();
                return consumed;
            default:
                return false;
        }
    }

    private void reset() {
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
