/*
 * Sets the screen title and waits for taps. The back image, or a view with the back id, closes the
 * screen, and the next text opens WalletCardProvingActivity. The activity registers itself as the
 * click listener for the image and the text.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

public class WalletAddCardActivity extends BaseActivity implements OnClickListener{

	TextView title_muddle_text;
	ImageView image_back;
	TextView tv_add_card_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_add_card_activity);
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("添加银行卡");
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_add_card_next = (TextView) findViewById(R.id.tv_add_card_next);
		tv_add_card_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both back ids end in finish, so either back view closes this screen the same way.
		if (id == R.id.image_back) {
			finish();
		} else if (id == R.id.back) {
			finish();
		} else if(id == R.id.tv_add_card_next){
			Intent i =new Intent(this,WalletCardProvingActivity.class);
			startActivity(i);
		}
	}

}
