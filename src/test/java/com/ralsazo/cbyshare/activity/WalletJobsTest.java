/*
 * Drives the wallet screens end to end against the StubServer, mixing taps on the screens with
 * direct server calls made through AppRun.call. register() creates an account on the server and
 * fund() tops it up and sets its pay password there, so a test can start past the screens other
 * tests cover. state() reads the wallet page JSON, and balances are checked by matching quoted
 * money strings in it. pin() presses the number pads. Where the result arrives asynchronously,
 * finished() and shown() build conditions that AppRun.waitFor polls until they hold or time runs
 * out.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.call;
import static com.ralsazo.cbyshare.AppRun.text;
import static com.ralsazo.cbyshare.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The wallet jobs, from the me tab's wallet: set the pay password by SMS, top up, records, withdraw,
 * pay a deposit from the wallet and take it back, by pay password or fingerprint; an expired login token.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Test
    public void firstWalletVisitSetsThePayPasswordBySms() throws Exception {
        MainActivity main = AppRun.launch();
        String phone = register("13940000001");
        AppRun.login(main, phone, "abc123");
        main.findViewById(R.id.center_money).performClick();
        MyWalletActivity wallet = AppRun.next(main);
        // A new account starts with a balance of 0.00.
        assertEquals("0.00", text(wallet, R.id.tv_totle_money));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CheckPhoneActivity check = AppRun.next(wallet);
        check.findViewById(R.id.tv_getCode).performClick();
        AppRun.settle(1500);
        // Wallet SMS codes are issued under type "wallet".
        AppRun.type(check, R.id.et_code, StubServer.smsCode(phone, "wallet"));
        check.findViewById(R.id.tv_check_code).performClick();
        WalletSetPasswordActivity first = AppRun.next(check);
        // The first pad takes the password, and a second pad must get the same six digits to
        // confirm it.
        pin(first, "123456");
        WalletSetPasswordActivity again = AppRun.next(first);
        pin(again, "654321");   // not the same twice: refused
        assertEquals("两次输入密码不一致，请重新输入", toast());
        // Six deletes clear the confirm pad before it is entered again.
        for (int i = 0; i < 6; i++) {
            again.findViewById(R.id.rl_pw_del).performClick();
        }
        pin(again, "123456");
        AppRun.settle(2000);
        // A matching confirmation closes the check screen and both pads.
        assertTrue(again.isFinishing() && first.isFinishing() && check.isFinishing());
        String custid = SystemUtil.getCustomerID(main);
        // The server accepts the SHA-1 of 123456 as the old pay code with status 0, so the
        // password set through the screens is now stored there.
        assertTrue(call("AppWallet!verifyOldPayCodeWallet", "custid=" + custid + "&oldcode=" + StringUtil.sha1("123456")).contains("\"status\":0"));
    }

    @Test
    public void topUpIsCreditedOncePaidThenWithdrawAndRecords() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000002"), "abc123");
        String custid = SystemUtil.getCustomerID(main);
        main.findViewById(R.id.center_money).performClick();
        MyWalletActivity wallet = AppRun.next(main);
        ShadowDialog.getLatestDialog().dismiss();   // the set-password question: later
        wallet.findViewById(R.id.rl_charge).performClick();
        final WalletChargeActivity charge = AppRun.next(wallet);
        // The settle lets the amount be read before paying.
        AppRun.type(charge, R.id.et_price, "200");
        AppRun.settle(1000);
        charge.findViewById(R.id.tv_pay).performClick();   // the Alipay stand-in answers cancelled
        AppRun.settle(2000);
        assertEquals("退出了当前支付！", toast());
        // Result status 9000 makes the next payment succeed; the finally block puts the default
        // back even if the wait fails, so later tests are not paid for.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        try {
            Thread.sleep(2000);
            charge.findViewById(R.id.tv_pay).performClick();
            // waitFor polls until the charge screen finishes, for up to 5000 ms.
            assertTrue(AppRun.waitFor(finished(charge), 5000));
        } finally {
            PayTask.setResultForTest(null);
        }
        assertTrue(state(custid).contains("\"totalMoney\":\"0.00\""));   // credited only once the payment service says so
        String order = PayTask.lastOrderForTest();
        // The trade number runs from just after "out_trade_no=" (13 characters) up to "&subject",
        // so the order string must hold out_trade_no right before subject: in
        // "out_trade_no=W1&subject=x" it is "W1".
        String tradeNo = order.substring(order.indexOf("out_trade_no=") + 13, order.indexOf("&subject"));
        call("notify", "trade_status=TRADE_SUCCESS&out_trade_no=" + tradeNo);   // as the payment service does

        call("AppWallet!setPayCodeWallet", "custid=" + custid + "&newcode=" + StringUtil.sha1("123456"));   // set as in the first test
        wallet.findViewById(R.id.rl_withdraw).performClick();
        WalletWithdrawActivity withdraw = AppRun.next(wallet);
        // The first withdraw row is chosen and filled in: the account, the name and 120.
        View row = ((ViewGroup) withdraw.findViewById(R.id.ll_withdraw_items)).getChildAt(0);
        row.findViewById(R.id.rl_check).performClick();
        ((EditText) row.findViewById(R.id.et_ad_user)).setText("pay@example.com");
        ((EditText) row.findViewById(R.id.et_ad_name)).setText("张三");
        ((EditText) row.findViewById(R.id.et_num)).setText("120");
        withdraw.findViewById(R.id.tv_withdraw_next).performClick();
        WalletCheckWithdrawActviity check = AppRun.next(withdraw);
        // The confirm screen shows the amount with two decimals.
        assertEquals("120.00", text(check, R.id.tv_withdraw_sum));
        check.findViewById(R.id.tv_withdraw_ready).performClick();
        WalletEnterPasswordActivity pay = AppRun.next(check);
        // 654321 is not the pay password, so the server refuses it and a dialog says so.
        pin(pay, "654321");
        AppRun.settle(1500);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("支付密码有误"));
        // The positive button clears the pad for another try.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // retry
        AppRun.settle(300);
        pin(pay, "123456");
        WalletWithdrawSuccessActivity done = AppRun.next(pay);
        assertEquals("1-3个工作日", text(done, R.id.tv_reach));
        // 200 topped up less 120 withdrawn leaves 80.00.
        assertTrue(state(custid).contains("\"totalMoney\":\"80.00\""));
        String sent = AppRun.tapLogged(pay.findViewById(R.id.tv_pw_7), 1500);   // a seventh digit on the pad left behind
        assertFalse(sent, sent.contains("submitWalletList"));   // sends no second withdrawal
        // the records: both trades, the incomes alone, one's detail
        done.findViewById(R.id.tv_go_tradedetails).performClick();
        WalletDetailActivity records = AppRun.next(done);
        ListView list = (ListView) records.findViewById(R.id.lv_wallet_detail);
        // The whole list holds the top-up, the withdrawal and the footer.
        assertEquals(3, list.getCount());   // two trades and the list's footer
        // The income filter loads again from the server and keeps only the top-up, plus the
        // footer.
        records.findViewById(R.id.ll_detail_title_income).performClick();
        AppRun.settle(1500);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);   // the footer: nothing to open
        // Position 0 is the top-up, whose detail shows "钱包充值" and 200.00.
        list.performItemClick(null, 0, 0);
        WalletDetailDetailActivity detail = AppRun.next(records);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("钱包充值") && shown.contains("200.00"));
    }

    @Test
    public void depositIsPaidByPasswordAndRefundedByFingerprint() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000004"), "abc123");
        String custid = SystemUtil.getCustomerID(main);
        // 300 is paid in and the pay password set to 123456 without going through the screens.
        fund(custid, "300", "123456");
        main.findViewById(R.id.center_money).performClick();
        MyWalletActivity wallet = AppRun.next(main);
        wallet.findViewById(R.id.rl_deposit_charge).performClick();
        DepositActivity deposit = AppRun.next(wallet);
        // One tyre makes the least deposit 150.00.
        deposit.findViewById(R.id.tyre_plus).performClick();
        AppRun.settle(1000);
        assertEquals("¥ 150.00", text(deposit, R.id.atLeast_deposit_price));
        AppRun.type(deposit, R.id.recharge_deposit_price, "150");
        deposit.findViewById(R.id.pay_deposit).performClick();
        PayDepositActivity pay = AppRun.next(deposit);
        pay.findViewById(R.id.wallet).performClick();
        final WalletEnterPasswordActivity pad = AppRun.next(pay);
        pin(pad, "123456");
        // The pad closes once the server answers; paying also finishes the deposit and pay
        // screens.
        assertTrue(AppRun.waitFor(finished(pad), 5000));
        assertTrue(deposit.isFinishing() && pay.isFinishing());
        String now = state(custid);
        // 300 less the 150 deposit leaves 150.00 in the wallet, and 150.00 is held as deposit.
        assertTrue(now, now.contains("\"totalMoney\":\"150.00\"") && now.contains("\"selfLeasePrice\":\"150.00\""));

        GestureSPUtil.saveFingerPayStatus(main, true);   // turned on in the pay settings
        // Robolectric's fingerprint shadow is made to report hardware and one enrolled
        // fingerprint, so the refund is confirmed by fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(main.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        wallet.findViewById(R.id.rl_deposit_back).performClick();
        DepositBackActivity back = AppRun.next(wallet);
        back.findViewById(R.id.tv_deposit_back_ready).performClick();   // nothing chosen yet
        assertEquals("请至少选择一条信息进行操作！", toast());
        back.findViewById(R.id.rl_check_deposit).performClick();
        back.findViewById(R.id.tv_deposit_back_ready).performClick();
        FingerOrPasswordActivity finger = AppRun.next(back);
        // One failed match leaves 4 of the tries.
        sensor.authenticationFails();
        assertEquals("指纹验证失败,还有4次验证次数", text(finger, R.id.auth_text));
        sensor.authenticationSucceeds();
        DepositBackSuccessActivity done = AppRun.next(finger);
        assertEquals("押金已退回钱包", text(done, R.id.tvDes));
        now = state(custid);
        // The 150 deposit returns to the wallet: 150 + 150 = 300.00, and no deposit is held.
        assertTrue(now, now.contains("\"totalMoney\":\"300.00\"") && now.contains("\"selfLeasePrice\":\"0.00\""));
    }

    @Test
    public void forgottenPayPasswordIsResetBySmsAndTheNewOnePays() throws Exception {
        MainActivity main = AppRun.launch();
        String phone = register("13940000006");
        AppRun.login(main, phone, "abc123");
        String custid = SystemUtil.getCustomerID(main);
        fund(custid, "300", "123456");
        main.findViewById(R.id.center_money).performClick();
        MyWalletActivity wallet = AppRun.next(main);
        wallet.findViewById(R.id.rl_deposit_charge).performClick();
        DepositActivity deposit = AppRun.next(wallet);
        AppRun.type(deposit, R.id.recharge_deposit_price, "100");
        deposit.findViewById(R.id.pay_deposit).performClick();
        PayDepositActivity pay = AppRun.next(deposit);
        pay.findViewById(R.id.wallet).performClick();
        WalletEnterPasswordActivity pad = AppRun.next(pay);
        // 111111 is wrong, since fund set 123456.
        pin(pad, "111111");
        AppRun.settle(1500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // forgot it
        AppRun.settle(300);
        // The SMS check is started from the pad itself.
        CheckPhoneActivity check = AppRun.next(pad);
        check.findViewById(R.id.tv_getCode).performClick();
        AppRun.settle(1500);
        AppRun.type(check, R.id.et_code, StubServer.smsCode(phone, "wallet"));
        check.findViewById(R.id.tv_check_code).performClick();
        WalletSetPasswordActivity first = AppRun.next(check);
        pin(first, "222222");
        WalletSetPasswordActivity again = AppRun.next(first);
        pin(again, "222222");
        AppRun.settle(1500);
        // The reset closes the check screen; the pay screen stays open, so paying by wallet is
        // tapped again.
        assertTrue(check.isFinishing());
        pay.findViewById(R.id.wallet).performClick();
        final WalletEnterPasswordActivity pad2 = AppRun.next(pay);
        // The new password 222222 pays the 100 deposit.
        pin(pad2, "222222");
        assertTrue(AppRun.waitFor(finished(pad2), 5000));
        assertTrue(state(custid).contains("\"selfLeasePrice\":\"100.00\""));
    }

    @Test
    public void aBankCardIsAddedWithTheSmsCodeOfItsPhone() throws Exception {
        MainActivity main = AppRun.launch();
        String phone = register("13940000005");
        AppRun.login(main, phone, "abc123");
        // no screen of the app starts the add-card page: it is opened here as its own caller would
        WalletAddCardActivity add = org.robolectric.Robolectric.setupActivity(WalletAddCardActivity.class);
        add.findViewById(R.id.tv_add_card_next).performClick();
        WalletCardProvingActivity prove = AppRun.next(add);
        AppRun.type(prove, R.id.et_card_no, "6222020200112233445");
        AppRun.type(prove, R.id.et_real_name, "张三");
        AppRun.type(prove, R.id.et_id_card, "110101199001011234");
        AppRun.type(prove, R.id.et_phone, phone);
        prove.findViewById(R.id.tv_getCode).performClick();
        AppRun.settle(1500);
        AppRun.type(prove, R.id.et_code, "000000");   // a wrong code is refused and the screen stays
        prove.findViewById(R.id.tv_card_proving).performClick();
        AppRun.settle(1500);
        assertEquals("验证码错误", toast());
        // The card's phone is the account's phone, and its code is issued under type "wallet".
        AppRun.type(prove, R.id.et_code, StubServer.smsCode(phone, "wallet"));
        prove.findViewById(R.id.tv_card_proving).performClick();
        // The screen closes only after the server accepts the right code.
        assertTrue(AppRun.waitFor(finished(prove), 5000));
        assertEquals("银行卡绑定成功", toast());
    }

    @Test
    public void theDepositCalculatorOfABannerPagePricesHubsAndTyres() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, register("13940000007"), "abc123");
        ((ViewGroup) main.findViewById(R.id.imagePager)).getChildAt(0).performClick();
        WebviewShowActivity page = AppRun.next(main);
        // The wait gives the page time to load before the loaded URL is read.
        Thread.sleep(2000);
        WebView web = (WebView) page.findViewById(R.id.wvShow);
        // The page's address less its base is the stub path, and its content carries the cbyshare
        // link that opens the calculator.
        assertTrue(call(shadowOf(web).getLastLoadedUrl().replace("http://api.example/", ""), "").contains("cbyshare://DepositCalculatorActivity"));
        // The link is handed to the WebViewClient as a tap on it in the page would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cbyshare://DepositCalculatorActivity");
        final DepositCalculatorActivity calculator = AppRun.next(page);
        assertTrue(shown(calculator, R.id.tv_hub_single, "300"));   // the prices, and the ids that each sum asks for
        calculator.findViewById(R.id.tv_minus_tyre_num).performClick();   // stays at 0
        // each tap asks the server again, so the next one waits for its sum, as a user's would: 4 tyres x 150, then 2 hubs x 300
        for (int i = 1; i <= 6; i++) {
            calculator.findViewById(i <= 4 ? R.id.tv_plus_tyre_num : R.id.tv_plus_hub_num).performClick();
            // Taps 1 to 4 add tyres at 150 and taps 5 and 6 add hubs at 300: after tap 5 the sum
            // is 4x150 + 1x300 = ¥900.00, after tap 6 ¥1200.00.
            String sum = "¥" + (Math.min(i, 4) * 150 + Math.max(i - 4, 0) * 300) + ".00";
            assertTrue(sum + " after tap " + i, shown(calculator, R.id.tv_deposit_sum, sum));
        }
        AppRun.type(calculator, R.id.hub_selectnum, "");   // a cleared count is read as 0
        // From a count of 0, plus makes 1 hub, so the sum is 4x150 + 300 = ¥900.00.
        calculator.findViewById(R.id.tv_plus_hub_num).performClick();
        assertTrue(shown(calculator, R.id.tv_deposit_sum, "¥900.00"));
        AppRun.type(calculator, R.id.et_deposit_to_charge, "900");   // the amount chosen goes on to be paid
        calculator.findViewById(R.id.tv_deposit_charge_next).performClick();
        DepositActivity deposit = AppRun.next(calculator);
        // The amount typed into the calculator carries over to the deposit screen, and on to the
        // pay screen as "rechargeDeposit".
        assertEquals("900", text(deposit, R.id.recharge_deposit_price));
        deposit.findViewById(R.id.pay_deposit).performClick();
        assertEquals("900", AppRun.<PayDepositActivity>next(deposit).getIntent().getStringExtra("rechargeDeposit"));
    }

    static boolean shown(final Activity screen, final int id, final String value) throws Exception {
        // The text is read again until it equals value or 10000 ms pass, since each sum comes back
        // from the server.
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(screen, id));
            }
        }, 10000);
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndARefusedRefreshEndsTheLogin() throws Exception {
        MainActivity main = AppRun.launch();
        String phone = register("13940000014");
        AppRun.login(main, phone, "abc123");
        String custid = SystemUtil.getCustomerID(main);
        fund(custid, "300", "123456");
        // All of the account's tokens are expired before the wallet asks for its data.
        StubServer.expireTokens(custid);
        main.findViewById(R.id.center_money).performClick();
        // The wallet still shows 300.00, so the app refreshed the expired token and asked again.
        assertTrue(shown(AppRun.<MyWalletActivity>next(main), R.id.tv_totle_money, "300.00"));
        // Expiring again finds exactly one token, the one from the single refresh.
        assertEquals(1, StubServer.expireTokens(custid));   // the token of one refresh login
        // the password is changed on another phone: the next refresh is refused and ends the login here
        call("user-updatePasswordssl", "phone=" + phone + "&oldpassword=" + StringUtil.sha1("abc123") + "&password=" + StringUtil.sha1("abc456"));
        main.findViewById(R.id.center_money).performClick();
        AppRun.next(main);
        // With the refresh refused, the app is logged out and its stored token is cleared.
        assertFalse(AppAplication.getInstance().isLogin());
        assertEquals("", SystemUtil.getOauthToken(main));
    }

    static String state(String custid) throws Exception {
        // The wallet page's JSON is returned as text; callers match fields such as "totalMoney" in
        // it.
        return call("AppWallet!toWalletMainPage", "custid=" + custid);
    }

    /** As the wallet top-up and the payment service would: pays amount into the wallet and sets the pay password. */
    static void fund(String custid, String amount, String pin) throws Exception {
        // The server signs a wallet top-up order of amount; the notify call then marks that trade
        // paid, so the amount is credited.
        String signed = call("AppLeasePay!payForSingleOrderSeverSignRecharge", "type=wallet&custid=" + custid + "&price=" + amount);
        // The trade number is read from response.out_trade_no of the signed order.
        String tradeNo = new org.json.JSONObject(signed).getJSONObject("response").getString("out_trade_no");
        call("notify", "trade_status=TRADE_SUCCESS&out_trade_no=" + tradeNo);
        // The pin is stored as its SHA-1.
        call("AppWallet!setPayCodeWallet", "custid=" + custid + "&newcode=" + StringUtil.sha1(pin));
    }

    static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is the sign that a screen has got its result and closed.
                return screen.isFinishing();
            }
        };
    }

    /** Presses the six digits on the password pad, then "next" where the pad has one. */
    static void pin(Activity pad, String digits) {
        int[] keys = {R.id.tv_pw_0, R.id.tv_pw_1, R.id.tv_pw_2, R.id.tv_pw_3, R.id.tv_pw_4, R.id.tv_pw_5, R.id.tv_pw_6,
                R.id.tv_pw_7, R.id.tv_pw_8, R.id.tv_pw_9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its key index; any character but 0 to 9 falls
            // outside the ten keys.
            pad.findViewById(keys[c - '0']).performClick();
        }
        if (pad.findViewById(R.id.tv_go_next) != null) {   // the pay pad sends on the sixth digit by itself
            pad.findViewById(R.id.tv_go_next).performClick();
        }
    }

    /** The texts that a screen shows. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only a shown TextView counts, EditTexts included, and each text ends with a newline.
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth first in layout order, so texts come out in the order the
        // screen holds them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Registers a new user with password abc123 on the server, as the register screen does; returns the phone. */
    static String register(String phone) throws Exception {
        // The captcha is made first, since the SMS request below sends StubServer's captcha code
        // with it.
        call("createcaguecode", "");
        call("user-sendMessagessl", "type=0&phone=" + phone + "&imageidentification=" + StubServer.captchaCode());
        // The SMS code of type "0" and the password abc123 complete the registration.
        call("user-checkPhoneCodeNewssl", "type=0&phone=" + phone + "&password=abc123&authCode=" + StubServer.smsCode(phone, "0"));
        return phone;
    }
}
