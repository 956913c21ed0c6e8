/*
 * Exercises the me tab's profile screens under Robolectric, going through real clicks and checking
 * results on screen and on the server. The tests cover editing the nickname, gender, birthday and
 * avatar; following products and restock appointments; the QR code and referral link; the service
 * contacts; and written feedback. Asynchronous outcomes are polled with AppRun.waitFor and not
 * waited on for a fixed time. The helpers wait for a screen to finish, send a raw request to the
 * server, find a list row by its text, and search a view tree for a view type.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.avatarutil.ClipImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** The profile screens reached from the me tab: edits and avatar, QR code, referral, follows, appointments, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void nameGenderBirthdayAndAvatarAreChanged() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.center_info).performClick();
        MeTabJobsTest.register(AppRun.<LoginActivity>next(main), "13960000011");
        main.findViewById(R.id.center_info).performClick();
        CustomerInfoActivity info = AppRun.next(main);
        // nickname: an unchanged one is refused, a new one saved
        info.editNickName(null);
        CustomerNameEditActivity name = AppRun.next(info);
        AppRun.type(name, R.id.name_edit, "用户0011");
        name.findViewById(R.id.title_right_button).performClick();
        AppRun.settle(500);
        // The first name typed is treated as unchanged and refused, so the edit screen must stay
        // open. The second name is accepted and closes it.
        assertTrue(!name.isFinishing());
        AppRun.type(name, R.id.name_edit, "阿轮");
        name.findViewById(R.id.title_right_button).performClick();
        finished(name);
        // gender: the wheel's second row
        info.editGender(null);
        CustomerGenderEditActivity gender = AppRun.next(info);
        // A tap two pixels above the wheel's bottom edge lands below the centre line. This selects
        // the second row, which the gender check below expects to show "女".
        View wheel = gender.findViewById(R.id.select_gender);   // a tap below the centre line
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() - 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, wheel.getHeight() - 2, 0));
        gender.confirm(null);
        finished(gender);
        // The info screen shows the new name and gender only after it resumes.
        MeTabJobsTest.resume(info);
        assertEquals("阿轮", text(info, R.id.name_info));
        assertEquals("女", text(info, R.id.sex_info));
        // birthday from the date dialog
        info.editBirthday(null);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from zero, so month 4 is May and the date reads 1995-05-20
        // below.
        find(date.getWindow().getDecorView(), DatePicker.class).updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(2000);
        assertEquals("1995-05-20", text(info, R.id.birth_info));
        // avatar: a gallery picture, cropped, uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.modifyHeadImg(null);
        // Item 0 of the avatar choice dialog is the gallery. Its picker intent is taken next, so
        // it can be answered with a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("gallery", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final ClipImageActivity clip = AppRun.next(info);
        clip.findViewById(R.id.clip_confirm).performClick();
        // The clip screen's own intent serves as the request, and its result is passed back to the
        // info screen, which then uploads the crop.
        shadowOf(info).receiveResult(clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // The upload finishes off the main thread. The photo URL is polled for up to 10 seconds
        // before the final assertion.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppAplication.getInstance().getPhoto().contains("img.shop.example");
            }
        }, 10000);
        assertTrue(AppAplication.getInstance().getPhoto(), AppAplication.getInstance().getPhoto().startsWith("http://img.shop.example/"));
    }

    @Test
    public void followsAndAppointmentsAreListedAndRemoved() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");
        // earlier, on product pages, the user followed a product and asked for a restock notice
        server("http://ios.mobile.example/collect-addCollectNew?custId=1&chitemId=1002");
        server("http://app.example/appNotify/AppNotify!addNewNotify?custid=1&productid=1003&areaid=1");
        main.findViewById(R.id.center_guanzhu).performClick();
        CustomerCollectionActivity follows = AppRun.next(main);
        ListView list = (ListView) follows.findViewById(R.id.collection_list);
        int n = list.getAdapter().getCount();
        View row = row(list, "锐驰 R18 多辐旋压轮毂");
        String shown = MeTabJobsTest.texts(row);
        // The good-review rate is one good review of three, shown rounded down as 33%.
        assertTrue(shown, shown.contains("好评率33%") && shown.contains("¥16/天"));   // one good review of three
        // Deletion works by a long press and then confirming the dialog. The list must then hold
        // exactly one row fewer.
        row.findViewById(R.id.one_collection_cell).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
        assertEquals(n - 1, list.getAdapter().getCount());
        main.findViewById(R.id.center_yuyue).performClick();
        CustomerAppointment appointments = AppRun.next(main);
        ListView notices = (ListView) appointments.findViewById(R.id.appointment_list);
        n = notices.getAdapter().getCount();
        row(notices, "飞轮 R16 经典十字轮毂").findViewById(R.id.one_appointment_cell).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
        assertEquals(n - 1, notices.getAdapter().getCount());
    }

    @Test
    public void qrCodeReferralLinkAndServiceContactsShow() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");
        main.findViewById(R.id.center_info).performClick();
        CustomerInfoActivity info = AppRun.next(main);
        info.myQRcode(null);
        CustomerQRCodeActivity qr = AppRun.next(info);
        final android.widget.ImageView code = (android.widget.ImageView) qr.findViewById(R.id.iv_qr_code);
        // A one-element array lets the anonymous Callable pass the decoded text out, since
        // captured locals must be final.
        final String[] shown = new String[1];   // the text of the QR code shown, once the image decodes
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The drawable's pixels are copied into an int array, the form ZXing's
                // RGBLuminanceSource reads.
                android.graphics.Bitmap image = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
                int w = image.getWidth();
                int h = image.getHeight();
                int[] pixels = new int[w * h];
                image.getPixels(pixels, 0, w, 0, 0, w, h);
                try {
                    shown[0] = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                            new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(w, h, pixels)))).getText();
                } catch (com.google.zxing.ReaderException notYet) {
                    return false;
                }
                return true;
            }
        }, 5000);
        // The result of waitFor is not checked above, so a timeout shows up here as a null text.
        assertNotNull("no QR code shown", shown[0]);
        qr.findViewById(R.id.tv_save).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "cbyshare/QRCode/cbyshare_qr.jpg");
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A file that does not exist has length 0, so this is true only once saving has
                // written data.
                return saved.length() > 0;
            }
        }, 5000));
        main.findViewById(R.id.center_friends).performClick();
        RecommendActivity invite = AppRun.next(main);
        assertTrue(text(invite, R.id.recommend_url).contains("WANG01"));
        // The text decoded from the QR code must equal the referral link on the invite screen,
        // character for character.
        assertEquals(text(invite, R.id.recommend_url), shown[0]);   // the QR code is the user's referral link
        invite.findViewById(R.id.recommend_share).performClick();
        // Sharing starts a screen whose webpageUrl extra has to carry the same referral code.
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("webpageUrl").contains("WANG01"));
        main.findViewById(R.id.center_fankui).performClick();
        CustomerOpinionActivity feedback = AppRun.next(main);
        feedback.goCallOpinion(null);
        CallOpinionActivity call = AppRun.next(feedback);
        assertTrue(((ListView) call.findViewById(R.id.list_tel)).getAdapter().getCount() > 0);
    }

    @Test
    public void writtenFeedbackIsSentAndAnEmptyOneRefused() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");
        main.findViewById(R.id.center_fankui).performClick();
        CustomerOpinionActivity feedback = AppRun.next(main);
        AppRun.find(feedback.getWindow().getDecorView(), "填写反馈").performClick();
        FillOpinionActivity fill = AppRun.next(feedback);
        // Submitting with an empty text must be refused with a toast, and the screen stays open.
        fill.findViewById(R.id.opinion_submit).performClick();
        assertEquals("请填写反馈内容", AppRun.toast());
        AppRun.type(fill, R.id.opinion_content, "换胎后方向盘有点抖");
        fill.findViewById(R.id.opinion_submit).performClick();
        finished(fill);
        // The text must reach the server's stored feedback, not merely close the screen.
        assertTrue(stubserver.StubServer.feedback().contains("换胎后方向盘有点抖"));
    }

    private static void finished(Activity screen) throws Exception {
        // The screen gets up to 10 seconds to finish. The test fails if it does not.
        assertTrue(AppRun.waitFor(WalletJobsTest.finished(screen), 10000));
    }

    /** A request the user's earlier visits made. */
    private static void server(String url) throws Exception {
        // Opening the stream sends the GET request. The body is never read, since only the
        // server's side effect matters.
        new URL(url).openStream().close();
    }

    /** The list row showing the text. */
    private static View row(ListView list, String text) {
        // A ListView creates its child rows only after it is measured and laid out. The 5000-pixel
        // height lets enough rows be built for the search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MeTabJobsTest.button(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once, without returning null.
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
