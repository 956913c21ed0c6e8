/*
 * Checks under Robolectric that creatAndSaveQR builds a code of the requested width for each new
 * content, and that getCodeBitmap then returns the most recently saved one.
 */
package com.xys.libzxing.zxing.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodeUtilsTest {

    @Test
    public void aNewCodeIsMadeForNewContentThoughAnEarlierOneIsSaved() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals(200, CodeUtils.creatAndSaveQR(context, "first", 200).getWidth());
        assertEquals(300, CodeUtils.creatAndSaveQR(context, "second", 300).getWidth());
        // Width 300, not 200, shows the second save replaced the first.
        assertEquals(300, CodeUtils.getCodeBitmap(context).getWidth());
    }
}
