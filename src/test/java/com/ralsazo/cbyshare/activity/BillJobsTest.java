package com.ralsazo.cbyshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** Monthly rent bills: a paid rental's bill in the list, its detail, paying it from the wallet; the VIP card's orders. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    @Test
    public void payAMonthlyBillFromTheWallet() throws Exception {
        MainActivity main = AppRun.launch();
        OrderJobsTest.order(OrderJobsTest.user("13930000011", 2000, 1200), "lease", "&walletprice=1");
        AppRun.login(main, "13930000011", "abc123");
        main.findViewById(R.id.center_tomonthaccount).performClick();
        Bills4MonthRentActivity bills = OrderJobsTest.next(main);
        AppRun.settle(1500);
        // PullToRefreshListView wraps the real list, so rows are read from getRefreshableView();
        // this same rows object is checked again after the payment, so the list must update in
        // place.
        ListView rows = ((PullToRefreshListView) bills.findViewById(R.id.bills_listView)).getRefreshableView();
        assertTrue(OrderJobsTest.texts(rows).contains("待支付"));
        OrderJobsTest.click(rows, "1440.00");
        BillDetailActivity detail = OrderJobsTest.next(bills);
        // The expected heading is built from today's date as year and month followed by 租金, so
        // this check follows the clock the test runs under.
        assertTrue(OrderJobsTest.texts(detail.getWindow().getDecorView()).contains(new SimpleDateFormat("yyyy年MM月").format(new Date()) + "租金"));
        detail.findViewById(R.id.botton_gotoPay).performClick();
        final PayBill4MonthActivity pay = OrderJobsTest.next(detail);
        assertEquals("¥ 1440.00 元", AppRun.text(pay, R.id.pay_price));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // the back key asks first
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 继续支付
        // The negative button leaves the pay screen running, so the wallet payment can still be
        // tried from it.
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.walletPay).performClick();
        WalletEnterPasswordActivity pin = OrderJobsTest.next(pay);
        OrderJobsTest.pin(pin);
        AppRun.settle(1500);
        // Robolectric does not hand a finished screen's result to its caller, so the PIN screen's
        // code and result intent are passed to pay here, as onActivityResult would get them; pay
        // can finish only after this.
        shadowOf(pay).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // waitFor polls the looper for up to eight seconds, and the assertion fails if pay never
        // finishes.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        }, 8000));
        AppRun.settle(1500);
        assertTrue(OrderJobsTest.texts(rows).contains("已支付"));
        assertEquals("360.00", wallet());   // 2000 less the install fee 200 and the bill 1440
        bills.findViewById(R.id.staus_tv).performClick();   // only the unpaid ones: none left
        // The bill was the only unpaid one, so filtering by 未支付 leaves the list empty and the
        // no-data layout shows.
        OrderJobsTest.click(bills.findViewById(R.id.select_status_layout), "未支付");
        AppRun.settle(1500);
        assertEquals(View.VISIBLE, bills.findViewById(R.id.order_nodata_layout).getVisibility());
        // the paid rental gave a VIP card; its orders
        main.findViewById(R.id.center_card).performClick();
        // The card screen is reached from main, which is still underneath, not from the bill
        // screen.
        MyVipCardActivity card = OrderJobsTest.next(main);
        card.findViewById(R.id.llMore).performClick();
        VipCardOrdersActivity cardOrders = OrderJobsTest.next(card);
        String shown = OrderJobsTest.texts(cardOrders.getWindow().getDecorView());
        // Passing shown as the message puts every text of the screen into the failure report.
        assertTrue(shown, shown.contains("已预约") && shown.contains("锐驰 R17 五辐运动轮毂"));
    }

    @Test
    public void anEarlierMonthOfARentalOpensFromItsBill() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");   // renting four hubs since October
        main.findViewById(R.id.center_tomonthaccount).performClick();
        Bills4MonthRentActivity bills = OrderJobsTest.next(main);
        // This intent is only used to look up which receivers match the action; it is never sent.
        Intent paid = new Intent("payBillFinished");
        SecurityJobsTest.resume(bills);   // back on the screen it listens once for a bill paid, until it is gone
        assertEquals(1, shadowOf(bills.getApplication()).getReceiversForIntent(paid).size());
        AppRun.settle(1500);
        // The bill row is found by its amount text.
        OrderJobsTest.click(((PullToRefreshListView) bills.findViewById(R.id.bills_listView)).getRefreshableView(), "1920.00");
        BillDetailActivity detail = OrderJobsTest.next(bills);
        AppRun.settle(1500);
        OrderJobsTest.click(detail, "1984.00");   // October, among the rental's other months
        BillDetailActivity2 october = OrderJobsTest.next(detail);
        AppRun.settle(1500);
        assertEquals("2026年10月租金", AppRun.text(october, R.id.month_bill_tv));
        // This runs the bill screen's onDestroy, so the receiver count can be checked right after
        // it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bills);
        assertEquals(0, shadowOf(bills.getApplication()).getReceiversForIntent(paid).size());
    }

    /** The balance the server keeps for the logged-in user. */
    static String wallet() throws Exception {
        return new JSONObject(AppRun.call("AppWallet!toWalletMainPage", "custid=" + AppAplication.getInstance().getUserId_2()))
                .getJSONObject("response").getString("totalMoney");
    }
}
