/*
 * Plays a short gold-reward animation with a message and then closes itself. onCreate reads an
 * HTML message from the "golddetail" extra, falling back to a default when it is empty, shows it
 * with a text animation, and loads a GIF through Glide. The handler finishes the activity: once
 * the GIF's total frame time has passed, or at once if loading fails.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralsazo.cbyshare.R;

public class GoldCollectActivity extends Activity {




	ImageView iv_gif;
	LinearLayout ll_gctext;
	TextView tv_gold_detail;
	String strGoldDetail;
	/**
	 * Any message finishes the activity; both Glide callbacks post one, and only the delay
	 * differs.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			GoldCollectActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_collect_activity);
		strGoldDetail=getIntent().getStringExtra("golddetail");
		// A missing or empty extra falls back to a fixed "gold increased" text.
		if (TextUtils.isEmpty(strGoldDetail))strGoldDetail="金币增加";

		iv_gif= (ImageView) findViewById(R.id.iv_gif);
		ll_gctext= (LinearLayout) findViewById(R.id.ll_gctext);
		tv_gold_detail= (TextView) findViewById(R.id.tv_gold_detail);

		Spanned spanned= Html.fromHtml(strGoldDetail ,null,null);
		tv_gold_detail.setText(spanned);

		Animation animation= AnimationUtils.loadAnimation(this, R.anim.gold_collect_text);
		ll_gctext.startAnimation(animation);

		Glide.with(this).load(R.drawable.gc).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<Integer, GlideDrawable>() {
			@Override
			public boolean onException(Exception arg0, Integer arg1, Target<GlideDrawable> arg2, boolean arg3) {
				// A load error closes the screen with zero delay instead of waiting.
				handler.sendEmptyMessageDelayed(0,0);
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, Integer arg1, Target<GlideDrawable> arg2, boolean arg3,
					boolean arg4) {
				// Sums the per-frame delays to get one playthrough's length; for example, 10
				// frames of 100 ms each give 1000 ms before the screen closes.
				GifDrawable drawable = (GifDrawable) resource;
				GifDecoder decoder = drawable.getDecoder();
				int count = drawable.getFrameCount();
				int total = 0;
				for (int i = 0; i < count; i++) {
					total += decoder.getDelay(i);
				}
				handler.sendEmptyMessageDelayed(0, total);
				return false;
			}
		}).into(new GlideDrawableImageViewTarget(iv_gif, 1));
	}





}
