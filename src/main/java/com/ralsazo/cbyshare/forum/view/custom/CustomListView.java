/*
 * Builds its refresh header and load-more footer in code and adds them as list rows that can't be
 * selected. onTouchEvent changes the header's height as the finger drags. On release it either
 * starts a refresh or animates the header shut. onScroll and the footer's click both go through
 * startLoadMore. The caller ends each round with stopRefresh, stopLoadMore or stopLoadMoreNoData,
 * and refreshing and footerState together block a second load while one is running.
 */
package com.ralsazo.cbyshare.forum.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh and a "load more" footer. The refresh header is the list's
 * first row (position 0), so item positions start at 1. Pulling the header open past its height
 * and letting go calls {@link CustomListViewListener#onRefresh()}; reaching the footer, or tapping
 * it, calls {@link CustomListViewListener#onLoadMore()}.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface CustomListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Footer states: only FOOTER_MORE lets startLoadMore fire; FOOTER_LOADING and FOOTER_NO_DATA
     * block it.
     */
    private static final int FOOTER_MORE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_DATA = 2;

    private CustomListViewListener listener;
    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerTime;
    private final LinearLayout footer;
    private final TextView footerText;
    /**
     * The height the header must reach to trigger a refresh, and the height it holds while
     * refreshing: 60dp, for example 120 px at density 2.
     */
    private final int headerHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private int footerState = FOOTER_MORE;
    /**
     * -1 means no touch is being tracked.
     */
    private float lastY = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Kept so a new header animation can cancel the running one.
     */
    private ValueAnimator animator;

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = label(context, 14);
        headerTime = label(context, 12);
        headerText.setText("下拉刷新");
        header.addView(headerText);
        header.addView(headerTime);
        LinearLayout headerWrap = new LinearLayout(context);
        // The header starts at height 0 inside a wrapper row, so its LayoutParams height alone
        // decides how much of it shows.
        headerWrap.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The null data and false keep the header from being clicked or selected.
        addHeaderView(headerWrap, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerText = label(context, 14);
        int pad = (int) (14 * density);
        footerText.setPadding(0, pad, 0, pad);
        footer.addView(footerText);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footerWrap = new LinearLayout(context);
        footerWrap.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerWrap, null, false);
        // Hidden until setPullLoadEnable(true); the wrapper row stays in the list either way.
        footer.setVisibility(GONE);
        setFooterState(FOOTER_MORE);
        // The list reports scrolling to itself; a later setOnScrollListener call replaces this,
        // and scroll-triggered loading stops.
        super.setOnScrollListener(this);
    }

    private static TextView label(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.parseColor("#888888"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setonListViewListener(CustomListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Turning it off also closes the header at once, without animation.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            setFooterState(FOOTER_MORE);
        }
    }

    /** Ends a refresh; the header shows how it went, then closes. */
    public void stopRefresh(boolean success) {
        // Only a running refresh is ended, so a stray call leaves the header alone.
        if (refreshing) {
            refreshing = false;
            headerText.setText(success ? "刷新成功" : "刷新失败");
            animateHeader(0);
        }
    }

    public void stopLoadMore() {
        setFooterState(FOOTER_MORE);
    }

    /** The footer shows there is nothing more, and loading stops until refresh or re-enable. */
    public void stopLoadMoreNoData() {
        setFooterState(FOOTER_NO_DATA);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最后更新：" + time);
    }

    private void setFooterState(int state) {
        footerState = state;
        footerText.setText(state == FOOTER_LOADING ? "正在加载..." : state == FOOTER_NO_DATA ? "没有更多数据了" : "查看更多");
    }

    private void startLoadMore() {
        // Together these conditions keep onLoadMore from firing again while a page is loading,
        // after no-data, or during a refresh.
        if (pullLoadEnable && footerState == FOOTER_MORE && !refreshing) {
            setFooterState(FOOTER_LOADING);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, as an upward drag can shrink the header below nothing.
        header.getLayoutParams().height = Math.max(0, height);
        header.requestLayout();
        // While refreshing, the label keeps showing the refresh text.
        if (!refreshing) {
            headerText.setText(height >= headerHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void animateHeader(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current height over 250 ms. The update listener sets the height
        // directly, so the animation doesn't change the label.
        animator = ValueAnimator.ofInt(getHeaderHeight(), target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                header.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                header.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // If ACTION_DOWN never reached this view, the first move sets the start point.
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Pulls only at the top of the list; once the header is partly open, upward moves (dy
            // < 0) shrink it too. Example: a 40 px downward drag adds 20 px.
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || dy > 0)) {
                // The header opens at half the finger's speed while the list stays at its top.
                setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
                setSelection(0);
                // Consuming the move keeps the list itself from scrolling while the header
                // changes.
                return true;
            }
            break;
        // Any other action, such as up or cancel, ends the drag.
        default:
            lastY = -1;
            if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
                // Example at density 2: released at 130 px, it refreshes and settles to 120 px;
                // released at 90 px, it closes.
                if (getHeaderHeight() >= headerHeight) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    animateHeader(headerHeight);
                    // A refresh reopens loading after an earlier no-data state.
                    if (pullLoadEnable) {
                        setFooterState(FOOTER_MORE);
                    }
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateHeader(0);
                }
                // The touch is over; the list must not take it as a tap on a row.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records whether the user is scrolling, so onScroll ignores calls made while the list is
        // idle, such as after new data is set.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolled by the user down to the footer, with rows beyond header and footer: next page.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
