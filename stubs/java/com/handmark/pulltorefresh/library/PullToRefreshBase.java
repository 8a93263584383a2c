// Stand-in for the pull-to-refresh library's base view: it wraps one scrolling view and calls the
// listener when a drag goes down past its top or up past its end, once per gesture, until
// onRefreshComplete ends that refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int threshold;
    private OnRefreshListener2<T> listener;
    private float startY;
    private boolean pulled;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkPull(ev);
        return true;
    }

    // True when this event starts a refresh; the wrapped view then gets a cancel instead.
    private boolean checkPull(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulled = false;
            return false;
        }
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return false;
        }
        if (pulled || refreshing || listener == null) {
            return false;
        }
        float dy = ev.getY() - startY;
        // Both directions fire as soon as the drag passes the touch slop, with no mode to choose
        // and no header drawn; the library pulls only from the start by default, shows a loading
        // header and refreshes on release.
        if (dy > threshold && !refreshableView.canScrollVertically(-1)) {
            pulled = true;
            refreshing = true;
            listener.onPullDownToRefresh(this);
            return true;
        }
        if (dy < -threshold && !refreshableView.canScrollVertically(1)) {
            pulled = true;
            refreshing = true;
            listener.onPullUpToRefresh(this);
            return true;
        }
        return false;
    }
}
