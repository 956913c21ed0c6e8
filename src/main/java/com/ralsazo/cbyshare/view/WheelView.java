/*
 * Keeps one scroll offset, totalScrollY, measured from the item at initPosition. onDraw places
 * every item from that offset, and getSelectedPosition rounds it to the nearest item. A drag
 * changes the offset directly within limits. A fling passes velocityY to InertiaTimerTask, which
 * runs every 10 ms on a shared background executor. Other touch ends send MSG_SNAP to the
 * main-thread handler, whose snap() eases the offset onto the nearest item. cancelFuture runs
 * before any new drag, fling, snap or setItems, so that only one task moves the offset at a time.
 */
package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Vertical picker wheel of strings. Dragging scrolls it, a fling keeps it gliding
 * ({@link InertiaTimerTask}), and it always settles with one item on the centre line.
 */
public class WheelView extends View {

	/**
	 * Message code that the handler turns into a redraw on the main thread.
	 */
	static final int MSG_INVALIDATE = 1000;
	/**
	 * Message code that the handler turns into snap() on the main thread.
	 */
	static final int MSG_SNAP = 2000;
	/**
	 * Only sets the preferred height in onMeasure; onDraw draws whatever fits.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** The wheels of this app never wrap around from the last item to the first. */
	final boolean isLoop = false;
	/**
	 * Starts empty, so drawing and the getters work before setItems is called.
	 */
	List<String> items = new ArrayList<String>();
	/**
	 * Index of the item that sits on the centre line when totalScrollY is 0.
	 */
	int initPosition;
	/** Scroll distance from initPosition's item, in pixels; positive shows later items. */
	float totalScrollY;
	/**
	 * Row height in pixels (40 dp); every offset and clamp is a multiple or fraction of it.
	 */
	float itemHeightOuter;

	/**
	 * Bound to the main looper, so invalidate and snap run on the UI thread even when the message
	 * comes from the executor thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INVALIDATE) {
				invalidate();
			} else if (msg.what == MSG_SNAP) {
				snap();
			}
		}
	};

	/** One background timer for all wheels; it never keeps the process alive. */
	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "WheelView");
					thread.setDaemon(true);
					return thread;
				}
			});
	/**
	 * The running fling task; null or cancelled when none is running.
	 */
	private ScheduledFuture<?> future;
	/**
	 * The pending snap step, kept so that cancelFuture can remove it from the handler queue.
	 */
	private Runnable settle;
	private final GestureDetector gestureDetector;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Raw screen Y of the previous touch event, so the view's own movement does not shift the
	 * reference point.
	 */
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses scaledDensity, so the text follows the user's font-size setting.
		float sp = getResources().getDisplayMetrics().scaledDensity;
		centerPaint.setColor(Color.parseColor("#333333"));
		centerPaint.setTextSize(18 * sp);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setColor(Color.parseColor("#AAAAAA"));
		outerPaint.setTextSize(15 * sp);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		itemHeightOuter = 40 * getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Cancels first so that a fling never runs alongside an earlier fling or snap.
				cancelFuture();
				future = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY), 0, 10,
						TimeUnit.MILLISECONDS);
				// Returning true makes onTouchEvent return before its switch, so a fling's
				// ACTION_UP does not also send MSG_SNAP.
				return true;
			}
		});
	}

	public void setItems(List<String> items, int initPosition) {
		cancelFuture();
		this.items = items;
		// Clamps into range: with 10 items, 15 becomes 9 and -2 becomes 0; with an empty list, min
		// gives -1 and max lifts it to 0.
		this.initPosition = Math.max(0, Math.min(initPosition, items.size() - 1));
		// The offset is relative to initPosition, so it must restart at 0 for the new list.
		totalScrollY = 0;
		invalidate();
	}

	public int getSelectedPosition() {
		if (items.isEmpty()) {
			return 0;
		}
		// Example: height 80, offset 130 gives round(1.625) = 2 rows; with initPosition 3 that is
		// item 5, then clamped to the list.
		int position = initPosition + Math.round(totalScrollY / itemHeightOuter);
		return Math.max(0, Math.min(items.size() - 1, position));
	}

	public String getSelectedItem() {
		return items.isEmpty() ? null : items.get(getSelectedPosition());
	}

	/** Stops the gliding or settling task. */
	void cancelFuture() {
		if (settle != null) {
			handler.removeCallbacks(settle);
		}
		if (future != null && !future.isCancelled()) {
			// cancel(true) also interrupts the task if it is running; clearing the reference marks
			// that no task is left.
			future.cancel(true);
			future = null;
		}
	}

	/** Moves the wheel smoothly so the nearest item sits on the centre line. */
	private void snap() {
		cancelFuture();
		// The offset of the nearest item, e.g. (5 - 3) * 80 = 160.
		final float target = (getSelectedPosition() - initPosition) * itemHeightOuter;
		settle = new Runnable() {
			@Override
			public void run() {
				float rest = target - totalScrollY;
				if (Math.abs(rest) < 1) {
					totalScrollY = target;
				} else {
					// Closes a third of the remaining gap every 16 ms, e.g. 90, then 60, then 40;
					// under 1 px it lands exactly on target.
					totalScrollY += rest / 3;
					handler.postDelayed(this, 16);
				}
				invalidate();
			}
		};
		// Posted rather than run, so the first step happens on the handler's next turn.
		handler.post(settle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (itemHeightOuter * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float half = itemHeightOuter / 2;
		// Two lines, half an item above and below the centre, frame the selected row.
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
		for (int i = 0; i < items.size(); i++) {
			// The item's centre line; for initPosition at offset 0 it equals centerY.
			float y = centerY + (i - initPosition) * itemHeightOuter - totalScrollY;
			// Skips items more than one row beyond the top or bottom edge.
			if (y < -itemHeightOuter || y > getHeight() + itemHeightOuter) {
				continue;
			}
			// Only the item within half a row of the centre gets the larger, darker paint.
			Paint paint = Math.abs(y - centerY) < half ? centerPaint : outerPaint;
			// Shifting the baseline by -(ascent+descent)/2 centres the glyphs vertically on y.
			canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelFuture();
			lastY = event.getRawY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up lowers rawY and raises the offset, bringing later items into
			// view.
			totalScrollY += lastY - event.getRawY();
			lastY = event.getRawY();
			// Dragging may pass the ends by at most half an item.
			float min = -initPosition * itemHeightOuter - itemHeightOuter / 2;
			// Example: 10 items, initPosition 0 and height 80 give limits -40 and 760.
			float max = (items.size() - 1 - initPosition) * itemHeightOuter + itemHeightOuter / 2;
			totalScrollY = Math.max(min, Math.min(max, totalScrollY));
			invalidate();
			break;
		default:
			// A tap above or below the centre line moves to that item.
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& event.getEventTime() - event.getDownTime() < 200 && Math.abs(lastY - event.getRawY()) < 5) {
				// A quick tap with little movement jumps by whole rows; with height 400 and row
				// 80, a tap at y 300 rounds 1.25 to 1 row later.
				totalScrollY += Math.round((event.getY() - getHeight() / 2f) / itemHeightOuter) * itemHeightOuter;
			}
			// Every action other than down and move ends in a snap, including cancel and extra
			// pointers going down or up.
			handler.sendEmptyMessage(MSG_SNAP);
			break;
		}
		return true;
	}
}
