package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsazo.muiselimg.model.Mui_PhotoView;

/**
 * Zoomable page of the app's full-screen image viewer; the same view as the image picker's
 * {@link Mui_PhotoView}, under the name the app's screens use.
 */
public class PhotoView extends Mui_PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
