/*
 * Exercises the app's shell and home tab under Robolectric: the start dialogs, the top bar and
 * tabs, banners and news, the chosen car and its products, rentals, web pages, sharing, the image
 * viewer and the photo picker. Some tests first build state on the StubServer by posting forms
 * directly through http, newUser and topUp, then launch the app and log in through AppRun so the
 * home reflects that state. Screens reached by a tap are either built with AppRun.next or only
 * checked by the class of the next started intent through nextClass. Dialogs and toasts are read
 * back from Robolectric's shadow records.
 */
package com.ralsazo.cbyshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.view.PullScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app shell and home tab: start (privacy, update, app links, unpaid-bill reminder), top bar, tabs, banners, news,
 * my car and its products, current rentals, web pages, the share panel, the image viewer and the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void topBarTabsAndCarPrompt() throws Exception {
        MainActivity main = AppRun.launch();
        // no car chosen yet: after the version check the app asks to add one
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("添加车型找出适合您爱车的轮毂", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SelectCarTypeActivity.class.getName(), nextClass(main));

        // no location service here: the home says so instead of the nearest store
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_failed).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.location_sucessed).getVisibility());
        // tapping home on home loads it afresh
        View before = main.findViewById(R.id.pullScrollView);
        main.findViewById(R.id.home_page).performClick();
        AppRun.settle(2000);
        assertTrue(before != main.findViewById(R.id.pullScrollView));
        assertTrue(((ViewGroup) main.findViewById(R.id.imagePager)).getChildCount() > 0);

        main.findViewById(R.id.shuoming).performClick();
        RentDetailActivity guide = AppRun.next(main);
        // The guide page is matched on the end of its loaded URL. Its loading layout is hidden
        // once the page is set.
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.wv_rent_detail)).getLastLoadedUrl().endsWith("share-help.html"));
        assertEquals(View.GONE, guide.findViewById(R.id.loading_layout).getVisibility());

        main.findViewById(R.id.erweima).performClick();
        Activity scan = AppRun.next(main);   // the camera stand-in cancels at once
        assertTrue(scan.isFinishing());

        main.findViewById(R.id.forum).performClick();
        // The top bar is hidden on the forum tab, and later tests use this to tell which tab is
        // showing.
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
        // back from another tab returns home; back twice on home leaves
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        assertTrue(main.findViewById(R.id.pullScrollView).isShown());
        // The second back press, now on home, only warns with a toast. The third finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersNewsCashbackAndSharePanel() throws Exception {
        MainActivity main = AppRun.launch();
        // a banner opens its page, titled as the banner
        ViewGroup banners = (ViewGroup) main.findViewById(R.id.imagePager);
        // The first pager child may hold either banner, so the expected page URL is chosen from
        // the title the page shows.
        banners.getChildAt(0).performClick();
        WebviewShowActivity page = AppRun.next(main);
        String title = ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
        assertEquals(title.equals("春季轮毂共享节") ? "http://api.example/page/spring-sale.html"
                : "http://api.example/page/tyre-week.html", shadowOf((WebView) page.findViewById(R.id.wvShow)).getLastLoadedUrl());
        // its share panel: the WeChat, QQ and Weibo stand-ins are not there
        page.findViewById(R.id.tvShare).performClick();
        ThirdShareActivity share = AppRun.next(page);
        // Each share target is tapped in turn and answers with a centred toast.
        // layout_share_weixin and layout_share_qq leave the panel open; layout_share_sina shows
        // the weibo failure string and closes it.
        share.findViewById(R.id.layout_share_weixin).performClick();
        AppRun.settle(1500);
        assertEquals("您还未安装微信客户端", centerToast());
        share.findViewById(R.id.layout_share_qq).performClick();
        AppRun.settle(1500);
        assertEquals("分享失败", centerToast());
        assertTrue(!share.isFinishing());
        share.findViewById(R.id.layout_share_sina).performClick();
        AppRun.settle(1500);
        assertEquals(share.getString(R.string.weibosdk_demo_toast_share_failed), centerToast());
        assertTrue(share.isFinishing());

        // the news ticker: a line opens its page, its button the forum tab
        ViewGroup news = (ViewGroup) main.findViewById(R.id.animator);
        // A ticker line opens its page with the link in the ShowLink extra.
        news.getChildAt(0).performClick();
        assertEquals("http://api.example/page/news1.html", AppRun.next(main).getIntent().getStringExtra("ShowLink"));
        // The line's streamer_btn switches to the forum tab, seen as the top bar going away; home
        // is tapped again before the next step.
        news.getChildAt(0).findViewById(R.id.streamer_btn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
        main.findViewById(R.id.home_page).performClick();

        // the cash-back entry opens its page; its link can be copied
        main.findViewById(R.id.cashbackEntry).performClick();
        page = AppRun.next(main);
        assertEquals("邀请返现", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.tvShare).performClick();
        share = AppRun.next(page);
        // Copying the link puts the cash-back page address on the clipboard and closes the panel.
        share.findViewById(R.id.layout_share_link).performClick();
        AppRun.settle(1500);
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://api.example/page/cashback.html", clip.getText().toString());
        assertTrue(share.isFinishing());
    }

    @Test
    public void myCarsHotProductsTheDetailAndItsImageViewer() throws Exception {
        // a user who chose a car earlier (as SelectCarTypeActivity keeps it)
        RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit()
                .putString("carId", "101").putString("brandName", "奥迪").putString("serieName", "奥迪A4L")
                .putString("selectedYear", "2019款").putString("carType", " 40 TFSI 时尚型").commit();
        // The preferences are written before launch so the home reads the chosen car as it starts.
        MainActivity main = AppRun.launch();
        assertEquals("奥迪A4L", text(main, R.id.selectedCarBand));
        // the products that fit car 101, two to a row
        ViewGroup hot = (ViewGroup) main.findViewById(R.id.hot_sales_rent_more);
        // Two products fill one row, the first under the ids ending in 0 and the second under the
        // plain ids.
        assertEquals(1, hot.getChildCount());
        assertEquals("锐驰 R17 运动轮毂", text(hot, R.id.sale_desc0));
        assertEquals("路行 225/50R17 轮胎", text(hot, R.id.sale_desc));
        main.findViewById(R.id.more_sales_rent).performClick();
        assertEquals(RentProductActivity.class.getName(), nextClass(main));
        hot.findViewById(R.id.sale_img0).performClick();
        DetailPageActivity detail = AppRun.next(main);
        assertEquals("1001", detail.getIntent().getStringExtra("childItemId"));

        // the product's picture opens the image viewer; a long press saves it, a tap closes it
        final ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.imagePager);
        // The product pictures load asynchronously. waitFor polls for up to five seconds and
        // returns false if none appears, which fails the assertion.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pictures.getChildCount() > 0;
            }
        }, 5000));
        pictures.getChildAt(0).performClick();
        ViewPagerActivity viewer = AppRun.next(detail);
        View picture = ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(0);
        // A long press opens a popup, and its tvLoad entry starts the save.
        picture.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvLoad).performClick();
        // The save reports through a toast. String.valueOf turns a missing toast into "null", so
        // polling continues instead of throwing.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功下载到");
            }
        }, 5000));
        // A plain tap on the picture closes the viewer.
        picture.performClick();
        assertTrue(viewer.isFinishing());
        // sharing the product: the panel asks the server for the link, which can be copied
        detail.findViewById(R.id.iv_share).performClick();
        // The share icon opens a popup first; its llShare entry starts the share panel, whose
        // copied link carries product id 1001.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.llShare).performClick();
        ThirdShareActivity share = AppRun.next(detail);
        share.findViewById(R.id.layout_share_link).performClick();
        AppRun.settle(1500);
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://api.example/page/share-item.html?id=1001", clip.getText().toString());

        // without the car the home asks for one again
        main.findViewById(R.id.deleteSelectedCar).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noCarLayout).getVisibility());
        assertEquals("添加爱车后将按车型显示适配产品", text(main, R.id.no_data_tips));
        assertTrue(!hot.isShown());
        main.findViewById(R.id.addCar2).performClick();
        assertEquals(SelectCarTypeActivity.class.getName(), nextClass(main));
    }

    @Test
    public void currentRentalAndUnpaidBillReminder() throws Exception {
        // a user with a hub rented and paid: the server opened its first monthly bill, unpaid
        String phone = "13910000001";
        // The user is created and funded on the server before the app starts, so the app finds the
        // order on its first load.
        String id = newUser(phone);
        // Tops up twice, once with type recharge and once with type wallet, before the order is
        // placed.
        topUp(id, "recharge", "300");
        topUp(id, "wallet", "500");
        // With walletprice Y the lease is confirmed at once. Its finalOrderNum is kept to match
        // the bill and rental screens.
        String order = http("AppNewDetail!confirmOneLeaseOrderV2", "custid", id, "pid", "1001", "amount", "1", "carid", "101",
                "installstoreid", "S1", "timestr", "2026-12-20 9:00", "walletprice", "Y")
                .getJSONObject("response").getString("finalOrderNum");

        MainActivity main = AppRun.launch();
        AppRun.login(main, phone, "abc123");
        // the login screen closes and the main screen comes back
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming main repeats the return from the login screen, which is when the
        // reminder check runs.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        AppRun.settle(2000);
        List<AlertDialog> reminders = reminders();
        // Exactly one unpaid-bill reminder is shown. Its positive button opens the bill with the
        // order number in the ordernum extra.
        assertEquals(1, reminders.size());
        reminders.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BillDetailActivity bill = AppRun.next(main);
        assertEquals(order, bill.getIntent().getStringExtra("ordernum"));
        host.callActivityOnPause(main);   // back again the same day: no second reminder
        host.callActivityOnResume(main);
        AppRun.settle(1500);
        // reminders() counts every dialog shown so far, so a count still at one means no new
        // reminder appeared.
        assertEquals(1, reminders().size());

        // the home shows the rental; it opens the order
        main.findViewById(R.id.home_page).performClick();
        AppRun.settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ordersLayout).getVisibility());
        View rental = ((ViewGroup) main.findViewById(R.id.ordersPager)).getChildAt(0);
        assertEquals("锐驰 R17 五辐运动轮毂", text(rental, R.id.rent_desc));
        rental.performClick();
        // The rental opens its order through an orderNum extra, spelled with a capital N, unlike
        // the bill's ordernum.
        assertEquals(order, AppRun.next(main).getIntent().getStringExtra("orderNum"));
    }

    /**
     * Gathers every AlertDialog shown so far whose message contains the unpaid-bill text.
     * String.valueOf turns a missing message into "null", so such dialogs are skipped without
     * throwing.
     */
    static List<AlertDialog> reminders() {
        List<AlertDialog> found = new ArrayList<AlertDialog>();
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("未支付月租账单")) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    @Test
    public void anOlderAppIsOfferedTheUpdateAndInstallsIt() throws Exception {
        // The installed record's versionName is lowered in the package manager before launch, so
        // the app's version check sees an older app than the server offers.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = "0.9";
        MainActivity main = AppRun.launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新 1.0", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        // The update notes are shown as the server sends them, ending with a newline.
        assertEquals("修复已知问题\n", ((TextView) offer.findViewById(R.id.msg)).getText().toString());
        offer.findViewById(R.id.comfire).performClick();   // download the new version
        // The same dialog reports download progress. The wait ends when its progress bar stops
        // being visible, or fails after ten seconds.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        }, 10000));
        // The second comfire tap starts an install intent that carries the APK MIME type and
        // points at the downloaded file.
        ShadowDialog.getLatestDialog().findViewById(R.id.comfire).performClick();   // install it
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("cbyShare1_0.apk"));
    }

    @Test
    public void offlineStartPullToRefreshAndPrivacyConsent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // Every network the manager knows is marked disconnected before launch, so the start-up
        // check finds no connection.
        for (NetworkInfo each : manager.getAllNetworkInfo()) {
            network.setNetworkInfo(each.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    each.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = AppRun.launch();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前网络不可用\n请连接网络后重试！", shadowOf(offline).getMessage().toString());
        PullScrollView home = (PullScrollView) main.findViewById(R.id.pullScrollView);
        // A pull while offline warns with a centred toast and fetches nothing, so the banner pager
        // stays empty.
        home.setRefreshing();
        assertEquals("当前网络不可用", centerToast());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.imagePager)).getChildCount());

        // back online: a pull fetches what is missing, and retrying shows the privacy policy
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppRun.settle(1000);
        // Once wifi is connected again, the pull fills the banners and both news lines.
        home.setRefreshing();
        AppRun.settle(2000);
        assertTrue(((ViewGroup) main.findViewById(R.id.imagePager)).getChildCount() > 0);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.animator)).getChildCount());
        // The offline dialog's positive button retries the start, and the privacy policy dialog
        // follows.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(2000);
        Dialog policy = ShadowDialog.getLatestDialog();
        WebView page = (WebView) policy.findViewById(R.id.privacyPolicy);
        assertEquals("http://api.example/page/privacy.html", shadowOf(page).getLastLoadedUrl());
        // The policy page's buttons are cbyshare links handled by its WebViewClient, so they are
        // fired by calling shouldOverrideUrlLoading directly.
        WebViewClient links = shadowOf(page).getWebViewClient();
        // Declining brings up an alert that the policy must be accepted before the app can be
        // used.
        links.shouldOverrideUrlLoading(page, "cbyshare://clickDisargee");
        assertEquals("您需同意《毂辘辘隐私政策》\n方可使用本软件",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Thread.sleep(2000);
        // Each link is fired two seconds after the previous one. This one opens the policy detail
        // inside the same dialog.
        links.shouldOverrideUrlLoading(page, "cbyshare://privacyPolicy");
        assertEquals(View.VISIBLE, policy.findViewById(R.id.detail_layout).getVisibility());
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.privacyPolicyDetail)).getLastLoadedUrl()
                .endsWith("showGululuPrivacyAgreementDetail"));
        Thread.sleep(2000);
        // Agreeing closes the policy dialog.
        links.shouldOverrideUrlLoading(page, "cbyshare://clickArgee");
        assertTrue(!policy.isShowing());
        AppRun.settle(3000);   // then the version check, and the prompt for a car
        assertEquals("添加车型找出适合您爱车的轮毂", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")   // a screen tall enough for the picker's six cells
    public void evaluationPhotosFromTheCameraAndTheGallery() throws Exception {
        // a user who bought a hub outright (paid from the wallet): the order is complete, not yet evaluated
        String id = newUser("13910000002");
        topUp(id, "wallet", "2000");
        // Type buyout, paid from the wallet, leaves the order complete and waiting for an
        // evaluation.
        http("AppNewDetail!confirmOneLeaseOrderV2", "custid", id, "pid", "1001", "amount", "1", "type", "buyout",
                "installstoreid", "S1", "timestr", "2026-12-20 9:00", "walletprice", "Y");
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13910000002", "abc123");
        // The completed-orders entry lists the order, and its operate_btn opens the evaluation
        // screen.
        main.findViewById(R.id.center_yiwancheng).performClick();
        Activity orders = AppRun.next(main);
        orders.findViewById(R.id.operate_btn).performClick();
        EvaluateActivity evaluate = AppRun.next(orders);
        evaluate.findViewById(R.id.evaluate_add_image).performClick();
        // The picker's start intent is peeked and kept because Robolectric does not pass results
        // back by itself. It is replayed into the evaluation screen with the chooser's result.
        Intent pick = shadowOf(evaluate).peekNextStartedActivity();
        Activity chooser = AppRun.next(evaluate);
        // the picker's first tile is the camera, touched in its corner away from the icon; the test acts
        // as the camera app and saves the photo
        ViewGroup cells = (ViewGroup) chooser.findViewById(R.id.gridview);
        View cell = cells.getChildAt(0);
        // The touch goes to the grid, not the cell, at a point 2 pixels inside the cell's
        // bottom-right corner. It is held for 50 ms between down and up.
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getRight() - 2, cell.getBottom() - 2, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, cell.getRight() - 2, cell.getBottom() - 2, 0));
        AppRun.settle(300);
        Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names the file through EXTRA_OUTPUT, so an 8 by 8 JPEG is written
        // there before the chooser gets RESULT_OK with no data intent.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        // The chooser's result is relayed by hand; the evaluation then holds one image.
        shadowOf(evaluate).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(1, ((ViewGroup) evaluate.findViewById(R.id.evaluate_images)).getChildCount());

        // from a gallery of five photos at most four are taken; the preview hands them back
        final MatrixCursor photos = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name"});
        for (int i = 1; i <= 5; i++) {
            File each = new File(photo.getParentFile(), "IMG_" + i + ".jpg");
            out = new FileOutputStream(each);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            photos.addRow(new Object[]{i, each.getPath(), "1", "Camera"});
        }
        // This provider answers every MediaStore query, returning no thumbnails and the same
        // five-row cursor for anything else.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                return uri.getPath().contains("thumbnails") ? null : photos;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        evaluate.findViewById(R.id.evaluate_add_image).performClick();
        // The new pick intent is kept again for relaying the result.
        pick = shadowOf(evaluate).peekNextStartedActivity();
        chooser = AppRun.next(evaluate);
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        // Grid cell 0 is the camera, so photos are cells 1 to 5.
        for (int i = 1; i <= 5; i++) {   // a tap on the tag, or on the cell itself for the last two
            if (i < 4) {
                grid.getChildAt(i).findViewById(R.id.selected_tag).performClick();
            } else {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // The fifth pick is refused with the limit toast, and the finish button shows four of
        // four.
        assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(4/4)", text(chooser, R.id.finish_btn));
        chooser.findViewById(R.id.review_btn).performClick();
        // The review's intent is kept so the zoom screen's result can be handed back to the
        // chooser, and the chooser's result to the evaluation.
        Intent review = shadowOf(chooser).peekNextStartedActivity();
        Activity zoom = AppRun.next(chooser);
        assertEquals("1 / 4", text(zoom, R.id.curr_pos));
        zoom.findViewById(R.id.finish).performClick();
        shadowOf(chooser).receiveResult(review, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        shadowOf(evaluate).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(4, ((ViewGroup) evaluate.findViewById(R.id.evaluate_images)).getChildCount());
    }

    @Test
    public void anAppLinkOpensItsScreen() throws Exception {
        MainActivity first = AppRun.launch();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cbyshare://RentDetailActivity"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The app link resolves through the manifest to OnStartActivity, which is then built with
        // the link intent itself.
        ResolveInfo opener = first.getPackageManager().resolveActivity(link, 0);
        assertEquals(OnStartActivity.class.getName(), opener.activityInfo.name);
        OnStartActivity start = Robolectric.buildActivity(OnStartActivity.class,
                link.setClassName(first, opener.activityInfo.name)).setup().get();
        AppRun.settle(1500);   // the splash, then the main screen with the link
        // MainActivity is built from the intent the splash started, so it still carries the link
        // and starts RentDetailActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        assertEquals(RentDetailActivity.class.getName(), nextClass(main));
    }

    /** A new user registered with the picture and SMS codes, password abc123; returns the user's id. */
    static String newUser(String phone) throws Exception {
        StubServer.start();
        http("createcaguecode");
        // The SMS request carries the picture code StubServer holds after createcaguecode, so the
        // three calls must run in this order.
        http("user-sendMessagessl", "phone", phone, "type", "0", "imageidentification", StubServer.captchaCode());
        // Registration carries the SMS code StubServer holds for this phone and type 0, and the
        // customer id is read from the JSON reply.
        return http("user-checkPhoneCodeNewssl", "phone", phone, "type", "0", "password", "abc123",
                "authCode", StubServer.smsCode(phone, "0")).getJSONObject("response").getJSONObject("customer").getString("id");
    }

    /** Money paid in through the payment service, which then calls the server's notify address. */
    static void topUp(String id, String type, String price) throws Exception {
        String trade = http("AppLeasePay!payForSingleOrderSeverSignRecharge", "custid", id, "type", type,
                "price", price).getJSONObject("response").getString("out_trade_no");
        // The out_trade_no from the first reply ties this notify call to that trade.
        http("notify", "out_trade_no", trade, "trade_status", "TRADE_SUCCESS");
    }

    /** A request to the server stand-in as another party (the shop's own data, the payment service) makes it. */
    static JSONObject http(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params alternates names and values, and only the values are URL-encoded;
        // ("type","0","price","300") becomes "type=0&price=300". An odd count fails on params[i +
        // 1].
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://mobile.carshare.example/" + path).openConnection();
        // Writing a body switches HttpURLConnection from GET to POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole body; an empty body becomes "".
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        // A reply that is not a JSON object yields null, so callers that chain getJSONObject would
        // fail there.
        return body.startsWith("{") ? new JSONObject(body) : null;
    }

    static String text(Object in, int id) {
        // in must be an Activity or a View, and the found view must be a TextView; any other type
        // throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String nextClass(Activity from) throws Exception {
        // The short settle lets a start posted by the tap be recorded first.
        AppRun.settle(300);
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    /** The text of the app's centred toast (ToastCenterUtil). */
    static String centerToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The centred toast uses its own view, so its text is read from R.id.text. The result is
        // null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
