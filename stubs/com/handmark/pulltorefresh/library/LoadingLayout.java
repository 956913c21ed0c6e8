/*
 * Holds one pull indicator's state and labels, rebuilding its one line of text on each state or
 * label change and hiding the view while HIDDEN; unlike the library's indicator, it animates
 * nothing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Part of the working replacement for the Handmark PullToRefresh library: one pull indicator, a
 * line of text (pull, release or refreshing label, then the last-updated label) shown while the
 * user pulls and until the refresh completes.
 */
class LoadingLayout extends TextView implements ILoadingLayout {
    static final int HIDDEN = 0;
    static final int PULL = 1;
    static final int RELEASE = 2;
    static final int REFRESHING = 3;

    private CharSequence pullLabel;
    private CharSequence releaseLabel = "释放开始刷新";
    private CharSequence refreshingLabel = "加载中…";
    private CharSequence lastUpdatedLabel;
    private int state = HIDDEN;

    LoadingLayout(Context context, CharSequence pullLabel) {
        super(context);
        this.pullLabel = pullLabel;
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setVisibility(View.GONE);
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
        setVisibility(state == HIDDEN ? View.GONE : View.VISIBLE);
        CharSequence label = state == REFRESHING ? refreshingLabel
                : state == RELEASE ? releaseLabel : pullLabel;
        setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
        setState(state);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
        setState(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
        setState(state);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
        setState(state);
    }
}
