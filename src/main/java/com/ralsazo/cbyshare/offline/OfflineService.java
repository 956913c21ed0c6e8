package com.ralsazo.cbyshare.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.OfflineLoadActivity;
import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.IOException;

public class OfflineService extends Service {

    /**
     * Action of every progress or failure broadcast this service sends.
     */
    public static final String ACTION = "OfflineService";

    /**
     * Static so FileService.setInfo can record which URL the extracted files came from.
     */
    public static String url = "http://download.example/offline/offlineimg.zip";
    /**
     * Shared by the running DownloadTask, the exit paths and onStartCommand; each new download
     * replaces it.
     */
    private FileDownloader loader;

    /**
     * File size reported by the loader; the completion check is skipped unless it is greater than
     * 0.
     */
    private int maxSize;
    private Intent sendIntent;
    private DownloadTask task;
    private static String TAG = "OfflineService";

    /**
     * Values sent in the "what" extra: 1 for progress, -1 for failure.
     */
    private int PROCESSING = 1;
    private int FAILURE = -1;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients drive the service only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A fresh broadcast intent for each command; the progress listener reads this field,
            // so a later command changes the intent a running download broadcasts with.
            sendIntent = new Intent(OfflineService.ACTION);
            boolean flag = intent.getBooleanExtra("todownload", false);
            if (flag) {
                LogUtils.i(TAG, "开始下载");
                if (loader != null) loader.data.clear();
                download(url, FileService.zipDir);
            } else {
                LogUtils.i(TAG, "停止下载");
                if (loader != null) loader.data.clear();
                exit();
            }
            boolean toOpenZIp = intent.getBooleanExtra("toOpenZIp", false);
            // Checked after the start/stop branch, so one intent can stop a download and also
            // request extraction.
            if (toOpenZIp) openZIP();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 退出下载
     */
    public void exit() {
        if (task != null)
            task.exit();
    }

    private void download(String path, File savDir) {
        // Stops any current loader before replacing the task, so two downloads do not run at once
        // through this path.
        exit();
        task = new DownloadTask(path, savDir);
        new Thread(task).start();
    }

    private final class DownloadTask implements Runnable {
        private String url;
        private File saveDir;

        public DownloadTask(String url, File saveDir) {
            this.url = url;
            this.saveDir = saveDir;
        }

        /**
         * 退出下载
         */
        public void exit() {
            // Acts on the service-wide loader field, meaning whichever loader is current, not one
            // owned by this task.
            if (loader != null)
                loader.exit();
        }

        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

            @Override
            public void onDownloadSize(int size) {
                sendIntent.putExtra("what", PROCESSING);
                // While the static isCleared flag is true, progress is not saved, but the
                // broadcast is still sent.
                if (!isCleared) {
                    FileService.setDownedSize(getApplicationContext(), size);
                }
                sendBroadcast(sendIntent);
                //如果下载完成，跳转下载完成
                if (maxSize > 0 && size == maxSize) {
                    downFinishNotify(getApplicationContext());
                    DBOpenHelper openHelper = new DBOpenHelper(getApplication());
                    openHelper.clear_log();
                    LogUtils.i(TAG, "下载完成，开始解压");
                    openZIP();
                }
            }
        };

        public void run() {
            try {
                // getFileSize runs before download, and its value is saved so getMaxSize can be
                // read from preferences.
                loader = new FileDownloader(getApplicationContext(), url, saveDir, 3);
                maxSize = loader.getFileSize();
                FileService.setMaxSize(getApplicationContext(), maxSize);
                loader.download(downloadProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG + "error", e.toString());
                sendIntent.putExtra("what", FAILURE);
                sendBroadcast(sendIntent);
            }
        }
    }

    //------------------------------------------------------------------------------------zip文件的解压--------------------------------------------------------------------------------
    private void openZIP() {
        //解压离线资源文件
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on its own thread; info is recorded only when extraction returns, and
                    // an IOException is just printed, leaving the stored info unchanged.
                    boolean isOpen = FileService.openZipFile(FileService.zipFile, FileService.OpenZipPath);
                    if (isOpen) {
                        FileService.setInfo(getApplicationContext());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Public static switch consulted by the progress listener before saving progress.
     */
    public static boolean isCleared = false;

    /**
     * Posts a notification with id 1, so a later completion replaces the earlier one; tapping it
     * opens OfflineLoadActivity and it auto-cancels.
     */
    private void downFinishNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //创建一个开始activity的intent
        Intent intent = new Intent(context, OfflineLoadActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //设置启动模式
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //设置builder参数
        builder.setContentTitle("离线下载").setContentText("下载完成").setAutoCancel(true).setContentIntent(pendingIntent).setSmallIcon(R.mipmap.laucher);//设置小图标
        //创建notifaction
        Notification n = builder.build();
        // The icon and default sound are set on the built Notification object itself.
        n.icon = R.mipmap.laucher;//设置小图标
        //设置通知默认的声音
        n.defaults = Notification.DEFAULT_SOUND;
        //启动通知
        nm.notify(1, n);
    }
}
