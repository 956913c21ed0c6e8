/*
 * Runs the gesture-password screen in one of three modes taken from the "function" extra: "open"
 * records a new pattern drawn twice, "close" verifies the saved pattern and then removes it, and
 * "check" verifies it before letting the user continue. Each finished pattern from ShapeLocker
 * must pass the four-point rule, is turned into a digit string, and is stored in capacityGesture
 * at index inputNum. It is then compared either with the previous entry or through GestureSPUtil.
 * inputNum is the shared attempt counter; in the verifying modes it can start from the "checkNum"
 * extra and is written back through GestureSPUtil when the user leaves by back or the return
 * button. Too many wrong attempts lead to forgetPassword, which logs off and opens LoginActivity.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.ShapeLocker;

import java.util.List;

public class GestureActivity extends Activity {
    ShapeLocker mShapeLocker1;
    TextView mTextView;
    TextView titleName;
    /**
     * Holds one digit string per attempt, indexed by inputNum; the five slots match the five
     * attempts allowed in the verifying modes.
     */
    final String[] capacityGesture= new String[5];
    static final String pwd_set2 = "再次输入以确定";
    static final String pwd_rule = "设置的密码至少包含4个点,请重新绘制";
    static final String pwd_check = "请验证手势密码";
    private Context context;
    private String function="open";
    /**
     * Counts attempts made so far; in open mode it also tells the first draw from the confirming
     * one.
     */
    private int inputNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        function=getIntent().getStringExtra("function");
        if(getIntent().hasExtra("checkNum")){
            // Carries over earlier wrong attempts, so the remaining-chances message continues from
            // that count rather than starting again at five.
            inputNum=getIntent().getIntExtra("checkNum",0);
        }
        setContentView(R.layout.gesture_main);
        mTextView = (TextView) findViewById(R.id.gesture_tv);
        titleName = (TextView) findViewById(R.id.tv_title);
        init();
        findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("check".equals(function)) {
                    forgetPassword(null);
                }
                // Saves the attempt count so a later launch can resume it; in check mode this
                // still runs after forgetPassword, while open mode stores nothing.
                if(!"open".equals(function)) {
                    GestureSPUtil.setGestureCheckNum(GestureActivity.this, inputNum);
                }
                finish();
            }
        });
    }
    //初始化手势密码控件并设置监听器
    private void init(){
        titleName.setText("手势密码");
        mShapeLocker1 = (ShapeLocker) findViewById(R.id.shapelocker1);
        mShapeLocker1.loadLightTheme();
        // 判断是否是验证手势或者关闭手势
        if (!"open".equals(function)) {
            // 输入正确密码
            reflesh(mShapeLocker1, pwd_check);
        } else {
            // 开启手势密码时隐藏忘记密码按钮
            (findViewById(R.id.gesture_forget)).setVisibility(View.GONE);
        }
        mShapeLocker1.setOnPatternListener(new ShapeLocker.OnPatternListener() {
            @Override//手势监听开始
            public void onPatternStart() { }
            @Override//手势清除监听
            public void onPatternCleared() { }
            @Override//每添加一个点监听
            public void onPatternCellAdded(List<ShapeLocker.Cell> pattern) { }
            @Override
            //划好密码图案的监听
            public void onPatternDetected(List<ShapeLocker.Cell> cells) {
                // A pattern under four points shows the rule message and uses up no attempt,
                // because inputNum is not incremented.
                if (fourRule(mShapeLocker1, cells, true)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                //点转数值作为密码
                for (int i = 0; i < cells.size(); i++) {
                    // Numbers the 3x3 grid row by row from 0 to 8, so each cell adds one digit;
                    // cells (row 0, col 1), (1,1), (2,1), (2,2) give "1478".
                    int b=cells.get(i).getRow()*3;
                    sb.append(cells.get(i).getColumn()+b);
                }
                capacityGesture[inputNum]=sb.toString();
                inputNum++;
                switch (function) {
                case "open":
                    if (inputNum < 2) {
                        // 第一次输入时提示再次输入
                        reflesh(mShapeLocker1, pwd_set2);
                    } else {
                        // 再次输入比较2次密码并保存
                        if(capacityGesture[0].equals(capacityGesture[1])){
                            mTextView.setText("密码设置成功");
                            GestureSPUtil.saveLockPattern(context, capacityGesture[0]);
                            finish();
                        }else{
                            error(mShapeLocker1, "两次密码不一致，请重新输入", false);
                            // Resetting to 0 makes the next draw a fresh first entry that
                            // overwrites slot 0.
                            inputNum=0;
                        }
                    }
                    break;
                case "close":
                    //验证是否正确，正确就关闭手势
                    int chechNum=GestureSPUtil.checkPattern(context, capacityGesture[inputNum-1]);
                    if (1 == chechNum){
                        GestureSPUtil.clearLock(context);
                        finish();
                    }else if (0 == chechNum){
                        if (inputNum >= 5){
                            // 五次密码错误
                            forgetPassword(null);
                        }else {
                            // The third miss, for example, gives inputNum 3 and a message offering
                            // 2 more chances.
                            int num=5-inputNum;
                            error(mShapeLocker1, "密码错误，还有"+num+"次机会", true);
                        }
                    }
                    break;
                case "check":
                    // 判断手势密码是否正确
                    int chechNumCheck=GestureSPUtil.checkPattern(context,capacityGesture[inputNum-1]);
                    if (1 == chechNumCheck){
                        finish();
                    }else if (0 == chechNumCheck){
                        if (inputNum >= 5){
                            // 五次密码错误
                            GestureSPUtil.clearLock(context);
                            forgetPassword(null);
                        }else {
                            int num=5-inputNum;
                            error(mShapeLocker1, "密码错误，还有"+num+"次机会", true);
                        }
                    }
                    break;
                }
            }
        });
    }
    //注销账号并跳转登录页
    public void forgetPassword(View view){
        // Logs off, drops the stored pattern and opens login; the finish call keeps this screen
        // from staying on the back stack.
        LoginUtil.logOff(this);
        GestureSPUtil.clearLock(context);
        ToastCenterUtil.warningShowShort(this,"手势密码已失效，请重新登陆");
        startActivity(new Intent(context,LoginActivity.class));
        finish();
    }
    // 以下为错误处理，显示提示信息时会适当添加左右移动
    private void error(final ShapeLocker mShapeLocker, final String content, boolean isFistSetting) {
        mTextView.setText(content);
        mShapeLocker.setDisplayMode(ShapeLocker.DisplayMode.Wrong);
        mTextView.setTextColor(Color.RED);
        // Shakes the message 8 px to the left and back, 100 ms per pass, repeated 3 more times in
        // reverse.
        TranslateAnimation shake = new TranslateAnimation(0, -8, 0, 0);
        shake.setInterpolator(new OvershootInterpolator());
        shake.setDuration(100);
        shake.setRepeatCount(3);
        shake.setRepeatMode(Animation.REVERSE);
        mTextView.startAnimation(shake);
        // After one second, reflesh restores the normal colour and clears the red pattern while
        // keeping the error text visible.
        mShapeLocker.postDelayed(new Runnable() {
            public void run() {
                reflesh(mShapeLocker, content);
            }
        }, 1000);
    }

    // 恢复正常显示颜色
    private void reflesh(ShapeLocker mShapeLocker, String string) {
        mTextView.setTextColor(Color.parseColor("#333333"));
        mTextView.setText(string);
        mShapeLocker.clearPattern();
    }

    // 密码规则判定
    private boolean fourRule(final ShapeLocker mShapeLocker, List<ShapeLocker.Cell> mChosenPattern, boolean isFistSetting) {
        // Returns true when the pattern is rejected; a null list is never rejected here.
        boolean result = false;

        // 判断密码是否少于4个点
        if (mChosenPattern != null && mChosenPattern.size() < 4) {
            // 错误情况提示
            error(mShapeLocker, pwd_rule, isFistSetting);
            result = true;
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        // Back works like the return button, so in check mode it cannot skip verification and logs
        // the user off instead.
        if("check".equals(function)){
            forgetPassword(null);
        }
        if(!"open".equals(function)) {
            GestureSPUtil.setGestureCheckNum(this, inputNum);
        }
        finish();
    }
}
