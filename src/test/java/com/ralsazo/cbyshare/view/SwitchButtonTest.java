/*
 * Checks that SwitchButton's two ways of changing state differ. performClick toggles the button
 * and notifies the OnCheckedChangeListener, while setCheckedNoEvent changes the state without
 * notifying.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchButtonTest {

    @Test
    public void aTapTogglesAndReportsWhileSetCheckedNoEventStaysSilent() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        final List<Boolean> calls = new ArrayList<Boolean>();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calls.add(isChecked);
            }
        });
        button.performClick();
        assertTrue(button.isChecked());
        // The silent change back to false means the next click toggles to true again, so the list
        // holds two trues instead of true, false, true.
        button.setCheckedNoEvent(false);
        assertFalse(button.isChecked());
        button.performClick();
        // Two entries, both true: one for each click and none for setCheckedNoEvent.
        assertEquals("[true, true]", calls.toString());
    }
}
