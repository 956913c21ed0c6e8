/*
 * Checks that NumberAnimTextView counts from the number on screen to the new one, keeps the new
 * value's decimal places, and shows a non-number at once. Its animation runs on the main looper,
 * so the test advances the looper clock to let each count finish.
 */
package com.ralsazo.cbyshare.forum.view.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberAnimTextViewTest {

    @Test
    public void countsFromTheShownNumberToTheNewOneInItsFormat() {
        NumberAnimTextView tv = new NumberAnimTextView(RuntimeEnvironment.getApplication());
        tv.setNumberString("100");
        // Two seconds of looper time let the first count run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("100", tv.getText().toString());

        // The count starts from the shown 100, not from 0, and ends with two decimals.
        tv.setNumberString("200.50");
        assertEquals("100.00", tv.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("200.50", tv.getText().toString());

        // "--" is shown straight away, with no looper time passed.
        tv.setNumberString("--");
        assertEquals("--", tv.getText().toString());
    }
}
