/*
 * Tracks offline-download state in a private "offline" preferences file, unpacks the downloaded
 * archive into a cache directory, and hashes strings to MD5 hex. During a download, setMaxSize and
 * setDownedSize record the file size and progress. After extraction succeeds, setInfo stores a
 * summary and the number of extracted entries, and resets progress to 0. getIsDowned later
 * compares the directory's current entry count with that stored number. openZipFile deletes the
 * archive once every entry is written, so extracting again needs a fresh download.
 */
package com.ralsazo.cbyshare.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.dataprocess.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileService {

    //离线下载的zip文件的输出路径以及输出的文件名
    public static File zipDir = new File("/storage/emulated/0/chebymall");
    public static File zipFile = new File("/storage/emulated/0/chebymall/offlineimg.zip");
    //解压离线文件的路径
    public static String OpenZipPath = "/storage/emulated/0/chebymall/cacheFileDir";
    /**
     * Points at the same folder as OpenZipPath; setInfo and getIsDowned count its direct children.
     */
    public static File openZipDir = new File(OpenZipPath);
    //数据库
    public DBOpenHelper openHelper;

    public FileService(Context context) {
        openHelper = new DBOpenHelper(context);
    }

    //----------------------------------通过sp设置和获取离线下载继续数据------------------------------------------------------------------------------------------
    private static SharedPreferences getSharedPreferences(Context context) {
        // Every key used here lives in this single private preferences file.
        return context.getSharedPreferences("offline", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * 设置下载的最大值
     *
     * @param context
     * @param maxSize
     */
    public static void setMaxSize(Context context, int maxSize) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putInt("maxSize", maxSize);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit();
    }

    /**
     * 获取下载文件的大小
     *
     * @param context
     * @return
     */
    public static int getMaxSize(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns 0 when no size has been stored yet.
        return sp.getInt("maxSize", 0);
    }

    /**
     * 设置下载了多少
     *
     * @param context
     * @param downedSize
     */
    public static void setDownedSize(Context context, int downedSize) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putInt("downedSize", downedSize);
        edit.commit();
    }

    /**
     * 获取下载的大小
     *
     * @param context
     * @return
     */
    public static int getDownedSize(Context context) {
        return getSharedPreferences(context).getInt("downedSize", 0);
    }

    /**
     * 设置保存的信息
     * 保存下载完成的最新的文件版本信息
     *
     * @param context
     */
    public static void setInfo(Context context) {
        SharedPreferences.Editor edit = getEditor(context);
        // Resetting progress to 0 marks that no partial download is pending once extraction has
        // finished.
        edit.putInt("downedSize", 0);
        // Stored as URL, archive name and formatted time joined by ":"; the URL itself contains a
        // colon, so a plain split on ":" yields more than three parts.
        edit.putString("info", OfflineService.url + ":" + zipFile.getName() + ":" + StringUtil.format(new Date()));
        // Counts only top-level files and folders; listFiles returns null when the folder is
        // missing, so the folder must exist before this is called.
        edit.putLong("cacheFiles", openZipDir.listFiles().length);
        edit.commit();
    }

    /**
     * 获取保存的最新的离线文件信息
     *
     * @param context
     * @return
     */
    public static String getInfo(Context context) {
        // Null until an extraction has completed and setInfo has run.
        return getSharedPreferences(context).getString("info", null);
    }

    /**
     * 获取离线文件的个数
     *
     * @param context
     * @return
     */
    public static long getCacheLength(Context context) {
        return getSharedPreferences(context).getLong("cacheFiles", 0);
    }

    //判断是否已完成下载
    public static boolean getIsDowned(Context context) {
        boolean result = false;
        // Without stored info, or if the cache folder is gone, the result stays false.
        if (!TextUtils.isEmpty(getInfo(context))) {
            if (openZipDir.exists()) {//判断解压后的文件夹是否存在
                long fileLength = openZipDir.listFiles().length;//解压文件下文件个数
                long largeFileLength = getCacheLength(context);
                // Example: 120 entries were recorded; 120 or more now present gives true, 119
                // gives false. With no recorded count the default 0 makes any existing folder
                // pass.
                result = fileLength >= largeFileLength ? true : false;
            }
        }
        return result;
    }
    //-----------------------------------------解压缩-----------------------------------------------------------------------------------------
    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     */
    public static boolean openZipFile(File zipFile, String folderPath) throws IOException {
        LogUtils.i("openZipFile", "解压文件");
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        // Entries are checked and written one at a time, so a bad entry stops extraction after the
        // earlier ones are already on disk.
        ZipFile zfile = new ZipFile(zipFile);
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        while (zList.hasMoreElements()) {
            ze = (ZipEntry) zList.nextElement();
            // The archive is closed before throwing, and the caller receives the IOException.
            if (!isValidEntryName(ze.getName())) {
                zfile.close();
                throw new IOException("Invalid zip entry: " + ze.getName());
            }
            if (ze.isDirectory()) {//如果是目录则创建目录
                String dirstr = folderPath + "/" + ze.getName();
                // Directory names are re-read from their ISO-8859-1 bytes as GB2312; file entry
                // names below are used without this conversion.
                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
                File f = new File(dirstr);
                f.mkdir();
                continue;
            }
            // The output name drops everything from the last "." on, so "img/a.png" is written as
            // "img/a" with its parent folders created. A name with no "." makes lastIndexOf return
            // -1, and substring then throws.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName().substring(0, ze.getName().lastIndexOf(".")))));//字节缓冲输出流
            InputStream is = new BufferedInputStream(zfile.getInputStream(ze));//字节缓冲输入流
            int readLen = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
            while ((readLen = is.read(buf, 0, 1024)) != -1) {//以缓冲的方式进行读
                os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
        }
        zfile.close();
        LogUtils.i("openZipFile", "解压完成");
        // Deletion happens only after every entry has been written.
        if (zipFile.exists()) {//删除下载文件
            zipFile.delete();
        }
        // Never returns false; failures reach the caller as IOException.
        return true;
    }

    /**
     * Splits on both "/" and "\"; only a segment exactly equal to ".." is rejected, so "a..b"
     * passes, and a null name is rejected.
     */
    private static boolean isValidEntryName(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits only on "/" and creates each missing folder along the way. Example: baseDir "/x" with
     * "img/sub/a" creates "/x/img/" and "/x/img/sub/" and returns the file "a" inside the latter.
     * A single segment returns File(baseDir, name) without creating anything.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = "";
        if (dirs.length > 1) {
            // A trailing "/" is needed so the first segment is not glued onto the base name.
            if (!baseDir.endsWith("/")) {
                baseDir += "/";
            }
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                substr += "/";
                baseDir += substr;
                ret = new File(baseDir);
                if(!ret.exists()){
                    ret.mkdirs();
                    LogUtils.d("getRealFileName", "create dir = " + baseDir+"/"+dirs[i]);
                }
            }
            ret = new File(baseDir, dirs[dirs.length - 1]);
            LogUtils.d("openZipFile", "2ret = " + ret);
            return ret;
        } else {
            ret = new File(ret, absFileName);
        }

        return ret;
    }

    /**
     * 计算MD5加密
     *
     * @param imageUrl 表示要加密的内容（如URL也可以为其他内容）
     * @return 加密后的内容
     */
    public static String url2Md5(String imageUrl) {
        // Hashes the string's default-charset bytes with MD5 into 32 lowercase hex characters, and
        // returns an empty string if MD5 is unavailable.
        String url = imageUrl;
        String extName = "";
        if (imageUrl.lastIndexOf(".") != -1) {
            extName = imageUrl.substring(imageUrl.lastIndexOf("."));
        }
        String filePath = "";
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(url.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are shifted into 0..255 and values
                // below 16 get a leading zero. Example: -1 becomes 255, giving "ff", and 10 gives
                // "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            //32位加密
            filePath = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtils.i("url2Md5", imageUrl + " url2Md5 is " + filePath);
        return filePath;
    }

}
