/*
 * Handles local file and network I/O: a marker file in the app's external cache directory,
 * whole-text downloads over HTTP, text file reads, and banner images stored under basePath.
 * saveFile builds on downLoad, which joins the response lines into one buffer, and appends that
 * text as UTF-8 to the target file. downLoadImage starts a background thread that fetches,
 * JPEG-encodes and writes an image, then at once reads the same path through readImage on the
 * calling thread. Failures are swallowed and surface only as false or null returns.
 */
package com.ralsazo.dataprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * Deletes logintype_cache from the external cache directory; isexit checks the same path, so
     * the two file names must stay in step.
     */
    public static void cleardata(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        File  file = new File(externalCacheDir.getAbsolutePath(), "logintype_cache");
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean isexit(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        File  file = new File(externalCacheDir.getAbsolutePath(), "logintype_cache");
        if (file.exists()) {

            return true;
        }

        return false;
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports
     * MEDIA_MOUNTED_READ_ONLY and gives false.
     */
    public static boolean isExitsSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    public static StringBuffer downLoad(String spec) {
        StringBuffer sb = null;
        try {
            URL url = new URL(spec);
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            InputStream inputStream = huc.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(inputStream));
            sb = new StringBuffer();
            String line = null;
            // readLine drops line terminators, so a body with the lines a and b comes back as ab.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the failure happens before the buffer is created; otherwise it holds whatever
        // was read up to the failure.
        return sb;
    }

    public static boolean saveFile(String url, String desFile) {
        try {
            StringBuffer downLoad = downLoad(url);
            // Opens in append mode, so saving the same URL twice leaves two copies of the body in
            // the file. A null download makes toString throw, and the catch turns that into false.
            FileOutputStream fileOutputStream = new FileOutputStream(desFile,
                    true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    fileOutputStream, "utf-8");
            outputStreamWriter.write(downLoad.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static String readFile(String fileName) {
        String value = null;
        File file = new File(fileName);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
                // The buffer is sized from available(), and the bytes are decoded with the
                // platform default charset; a missing file or a read error yields null.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                value = new String(buffer);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Built once at class load from the external storage root. Both downLoadImage and readImage
     * prefix names with it, so name must be a bare file name.
     */
    public static String basePath = Environment.getExternalStorageDirectory() + "/cbyshare/banners/";

    /**
     * 网络上面下载图片保存到本地
     */
    public static Bitmap downLoadImage(final String url, final String name) {
        new Thread() {
            public void run() {
                super.run();
                try {

                    File fileDir = new File(basePath);
                    InputStream is = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);// 解码网络图片
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(basePath + name);// 保存图片Bitmap本地
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    LogUtils.e("Exception", e.toString());
                }

            }
        }.start();

        // Runs without waiting for the thread, so it returns the file already on disk under that
        // name, or null if none exists yet.
        return readImage(name);
    }

    /**
     * 读取本地图片
     */
    public static Bitmap readImage(String name) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(basePath + name, options);

        return bitmap;
    }
}
