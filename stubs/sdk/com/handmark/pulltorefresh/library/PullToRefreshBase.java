// Stand-in for the pull-to-refresh widget library: a vertical layout that wraps its refreshable
// view, shows a header (or footer) while the user pulls past the content's edge, and calls the
// refresh listener when the pull is released far enough.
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

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        /**
         * The library also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY modes; this stub
         * has only these two.
         */
        PULL_FROM_START, BOTH;

        boolean allowsStart() {
            return true;
        }

        boolean allowsEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String RELEASE_LABEL = "松开刷新";
    private static final String REFRESHING_LABEL = "正在刷新...";

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final boolean built;
    private CharSequence pullLabel = "下拉刷新";
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;

    private final int touchSlop;
    private float downY;
    /** 1 while pulling the start edge, -1 while pulling the end edge, 0 otherwise. */
    private int pulling;

    private final ILoadingLayout proxy = new ILoadingLayout() {
        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newEdgeView(context);
        footer = newEdgeView(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    private static TextView newEdgeView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    /** Builds the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first content, so a downward pull starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last content, so an upward pull starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    /** Children declared inside this view in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return proxy;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
        this.listener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
        this.listener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header without calling the listener: the caller loads by itself. */
    public final void setRefreshing() {
        if (!refreshing) {
            refreshing = true;
            showEdge(header, REFRESHING_LABEL);
        }
    }

    /** Ends a refresh (or a load at the end) and hides the header and footer. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void showEdge(TextView edge, CharSequence text) {
        edge.setText(text);
        edge.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches pass to the wrapped view here; by default the library
        // intercepts them, so the content does not scroll during a refresh.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    pulling = 1;
                    return true;
                }
                if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    pulling = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || pulling == 0) {
            return super.onTouchEvent(event);
        }
        float distance = Math.abs(event.getY() - downY) / 2f;
        boolean farEnough = distance >= releaseDistance();
        TextView edge = pulling > 0 ? header : footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showEdge(edge, farEnough ? RELEASE_LABEL : pullLabel);
                edge.setMinHeight((int) distance);
                return true;
            case MotionEvent.ACTION_UP:
                edge.setMinHeight(0);
                if (farEnough) {
                    startRefresh(pulling > 0);
                } else {
                    edge.setVisibility(GONE);
                    pulling = 0;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                edge.setMinHeight(0);
                edge.setVisibility(GONE);
                pulling = 0;
                return true;
            default:
                return true;
        }
    }

    private int releaseDistance() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        showEdge(fromStart ? header : footer, REFRESHING_LABEL);
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null) {
            if (fromStart) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }
}
