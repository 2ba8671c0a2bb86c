// Stand-in for the handmark pull-to-refresh library's PullToRefreshBase: wraps a scrolling view; a
// drag down at its top (or up at its bottom, in Mode.BOTH) calls the refresh listener, and a line of
// text shows until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedex.babycaret6.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /** A drag this long, released, starts a refresh. */
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = Math.round(48 * getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        header = indicator(R.string.pull_to_refresh_refreshing_label);
        footer = indicator(R.string.pull_to_refresh_from_bottom_refreshing_label);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView indicator(int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        view.setVisibility(GONE);
        return view;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children given in the layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends the refresh: the text goes and the next pull may start another. */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** Takes the drag from the refreshable view once it is a pull the mode allows. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && pull(event.getY() - downY, ViewConfiguration.get(getContext()).getScaledTouchSlop()) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The header appears only after release, with no label or movement during the drag,
            // unlike the library, which shows the header following the finger and changes its
            // label once the pull is far enough.
            int pull = pull(event.getY() - downY, pullDistance);
            if (pull != 0) {
                refresh(pull > 0);
            }
        }
        return true;
    }

    /** 1 for a drag down at the top, -1 for a drag up at the bottom, 0 for anything else. */
    private int pull(float dy, int minimum) {
        if (refreshing || Math.abs(dy) < minimum) {
            return 0;
        }
        if (dy > 0) {
            return refreshableView.canScrollVertically(-1) ? 0 : 1;
        }
        return mode == Mode.BOTH && !refreshableView.canScrollVertically(1) ? -1 : 0;
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? header : footer).setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Only two modes, unlike the library, which also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** Only a pull down at the top. */
        PULL_FROM_START,
        /** A pull down at the top or up at the bottom. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
