/*
 * Drives CustomListView with synthetic touch gestures and footer clicks, and records which
 * listener callbacks fire. Each list gets a two-row adapter, load-more turned on and a fixed 400
 * by 800 layout, so its header and footer exist as child views. calls collects the callback names
 * in order, so a repeated or missing call shows up in one string.
 */
package com.ralsazo.cbyshare.forum.view.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomListViewTest {

    /**
     * Shared by both listener methods; order matters, because the assertions compare the whole
     * list as text.
     */
    private final List<String> calls = new ArrayList<String>();

    private CustomListView newList() {
        Application app = RuntimeEnvironment.getApplication();
        CustomListView list = new CustomListView(app);
        List<String> rows = new ArrayList<String>();
        rows.add("first");
        rows.add("second");
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, rows));
        list.setPullLoadEnable(true);
        list.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        // Measuring and laying out with exact sizes creates the child views, which the footer test
        // looks up by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    @Test
    public void pullingDownRefreshesAndRowsStartAfterTheHeader() {
        CustomListView list = newList();
        // Callers subtract 1 from clicked positions: the refresh header is row 0.
        assertEquals("first", list.getItemAtPosition(1));

        // A 60-pixel pull is too short to start a refresh, while 300 pixels is enough.
        pull(list, 60);
        assertEquals("[]", calls.toString());
        pull(list, 300);
        assertEquals("[refresh]", calls.toString());
        // No second refresh while one runs.
        pull(list, 300);
        assertEquals("[refresh]", calls.toString());
        // stopRefresh ends the running refresh, so the next long pull is accepted again.
        list.stopRefresh(true);
        pull(list, 300);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void theFooterLoadsMoreUntilThereIsNoMoreData() {
        CustomListView list = newList();
        // The footer is the last laid-out child, and its first child is the view whose click asks
        // for more.
        View footer = list.getChildAt(list.getChildCount() - 1);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        // Only one load at a time.
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        assertEquals("[more]", calls.toString());
        // After stopLoadMore the footer accepts a click again, which gives the second "more".
        list.stopLoadMore();
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        // After stopLoadMoreNoData the footer click no longer calls onLoadMore.
        list.stopLoadMoreNoData();
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        assertEquals("[more, more]", calls.toString());
    }

    /**
     * Simulates a drag: down at y 10, ten moves 30 ms apart that each add a tenth of the distance,
     * then up at 330 ms. For 300 the moves reach 40, 70 and so on up to 310. The looper then runs
     * for one second so that delayed work from the release finishes before the next pull.
     */
    private static void pull(View view, float distance) {
        send(view, 0, MotionEvent.ACTION_DOWN, 10);
        for (int i = 1; i <= 10; i++) {
            send(view, i * 30, MotionEvent.ACTION_MOVE, 10 + distance * i / 10);
        }
        send(view, 330, MotionEvent.ACTION_UP, 10 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void send(View view, long time, int action, float y) {
        // Down time 0 ties every event to the same gesture, and x stays at 200, inside the
        // 400-wide list.
        MotionEvent event = MotionEvent.obtain(0, time, action, 200, y, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the event back to the pool once it has been dispatched, as obtain
        // requires.
        event.recycle();
    }
}
