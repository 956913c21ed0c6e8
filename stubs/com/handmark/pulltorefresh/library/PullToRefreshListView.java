package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Part of the working replacement for the Handmark PullToRefresh library: a ListView that
 * refreshes on pulls. The start indicator is the list's one header row (row 0, empty while no
 * pull is shown), so the adapter's items start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void addStartLayout(View indicator) {
        FrameLayout row = new FrameLayout(getContext());
        row.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        getRefreshableView().addHeaderView(row, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int children = list.getChildCount();
        if (children == 0) {
            return true;
        }
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && list.getChildAt(children - 1).getBottom()
                <= list.getHeight() - list.getPaddingBottom();
    }
}
