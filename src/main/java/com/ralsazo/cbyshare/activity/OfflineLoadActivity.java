package com.ralsazo.cbyshare.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.offline.FileService;
import com.ralsazo.cbyshare.offline.OfflineService;
import com.ralsazo.cbyshare.util.DataCleanManager;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

/**
 * 离线下载Activity
 */
public class OfflineLoadActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleMuddleText;
    private Button backButton;
    private Button downloadButton;
    private TextView progress;
    private ProgressBar progressBar;
    private TextView info;
    /**
     * Downloaded and total size as FileService reports them; initView divides each by 1024 twice
     * to show MB, so both are byte counts.
     */
    private int size, maxSize;
    private MyReceiver receiver;
    /**
     * Static, so the state outlives this activity instance and OfflineService can be read
     * alongside it. isStoped marks a pause by the user and keeps progress broadcasts from setting
     * isRunning back to true.
     */
    public static boolean isRunning = false;
    public static boolean isStoped = false;
    private ImageView share_img, tag;
    /**
     * Rebuilt on each download or tag click before being handed to startService.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_offline);

        titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("离线数据");

        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineLoadActivity.this.finish();
            }
        });
        // The title bar image is reused here as the clear-cache control.
        share_img = (ImageView)findViewById(R.id.share_img);
        share_img.setImageResource(R.drawable.clear_cache);
        share_img.setVisibility(View.VISIBLE);

        downloadButton = (Button)findViewById(R.id.download);
        tag = (ImageView)findViewById(R.id.tag);
        downloadButton.setOnClickListener(this);
        tag.setOnClickListener(this);
        progress = (TextView)findViewById(R.id.progress);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        info = (TextView)findViewById(R.id.info);
        receiver = new MyReceiver();
        // The action string must match the broadcasts the receiver handles; registering here pairs
        // with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter("OfflineService");
        registerReceiver(receiver, filter);

        // Read before the first initView so a partly finished download shows its saved progress on
        // entry.
        size = FileService.getDownedSize(getApplicationContext());
        maxSize = FileService.getMaxSize(getApplicationContext());
        initView();
    }

    @Override
    public void onNetChange() {
        super.onNetChange();
        // Only the loss of WIFI is acted on: the running flag is cleared and the view redrawn as
        // paused.
        if (!SystemUtil.getIsWIFI(getApplicationContext())) {
            isRunning = false;
            initView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download || v.getId() == R.id.tag) {
            intent = new Intent(getApplicationContext(), OfflineService.class);
            intent.setAction("OfflineService");
            // Starting needs two checks: mounted external storage, then WIFI; each failure shows a
            // toast and returns before any flag changes or the service is started.
            if (!isRunning) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastCenterUtil.warningShowLong(getApplicationContext(), "无SD卡");
                    return;
                } else if (!SystemUtil.getIsWIFI(getApplicationContext())) {
                    ToastCenterUtil.warningShowLong(getApplicationContext(), "文件较大，请在WIFI环境下载");
                    return;
                } else {
                    isRunning = true;
                    isStoped = false;
                    // Passing both checks marks the run active, clears the pause mark and resets
                    // OfflineService.isCleared.
                    OfflineService.isCleared = false;
                }
            } else {
                // Pausing sets isStoped so late progress broadcasts leave the view paused.
                isRunning = false;
                isStoped = true;
            }

            initView();
            // The service gets the new state either way: true asks it to start or resume, false to
            // pause.
            intent.putExtra("todownload", isRunning);
            startService(intent);
        }
        if (v.getId() == R.id.share_img) {
            final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
            dialog.setContentView(R.layout.dialog_msg);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager m = activity.getWindowManager();
            Window dialogWindow = dialog.getWindow();
            Display d = m.getDefaultDisplay();
            int width = d.getWidth();
            // The dialog is two thirds of the screen width in integer math, for example a width of
            // 1080 gives 360 * 2 = 720.
            dialogWindow.setLayout((width / 3) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView title = (TextView)dialog.findViewById(R.id.title);
            // The title tells the user whether a download is in progress while they confirm the
            // delete.
            if (isRunning) {
                title.setText("正在下载...");
            } else {
                title.setText("提示");
            }
            TextView msg = (TextView)dialog.findViewById(R.id.msg);
            msg.setText("确定删除下载记录吗？");
            TextView comfire = (TextView)dialog.findViewById(R.id.comfire);
            TextView cancel = (TextView)dialog.findViewById(R.id.cancel);

            comfire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After clearing, the view is reset to the empty state by hand, and the click
                    // listeners are set again and the controls re-enabled so a finished-and-disabled
                    // UI can start fresh.
                    DataCleanManager.clearAllCache(OfflineLoadActivity.this);
                    tag.setImageResource(R.mipmap.kaishi);
                    downloadButton.setText("开始下载");
                    info.setText("0MB/0MB");
                    // The maximum is set to 0 before the progress so the bar shows empty.
                    progressBar.setMax(0);
                    progressBar.setProgress(0);
                    progress.setText("0%");
                    ToastCenterUtil.sucessShowLong(OfflineLoadActivity.this, "已删除");
                    dialog.dismiss();
                    downloadButton.setOnClickListener(OfflineLoadActivity.this);
                    tag.setOnClickListener(OfflineLoadActivity.this);
                    downloadButton.setEnabled(true);
                    tag.setEnabled(true);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        progressBar.setMax(maxSize);
        progressBar.setProgress(size);

        // Percent comes from float division truncated to int, for example 52428800 of 209715200
        // bytes gives 0.25, shown as 25%. With maxSize 0, size 0 gives NaN, which casts to 0; a
        // positive size gives Infinity, which casts to Integer.MAX_VALUE.
        float num = (float)size / (float)maxSize;
        int result = (int)(num * 100);
        // Any result above 100, including the Integer.MAX_VALUE case, resets the percent and size
        // to 0.
        if (result > 100) {
            result = 0;
            size = 0;
        }
        progress.setText(result + "%");
        // Integer division truncates, so 1.5 MB downloaded shows as 1MB.
        info.setText(size / 1024 / 1024 + "MB/" + maxSize / 1024 / 1024 + "MB");
        if (isRunning) {
            tag.setImageResource(R.mipmap.zanting);
            downloadButton.setText("暂停下载");
        } else {
            tag.setImageResource(R.mipmap.kaishi);
            // When paused with nothing downloaded the button offers to start; with partial
            // progress it offers to continue.
            if (size == 0) {
                downloadButton.setText("开始下载");
                info.setText("0MB/0MB");
            } else {
                downloadButton.setText("继续下载");
            }
        }
        // The completed state overrides every label set above, whether size has reached a positive
        // maxSize or FileService reports the download done. Both controls are disabled; only the
        // clear-cache confirm enables them again.
        if ((size == maxSize && maxSize > 0) || FileService.getIsDowned(getApplicationContext())) {
            downloadButton.setText("下载完成");
            downloadButton.setEnabled(false);

            tag.setImageResource(R.mipmap.wancheng);
            tag.setEnabled(false);
            progress.setText("100%");
            progressBar.setMax(maxSize);
            progressBar.setProgress(maxSize);
            info.setText(maxSize / 1024 / 1024 + "MB/" + maxSize / 1024 / 1024 + "MB");
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate and cancels the notification with id 1.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(1);
    }

    /**
     * [广播监听器]
     *
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "what" is 1 for progress and -1 for an error; any other value, including the default
            // 0 when the extra is absent, is ignored.
            int result = intent.getIntExtra("what", 0);
            if (result == 1) {
                maxSize = FileService.getMaxSize(getApplicationContext());
                // A maxSize of 0 means no total is known yet, so the view is left unchanged.
                if (maxSize > 0) {
                    size = FileService.getDownedSize(getApplicationContext());
                    // Progress marks the run active only if the user has not paused, so a
                    // broadcast arriving after a pause leaves the pause button state alone.
                    if (!isStoped) {
                        isRunning = true;
                    }
                    initView();
                }

            } else if (result == -1) {
                // An error shows a toast and redraws the view as paused.
                ToastCenterUtil.errorShowLong(getApplicationContext(), "下载出错");
                isRunning = false;
                initView();
            }
        }

    }
}
