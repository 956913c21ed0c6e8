package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plain stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt). No payment is
 * made: pay answers the user-cancelled result, so the app shows "cancelled". Only a test may set
 * another answer, through {@link #setResultForTest(String)}.
 */
public class PayTask {
    /** The result the Alipay SDK gives when the user leaves the payment. */
    public static final String CANCELLED = "resultStatus={6001};memo={};result={}";

    private static String result = CANCELLED;
    private static String lastOrder;

    public PayTask(Activity activity) {
    }

    /** Answers the cancelled result (or a test's answer); never a paid one on its own. */
    public String pay(String orderInfo, boolean showLoading) {
        // Returns at once; the real PayTask blocks through its payment screen.
        lastOrder = orderInfo;
        return result;
    }

    /** For tests only: the answer of the next pay calls; null restores the cancelled result. */
    public static void setResultForTest(String answer) {
        result = answer == null ? CANCELLED : answer;
    }

    /** For tests only: the order the app handed over last (as the payment service sees it, with its out_trade_no). */
    public static String lastOrderForTest() {
        return lastOrder;
    }
}
