/*
 * Shows the payment settings screen, which has a back button, a way into the payment password
 * screen and a fingerprint-payment switch. The switch is rebuilt through setFinger on every
 * onResume, so its state is read again from the saved finger-pay flag and the live fingerprint
 * enrolment whenever the user comes back from the login, fingerprint or system settings screens it
 * opens. Toggling it asks to confirm turning finger pay off, hands off to another screen to turn
 * it on, or sends the user to enroll a fingerprint.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.FingerprintUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.SwitchButton;

public class PaySetActivity extends BaseActivity {

    private TextView titleMuddleText;
    private Button backButton;
    private SwitchButton fingerSwitch, gestureSwitch;
    private String resource;
    private TextView msg,no,ok;
    /**
     * Created once in onCreate. setFinger asks it whether the hardware is supported and whether
     * any fingerprints are enrolled.
     */
    private FingerprintCore mFingerprintCore;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_set);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("支付设定");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fingerSwitch = (SwitchButton) findViewById(R.id.finger_switch);
        mFingerprintCore = new FingerprintCore(this);
        resource=getIntent().getStringExtra("resource");

    }



    /**
     * Click handler that opens the payment password screen and passes type "other" as an extra.
     */
    public void goModifyPayPwd(View v){
        Intent intent=new Intent(this,WalletSetPasswordActivity.class);
        intent.putExtra("type","other");
        startActivity(intent);
    }


    /**
     * 初始化指纹设置
     */
    public void setFinger() {
        // Without hardware support the whole fingerprint row is hidden and no listener is
        // attached.
        if (mFingerprintCore.isSupport()) {
            // The saved flag and the live enrolment are both required. If every fingerprint is
            // removed in system settings, the switch shows off even while the flag is still true.
            if (GestureSPUtil.getFingerPayStatus(this)&&mFingerprintCore.isHasEnrolledFingerprints()) {
                fingerSwitch.setCheckedNoEvent(true);
            } else {
                fingerSwitch.setCheckedNoEvent(false);
            }
            fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An empty user id sends the user to login. The switch is not reverted here,
                    // but the next onResume sets it again from the saved state.
                    if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        if (mFingerprintCore.isHasEnrolledFingerprints()) {
                            // Undoes the user's toggle at once, so the switch only ends up on or
                            // off through the branches below or through a later onResume.
                            fingerSwitch.setCheckedNoEvent(isChecked?false:true);
                            if (GestureSPUtil.getFingerPayStatus(PaySetActivity.this)) {
                                // The flag is on, so this toggle asks to turn it off, which needs
                                // confirmation. Choosing "否" leaves both the switch and the flag
                                // unchanged.
                                DialogUtil.showCustomMsgDialog(activity, "是", "否", "是否确认关闭指纹支付？", new DialogListener() {
                                    @Override
                                    public void onClick() {
                                        fingerSwitch.setCheckedNoEvent(false);
                                        GestureSPUtil.saveFingerPayStatus(PaySetActivity.this, false);
                                    }
                                }, new DialogListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                });
                            } else {
                                // Turning finger pay on is handed to another screen, with the
                                // caller name and the requested state passed as extras.
                                Intent intent = new Intent(PaySetActivity.this, PayFingerPrintActivity.class);
                                intent.putExtra("resourse","PaySetActivity");
                                intent.putExtra("isChecked",isChecked);
                                startActivity(intent);
                            }

                        } else {  //跳转到系统设置
                            // With no fingerprints enrolled, the switch and the saved flag are
                            // both forced off and the system page for adding one is opened.
                            fingerSwitch.setCheckedNoEvent(false);
                            FingerprintUtil.openFingerPrintSettingPage(PaySetActivity.this);
                            GestureSPUtil.saveFingerPayStatus(PaySetActivity.this, false);
                            ToastCenterUtil.warningShowShort(PaySetActivity.this,"请添加指纹");
                        }
                    }
                }


            });

        } else {
            findViewById(R.id.fingerprint).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setFinger runs here and not in onCreate, so enrolment and the flag are checked again
        // after every return to this screen. A fresh listener is attached on each call.
        setFinger();
    }
}
