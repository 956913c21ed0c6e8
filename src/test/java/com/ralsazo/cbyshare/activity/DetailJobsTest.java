package com.ralsazo.cbyshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Product page jobs: follow, coupon, restock notice, spec, rent, buy, swap; reviews, fitting series, details and parameters. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @Test
    public void followTakeCouponAndAskForRestockNotice() throws Exception {
        MainActivity main = AppRun.launch();
        String phone = WalletJobsTest.register("13920000001");
        DetailPageActivity detail = open(main, 2);   // 飞轮 R16, out of stock
        // The label reads "关注：" and then the count; substring(3) drops those three characters, so
        // "关注：12" gives 12, and the checks below rebuild the label from follows plus or minus one.
        int follows = Integer.parseInt(AppRun.text(detail, R.id.tv_guanzhu).substring(3));
        // following asks a guest to log in first
        detail.findViewById(R.id.isCollected).performClick();
        // With no user logged in, the follow tap starts the login screen, and next() builds it
        // from the intent that detail started.
        final LoginActivity login = AppRun.next(detail);
        AppRun.type(login, R.id.phone_num, phone);
        AppRun.type(login, R.id.password, "abc123");
        login.findViewById(R.id.login_in).performClick();
        AppRun.settle(2000);
        assertTrue(login.isFinishing());
        // The detail screen is resumed as it would be when the login screen closes over it, and
        // only then is the follow tap tried again.
        BrowseJobsTest.resume(detail);
        detail.findViewById(R.id.isCollected).performClick();
        AppRun.settle(2000);
        assertEquals("关注成功", AppRun.toast());
        assertEquals("关注：" + (follows + 1), AppRun.text(detail, R.id.tv_guanzhu));
        detail.findViewById(R.id.isCollected).performClick();   // unfollowing takes the count back
        AppRun.settle(2000);
        assertEquals("关注：" + follows, AppRun.text(detail, R.id.tv_guanzhu));

        // a coupon is taken once
        detail.findViewById(R.id.rlCoupon).performClick();
        // The coupons sit in a PopupWindow, not in the activity's views, so they are read from the
        // latest popup that Robolectric recorded for the application.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView coupons = (ListView) sheet.findViewById(R.id.lvCoupon);
        assertEquals(2, coupons.getAdapter().getCount());
        // The row is built once with getView and the same view is tapped twice, so the first tap
        // and then the repeat give their two answers.
        View coupon = coupons.getAdapter().getView(1, null, coupons);   // a new user holds the first already
        coupon.findViewById(R.id.coupon_bkg).performClick();
        AppRun.settle(1500);
        assertEquals("领取成功", AppRun.toast());
        coupon.findViewById(R.id.coupon_bkg).performClick();
        AppRun.settle(1500);
        assertEquals("您已领取过该优惠券", AppRun.toast());
        main.findViewById(R.id.mine).performClick();   // it shows among my coupons as 9折
        AppRun.settle(500);
        main.findViewById(R.id.center_youhui).performClick();
        // Only the coupon list is needed from the next screen, so its type is not named.
        ListView held = (ListView) AppRun.next(main).findViewById(R.id.lvCoupon);
        View nine = held.getAdapter().getView(1, null, held);
        // The price text and the series-type text, joined together, must read 9折.
        assertEquals("9折", AppRun.text(nine, R.id.coupon_price) + AppRun.text(nine, R.id.coupon_seriestype));

        // restock notice: a phone or an email is needed
        assertEquals("到货提醒", AppRun.text(detail, R.id.addToCart));
        detail.findViewById(R.id.addToCart).performClick();
        // The notice screen is started for a result, so it is built by hand from the recorded
        // intent, and its result is passed back to detail further down.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        StockNoticeActivity notice = Robolectric.buildActivity(StockNoticeActivity.class, asked.intent).setup().get();
        notice.findViewById(R.id.tv_ok).performClick();
        // With both fields empty, OK is refused with a toast.
        assertEquals("请输入手机号或邮箱", AppRun.toast());
        AppRun.type(notice, R.id.et_phone, phone);
        notice.findViewById(R.id.tv_ok).performClick();
        AppRun.settle(1500);
        // A phone number alone is enough to close the notice screen.
        assertTrue(notice.isFinishing());
        shadowOf(detail).receiveResult(asked.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        AppRun.settle(1500);
        assertEquals("取消提醒", AppRun.text(detail, R.id.addToCart));
        detail.findViewById(R.id.addToCart).performClick();   // cancels it again
        AppRun.settle(1500);
        assertEquals("到货提醒", AppRun.text(detail, R.id.addToCart));
    }

    @Test
    public void chooseSpecThenRentWithoutCarOrDepositOpensTheDepositScreen() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, WalletJobsTest.register("13920000002"), "abc123");
        DetailPageActivity detail = open(main, 0);   // 锐驰 R17, four at least
        // choose the spec: the 18 inch one of the same brand
        detail.findViewById(R.id.attribute).performClick();
        AppRun.settle(1500);
        // The spec choice is in a popup as well, read from the application's latest popup window.
        View spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        BrowseJobsTest.click(spec, "18寸");
        AppRun.settle(500);
        spec.findViewById(R.id.tvConfirm).performClick();   // its colour is not chosen yet
        // Only the prefix of the toast is checked; with no colour picked, confirming is refused.
        assertTrue(AppRun.toast().startsWith("请选择"));
        BrowseJobsTest.click(spec, "枪灰");
        AppRun.settle(500);
        spec.findViewById(R.id.tvConfirm).performClick();
        AppRun.settle(1500);
        // After the confirm, the detail page shows the other product's name.
        assertTrue(AppRun.find(detail.getWindow().getDecorView(), "锐驰 R18 多辐旋压轮毂") != null);
        ListView cars = (ListView) detail.findViewById(R.id.lv_cars);   // the car series of the R18 alone
        // The adapter count includes footer rows, so they are taken off and two series are left.
        assertEquals(2, cars.getAdapter().getCount() - cars.getFooterViewsCount());
        assertEquals("立即租赁", AppRun.text(detail, R.id.addToCart));
        detail.findViewById(R.id.addToCart).performClick();
        AppRun.settle(500);
        // The no-car choice and then the deposit prompt come as two dialogs, one after the other,
        // so the latest dialog is read again after each settle.
        AlertDialog noCar = (AlertDialog) ShadowDialog.getLatestDialog();
        noCar.findViewById(R.id.no_).performClick();   // rent without a car
        AppRun.settle(1500);
        AlertDialog deposit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(deposit).getMessage().toString().contains("请先缴纳押金"));
        deposit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
        // The deposit screen is only checked by its class name and is never built.
        assertEquals(DepositActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // buying it outright needs no deposit: the order starts with the store
        Thread.sleep(2000);   // the app takes taps closer than two seconds for one
        detail.findViewById(R.id.tvBuyNow).performClick();
        // Buying starts the store choice for a result, and its type and pid extras are checked
        // without building the screen.
        ShadowActivity.IntentForResult order = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SelectInstallStore.class.getName(), order.intent.getComponent().getClassName());
        assertEquals("buyout", order.intent.getStringExtra("type"));
        assertEquals("1002", order.intent.getStringExtra("pid"));
    }

    @Test
    public void renterRentsMoreOrSwapsARentedHub() throws Exception {
        MainActivity main = AppRun.launch();
        // a customer with a deposit who rents four hubs already (ordered and paid as another client would)
        String id = OrderJobsTest.user("13920000004", 10000, 10000);
        OrderJobsTest.order(id, "lease", "&walletprice=1");
        AppRun.login(main, "13920000004", "abc123");
        DetailPageActivity detail = open(main, 1);   // 锐驰 R18, a hub as well
        detail.findViewById(R.id.addToCart).performClick();
        AppRun.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.no_).performClick();   // rent without a car
        AppRun.settle(1500);
        // With a deposit held, choosing to rent without a car leads to the store choice as a
        // lease.
        ShadowActivity.IntentForResult order = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SelectInstallStore.class.getName(), order.intent.getComponent().getClassName());
        assertEquals("lease", order.intent.getStringExtra("type"));

        // one-click swap: pick the rented order, then its store
        assertEquals(View.VISIBLE, detail.findViewById(R.id.changeRent).getVisibility());
        Thread.sleep(2000);   // the app takes taps closer than two seconds for one
        detail.findViewById(R.id.changeRent).performClick();
        YiJianZhiHuanActivity swap = AppRun.next(detail);
        swap.findViewById(R.id.tvConfirm).performClick();
        // Confirming before any order is picked is refused with a toast.
        assertEquals("请选择要置换的订单", AppRun.toast());
        ListView orders = (ListView) swap.findViewById(R.id.lvOrder);
        assertEquals(1, orders.getAdapter().getCount());
        // Tapping rl1 on a newly built row picks that order for the confirm that follows.
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.rl1).performClick();
        swap.findViewById(R.id.tvConfirm).performClick();
        Intent store = shadowOf(swap).getNextStartedActivity();
        assertEquals(SelectInstallStore.class.getName(), store.getComponent().getClassName());
        assertEquals("replace", store.getStringExtra("type"));
        // The amount is the four hubs of the order placed above.
        assertEquals("4", store.getStringExtra("amount"));
        // a swap for new ones takes the free swap of the VIP card that the paid rental brought
        swap.findViewById(R.id.btZhihuan).performClick();
        AppRun.settle(1500);
        // The row is built again after the btZhihuan tap, so it shows the card data of that list.
        View rented = orders.getAdapter().getView(0, null, orders);
        assertEquals("剩余可换新次数：1", AppRun.text(rented, R.id.tvCardChangeNum));
        // substring(4) drops the four-character label before the card number, which must then
        // match the submit screen's card_number.
        String card = AppRun.text(rented, R.id.tvCardNum).substring(4);
        rented.findViewById(R.id.rl1).performClick();
        swap.findViewById(R.id.tvConfirm).performClick();
        SelectInstallStore stores = AppRun.next(swap);
        assertEquals("exchange", stores.getIntent().getStringExtra("type"));
        AppRun.settle(2000);
        // confirmStore is called directly with no view, as the store button's click would do.
        stores.confirmStore(null);
        SubmitRentOrder submit = OrderJobsTest.next(stores);
        AppRun.settle(1500);
        assertEquals("全新更换", AppRun.text(submit, R.id.shareorder_type));
        assertEquals(card, AppRun.text(submit, R.id.card_number));
        assertEquals("1", AppRun.text(submit, R.id.card_changenum));
        // submitted, the swap uses the card's free one
        BrowseJobsTest.click(submit.getWindow().getDecorView(), "选择安装时间");
        ((ListView) submit.findViewById(R.id.shareorder_day)).performItemClick(null, 1, 1);
        // Day row 1 was picked by performItemClick with no view; the time slot is then tapped by
        // its text.
        BrowseJobsTest.click(submit.findViewById(R.id.shareorder_time), "14:00");
        ((android.widget.CheckBox) submit.findViewById(R.id.check_buy_agreement)).setChecked(true);
        // The two-second pause keeps the submit tap from being taken as the same tap as the one
        // before it.
        Thread.sleep(2000);
        submit.findViewById(R.id.shareorder_submitOrder).performClick();
        AppRun.settle(2000);
        // Switching to btHuanzu and back to btZhihuan loads the list again, so the row built below
        // shows the count after the swap used it: 1 becomes 0.
        swap.findViewById(R.id.btHuanzu).performClick();
        AppRun.settle(1500);
        swap.findViewById(R.id.btZhihuan).performClick();
        AppRun.settle(1500);
        assertEquals("剩余可换新次数：0", AppRun.text(orders.getAdapter().getView(0, null, orders), R.id.tvCardChangeNum));
    }

    @Test
    public void readReviewsByFilterAndTheDetailTabs() throws Exception {
        MainActivity main = AppRun.launch();
        DetailPageActivity detail = open(main, 1);   // 锐驰 R18, three reviews
        // customer service from the share sheet, tapped before the product has come: the opinion screen
        DetailPageActivity early = Robolectric.buildActivity(DetailPageActivity.class, detail.getIntent()).setup().get();
        early.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llKefu).performClick();
        assertEquals(CallOpinionActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
        BrowseJobsTest.click(detail.getWindow().getDecorView(), "查看评价");
        DetailPageEvaluateActivity reviews = AppRun.next(detail);
        ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // The tab labels carry counts: three reviews in all, one of them bad.
        assertEquals("全部3", AppRun.text(reviews, R.id.tv_all));
        assertEquals("差评1", AppRun.text(reviews, R.id.tv_bad));
        // contents() keeps only JSONObject items, in adapter order, so header rows or items of
        // other types add nothing.
        assertEquals("[旋压工艺，装上很精神, 一般，安装等了一天, 有划痕]", contents(rows));
        reviews.findViewById(R.id.tv_bad).performClick();
        AppRun.settle(1500);
        // The bad filter leaves one review, and the image filter below leaves one other.
        assertEquals("[有划痕]", contents(rows));
        reviews.findViewById(R.id.tv_image).performClick();
        AppRun.settle(1500);
        assertEquals("[旋压工艺，装上很精神]", contents(rows));

        // the car series it fits, paged by a footer tap
        detail.findViewById(R.id.tv_moreseries).performClick();
        MoreSeriesActivity series = AppRun.next(detail);
        ListView fits = (ListView) series.findViewById(R.id.lv_more_series);
        // Footer rows are taken off the count here too, which leaves two series.
        assertEquals(2, fits.getAdapter().getCount() - fits.getFooterViewsCount());
        // The same row view is toggled: the first tap shows ll_in_cars with one car, and the
        // second sets it to GONE.
        View row = fits.getAdapter().getView(0, null, fits);   // a series row tapped open shows its cars, then shut
        row.findViewById(R.id.rl_car_series).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_in_cars).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.ll_in_cars)).getChildCount());
        row.findViewById(R.id.rl_car_series).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.ll_in_cars).getVisibility());
        TextView more = (TextView) series.findViewById(R.id.tv_footer);
        more.performClick();
        AppRun.settle(1000);
        // After the footer tap, its text reads 已加载全部数据, as both series were already listed.
        assertEquals("已加载全部数据", more.getText().toString());

        // the car series that fit it, and its parameters page (app links)
        StringUtil.skipPage(main, "cbyshare://MoreCarTypeActivity?childItemId=1002");
        MoreCarTypeActivity fit = AppRun.next(main);
        assertTrue(AppRun.find(fit.findViewById(R.id.carSerieCountainer), "宝马3系") != null);
        StringUtil.skipPage(main, "cbyshare://DetailPageParamActivity?childitemId=1002&currentAreaCode=110101");
        DetailPageParamActivity param = AppRun.next(main);
        // The parameters page loads its data into the WebView with loadDataWithBaseURL, so the
        // recorded data is searched for the hole pattern.
        assertTrue(shadowOf((android.webkit.WebView) param.findViewById(R.id.wv_params)).getLastLoadDataWithBaseURL().data.contains("5x112"));

        // the product's introduction, parameters and after-sale tabs (an app link)
        StringUtil.skipPage(main, "cbyshare://DetailPageDetailsActivity?childitemId=1002&key=introduce");
        DetailPageDetailsActivity tabs = AppRun.next(main);
        // The introduction tab loads a page address built from the product id 1002.
        assertEquals("http://api.example/page/product-1002.html",
                shadowOf((android.webkit.WebView) tabs.findViewById(R.id.wv_introduce)).getLastLoadedUrl());
        tabs.findViewById(R.id.product_param).performClick();
        AppRun.settle(500);
        // The parameters tab shows single values in their own text views, including the same hole
        // pattern as the web page.
        assertEquals("8", AppRun.text(tabs, R.id.product_param_j));
        assertEquals("5x112", AppRun.text(tabs, R.id.product_param_holesite));
        tabs.findViewById(R.id.product_afterSale).performClick();
        AppRun.settle(500);
        // The after-sale tab is checked by whether its consult view is shown.
        assertTrue(tabs.findViewById(R.id.productConsulte).isShown());
    }

    /**
     * Lists the evaluateContent of each JSONObject item in adapter order, as "[a, b]", so one
     * assertion checks both the filter and the order; optString gives an empty entry when the key
     * is absent.
     */
    static String contents(ListView rows) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof org.json.JSONObject) {
                out.add(((org.json.JSONObject) item).optString("evaluateContent"));
            }
        }
        return out.toString();
    }

    /** The product list from the home tab (no car chosen: every hub), then the product in the given row. */
    static DetailPageActivity open(MainActivity main, int row) throws Exception {
        main.findViewById(R.id.more_rent_layout).performClick();
        RentProductActivity products = AppRun.next(main);
        ListView rows = ((PullToRefreshListView) products.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Header rows come before the data rows in the adapter, so the header count is added; with
        // one header, row 0 is at position 1.
        rows.getAdapter().getView(row + rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_msg_layout).performClick();
        // Returns the detail screen that the row's tap started, built and settled by next().
        return AppRun.next(products);
    }
}
