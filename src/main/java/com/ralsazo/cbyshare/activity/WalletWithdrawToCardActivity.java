/*
 * Screen for withdrawing to a bank card: it sets the title and lets the back image finish the
 * screen. rl_to_select_charge_mode also sends its clicks to onClick.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

/**
 * @title 提现到银行卡
 */
public class WalletWithdrawToCardActivity extends BaseActivity implements View.OnClickListener{
	ImageView image_back;
	TextView title_muddle_text;
	
	RelativeLayout rl_to_select_charge_mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wallet_withdraw_to_card_activity);
		
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("提现到银行卡");
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		rl_to_select_charge_mode = (RelativeLayout) findViewById(R.id.rl_to_select_charge_mode);
		rl_to_select_charge_mode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the image_back and back ids are matched, so a click on rl_to_select_charge_mode has
		// no effect.
		int id = v.getId();
		if(id==R.id.image_back){
			finish();
		}else if(id==R.id.back){
			finish();
		}
	}
}
