package com.ralsazo.cbyshare.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a QR code image (PNG) of a text, with an optional logo in its centre; the code and the
 * logo are drawn by libzxing's EncodingUtils.
 */
public class QRCodeUtil {

    /** True when the image, a square whose side is the smaller of width and height, was written to filePath. */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        if (content == null || content.length() == 0) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // The side is the smaller size: 300 by 200 gives a 200 px square.
            Bitmap bitmap = EncodingUtils.addLogo(EncodingUtils.createQRCode(content, Math.min(width, height)), logo);
            // Compressed into memory first, so a failed compress returns false before filePath is
            // opened, and an existing file there is left untouched.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)) {
                return false;
            }
            out = new FileOutputStream(filePath);
            out.write(png.toByteArray());
            return true;
        } catch (WriterException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed
                }
            }
        }
    }
}
