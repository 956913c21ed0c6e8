package com.xys.libzxing.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Working replacement for the libzxing module's QR encoder: draws a QR code with zxing core and
 * puts a logo in its middle.
 */
public final class EncodingUtils {
    private EncodingUtils() {
    }

    /** A size x size black-on-white QR code of the content. */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High correction so the code still reads with a logo over its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** A copy of the QR code with the logo, a fifth of its width, in the middle. */
    public static Bitmap addLogo(Bitmap qr, Bitmap logo) {
        if (qr == null || logo == null) {
            return qr;
        }
        int width = qr.getWidth();
        int height = qr.getHeight();
        int side = width / 5;
        int logoHeight = logo.getWidth() == 0 ? side : side * logo.getHeight() / logo.getWidth();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(qr, 0, 0, null);
        int left = (width - side) / 2;
        int top = (height - logoHeight) / 2;
        canvas.drawBitmap(logo, null, new Rect(left, top, left + side, top + logoHeight), null);
        return result;
    }
}
