/*
 * A vertical wheel that draws the adapter's items around a middle row, which also carries the
 * label. Touch moves offset, and the middle item steps whenever the offset passes half a row. A
 * tap inside the touch slop jumps to the row tapped, and settle then clears the offset and reports
 * the item if it differs from the one held at the finger's DOWN.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * Part of the working replacement for the bigkoo pickerview library: a vertical wheel of the
 * adapter's items with the chosen one in the middle (followed by the label). Dragging turns it
 * item by item, tapping a row above or below turns it to that row; when the finger lifts it
 * settles on the middle item and reports it if it changed. Cyclic wheels wrap around.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private String label;
    private boolean cyclic = true;
    private float textSize;
    private float offset;
    private float downY;
    private float lastY;
    private int downItem;
    private final int touchSlop;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    /** The middle item, within the adapter's range when it has items. */
    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return Math.max(currentItem, 0);
        }
        if (cyclic) {
            return ((currentItem % count) + count) % count;
        }
        return Math.max(0, Math.min(currentItem, count - 1));
    }

    /** size in sp. */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        centerPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        float step = itemHeight();
        canvas.drawLine(0, centerY - step / 2, getWidth(), centerY - step / 2, linePaint);
        canvas.drawLine(0, centerY + step / 2, getWidth(), centerY + step / 2, linePaint);
        if (count == 0) {
            return;
        }
        int current = getCurrentItem();
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = current + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(index));
            Paint paint = textPaint;
            if (i == 0) {
                paint = centerPaint;
                if (label != null) {
                    text = text + label;
                }
            }
            canvas.drawText(text, getWidth() / 2f, centerY + i * step + offset - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downItem = getCurrentItem();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > step / 2 && (cyclic || getCurrentItem() > 0)) {
                    currentItem = getCurrentItem() - 1;
                    offset -= step;
                }
                while (offset < -step / 2 && (cyclic || getCurrentItem() < count() - 1)) {
                    currentItem = getCurrentItem() + 1;
                    offset += step;
                }
                invalidate();
                return true;
            // Lifting the finger settles at once with no fling or inertia, unlike the library's
            // wheel, which keeps turning after a fast swipe.
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / step);
                    currentItem = getCurrentItem() + rows;
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        offset = 0;
        currentItem = getCurrentItem();
        invalidate();
        if (listener != null && currentItem != downItem) {
            listener.onItemSelected(currentItem);
        }
    }
}
