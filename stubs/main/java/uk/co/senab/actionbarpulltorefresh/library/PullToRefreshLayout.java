/*
 * Stand-in for the ActionBar-PullToRefresh library, written for this project, with only the
 * members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A downward drag that starts on a pullable view scrolled to its top starts a refresh: the
 * listener is called once, and no other refresh starts until setRefreshComplete().
 */
public class PullToRefreshLayout extends FrameLayout {
    private final float pullDistance;
    private View[] pullable = new View[0];
    private OnRefreshListener listener;
    private boolean refreshing;
    private View pulled;
    private float startY;

    public PullToRefreshLayout(Context context) {
        super(context);
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    void setPullable(View[] views, OnRefreshListener listener) {
        this.pullable = views;
        this.listener = listener;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulled = refreshing ? null : pullableAt(ev.getRawX(), ev.getRawY());
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulled != null && ev.getY() - startY > pullDistance) {
                    View view = pulled;
                    pulled = null;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulled = null;
                break;
        }
        // keep getting the gesture even when no child takes it (an empty view)
        return super.dispatchTouchEvent(ev) || pulled != null;
    }

    private View pullableAt(float x, float y) {
        Rect rect = new Rect();
        for (View view : pullable) {
            if (view != null && view.isShown() && !view.canScrollVertically(-1)
                    && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return view;
            }
        }
        return null;
    }
}
