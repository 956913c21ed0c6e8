/*
 * Decodes the picture at a reduced size, hands it to ClipView, and writes the framed square to a
 * JPEG on confirm. ClipView keeps one Matrix: onLayout sets it once so the picture fits the frame,
 * and drags and pinches then change it. onDraw dims everything outside the frame. clip replays the
 * same matrix onto a 300x300 canvas, so the saved image matches what the frame shows.
 */
package com.ralsazo.cbyshare.avatarutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像: shows the picture of extra "path" under a square frame; the user drags and pinches it,
 * and "确定" saves the framed part as a 300x300 JPEG in the cache folder and hands its path back
 * as "crop_image" (RESULT_OK). Back cancels.
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * Side of the saved image in pixels, whatever size the frame has on screen.
	 */
	private static final int CROP_SIZE = 300;
	private ClipView clipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		clipView = (ClipView) findViewById(R.id.clip_view);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = getIntent().getStringExtra("path");
		// Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled. A
		// 4000x3000 photo gives 4000 / 1200 = 3, which the decoder rounds down to a power of two,
		// 2, so it decodes at 2000x1500.
		BitmapFactory.decodeFile(path, options);
		// Large camera pictures are decoded at a smaller size; the crop is only 300 px.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1200);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file gives null; the screen closes without setResult, which the
		// caller receives as RESULT_CANCELED.
		if (bitmap == null) {
			ToastCenterUtil.errorShowShort(this, "图片读取失败");
			finish();
			return;
		}
		clipView.setImageBitmap(bitmap);
		findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.clip_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClip();
			}
		});
	}

	private void saveClip() {
		// Uses the matrix exactly as the user's gestures last left it.
		Bitmap clip = clipView.clip(CROP_SIZE);
		// The timestamp gives each crop a new file name in the cache folder.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			ToastCenterUtil.errorShowShort(this, "图片保存失败");
			// No result is set and the screen stays open, so the user can try again.
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("crop_image", file.getAbsolutePath());
		// The caller reads the absolute path from the crop_image extra.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The picture (moved and scaled by touch) under a centered square frame; the rest is dimmed.
	 */
	public static class ClipView extends ImageView {
		private final Matrix matrix = new Matrix();
		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint();
		private final ScaleGestureDetector scaleDetector;
		/**
		 * Previous touch point; every event updates it, so the next move pans by the difference.
		 */
		private float lastX, lastY;
		/**
		 * Set after the first layout that has a picture, so later layouts don't undo the user's
		 * moves.
		 */
		private boolean placed;

		public ClipView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.MATRIX);
			// Black at alpha 0x99, about 60%, for the area outside the frame.
			maskPaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float s = detector.getScaleFactor();
					// Scales about the fingers' focus point, so the spot between the fingers stays
					// in place.
					matrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
					return true;
				}
			});
		}

		/** Side of the frame: 4/5 of the shorter side of the view. */
		private int frameSide() {
			// A 1080x1920 view gives a frame of 1080 * 4 / 5 = 864 px.
			return Math.min(getWidth(), getHeight()) * 4 / 5;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// The picture starts centered, just covering the frame.
			if (!placed && getDrawable() != null && getWidth() > 0) {
				placed = true;
				int w = getDrawable().getIntrinsicWidth();
				int h = getDrawable().getIntrinsicHeight();
				// Scales by the shorter side so the picture covers the frame: a 2000x1500 bitmap
				// in an 864 px frame gets 0.576 and becomes 1152x864.
				float scale = (float) frameSide() / Math.min(w, h);
				matrix.setScale(scale, scale);
				// Centers the scaled picture in the view, and so over the frame.
				matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
				setImageMatrix(matrix);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			// Pans only with one finger and no pinch in progress, so a pinch does not also drag
			// the picture.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
					&& !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// Updated on every event, ACTION_DOWN included, so a drag starts from the finger's
			// first point without a jump.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int side = frameSide();
			int left = (getWidth() - side) / 2;
			int top = (getHeight() - side) / 2;
			canvas.save();
			// DIFFERENCE removes the frame from the clip, so the mask paints only around it.
			canvas.clipRect(left, top, left + side, top + side, Region.Op.DIFFERENCE);
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
			canvas.restore();
			// Drawn after restore so the outline is not clipped away with the frame.
			canvas.drawRect(left, top, left + side, top + side, framePaint);
		}

		/** The framed part of the picture, scaled to size x size. */
		Bitmap clip(int size) {
			int side = frameSide();
			// RGB_565 has no alpha, like the JPEG it becomes; the white fill shows wherever the
			// picture does not cover the frame.
			Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(out);
			canvas.drawColor(Color.WHITE);
			// Maps frame pixels to output pixels: an 864 px frame into 300 gives k ≈ 0.347.
			float k = (float) size / side;
			canvas.scale(k, k);
			// Moves the frame's top-left corner to the origin, then the view's matrix places the
			// picture as it is on screen.
			canvas.translate(-(getWidth() - side) / 2f, -(getHeight() - side) / 2f);
			canvas.concat(matrix);
			getDrawable().draw(canvas);
			return out;
		}
	}
}
