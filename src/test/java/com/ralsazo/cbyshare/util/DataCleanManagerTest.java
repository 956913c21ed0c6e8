/*
 * Checks that DataCleanManager sizes the internal and external caches together, counts nested
 * folders, formats the sum, and empties both caches while keeping the cache folder itself.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCleanManagerTest {

    /**
     * Creates any missing parent folders, then fills the file with the given count of zero bytes.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void sizeCountsBothCachesDeeplyAndClearingEmptiesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        write(new File(app.getCacheDir(), "img/a.jpg"), 1024 * 1024);
        write(new File(app.getExternalCacheDir(), "b.tmp"), 512 * 1024);
        // 1024 KB nested under img plus 512 KB in the external cache make 1536 KB, which is shown
        // as 1.5M.
        assertEquals("1.5M", DataCleanManager.getTotalCacheSize(app));

        DataCleanManager.clearAllCache(app);
        // Empty caches are reported as "0.0K", and the internal cache directory itself is kept.
        assertEquals("0.0K", DataCleanManager.getTotalCacheSize(app));
        assertEquals(true, app.getCacheDir().exists());
    }
}
