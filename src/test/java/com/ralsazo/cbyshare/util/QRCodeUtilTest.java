/*
 * Round-trips QRCodeUtil.createQRImage by having it write a 400x400 PNG with a small red logo into
 * the app cache. The test then reads the file back, decodes it to pixels and runs ZXing's
 * QRCodeReader over them. Passing shows the logo leaves enough of the code readable for the exact
 * content to come back. Native graphics mode is needed so that bitmaps hold real pixels that can
 * be compressed and decoded.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilTest {

    @Test
    public void theWrittenImageDecodesToTheContentDespiteTheLogo() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr_test.png").getPath();
        // The logo is 40x40, a tenth of the image's side, so it covers only a small patch in the
        // middle of the code.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        String content = "https://mobile.example/share?recommendCode=AB12";
        // The boolean result must be true before the file is read back.
        assertTrue(QRCodeUtil.createQRImage(content, 400, 400, logo, path));

        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(400, image.getWidth());
        // getPixels fills ARGB ints row by row with a stride of 400, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[400 * 400];
        image.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        // the image is the code itself, square and unturned: read it as a pure barcode
        assertEquals(content, new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }
}
