/*
 * Runs the app's main tabbed screen and its startup checks. selectTab swaps three lazily created
 * fragments (home, forum, customer center) inside R.id.home_context, using one transaction per
 * switch. The bottom bar, onNewIntent, the back key and the HomeFragment listener all route
 * through selectTab. Startup first checks for a stored privacy-policy consent; getVersion then
 * asks the server about updates, which can lead to doNewVersionUpdate, downLoadNewApk on a worker
 * thread and install on the UI thread. The fields must, updateFile, dialog and toInstall carry
 * update state between these steps and onResume, which also replays scheme links and unpaid-bill
 * reminders.
 */
package com.ralsazo.cbyshare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.fragment.ActivityShowFragment;
import com.ralsazo.cbyshare.fragment.CustomerCenterFragment;
import com.ralsazo.cbyshare.fragment.HomeFragment;
import com.ralsazo.cbyshare.offline.FileService;
import com.ralsazo.cbyshare.offline.OfflineService;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DelayTask;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HomeFragment.MyListener so the home fragment can ask for the forum tab through
 * sendContent.
 */
public class MainActivity extends BaseActivity implements OnClickListener, HomeFragment.MyListener {
    private static final String TAG = "MainActivity";
    private FragmentManager manager;
    private Dialog dialog;
    /**
     * Title, text and download address of the latest version. getVersion fills them from the
     * server reply and showDialog and downLoadNewApk read them later, so they must be set before
     * either is used.
     */
    private String vTitle, vMsg, vUrl;
    private ProgressBar progressBar;
    /**
     * Time of the last back press on the home tab that showed the exit toast; onKeyDown compares
     * it against a 2000 ms window.
     */
    private long mExitTime;
    /**
     * Index of the visible tab, or -1 when no tab has been committed yet. selectTab sets it only
     * after a switch commits, and checks for 0 here to detect a repeat tap on home.
     */
    private int currentTabIndex = -1;
    private android.support.v4.app.Fragment home_page, forum, customerCenter;
    /**
     * Every fragment created so far, so hideFragment can hide whichever one is showing before a
     * switch. A home fragment removed for reload stays in this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTransaction transaction;
    //该版本是否强制升级
    private boolean must;
    /**
     * Target path of the downloaded APK, named after the latest version. It stays null until
     * getVersion succeeds, which onResume checks before the forced-install branch.
     */
    private File updateFile;
    //是否重新加载首页
    private boolean isReLoad = false;
    /**
     * Created with the activity on the main thread, so Runnables posted from the download thread
     * run where dialogs can be touched.
     */
    private Handler handler = new Handler();
    //是否获取到了version数据
    private boolean isGetVersion = false;
    //是否跳转到安装页
    boolean toInstall = false;

    /**
     * Order matters here: the privacy dialog and version check start before the first tab is
     * committed, and getVersion runs only once consent is stored. A missing "isGetPermission"
     * extra is only logged, and startup continues either way.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!this.getIntent().hasExtra("isGetPermission")) {
            LogUtils.e(TAG, "权限没有完全获取成功！");
        }
        showPrivacyPolicy();//展示隐私协议，同意后就getVersion()
        selectTab(0);
        GestureSPUtil.isGestureUpdate(this);
        //绑定手机号提示
        GestureSPUtil.setBindPhoneTip(this);
    }

    /**
     * Hands the "scheme" extra to StringUtil.skipPage and then removes it, so the same link is not
     * opened again on the next onResume. Because onNewIntent merges new extras into this intent, a
     * link that arrives while the activity is running is also handled here.
     */
    private void getScheme() {
        if (this.getIntent().hasExtra("scheme")) {
            String url = this.getIntent().getStringExtra("scheme");
            StringUtil.skipPage(activity, url);
            this.getIntent().removeExtra("scheme");
        }
    }

