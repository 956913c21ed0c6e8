/*
 * Drives the app's rent and install-fee payment flows end to end under Robolectric, checking both
 * the screens and the server's stored state. Each test registers a fresh user, funds the wallet
 * and deposit through server calls, then taps through the pay sheets. The pay-password or
 * fingerprint screen is read from the pay screen's pending intents, and its result is handed back
 * by hand. Server state is read afterwards as JSON text and matched by substring. The helpers
 * below cover the steps the tests share: skipping permission intents, opening a rent payment,
 * reading the pay sheet and confirming with the password.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.call;
import static com.ralsazo.cbyshare.AppRun.text;
import static com.ralsazo.cbyshare.activity.WalletJobsTest.fund;
import static com.ralsazo.cbyshare.activity.WalletJobsTest.pin;
import static com.ralsazo.cbyshare.activity.WalletJobsTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Paying for an order: its rent from the unpaid orders by wallet or deposit (pay password), and the
 * installation fee after submitting, partly from the wallet (fingerprint) and the rest by Alipay, later,
 * from the order list.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Test
    public void rentIsPaidFromTheWalletWithThePayPassword() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000011"), "abc123");
        String custid = SystemUtil.getCustomerID(main);
        // Funding 350 and moving 300 into the deposit leaves 50 in the wallet, which matches the
        // 50 rent shown on the button. The 0.00 asserted below is that 50 spent.
        SharedProRentPayActivity pay = openRentPay(main, custid, "350", "300");
        assertEquals("去支付（50.0元）", text(pay, R.id.tvGoToPay));
        pay.findViewById(R.id.tvGoToPay).performClick();
        AppRun.settle(1000);
        popup().findViewById(R.id.rlYue).performClick();
        // The cast itself checks that a correct password leads to the result screen.
        PayResultActivity done = (PayResultActivity) confirm(pay, "123456");
        assertEquals("支付成功！", text(done, R.id.paymentResult));
        assertTrue(WalletJobsTest.state(custid).contains("\"totalMoney\":\"0.00\""));
    }

    @Test
    public void depositSwitchPaysFromTheDepositWhenTheWalletIsShort() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000012"), "abc123");
        String custid = SystemUtil.getCustomerID(main);
        // The wallet and deposit amounts are equal, so the wallet holds nothing after the deposit
        // recharge and the wallet row must be refused.
        SharedProRentPayActivity pay = openRentPay(main, custid, "600", "600");
        pay.findViewById(R.id.tvGoToPay).performClick();
        AppRun.settle(1000);
        View sheet = popup();
        sheet.findViewById(R.id.rlYue).performClick();   // the wallet is empty: refused
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("可用余额不足"));
        // The refusal dialog is dismissed first, so that getLatestDialog below returns the
        // confirmation raised by the switch.
        refused.dismiss();
        sheet.findViewById(R.id.switchButton).performClick();
        AppRun.settle(300);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("押金足以支付"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
        assertTrue(confirm(pay, "123456") instanceof PayResultActivity);
        // Only the deposit figure is checked, as the stored text the server returns.
        assertTrue(WalletJobsTest.state(custid).contains("\"selfLeasePrice\":\"250.00\""));
    }

    @Test
    public void fingerprintLetsTheWalletPayPartThenAlipayPaysTheInstallFee() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000013"), "abc123");
        String custid = SystemUtil.getCustomerID(main);
        // The 1200 moved into the deposit leaves 100 in the wallet, the amount the money switch
        // later draws.
        fund(custid, "1300", "123456");
        call("AppWallet!walletMoneyToRecharge", "custid=" + custid + "&payRecharge=1200&code=" + StringUtil.sha1("123456"));
        GestureSPUtil.saveFingerPayStatus(main, true);   // turned on in the pay settings
        // The fingerprint service is a Robolectric shadow, so the test can report hardware and one
        // enrolled finger before the fingerprint screen asks.
        ShadowFingerprintManager sensor = Shadow.extract(main.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // rent the first product from its detail page, installed at a store
        main.findViewById(R.id.home_page).performClick();
        AppRun.settle(500);
        main.findViewById(R.id.more_sales_rent).performClick();
        RentProductActivity products = AppRun.next(main);
        products.findViewById(R.id.item_msg_layout).performClick();
        DetailPageActivity detail = AppRun.next(products);
        detail.findViewById(R.id.addToCart).performClick();
        AppRun.settle(1500);
        // On the dialog that adding to cart raises, the no_ button leads on to choosing an install
        // store, which is the screen started next.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_).performClick();
        SelectInstallStore stores = started(detail);
        AppRun.settle(2000);
        stores.confirmStore(null);
        SubmitRentOrder submit = started(stores);
        submit.findViewById(R.id.money_switch).performClick();   // the wallet's 100 pays part, after the fingerprint
        // The request intent is read before AppRun.next so it is still at hand for receiveResult
        // below.
        android.content.Intent asked = shadowOf(submit).peekNextStartedActivityForResult().intent;
        VerifyFingerPayActivity finger = AppRun.next(submit);
        // This callback lets the fingerprint screen set its result. Without it, the result passed
        // back below would carry no success.
        sensor.authenticationSucceeds();
        AppRun.settle(300);
        // Robolectric does not deliver results between activities on its own, so the fingerprint
        // screen's code and data are fed into the submit screen's result handling.
        shadowOf(submit).receiveResult(asked, shadowOf(finger).getResultCode(), shadowOf(finger).getResultIntent());
        AppRun.settle(1500);
        ((CheckBox) submit.findViewById(R.id.check_buy_agreement)).setChecked(true);
        Thread.sleep(2000);
        submit.findViewById(R.id.shareorder_submitOrder).performClick();
        // started() is used here because submitting can first fire permission intents, which have
        // no component.
        final PayInstallFeeActivity fee = started(submit);
        // What is left to pay after the wallet's part is shown as 100.00.
        assertEquals("¥ 100.00元", text(fee, R.id.pay_price));
        Thread.sleep(2000);
        fee.findViewById(R.id.zhifubao).performClick();   // the Alipay stand-in answers cancelled
        AppRun.settle(2000);
        // In this first attempt the payment returns cancelled, so no success is expected yet.
        assertEquals("退出了当前支付！", AppRun.toast());
        // paid later, from the order list's 付款, through to the success page
        fee.findViewById(R.id.back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 稍后支付
        CustomerRentOrdersActivity orders = AppRun.next(fee);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orders_integral)).getRefreshableView();
        // Row indexes in the adapter start after the pull-to-refresh header views, so the first
        // order sits at getHeaderViewsCount().
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.buy_btn).performClick();
        final PayInstallFeeActivity later = AppRun.next(orders);
        // The result is set before the tap so the payment call picks it up. The finally block
        // clears it so other tests see the default answer.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        try {
            Thread.sleep(2000);
            later.findViewById(R.id.zhifubao).performClick();
            assertTrue(AppRun.waitFor(WalletJobsTest.finished(later), 5000));
        } finally {
            PayTask.setResultForTest(null);
        }
        assertEquals("支付成功！", AppRun.toast());
        SubmitRentOrderSuccess done = AppRun.next(later);
        assertEquals(done.getString(R.string.submit_success_share), text(done, R.id.success_tip));
        String unpaid = call("AppNewOrder!showAllLeaseOrderListByStatus", "custid=" + custid + "&orderstatus=nopaid");
        // A success on the client alone leaves the order in state 22 among the unpaid orders. It
        // changes only when the server's notify endpoint is called.
        assertTrue(unpaid, unpaid.contains("\"orderState\":22"));   // paid only once the payment service says so
        String order = PayTask.lastOrderForTest();
        // The trade number lies between "out_trade_no=" and "&subject" in the last order string.
        // The +13 skips the 13 characters of "out_trade_no=", so for
        // "...out_trade_no=X1&subject..." it yields X1.
        call("notify", "trade_status=TRADE_SUCCESS&out_trade_no=" + order.substring(order.indexOf("out_trade_no=") + 13, order.indexOf("&subject")));
        // After the notify call, the same order is listed as in lease with state 19.
        assertTrue(call("AppNewOrder!showAllLeaseOrderListByStatus", "custid=" + custid + "&orderstatus=inlease").contains("\"orderState\":19"));
        // The wallet's 100 was spent on the install fee, so nothing is left.
        assertTrue(WalletJobsTest.state(custid).contains("\"totalMoney\":\"0.00\""));
    }

    /** The screen started last by the given one, past its permission requests. */
    private static <T extends Activity> T started(Activity from) throws Exception {
        // Started intents with no component, such as permission requests, are popped and dropped.
        // What remains at the head is the next real screen. If the queue empties, AppRun.next
        // decides what happens.
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return AppRun.next(from);
    }

    /**
     * Gives the user a wallet (with pay password 123456) and a deposit, has a one-hub lease order come to
     * rent due (50), then opens it from the me tab's unpaid orders and taps its pay-rent button.
     */
    private static SharedProRentPayActivity openRentPay(MainActivity main, String custid, String wallet, String deposit)
            throws Exception {
        fund(custid, wallet, "123456");
        call("AppWallet!walletMoneyToRecharge", "custid=" + custid + "&payRecharge=" + deposit + "&code=" + StringUtil.sha1("123456"));
        // The server returns the new order as JSON, and response.finalOrderNum is the key used to
        // edit the stored order below.
        String order = call("AppNewDetail!confirmOneLeaseOrderV2", "custid=" + custid + "&pid=1001&amount=1&installstoreid=S1&timestr=2030-01-02");
        // a month on, its rent (as much as the install fee here) is due: the stand-in keeps no calendar
        OrderJobsTest.stored("orders", new org.json.JSONObject(order).getJSONObject("response").getString("finalOrderNum"))
                .put("orderState", 17);
        main.findViewById(R.id.center_daifukuan).performClick();
        CustomerRentOrdersActivity orders = AppRun.next(main);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orders_integral)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // The first order's row is built through the adapter, not found on screen, and its pay
        // button is clicked.
        list.getAdapter().getView(first, null, list).findViewById(R.id.buy_btn).performClick();
        return AppRun.next(orders);
    }

    /** The pay sheet that the pay screen shows. */
    private static View popup() {
        // The sheet is the newest popup that the application's shadow recorded. The assertion
        // fails if it is already closed.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        return sheet.getContentView();
    }

    /** Enters the pay password on the screen the pay screen asked for, hands its answer back; returns the next screen. */
    private static Activity confirm(Activity pay, String code) throws Exception {
        // The pay screen started the password pad for a result, so its intent is kept for the
        // hand-back.
        android.content.Intent asked = shadowOf(pay).peekNextStartedActivityForResult().intent;
        WalletEnterPasswordActivity pad = AppRun.next(pay);
        pin(pad, code);
        AppRun.settle(1500);
        // The pad must close itself once the code is accepted. A wrong code keeps it open and
        // fails here.
        assertTrue(pad.isFinishing());
        shadowOf(pay).receiveResult(asked, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // The screen that the pay screen starts after handling the password result is what callers
        // inspect.
        return AppRun.next(pay);
    }
}
