/*
 * Drives the ordering screens end to end under Robolectric against StubServer. Most tests first
 * create a user directly in the stub (user), sometimes place an order through AppRun.call (order),
 * then log in through the UI. They walk the screens with next, click and tap, waiting with
 * AppRun.settle. The test and the app share the stub's in-memory db, which stored reads by
 * reflection to check what the app saved and which user edits to set the wallet, deposit and pay
 * password. Results of child screens are handed back by hand with receiveResult, since Robolectric
 * does not return them.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.call;
import static com.ralsazo.cbyshare.AppRun.find;
import static com.ralsazo.cbyshare.AppRun.text;
import static com.ralsazo.cbyshare.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.view.optionpicker.OptionsPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Ordering jobs: rent from a product page (install store, referral code, coupon, wallet, agreement) and see the order;
 * pay entry, cancel and refund of an unpaid order; rate a bought product; delivery addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Test
    public void rentFromTheProductPageAndSeeTheOrder() throws Exception {
        MainActivity main = AppRun.launch();
        // The wallet of 1000 and deposit of 1200 are written into the stub before login, so the
        // app reads them from the server.
        user("13930000001", 1000, 1200);
        AppRun.login(main, "13930000001", "abc123");
        main.findViewById(R.id.home_page).performClick();
        AppRun.settle(500);
        main.findViewById(R.id.more_sales_rent).performClick();
        RentProductActivity products = AppRun.next(main);
        products.findViewById(R.id.item_msg_layout).performClick();
        DetailPageActivity product = AppRun.next(products);
        product.findViewById(R.id.addToCart).performClick();
        AppRun.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_).performClick();   // rent without picking a car
        // This class's next is used instead of AppRun.next so queued intents without a component
        // are skipped first.
        SelectInstallStore stores = next(product);
        AppRun.settle(2000);
        assertEquals("朝阳门安装店", text(stores, R.id.store_name));
        click(stores, "下一家");
        // The area holds a single install store, so asking for the next one only shows a toast.
        assertEquals("此地区只有一个安装门店", toast());
        click(stores, "搜索");   // the area wheels: 北京市 市辖区 朝阳区
        OptionsPickerView<?> wheels = (OptionsPickerView<?>) field(stores, "pvOptions");
        // Indexes 0, 0 and 4 pick the wheels' first, first and fifth entries, the area named in
        // the comment above.
        wheels.setSelectOptions(0, 0, 4);
        wheels.findViewById(R.id.btnSubmit).performClick();
        AppRun.settle(1500);
        click(stores, "门店列表");   // the store, picked from the list
        StoresListActivity list = next(stores);
        ((ListView) list.findViewById(R.id.lvStrores)).performItemClick(null, 0, 0);
        // Robolectric does not deliver activity results, so the list's result code and intent are
        // fed back into the store screen, with the list's launch intent as the request.
        shadowOf(stores).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("望京安装店", text(stores, R.id.store_name));
        click(stores, "选择此门店");
        final SubmitRentOrder submit = next(stores);
        assertEquals("望京安装店", text(submit, R.id.shareorder_storename));
        assertEquals("¥200.0", text(submit, R.id.real_price));   // install fee 4 x 50
        assertEquals("1张可用", text(submit, R.id.tv_coupon_amount));   // the 满200 coupon
        click(submit, "选择安装时间");   // the second day at 14:00
        ((ListView) submit.findViewById(R.id.shareorder_day)).performItemClick(null, 1, 1);
        click(submit.findViewById(R.id.shareorder_time), "14:00");
        java.util.Date day = new java.util.Date(System.currentTimeMillis() + 2 * 86400000L);
        assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(day) + " 14:00", text(submit, R.id.shareordertime));
        // the agreement and a wrong referral code block the order
        submit.findViewById(R.id.shareorder_submitOrder).performClick();
        assertEquals("请同意购买协议", toast());
        ((CheckBox) submit.findViewById(R.id.check_buy_agreement)).setChecked(true);
        AppRun.type(submit, R.id.shareorder_referrercode, "NOCODE");
        AppRun.settle(1500);
        // The referral code is checked after typing, and the settle lets the check finish before
        // the tip is read.
        assertEquals("无效的邀请码", text(submit, R.id.shareorder_tip));
        Thread.sleep(2000);
        submit.findViewById(R.id.shareorder_submitOrder).performClick();
        assertEquals("请输入有效的邀请码", toast());
        AppRun.type(submit, R.id.shareorder_referrercode, "WANG01");
        click(submit, "购买协议");
        BuyAgreementActivity terms = next(submit);
        assertEquals(terms.getString(R.string.buy_agreement), ((WebView) terms.findViewById(R.id.buy_agreement)).getUrl());
        // the new user's coupon takes 20 off
        submit.findViewById(R.id.select_coupon).performClick();
        AppRun.settle(1500);
        ListView coupons = (ListView) submit.findViewById(R.id.list_coupon);
        // The checkbox clicked belongs to a row view that the adapter builds for position 0.
        coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.coupon_checkbox).performClick();
        click(submit, "确定使用优惠券");
        AppRun.settle(1500);
        // The 20 coupon comes off the 200 install fee: 200 - 20 = 180.
        assertEquals("¥180.0", text(submit, R.id.real_price));
        // the wallet pays the rest after the pay password
        submit.findViewById(R.id.money_switch).performClick();
        WalletEnterPasswordActivity pay = next(submit);
        // pin types 123456, the pay password that user stores as its SHA-1 in the stub.
        pin(pay);
        AppRun.settle(1500);
        shadowOf(submit).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AppRun.settle(1500);
        // The wallet of 1000 covers the remaining 180, so nothing is left to pay.
        assertEquals("¥0.0", text(submit, R.id.real_price));
        Thread.sleep(2000);
        submit.findViewById(R.id.shareorder_submitOrder).performClick();
        SubmitRentOrderSuccess done = next(submit);
        click(done, "查看订单");
        CustomerRentOrdersActivity orders = next(done);
        assertTrue(texts(orders.getWindow().getDecorView()).contains("已预约"));
        tap(orders.findViewById(R.id.orderdetail_item_info));
        RentOrderDetailActivity detail = next(orders);
        String shown = texts(detail.getWindow().getDecorView());
        // The screen text is the failure message, so a failed check prints what the detail screen
        // showed.
        assertTrue(shown, shown.contains("望京安装店") && shown.contains("¥12.00/天") && shown.contains("-180.00")
                && shown.contains("预约安装时间：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(day)));
        // the install time may be changed twice, to the next day here
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // Rounds 0 and 1 change the time and check it; round 2 only presses the change button and
        // stops, and the dialog it opens must refuse a third change.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(2000);
            detail.findViewById(R.id.modify_order_time).performClick();
            AppRun.settle(1500);
            if (i == 2) {
                break;
            }
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            AppRun.settle(500);
            // Row 3 of the private listTime is the 16:00 slot, as the stub's stored appointmentDay
            // below confirms.
            tap(((ViewGroup) field(detail, "listTime")).getChildAt(3));
            ShadowDialog.getLatestDialog().findViewById(R.id.comfire).performClick();
            AppRun.settle(1500);
            assertEquals("预约安装时间：" + tomorrow, text(detail, R.id.order_time));
            // The stub keeps appointmentDay as the day and time joined by a space, so the order is
            // found by its orderNum and compared as text.
            assertEquals(tomorrow + " 16:00", stored("orders", (String) field(detail, "orderNum")).getString("appointmentDay"));
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该订单不能再修改预约时间"));
    }

    @Test
    public void cancelAnUnpaidOrderAndSeeItsRefund() throws Exception {
        MainActivity main = AppRun.launch();
        // An empty wallet leaves the leased order unpaid, so it appears under the unpaid entry.
        String id = user("13930000002", 0, 1200);
        order(id, "lease", "");
        AppRun.login(main, "13930000002", "abc123");
        main.findViewById(R.id.center_daifukuan).performClick();
        CustomerRentOrdersActivity orders = next(main);
        AppRun.settle(1500);
        assertTrue(texts(orders.getWindow().getDecorView()).contains("安装费待支付"));
        // The label's spaces match the button's text exactly, since find matches on text.
        click(orders, "付   款");   // the pay entry of the install fee
        // 200.00 is the install fee of the four leased wheels.
        assertEquals("¥ 200.00元", text(next(orders), R.id.pay_price));
        click(orders, "取消订单");
        AppRun.settle(500);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppRun.settle(2000);
        // Cancelling the only unpaid order leaves the list empty, and the order then shows up on
        // the refund screens.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.order_nodata_layout).getVisibility());
        main.findViewById(R.id.center_tuikuan).performClick();
        RefundRentOrdersActivity refunds = next(main);
        assertTrue(texts(refunds.getWindow().getDecorView()).contains("已取消"));
        click(refunds, "查看详情");
        RefundOrderDetailActivity refund = next(refunds);
        assertTrue(texts(refund.getWindow().getDecorView()).contains("用户取消"));
    }

    @Test
    public void chooseACouponAndAPromotionPlanForAnOrder() throws Exception {
        MainActivity main = AppRun.launch();
        String id = user("13930000005", 0, 0);
        AppRun.login(main, "13930000005", "abc123");
        // Claiming rule C2 gives the new user a coupon, and couponByOrder then lists the coupons
        // that apply to four of goods 1001 under lease.
        call("coupon-chooseCoupon", "custId=" + id + "&ruleId=C2");
        // the coupons that four hubs' installation (200) reaches, as an order screen hands them on
        String coupons = call("coupon-couponByOrder", "custId=" + id + "&goodId=1001&number=4&type=lease");
        main.startActivity(new android.content.Intent(main, SelectableCouponActivity.class).putExtra("couponData", coupons)
                .putExtra("couponId", "").putExtra("hasSelectedPromotionPlan", false));
        SelectableCouponActivity pick = next(main);
        ViewGroup rows = (ViewGroup) pick.findViewById(R.id.couponContainer);
        // Both rows' price and discount texts are joined with '|' so that one assertion checks
        // both: the first row shows 20 and ¥, the second 9 and 折.
        assertEquals("20|¥|9|折", text(rows.getChildAt(0), R.id.coupon_price) + "|" + text(rows.getChildAt(0), R.id.coupon_discount)
                + "|" + text(rows.getChildAt(1), R.id.coupon_price) + "|" + text(rows.getChildAt(1), R.id.coupon_discount));
        rows.getChildAt(0).findViewById(R.id.coupon_bkg).performClick();
        rows.getChildAt(1).findViewById(R.id.checkBox).performClick();   // one coupon a store: the first is let go
        pick.findViewById(R.id.back).performClick();
        // The result carries the id shown on the second row, the coupon that stayed selected.
        assertEquals(text(rows.getChildAt(1), R.id.couponId), shadowOf(pick).getResultIntent().getStringExtra("couponId"));
        // two of hub 1002: its own plan fits, the four-hub plan needs more
        main.startActivity(new android.content.Intent(main, SelectPromotionPlanActivity.class).putExtra("hasSelectedCoupon", false)
                .putExtra("promotionPlanId", "").putExtra("childItemId", "1002").putExtra("productNum", "2"));
        SelectPromotionPlanActivity plans = next(main);
        AppRun.settle(1500);
        ViewGroup open = (ViewGroup) plans.findViewById(R.id.enablePlanContainer);
        // Exactly one plan sits in the unusable list, the four-hub plan that two hubs do not
        // reach.
        assertEquals(1, ((ViewGroup) plans.findViewById(R.id.unenabledPlanContainer)).getChildCount());
        assertEquals("R18 旋压轮毂首月租金九五折", text(open.getChildAt(0), R.id.promotionContent));
        open.getChildAt(0).performClick();
        plans.findViewById(R.id.back).performClick();
        // The chosen plan goes back to the caller as its id, "2" here.
        assertEquals("2", shadowOf(plans).getResultIntent().getStringExtra("planId"));
    }

    @Test
    public void rateABoughtProduct() throws Exception {
        MainActivity main = AppRun.launch();
        // walletprice=1 makes the stub take the buyout price from the wallet of 10000, so the
        // order is already bought.
        order(user("13930000003", 10000, 0), "buyout", "&walletprice=1");
        AppRun.login(main, "13930000003", "abc123");
        main.findViewById(R.id.center_yiwancheng).performClick();
        CustomerRentOrdersActivity orders = next(main);
        assertTrue(texts(orders.getWindow().getDecorView()).contains("已购买"));
        click(orders, "评   价");
        final EvaluateActivity rate = next(orders);
        ((RatingBar) rate.findViewById(R.id.evaluate_grade)).setRating(4);
        rate.findViewById(R.id.evaluate_submit).performClick();   // words are needed too
        assertEquals("请输入评价内容", toast());
        AppRun.type(rate, R.id.evaluate_content, "轮毂很漂亮");
        rate.findViewById(R.id.evaluate_submit).performClick();
        // The result of the wait is ignored; a submit that never finishes fails the list check
        // below instead.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rate.isFinishing();
            }
        }, 10000);
        AppRun.settle(1500);
        assertTrue(texts(orders.getWindow().getDecorView()).contains("已评价"));
    }

    @Test
    public void addAndDeleteADeliveryAddress() throws Exception {
        MainActivity main = AppRun.launch();
        user("13930000004", 0, 0);
        AppRun.login(main, "13930000004", "abc123");
        main.findViewById(R.id.center_set).performClick();
        AppSetActivity settings = next(main);
        settings.toAddressPage(null);
        AddressListActivity list = next(settings);
        assertEquals(View.VISIBLE, list.findViewById(R.id.addrlist_empty).getVisibility());
        click(list, "新增地址");
        AddAddressActivity add = next(list);
        AppRun.type(add, R.id.address_name, "王五");
        AppRun.type(add, R.id.address_phone, "13930000004");
        AppRun.type(add, R.id.address_dizhi, "望京街 1 号");
        click(add, "保存地址");
        // Saving without a region is refused with a toast before any request is sent.
        assertEquals("请选择所在地区", toast());
        click(add, "选择地区");   // the region wheels: 北京市 市辖区 朝阳区, then its first street
        OptionsPickerView<?> wheels = (OptionsPickerView<?>) field(add, "pvOptions");
        wheels.setSelectOptions(0, 0, 4);
        wheels.findViewById(R.id.btnSubmit).performClick();
        AppRun.settle(1500);
        click(add, "选择街道");
        // The street dialog is confirmed without scrolling, so its first street is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("建外街道", text(add, R.id.address_jiedao));
        click(add, "保存地址");
        AppRun.settle(1500);
        assertTrue(add.isFinishing());
        // Only onResume is replayed; the list is expected to reload its addresses there.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);   // back on the list
        AppRun.settle(1500);
        ListView rows = (ListView) list.findViewById(R.id.listview_address);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("王五", ((TextView) row.findViewById(R.id.addresscell_name)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.addresscell_default)).isChecked());   // the first one is the default
        // The region, street and detail address are shown with spaces between the three parts.
        assertTrue(texts(row).contains("北京市市辖区朝阳区 建外街道 望京街 1 号"));
        row.findViewById(R.id.addresscell_delete).performClick();
        AppRun.settle(1500);
        // After the delete the adapter holds no rows, the state of a new user.
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** Presses 1 2 3 4 5 6 on the pay password pad. */
    static void pin(Activity pad) {
        // The pad's keys are pressed in order to type 123456.
        int[] keys = {R.id.tv_pw_1, R.id.tv_pw_2, R.id.tv_pw_3, R.id.tv_pw_4, R.id.tv_pw_5, R.id.tv_pw_6};
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    static void click(Activity screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        tap(find(root, text));
    }

    static void tap(View v) {
        // Climbs until a view with a click listener is found or the parent is no longer a View,
        // then clicks that view. If nothing on the way listens, the topmost view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The screen started last by the given one, past the permission requests. */
    static <T extends Activity> T next(Activity from) throws Exception {
        // Intents with no component, such as permission requests, are dropped from the queue until
        // a screen's intent is next or the queue is empty.
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return AppRun.next(from);
    }

    /** A new user with password abc123, pay password 123456 and the given wallet and deposit (the payment stand-ins never pay, so the test sets them). */
    static String user(String phone, double wallet, double deposit) throws Exception {
        // A picture code is created first because the SMS request sends StubServer.captchaCode.
        // The user is then registered with type 0 and password abc123. Wallet, deposit and a SHA-1
        // pay password are written straight into the stub's record, and its id is returned.
        // JSONObject.put returns the same object, so the writes chain onto the stored record.
        call("createcaguecode", "");
        call("user-sendMessagessl", "type=0&phone=" + phone + "&imageidentification=" + StubServer.captchaCode());
        call("user-checkPhoneCodeNewssl", "type=0&phone=" + phone + "&password=abc123&authCode=" + StubServer.smsCode(phone, "0"));
        return stored("users", phone).put("wallet", wallet).put("deposit", deposit).put("payCode", StringUtil.sha1("123456"))
                .getString("id");
    }

    /** The stand-in's record of a user (by phone) or an order (by number), as it keeps it. */
    static JSONObject stored(String list, String key) throws Exception {
        JSONArray all = stored(list);
        for (int i = 0; i < all.length(); i++) {
            // Users are matched on phoneAuthentication; any other list is matched on orderNum. No
            // match returns null.
            if (key.equals(all.getJSONObject(i).optString(list.equals("users") ? "phoneAuthentication" : "orderNum"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** One of the stand-in's lists, as it keeps it. */
    public static JSONArray stored(String list) throws Exception {
        // The stub's private static db is read with get(null). The returned JSONArray is the
        // stub's own, so changes to its records reach the stub.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("db");
        f.setAccessible(true);
        return ((JSONObject) f.get(null)).getJSONArray(list);
    }

    /** Rents four wheels or buys two tyres at the first store, as another client of the user would; the wallet pays when asked. */
    static void order(String custid, String type, String wallet) throws Exception {
        // A lease takes four of product 1001, anything else two of 2002, both at store S1. The
        // wallet argument is appended as it is, so it must be empty or begin with '&'.
        call("AppNewDetail!confirmOneLeaseOrderV2", (type.equals("lease") ? "pid=1001&amount=4" : "pid=2002&amount=2")
                + "&installstoreid=S1&timestr=2026-12-20&name=A&phone=13930000000&custid=" + custid + "&type=" + type + wallet);
    }

    /**
     * Unlike the texts in MeTabJobsTest, views that are not visible are skipped together with
     * their children, and each text ends with '|'. For example, visible text views "A" and "B"
     * give "A|B|".
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
