package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Part of the working replacement for the Handmark PullToRefresh library: the texts and icon of
 * a pull indicator.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