    /**
     * Switches to tab 0, 1 or 2 by greying all bottom icons, hiding every added fragment, then
     * adding the chosen one (once) and showing it with its icon highlighted. The commit allows
     * state loss and is executed at once, so the fragment is attached before currentTabIndex
     * changes. Any exception is logged and leaves currentTabIndex unchanged; an index outside 0..2
     * only hides everything.
     */
    @SuppressLint("NewApi")
    private void selectTab(int index) {
        try {
            // Only the home tab shows the top bar with its rent-info and QR-scan buttons; their
            // listeners are set again on each visit.
            if (index == 0) {
                this.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                //跳转到租用说明页
                this.findViewById(R.id.shuoming).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, RentDetailActivity.class));
                    }
                });
                //扫描二维码
                this.findViewById(R.id.erweima).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, CaptureActivity.class));
                    }
                });
            } else {
                this.findViewById(R.id.top_layout).setVisibility(View.GONE);
            }
            // Resets all three icons first; the matching case below recolours just the chosen one.
            initBottomIcon();
            // Fetches the manager and begins a fresh transaction on every call, overwriting the
            // transaction field each time.
            manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            hideFragment(transaction);
            switch (index) {
                case 0:
                    ImageView shouyeimg = (ImageView) this.findViewById(R.id.shouye_pic);
                    TextView shouyetext = (TextView) this.findViewById(R.id.shouye_title);
                    shouyeimg.setImageResource(R.mipmap.shouye_red);
                    shouyetext.setTextColor(Color.parseColor("#ff8000"));
                    // A repeat tap on home rebuilds the fragment. The old one is removed and the
                    // index is reset to -1 so this branch is not hit again; the recursive call
                    // then creates a new HomeFragment with isReLoad=true in its arguments.
                    // Example: home is visible (index 0) and the user taps home; the remove
                    // commits, selectTab(0) finds home_page null, builds the fragment with the
                    // bundle, then clears isReLoad.
                    if (currentTabIndex == 0) {
                        isReLoad = true;
                        transaction.remove(home_page);
                        transaction.commit();
                        home_page = null;
                        currentTabIndex = -1;
                        selectTab(0);
                        return;
                    }
                    if (home_page == null) {
                        home_page = new HomeFragment();
                        // Only a rebuilt home fragment gets arguments; the first one created has
                        // none.
                        if (isReLoad) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isReLoad", isReLoad);
                            home_page.setArguments(bundle);
                        }
                        fragments.add(home_page);
                    }
                    // The isAdded check prevents adding the same instance twice when the tab is
                    // revisited.
                    if (!home_page.isAdded()) {
                        transaction.add(R.id.home_context, home_page);
                    }
                    transaction.show(home_page);
                    LogUtils.i("selectTab", index + "");
                    // Clears the flag so later first-time creations are not marked as reloads.
                    isReLoad = false;
                    break;
                case 1:
                    ImageView forumimg = (ImageView) this.findViewById(R.id.forum_pic);
                    TextView forumtext = (TextView) this.findViewById(R.id.forum_title);
                    forumimg.setImageResource(R.mipmap.forum_red);
                    forumtext.setTextColor(Color.parseColor("#ff8000"));
                    if (forum == null) {
                        forum = new ActivityShowFragment();
                        fragments.add(forum);
                    }
                    if (!forum.isAdded()) {
                        transaction.add(R.id.home_context, forum);
                    }
                    transaction.show(forum);
                    break;
                case 2:
                    ImageView wodeimg = (ImageView) this.findViewById(R.id.wode_pic);
                    TextView wodetext = (TextView) this.findViewById(R.id.wode_title);
                    wodeimg.setImageResource(R.mipmap.wode_red);
                    wodetext.setTextColor(Color.parseColor("#ff8000"));
                    if (customerCenter == null) {
                        customerCenter = new CustomerCenterFragment();
                        fragments.add(customerCenter);
                    }
                    if (!customerCenter.isAdded()) {
                        transaction.add(R.id.home_context, customerCenter);
                    }
                    transaction.show(customerCenter);
                    break;
                default:
                    break;
            }
            // The executePendingTransactions call right after runs this commit synchronously
            // instead of on a later loop pass.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            currentTabIndex = index;
            LogUtils.i("selectTab", index + "");
        } catch (Exception e) {
            LogUtils.e("selectTab Exception", e.toString());
        }
    }

    /**
     * 初始化底部图片
     */
    private void initBottomIcon() {
        // Puts all three tabs into their unselected look, with grey titles and plain icons;
        // selectTab then highlights one.
        ImageView shouyeimg = (ImageView) this.findViewById(R.id.shouye_pic);
        TextView shouyetext = (TextView) this.findViewById(R.id.shouye_title);
        shouyetext.setTextColor(Color.GRAY);
        ImageView forumimg = (ImageView) this.findViewById(R.id.forum_pic);
        TextView forumtext = (TextView) this.findViewById(R.id.forum_title);
        forumtext.setTextColor(Color.GRAY);
        ImageView wodeimg = (ImageView) this.findViewById(R.id.wode_pic);
        TextView wodetext = (TextView) this.findViewById(R.id.wode_title);
        wodetext.setTextColor(Color.GRAY);

        shouyeimg.setImageResource(R.mipmap.shouye);
        forumimg.setImageResource(R.mipmap.forum);
        wodeimg.setImageResource(R.mipmap.wode);
    }

    /**
     * 隐藏fragment
     */
    @SuppressLint("NewApi")
    private void hideFragment(FragmentTransaction transaction) {
        // Skips fragments not attached to the manager, since hide only applies to added ones.
        for (Fragment f : fragments) {
            if (f != null) {
                if (f.isAdded()) {
                    transaction.hide(f);
                }
            }
        }
    }

    /**
     * Merges new extras into the current intent so getScheme in the following onResume can see a
     * fresh "scheme" value. A source of "home" selects tab 0, which reloads it if home is already
     * showing; "bbs" selects the forum. Any other or missing source leaves the tab unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().putExtras(intent);
        String source = intent.getStringExtra("source");
        if ("home".equals(source)) {
            selectTab(0);
        } else if ("bbs".equals(source)) {
            selectTab(1);
        }
    }

    /**
     * Runs on every return to the screen: scheme links first, then the unpaid-bill check, then the
     * update follow-up. toInstall is set once the installer has been launched; when the user comes
     * back afterwards, a dialog with a single confirm button deletes the APK and downloads it
     * again. Otherwise, a forced update with a non-empty file on disk reopens the install prompt
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getScheme();        //获取scheme其它跳转路径
        //未支付账单提醒
        payBillReminder();

        if (toInstall) {
            showDialog(false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (updateFile.exists())
                        updateFile.delete();
                    downLoadNewApk();
                }
            }, null);
            // Cleared right after showing, so the prompt appears once per installer launch.
            toInstall = false;
        } else if (must && updateFile != null && updateFile.exists()
                && updateFile.length() > 0) {
            install();
        }
    }

    /**
     * 检查当前车辆是否已经选车
     */
    private void checkSelCar() {
        // An empty carId means no car is saved under "selectedCar", and the dialog then offers
        // SelectCarTypeActivity. getVersion calls this only when no update is pending.
        SharedPreferences pres = getSharedPreferences("selectedCar", Activity.MODE_PRIVATE);
        final String cId = pres.getString("carId", "");
        if ("".equals(cId)) {
            DialogUtil.showCustomMsgDialog(activity, "去添加", "添加车型找出适合您爱车的轮毂", new DialogListener() {
                @Override
                public void onClick() {
                    startActivity(new Intent(getApplicationContext(),
                            SelectCarTypeActivity.class));//跳转进入选择车型流程
                }
            });
        }
    }

    /**
     * 获取版本信息
     */
    private void getVersion() {
        // isGetVersion is set only inside onSuccess, so a failed request lets a later call try
        // again, while a success stops repeat checks.
        if (!isGetVersion) {
            String URL = "http://api.example/appversion-getAppVersion";
            RequestParams params = new RequestParams();
            params.addParameter("currentVersion", SystemUtil.getVersion(getApplicationContext()));
            params.addParameter("type", "androidshare");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(), URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("getVersion", jsonObject.toString());
                    isGetVersion = true;
                    // The server codes are -1 for no update, 0 for optional and 1 for forced. Any
                    // other value leaves must as it was.
                    int mode = jsonObject.optInt("must");
                    vTitle = "版本更新 " + jsonObject.optString("latestVersion");
                    JSONArray array = jsonObject.optJSONArray("functions");
                    // Each entry of "functions" becomes one trimmed line of the dialog text; for
                    // example, two entries give "a\nb\n".
                    vMsg = "";
                    for (int i = 0; i < array.length(); i++) {
                        vMsg += array.opt(i).toString().trim() + "\n";
                    }
                    vUrl = jsonObject.optString("url");
                    // Creates the install directory when missing so the APK path below can be
                    // written later.
                    File fileInstallDir = AppAplication.cbyshareDir;
                    if (!fileInstallDir.exists()) {
                        fileInstallDir.mkdirs();
                    }
                    // Dots in the version become underscores: latestVersion "2.1.0" gives
                    // cbyShare2_1_0.apk inside AppAplication.cbyshareDir, so each version has its
                    // own file name.
                    updateFile = new File(fileInstallDir, "cbyShare"
                            + jsonObject.optString("latestVersion").replace(".", "_")
                            + ".apk");
                    //删除机制
                    // 没有更新 -1 否 0 强制更新：必须更新 1
                    if (mode == -1) {
                        // With no update, any leftover APK from an earlier download is deleted and
                        // the car-selection check runs instead.
                        must = false;
                        if (updateFile.exists() && updateFile.length() > 0)
                            updateFile.delete();
                        checkSelCar();
                    } else {
                        if (mode == 0) {
                            must = false;
                        } else if (mode == 1) {
                            must = true;
                        }
                        // If a non-empty file for this version is already on disk, the download is
                        // skipped and the install prompt opens directly.
                        if (updateFile.exists() && updateFile.length() > 0) {
                            install();
                        } else {
                            doNewVersionUpdate();
                        }
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }

        // Runs whether or not the version request was sent or succeeded: if the offline ZIP
        // exists, OfflineService is started with action "OfflineService" and toOpenZIp=true.
        if (FileService.zipFile.exists()) {
            Intent intent = new Intent(getApplicationContext(),
                    OfflineService.class);
            intent.setAction("OfflineService");
            intent.putExtra("toOpenZIp", true);
            startService(intent);
        }
    }

    /**
     * 执行新版本更新
     */
    private void doNewVersionUpdate() {
        // Forced updates start downloading with no choice. Optional ones show a dialog whose
        // confirm button downloads and whose cancel button only closes it.
        if (must) {// 检测到新版本，强制更新
            downLoadNewApk();
        } else {// 检测到新版本，非强制更新
            showDialog(false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    downLoadNewApk();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 弹出对话框
     *
     * @param isDowning 是否正在下载新版本
     * @param listener1 按钮1的事件
     * @param listener2 按钮2的事件
     */
    private void showDialog(boolean isDowning, android.view.View.OnClickListener listener1, android.view.View.OnClickListener listener2) {
        // Each call builds a new dialog and overwrites the dialog field, so listeners that call
        // dialog.dismiss() close the most recent dialog shown. It cannot be closed by back or by
        // touching outside; only its buttons or code dismiss it.
        dialog = new Dialog(this, R.style.dialog);// 创建自定义对话框
        dialog.setContentView(R.layout.dialog_version);
        dialog.setCanceledOnTouchOutside(false);// 点击屏幕时,对话框不消失
        dialog.setCancelable(false);// 点击后退键,对话框不消失

        WindowManager manager = MainActivity.this.getWindowManager();
        Window window = dialog.getWindow();
        Display display = manager.getDefaultDisplay();
        // The width is two thirds of the screen, with the integer division done first: a 1080 px
        // wide display gives 1080/3 = 360, times 2 = 720.
        int width = display.getWidth();
        window.setLayout((width / 3) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置对话框布局的大小

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setText(vTitle);
        TextView msgView = (TextView) dialog.findViewById(R.id.msg);
        msgView.setText(vMsg);

        ImageButton comfire = (ImageButton) dialog.findViewById(R.id.comfire);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

        // Download mode shows the progress bar and hides both buttons, so the dialog stays until
        // the install or error path dismisses it. progressBar is assigned only here.
        if (isDowning) {
            msgView.append("\n正在下载更新，请稍候...");
            progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            comfire.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

        // A null second listener hides the cancel button, leaving a single confirm button.
        if (listener2 == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(listener2);
        }

        comfire.setOnClickListener(listener1);

        dialog.show();
    }

    /**
     * 下载新版本
     */
    private void downLoadNewApk() {
        // showDialog(true, ...) assigns progressBar just before the check, and the download thread
        // starts only if the layout supplied it.
        showDialog(true, null, null);
        if (progressBar != null) {
            //在子线程完成下载任务
            new Thread() {

                @Override
                public void run() {
                    try {
                        // vUrl and updateFile come from the last successful getVersion; network
                        // and file I/O run off the UI thread.
                        URL url = new URL(vUrl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        long length = conn.getContentLength();
                        byte[] buffer = new byte[0x800000];//8M
                        FileOutputStream out = new FileOutputStream(updateFile);
                        int hasRead = 0;
                        int temp = 0;
                        while ((hasRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, hasRead);
                            // The percentage is the bytes now on disk over the content length, so
                            // 5,000,000 of 20,000,000 gives 25. The bar moves only when the value
                            // changes and is divisible by 10, 4 or 7; 25 is therefore skipped and
                            // 28 is shown.
                            int schedule = (int) (updateFile.length() * 100 / length);
                            if (temp != schedule
                                    && (schedule % 10 == 0 || schedule % 4 == 0 || schedule % 7 == 0)) {
                                temp = schedule;
                                progressBar.setProgress(temp);// 更新新版本进度
                            }
                        }
                        out.flush();
                        out.close();
                        in.close();
                        // install posts to the handler, so the prompt appears on the UI thread
                        // after the file is fully written and closed.
                        install();// 安装新版本
                    } catch (Exception e) {
                        LogUtils.i("版本更新", e.toString());
                        // Any failure in the connection, stream or file goes to the UI thread.
                        // There the progress dialog is closed, the partial file is deleted, and a
                        // dialog offers to download the APK in a browser via ACTION_VIEW.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.dismiss();//停止下载进度
                                //删除
                                if (updateFile.exists())
                                    updateFile.delete();
                                String message = "更新失败！可能系统设置或SD卡权限被禁止！请设置权限后重试或从应用商店、官网下载。";
                                DialogUtil.showMsgDialog(activity, "去下载", message, new DialogListener() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("http://download.example/apk/CBYShare.apk"));
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 安装新版本
     */
    private void install() {
        // Posted to the handler so it works when called from both the download thread and UI
        // callbacks. It closes whatever dialog is open and shows one with only a confirm button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();// 取消继续下载的进度对话框
                showDialog(false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Checks the file again because it may be gone or empty by the time the
                        // user confirms; in that case the dialog just closes.
                        if (updateFile.exists() && 0 != updateFile.length()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0以上要特殊对待
                                Uri apkUri =
                                        FileProvider.getUriForFile(context, "com.ralsazo.cbyshare.provider", updateFile);
                                //Granting Temporary Permissions to a URI
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            } else intent.setDataAndType(Uri.fromFile(updateFile),
                                    "application/vnd.android.package-archive");// 安装新版本
                            startActivity(intent);
                            // Records that the installer was opened, so onResume offers a
                            // re-download when the user comes back.
                            toInstall = true;
                        }
                    }
                }, null);
            }
        });
    }


    /**
     * Maps bottom-bar view ids to tab indexes; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page:
                selectTab(0);
                break;
            case R.id.forum:
                selectTab(1);
                break;
            case R.id.mine:
                selectTab(2);
                break;
        }
    }

    /**
     * Has three outcomes. With no network, a dialog's button calls this method again; a stored "1"
     * under "privacyPolicy" goes straight to getVersion. Otherwise a full-screen, non-cancelable
     * consent dialog loads the policy page whose address the server returns as "openUrl". If that
     * request fails or openUrl is empty, the dialog stays with nothing loaded.
     */
    @SuppressLint("NewApi")
    private void showPrivacyPolicy() {
        SharedPreferences pres = getSharedPreferences("privacyPolicy", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pres.edit();
        if (!SystemUtil.isNetworkAvailable(activity)) {
            DialogUtil.showMsgDialog(activity, "当前网络不可用\n请连接网络后重试！", new DialogListener() {
                @Override
                public void onClick() {
                    showPrivacyPolicy();
                }
            });
        } else if (pres.getString("privacyPolicy", "").equals("1")) {//同意了隐私协议才走getVersion()
            getVersion();
        } else {
            //使用builder创建出对话框对象
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.fullScreenDialog);
            // This local dialog shadows the field, so the version dialogs and the consent dialog
            // never replace each other.
            final AlertDialog dialog = builder.show();
            //为对话框设置内容
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.privacypolicy_dialog);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//全屏
            final WebView privacyPolicy = (WebView) dialog.findViewById(R.id.privacyPolicy);
            final WebView privacyPolicyDetail = (WebView) dialog.findViewById(R.id.privacyPolicyDetail);
            //请求隐私政策页面地址
            String URL = "http://api.example/appAgreement/appAgreement!getGululuPrivacyAgreement";
            RequestParams params = new RequestParams();
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(activity, URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("showPrivacyPolicy", jsonObject.toString());
                    String url = jsonObject.optString("openUrl");
                    if (!TextUtils.isEmpty(url)) {
                        LogUtils.i("showPrivacyPolicy", url);
                        privacyPolicy.loadUrl(url);
                        privacyPolicy.getSettings().setJavaScriptEnabled(true);
                        privacyPolicy.addJavascriptInterface(this, "local_obj");//向js中注入对象
                        privacyPolicy.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                                if (!ClickUtils.isFastClick()) {
                                    LogUtils.i("showPrivacyPolicy", url);
                                    // Shows the detail layer over the consent page and loads the
                                    // full policy into the second WebView, whose client returns
                                    // false so its links load in place. The close button appears
                                    // only once that page has finished loading.
                                    if (url.equals("cbyshare://privacyPolicy")) {
                                        final RelativeLayout detail_layout = (RelativeLayout) dialog.findViewById(R.id.detail_layout);
                                        detail_layout.setVisibility(View.VISIBLE);
                                        privacyPolicyDetail.loadUrl("http://api.example/appAgreement/appAgreement!showGululuPrivacyAgreementDetail");
                                        privacyPolicyDetail.setWebViewClient(new WebViewClient() {

                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                                                return false;
                                            }

                                            @Override
                                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                ProgressDialogUtils.showDialog(activity);
                                            }

                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                ProgressDialogUtils.dismssDialog();
                                                dialog.findViewById(R.id.close).setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                                ProgressDialogUtils.dismssDialog();
                                                super.onReceivedError(view, request, error);
                                            }

                                            @Override
                                            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                                ProgressDialogUtils.dismssDialog();
                                                super.onReceivedHttpError(view, request, errorResponse);
                                            }

                                            @Override
                                            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                                super.onReceivedSslError(view, handler, error);
                                            }
                                        });

                                        //关闭隐私政策详情
                                        dialog.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                detail_layout.setVisibility(View.GONE);
                                            }
                                        });
                                    } else if (url.equals("cbyshare://clickArgee")) {
                                        // Consent is written with commit, so it is on disk before
                                        // the dialog closes; getVersion then runs after a 1000 ms
                                        // DelayTask.
                                        editor.putString("privacyPolicy", "1");
                                        editor.commit();
                                        dialog.dismiss();
                                        new DelayTask(1000, new DelayTask.ICallBack() {
                                            @Override
                                            public void deal() {
                                                getVersion();
                                            }
                                        }).execute();
                                    } else if (url.equals("cbyshare://clickDisargee")) {
                                        // Declining only shows a notice; the consent dialog stays
                                        // open because it cannot be cancelled.
                                        DialogUtil.showCustomMsgDialog(activity, "您需同意《毂辘辘隐私政策》\n方可使用本软件");
                                    }
                                    return true;
                                } else {
                                    return true;
                                }
                            }

                            /**
                             * 开始
                             */
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                // The loading dialog shown here is closed in onPageFinished and in
                                // both error callbacks.
                                ProgressDialogUtils.showDialog(activity);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                ProgressDialogUtils.dismssDialog();
                            }

                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                ProgressDialogUtils.dismssDialog();
                                super.onReceivedError(view, request, error);
                            }

                            @Override
                            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                ProgressDialogUtils.dismssDialog();
                                super.onReceivedHttpError(view, request, errorResponse);
                            }

                            @Override
                            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                super.onReceivedSslError(view, handler, error);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }

    }

    /**
     * 获取月租订单中未支付的账单，提醒客户支付
     */
    private void payBillReminder() {
        // Runs on every onResume, but only for a customer with a non-empty id and when
        // SystemUtil.getIsNeedPayReminder allows it. Any exception while building the request is
        // swallowed.
        try {
            String custid = SystemUtil.getCustomerID(activity);
            if (!TextUtils.isEmpty(custid) && SystemUtil.getIsNeedPayReminder(activity)) {
                LogUtils.i("payBillReminder", "isNeedPayReminder");
                String URL = "http://api.example/monthOrder/Month!getUnPayMonthOrderNums";
                RequestParams params = new RequestParams();
                params.addParameter("custid", custid);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendPostRequest(getApplicationContext(), URL,
                        params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                LogUtils.i("payBillReminder-账单支付提醒", jsonObject.toString());
                                // The pay prompt appears only when status is 0 and
                                // monthOrderNumList is non-empty.
                                if (jsonObject.optInt("status") == 0) {
                                    final JSONArray array = jsonObject
                                            .optJSONObject("response").optJSONArray(
                                                    "monthOrderNumList");
                                    if (array != null && array.length() > 0) {
                                        DialogUtil.showMsgDialog(activity,
                                                "去支付", "您有未支付月租账单,点击去支付以完成账单，并继续使用。",
                                                new DialogListener() {
                                                    @Override
                                                    public void onClick() {
                                                        Intent intent;
                                                        // A single unpaid bill opens BillDetailActivity with
                                                        // its orderNum. Several bills open
                                                        // Bills4MonthRentActivity with the "time" of the
                                                        // last entry; with three entries, that is the one at
                                                        // index 2.
                                                        if (array.length() == 1) {
                                                            intent = new Intent(activity,
                                                                    BillDetailActivity.class);
                                                            intent.putExtra("ordernum", array.optJSONObject(0)
                                                                    .optString("orderNum"));
                                                        } else {
                                                            intent = new Intent(activity, Bills4MonthRentActivity.class);
                                                            intent.putExtra("time",
                                                                    array.optJSONObject(array.length() - 1).optString("time"));
                                                        }

                                                        startActivity(intent);
                                                    }
                                                });
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Back from another tab returns to home instead of leaving. On home, a press more than 2000 ms
     * after the last recorded one shows the toast and records the time; a second press within 2000
     * ms saves the gesture timestamp and finishes. Example: after a toast at 10,000 ms, a press at
     * 11,500 ms (gap 1,500) exits, while a press at 12,500 ms (gap 2,500) shows the toast again.
     * Back is always consumed; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTabIndex != 0) {
                selectTab(0);
            } else if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                //存储当前的时间戳
                GestureSPUtil.saveGestureLastTime(this);
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Called by HomeFragment through MyListener to switch to the forum tab.
     */
    @Override
    public void sendContent() {
        selectTab(1);
    }

}
