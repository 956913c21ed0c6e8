package com.ralsazo.dataprocess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Round avatar: a Volley NetworkImageView whose image is cut to the largest centred circle, with
 * a thin light ring around it.
 */
public class CircleImageView extends NetworkImageView {

	private final Path clip = new Path();
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a scale type from the layout, the photo fills the circle.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		ring.setStyle(Paint.Style.STROKE);
		ring.setColor(Color.parseColor("#EEEEEE"));
		ring.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side. A 100 x 60 view gives a radius of 30.
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// Restoring ends the clip, so drawing after super.onDraw is not limited to the circle.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// Inset by half the stroke, so the whole ring lies inside the clipped circle.
		canvas.drawCircle(cx, cy, radius - ring.getStrokeWidth() / 2, ring);
	}
}
