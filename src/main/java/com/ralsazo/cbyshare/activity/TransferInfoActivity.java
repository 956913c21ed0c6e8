/*
 * Shows how to make a transfer either by online banking or by Alipay, chosen by the boolean extra
 * "flag". It shows the matching panel and title, and it makes the title bar's right button copy
 * the matching account text to the clipboard.
 */
package com.ralsazo.cbyshare.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;

public class TransferInfoActivity extends BaseActivity {
    private Button backButton;
    private TextView titleMuddleText;
    private Button title_right_button;
    private LinearLayout wangyin_layout,zhifubao_layout;
    private boolean isOnlineBanking;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transfer_info);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_right_button = (Button) findViewById(R.id.title_right_button);
        // The right title button becomes a "copy account" action, and its listener depends on the
        // mode chosen below.
        title_right_button.setText("复制账号");
        // Without the extra, isOnlineBanking defaults to true and the online-banking view opens.
        isOnlineBanking=getIntent().getBooleanExtra("flag",true);
        titleMuddleText= (TextView) findViewById(R.id.title_muddle_text);
        wangyin_layout= (LinearLayout) findViewById(R.id.wangyin_layout);
        zhifubao_layout= (LinearLayout) findViewById(R.id.zhifubao_layout);
        // Exactly one of the two panels is made visible, and the copy listener is set in the same
        // branch, so the title, the visible panel and the copied text always belong to the same
        // mode.
        if(isOnlineBanking){
            titleMuddleText.setText("网银转账");
            wangyin_layout.setVisibility(View.VISIBLE);
            zhifubao_layout.setVisibility(View.GONE);
            title_right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText("00000000000000000");
                    // The toast uses the application context and confirms the copy without showing
                    // the copied text.
                    StringUtil.showToast(getApplicationContext(), "复制成功");
                }
            });
        }else{
            titleMuddleText.setText("支付宝转账");
            wangyin_layout.setVisibility(View.GONE);
            zhifubao_layout.setVisibility(View.VISIBLE);
            title_right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // In the Alipay mode the account string is copied instead of the bank number,
                    // and the same confirmation toast follows.
                    cmb.setText("pay@sharedemo.example");
                    StringUtil.showToast(getApplicationContext(), "复制成功");
                }
            });
        }
    }
}
