package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Working replacement for the Handmark PullToRefresh library: a vertical container around a
 * scrollable view T. Dragging down while T is at its top (or up while at its end) past a
 * threshold and letting go starts a refresh at that end, if the Mode allows it: the end's
 * indicator shows its refreshing label and the listener is told, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** The finger moves this many times further than the pull counts. */
    private static final float FRICTION = 2f;
    private static final int NONE = 0;
    private static final int START = 1;
    private static final int END = -1;

    private final T refreshableView;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private int pulling = NONE;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 48 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context);
        startLayout = new LoadingLayout(context, "下拉刷新");
        endLayout = new LoadingLayout(context, "上拉加载");
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(endLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addStartLayout(startLayout);
    }

    /** Makes the scrollable view inside. */
    protected abstract T createRefreshableView(Context context);

    /** Whether T shows its first content at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether T shows its last content at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the start indicator; by default above the refreshable view. */
    protected void addStartLayout(View indicator) {
        super.addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends the refresh and hides the indicators. */
    public void onRefreshComplete() {
        // The indicators vanish at once, while the library scrolls them back out of view.
        refreshing = false;
        startLayout.setState(LoadingLayout.HIDDEN);
        endLayout.setState(LoadingLayout.HIDDEN);
    }

    /** The labels of the start indicator, the end indicator, or both. */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart,
            final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) startLayout.setLastUpdatedLabel(label);
                if (includeEnd) endLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) startLayout.setLoadingDrawable(drawable);
                if (includeEnd) endLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLayout.setPullLabel(label);
                if (includeEnd) endLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) startLayout.setRefreshingLabel(label);
                if (includeEnd) endLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) startLayout.setReleaseLabel(label);
                if (includeEnd) endLayout.setReleaseLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                detectPull(event.getY());
                break;
            default:
                break;
        }
        return pulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                detectPull(event.getY());
                if (pulling != NONE) {
                    // Only the indicator's text changes; the content stays still, while the
                    // library scrolls the indicator into view with the finger.
                    indicator().setState(pastThreshold(event.getY())
                            ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != NONE) {
                    if (pastThreshold(event.getY())) {
                        startRefresh();
                    } else {
                        indicator().setState(LoadingLayout.HIDDEN);
                    }
                }
                pulling = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pulling != NONE) {
                    indicator().setState(LoadingLayout.HIDDEN);
                }
                pulling = NONE;
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull once the finger has moved past the slop toward an end that may refresh. */
    private void detectPull(float y) {
        float dy = y - downY;
        if (pulling != NONE || Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && mode.showsStart() && isReadyForPullStart()) {
            pulling = START;
        } else if (dy < 0 && mode.showsEnd() && isReadyForPullEnd()) {
            pulling = END;
        }
    }

    private boolean pastThreshold(float y) {
        return (y - downY) * pulling / FRICTION >= threshold;
    }

    private LoadingLayout indicator() {
        return pulling == START ? startLayout : endLayout;
    }

    private void startRefresh() {
        refreshing = true;
        indicator().setState(LoadingLayout.REFRESHING);
        if (listener == null) {
            return;
        }
        if (pulling == START) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }

    /** Which ends may be pulled. */
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this enum lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told when a pull at either end starts a refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
