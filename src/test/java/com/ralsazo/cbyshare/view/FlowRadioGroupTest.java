/*
 * Lays out a FlowRadioGroup of three RadioButtons, each at least 300 px wide, within a width of
 * 700 px. Children must wrap like text: two fit on the first row and the third starts a second
 * row. The group must also keep one button checked at a time, as a RadioGroup does.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowRadioGroupTest {

    @Test
    public void childrenWrapToANewLineAndStaySingleChoice() {
        Application app = RuntimeEnvironment.getApplication();
        FlowRadioGroup group = new FlowRadioGroup(app);
        RadioButton[] buttons = new RadioButton[3];
        for (int i = 0; i < 3; i++) {
            buttons[i] = new RadioButton(app);
            // Fixed ids let the checked id be compared; the third button gets 102.
            buttons[i].setId(100 + i);
            buttons[i].setMinimumWidth(300);
            buttons[i].setMinimumHeight(50);
            group.addView(buttons[i]);
        }
        // With an unspecified height the group reports what its rows need: two rows, each one
        // button high.
        group.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, 700, group.getMeasuredHeight());

        int rowHeight = buttons[0].getMeasuredHeight();
        assertEquals(0, buttons[1].getTop());
        assertEquals(buttons[0].getRight(), buttons[1].getLeft());
        assertEquals(0, buttons[2].getLeft());
        assertEquals(rowHeight, buttons[2].getTop());
        assertEquals(2 * rowHeight, group.getMeasuredHeight());

        // Checking the third button unchecks the first, so single choice holds across rows.
        buttons[0].setChecked(true);
        buttons[2].setChecked(true);
        assertEquals(102, group.getCheckedRadioButtonId());
        assertEquals(false, buttons[0].isChecked());
    }
}
