package com.ralsazo.cbyshare.forum.controller;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralsazo.cbyshare.listener.ImageOnClickListener;

import org.xml.sax.XMLReader;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Makes the images of an HTML text clickable: a tap opens them all in ViewPagerActivity at the
 * tapped one. Html hands no img tag to a TagHandler, so the images are linked at the end of the
 * text.
 */
public class MyTagHandler implements Html.TagHandler {
	/**
	 * Used to open the image viewer from a tap.
	 */
	private Context context;

	public MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, final Editable output, XMLReader xmlReader) {
		// The parser wraps every text in an html element: its end is the end of the text.
		if (opening || !"html".equalsIgnoreCase(tag)) {
			return;
		}
		// getSpans gives no text order. Sorting makes images[i] the i-th image of the text,
		// matching urls[i].
		ImageSpan[] images = output.getSpans(0, output.length(), ImageSpan.class);
		Arrays.sort(images, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return output.getSpanStart(a) - output.getSpanStart(b);
			}
		});
		String[] urls = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			urls[i] = images[i].getSource();
		}
		for (int i = 0; i < images.length; i++) {
			// Each tap gets the full url list plus its own index, so the viewer opens at the
			// tapped image.
			final ImageOnClickListener listener = new ImageOnClickListener(i, context, urls);
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					listener.onClick(widget);
				}
			}, output.getSpanStart(images[i]), output.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
