/*
 * Drives DecimalInputTextWatcher through setText on a plain EditText and checks the text it
 * rewrites to. The form with a callback takes a decimal-digit limit and reports the length of the
 * fixed text. The two-number form caps integer digits and then decimal digits.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecimalInputTextWatcherTest {

    @Test
    public void amountsKeepTwoDecimalsAndLoseLeadingDotsAndZeros() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        // Each reported length is that of the text after fixing, for example 5 for "12.34" after
        // typing "12.345".
        final List<Integer> lengths = new ArrayList<Integer>();
        et.addTextChangedListener(new DecimalInputTextWatcher(et, 2, new DecimalInputTextWatcher.OnChangeWatcher() {
            @Override
            public void onChange(int length) {
                lengths.add(length);
            }
        }));
        // A third decimal is dropped; further cases show ".5" losing its leading dot, "007" losing
        // its leading zeros, and "0.05" keeping the zero before the dot.
        assertEquals("12.34", typed(et, "12.345"));
        assertEquals("5", typed(et, ".5"));
        assertEquals("7", typed(et, "007"));
        assertEquals("0.05", typed(et, "0.05"));
        assertEquals("", typed(et, ""));
        // The clear button follows the length of the fixed text, once per change.
        assertEquals("[5, 1, 1, 4, 0]", lengths.toString());
    }

    @Test
    public void quantitiesKeepTwoIntegerDigits() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        et.addTextChangedListener(new DecimalInputTextWatcher(et, 2, 1));
        assertEquals("12", typed(et, "123"));
        // Both limits apply together: 999.55 loses its third integer digit and its second decimal.
        assertEquals("99.5", typed(et, "999.55"));
    }

    /**
     * setText runs the attached watcher before returning, so the field already holds the rewritten
     * text.
     */
    private static String typed(EditText et, String text) {
        et.setText(text);
        return et.getText().toString();
    }
}
