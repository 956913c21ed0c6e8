/*
 * Builds QR code bitmaps with a logo drawn over them, stores the most recent one as a single PNG
 * in the app's cache, reads that file back, and opens the scanning screen. Each creatAndSaveQR
 * overload chooses a size and a logo, has EncodingUtils encode the content and add the logo, then
 * passes the result to saveCodeBitmap. saveCodeBitmap and getCodeBitmap share the file
 * "twocode.png" that getDiskCacheDir locates, so getCodeBitmap returns whatever the last
 * successful save wrote. getDiskCacheDir checks storage state on every call, so a save and a later
 * read can land in different directories if the mount state changes in between.
 */
package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.WriterException;
import com.xys.libzxing.R;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CodeUtils {

    /**
     * Default edge length in pixels, used when a caller passes no size or a size of zero or less.
     */
    public final static int WID_HEIGHT = 180;
    /**
     * Logo drawable used by the overloads that take no resId.
     */
    public static final int LOGO_ID = R.drawable.erweima_zhongxin;

    /**
     * The scan result comes back through the calling activity's onActivityResult under the same
     * requestCode.
     */
    public static void startScanQR(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 生成二维码图片,并保存
     *
     * @param context 上下文
     * @param content 生成二维码所需的内容
     * @return 二维码图片
     */
    public static Bitmap creatAndSaveQR(Context context, String content, int WidAndheight, int resId) {

        int widAndheight;

        // For example, 0 or -5 gives a 180x180 code, while 300 gives 300x300.
        if (WidAndheight <= 0) {
            widAndheight = WID_HEIGHT;
        } else {
            widAndheight = WidAndheight;
        }

        // A new code is made for the content, size and resId given here each time, and it replaces
        // the cached file.
        Bitmap twoBitmap = null;
        try {
            Bitmap bitmap = EncodingUtils.createQRCode(content, widAndheight);
            // resId must name a bitmap resource, because the drawable is cast to BitmapDrawable.
            BitmapDrawable db = (BitmapDrawable) context.getResources().getDrawable(resId);
            twoBitmap = EncodingUtils.addLogo(bitmap, db.getBitmap());
            // The boolean from the save is not checked, so the bitmap is returned even when
            // writing the file failed.
            saveCodeBitmap(context, twoBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Returns null when encoding threw WriterException.
        return twoBitmap;
    }

    /**
     * 生成二维码图片,并保存
     *
     * @param context 上下文
     * @param content 生成二维码所需的内容
     * @return 二维码图片
     */
    public static Bitmap creatAndSaveQR(Context context, String content, int WidAndheight) {

        int widAndheight;

        if (WidAndheight <= 0) {
            widAndheight = WID_HEIGHT;
        } else {
            widAndheight = WidAndheight;
        }

        // Same rule as the other overloads: a new code replaces the cached file.
        Bitmap twoBitmap = null;
        try {
            Bitmap bitmap = EncodingUtils.createQRCode(content, widAndheight);
            BitmapDrawable db = (BitmapDrawable) context.getResources().getDrawable(LOGO_ID);
            twoBitmap = EncodingUtils.addLogo(bitmap, db.getBitmap());
            saveCodeBitmap(context, twoBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return twoBitmap;
    }

    /**
     * 生成二维码图片,并保存
     *
     * @param context 上下文
     * @param content 生成二维码所需的内容
     * @return 二维码图片
     */
    public static Bitmap creatAndSaveQR(Context context, String content) {

        // This overload does no size check and always encodes at 180x180.
        int widAndheight = WID_HEIGHT;
        // Same rule as the other overloads: a new code replaces the cached file.
        Bitmap twoBitmap = null;
        try {
            Bitmap bitmap = EncodingUtils.createQRCode(content, widAndheight);
            BitmapDrawable db = (BitmapDrawable) context.getResources().getDrawable(LOGO_ID);
            twoBitmap = EncodingUtils.addLogo(bitmap, db.getBitmap());
            saveCodeBitmap(context, twoBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return twoBitmap;
    }

    /**
     * 获取二维码存储路径
     */
    public static File getDiskCacheDir(Context context, String cacheName) {

        String sdstatus = Environment.getExternalStorageState();
        String cachePath;
        // The external cache is used only when the state is exactly MEDIA_MOUNTED; any other
        // state, such as read-only, falls back to the internal cache.
        boolean sdcarIsExist = sdstatus.equals(Environment.MEDIA_MOUNTED);

        if (sdcarIsExist) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath, cacheName);
    }

    /**
     * 保存二维码到缓存目录
     */
    public static boolean saveCodeBitmap(Context context, Bitmap bitmap) {
        boolean isSave = false;
        File f = getDiskCacheDir(context, "twocode.png");
        // Deleting first means the write starts from a new file; if the delete fails, the file
        // still exists, nothing is written, and false is returned.
        if (f.exists()) {
            f.delete();
        }
        if (!f.exists()) {
            try {
                FileOutputStream out = null;
                f.createNewFile();
                out = new FileOutputStream(f);

                // For PNG, compress ignores the quality value, so 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Set only after the stream closes without an exception; any failure before this
                // leaves the result false.
                isSave = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSave;
    }

    /**
     * 获取缓存的二维码
     */
    public static Bitmap getCodeBitmap(Context context) {

        File f = getDiskCacheDir(context, "twocode.png");
        Bitmap bitmap = null;
        // Leads to a null return when nothing has been saved yet; decodeFile can also return null
        // for an unreadable file.
        if (!f.exists()) {
            Log.e("code", "未发现本地二维码");
        } else {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        }

        return bitmap;
    }


}
