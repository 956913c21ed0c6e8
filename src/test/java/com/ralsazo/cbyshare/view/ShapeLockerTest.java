/*
 * Draws on a 300x300 ShapeLocker, a 3x3 grid of dots, with raw touch events and checks what its
 * OnPatternListener reports. Each detected pattern becomes a string of dot indexes, row * 3 +
 * column, so the top row is 0 1 2 and the bottom row is 6 7 8. The first drawing shows that a
 * straight stroke over an unchosen dot adds that dot too, and that points between dots add
 * nothing. The second shows that a fresh drawing starts empty and that a revisited dot is not
 * added again.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShapeLockerTest {

    @Test
    public void aDrawnPathIsReportedInOrderWithSkippedDotsFilledIn() {
        ShapeLocker locker = new ShapeLocker(RuntimeEnvironment.getApplication());
        locker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Laid out at 300 px, each cell is 100 px and the dot centres fall at 50, 150 and 250.
        locker.layout(0, 0, 300, 300);
        final List<String> detected = new ArrayList<String>();
        final int[] started = {0};
        locker.setOnPatternListener(new ShapeLocker.OnPatternListener() {
            @Override
            public void onPatternStart() {
                started[0]++;
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<ShapeLocker.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<ShapeLocker.Cell> cells) {
                StringBuilder sb = new StringBuilder();
                for (ShapeLocker.Cell cell : cells) {
                    // For example, the centre cell at row 1, column 1 gives index 4.
                    sb.append(cell.getRow() * 3 + cell.getColumn());
                }
                detected.add(sb.toString());
            }
        });
        // Dots sit at 50, 150 and 250. Top-left, then straight to top-right (passing top-middle),
        // then to bottom-left (passing the centre), then a point between dots.
        touch(locker, MotionEvent.ACTION_DOWN, 50, 50);
        touch(locker, MotionEvent.ACTION_MOVE, 250, 50);
        touch(locker, MotionEvent.ACTION_MOVE, 50, 250);
        touch(locker, MotionEvent.ACTION_MOVE, 100, 200);
        touch(locker, MotionEvent.ACTION_UP, 100, 200);
        // Trace: 0 at the down, 1 passed and 2 reached on the first move, 4 passed and 6 reached
        // on the second, and nothing added at (100, 200).
        assertEquals("[01246]", detected.toString());

        // A new drawing starts from nothing; a dot already chosen is not taken twice.
        touch(locker, MotionEvent.ACTION_DOWN, 150, 150);
        touch(locker, MotionEvent.ACTION_MOVE, 250, 250);
        touch(locker, MotionEvent.ACTION_MOVE, 150, 150);
        touch(locker, MotionEvent.ACTION_UP, 150, 150);
        // Second drawing: 4 at the down, 8 on the move, and moving back to 4 adds nothing, giving
        // "48".
        assertEquals("[01246, 48]", detected.toString());
        // Each down begins a new pattern, so onPatternStart ran twice.
        assertEquals(2, started[0]);
    }

    private static void touch(View view, int action, float x, float y) {
        // Event times are left at 0 because the test depends on positions alone.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
