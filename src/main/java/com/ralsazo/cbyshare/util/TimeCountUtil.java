/*
 * Runs a countdown on a button: CountDownTimer calls onTick each interval, which disables the
 * button, shows the remaining seconds in red on a gray background, and onFinish restores the tip
 * text, clickability and white background. The caller starts it with the inherited start().
 */
package com.ralsazo.cbyshare.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.ralsazo.cbyshare.R;

public class TimeCountUtil extends CountDownTimer {
    private Button btn;
    private Activity mActivity;
    private String tip;
    /**
     * millisInFuture is the total duration and countDownInterval the tick spacing, both in
     * milliseconds; tip is the text restored when the countdown ends.
     */
    public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn, String tip) { //millisInFuture为总时长,countDownInterval为计时的时间间隔
        super(millisInFuture, countDownInterval);
        this.mActivity=mActivity;
        this.btn = btn;
        this.tip =tip;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);//防止重复点击
        // Integer division truncates, e.g. 59999 ms left shows 59.
        btn.setText("请等待" + millisUntilFinished / 1000+"秒");
        btn.setBackgroundResource(R.drawable.gray_bkg_border);
        Spannable span=new SpannableString(btn.getText().toString());//获取文字
        // Indices 3 to 5 cover the two characters after the three-character prefix 请等待: "59" is
        // fully red, a single digit also colors the following 秒, and a three-digit count leaves
        // its last digit uncolored.
        span.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//数字部分颜色变红
        btn.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btn.setText(tip);
        btn.setClickable(true);//获取验证码按钮
        btn.setBackgroundResource(R.drawable.white_bkg_border);
    }
}
