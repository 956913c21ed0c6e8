/*
 * Opens ViewPagerActivity when an image is tapped, passing along the tapped image's index and the
 * full URL array so the pager can show the whole set starting at that image.
 */
package com.ralsazo.cbyshare.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.dataprocess.LogUtils;

public class ImageOnClickListener implements View.OnClickListener {
    int position;
    Context context;
    String[] urls;

    public ImageOnClickListener(int position, Context context, String[] urls) {
        // Position and URLs are captured when the listener is built, so each image needs its own
        // listener instance.
        this.position = position;
        this.context = context;
        this.urls = urls;
    }

    @Override
    public void onClick(View view) {
        LogUtils.i("position", position + "");
        Intent i = new Intent(context, ViewPagerActivity.class);
        // The extras are keyed "position" and "urls", and these names are what the receiving
        // activity has to read.
        i.putExtra("position", position);
        i.putExtra("urls", urls);
        context.startActivity(i);
    }
}
