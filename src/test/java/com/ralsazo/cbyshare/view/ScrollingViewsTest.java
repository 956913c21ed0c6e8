/*
 * Tests two views meant for scrolling containers. ListViewForScrollView is measured with an
 * unspecified height, as it would be inside a ScrollView, and must report the full height of all
 * its rows. ScrollViewSetListener must pass the new vertical offset to its OnScrollListener when
 * scrolled.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollingViewsTest {

    @Test
    public void listViewForScrollViewMeasuresEveryRow() {
        Application app = RuntimeEnvironment.getApplication();
        ListViewForScrollView list = new ListViewForScrollView(app);
        // With no divider, the expected height is just the rows: 10 rows of 50 px give 500.
        list.setDividerHeight(0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            rows.add("row" + i);
        }
        // Resource id 0 is never inflated because getView is overridden to build a fixed-height
        // TextView for each position.
        list.setAdapter(new ArrayAdapter<String>(app, 0, rows) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView tv = new TextView(getContext());
                tv.setHeight(50);
                return tv;
            }
        });
        // Inside a ScrollView the list gets an unbounded height and must not stop at one row.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(500, list.getMeasuredHeight());
    }

    @Test
    public void scrollViewSetListenerReportsTheScrollPosition() {
        Application app = RuntimeEnvironment.getApplication();
        ScrollViewSetListener scroll = new ScrollViewSetListener(app);
        TextView content = new TextView(app);
        // 2000 px of content in an 800 px view leaves 1200 px of scroll range, so 300 is reached
        // without clamping.
        content.setHeight(2000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 800);
        final List<Integer> seen = new ArrayList<Integer>();
        scroll.setOnScrollListener(new ScrollViewSetListener.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                seen.add(scrollY);
            }
        });
        // The listener has already been called by the time scrollTo returns, once, with the offset
        // scrolled to.
        scroll.scrollTo(0, 300);
        assertEquals("[300]", seen.toString());
    }
}
