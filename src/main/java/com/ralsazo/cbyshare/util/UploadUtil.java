package com.ralsazo.cbyshare.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ralsazo.muiselimg.utils.ToolUtils;

import java.io.File;
import java.util.Map;

/**
 * The avatar upload and the round avatar bitmap. The multipart upload itself is ToolUtils.doUpload.
 */
public class UploadUtil {

    /** Posts the files as multipart form data; the response body, or "" when the upload failed. */
    public static String doUpload(String url, Map<String, File> files) {
        // Every exception gives "", so a failure cannot be told from an empty response body.
        try {
            String result = ToolUtils.doUpload(url, files);
            return result == null ? "" : result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The bitmap cut to a round shape (a circle for a square avatar). */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half the shorter side: 100 by 60 gives radius 30, a pill shape; a square gives a circle.
        float radius = Math.min(w, h) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // SRC_IN keeps the photo only where the shape was already drawn, so the shape must be
        // drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
