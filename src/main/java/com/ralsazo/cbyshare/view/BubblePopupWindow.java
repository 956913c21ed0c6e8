/*
 * Shows any content view inside a BubbleLayout as a popup placed beside a reference view, with the
 * bubble's leg pointing back at that view. setBubbleView wraps the content and must run before any
 * show call, because show sets the wrapper's leg and measures the content view. show turns the
 * requested side into the opposite leg orientation, measures the content with unspecified specs to
 * learn its natural size, and places the window in screen coordinates. Calling show while the
 * popup is already showing dismisses it instead, so repeated calls toggle it.
 */
package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralsazo.cbyshare.view.BubbleLayout.BubbleLegOrientation;

/**
 * 自定义气泡PopupWindow，依赖{@link BubbleLayout}
 */
public class BubblePopupWindow extends PopupWindow {
	private BubbleLayout bubbleView;
	private Context context;

	/**
	 * Create a new empty BubblePopupWindow
	 */
	public BubblePopupWindow(Context context) {
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable plus outside-touchable lets a tap outside the bubble close it, and with
		// clipping off the window may be placed partly past the screen edges.
		setFocusable(true);
		setOutsideTouchable(true);
		setClippingEnabled(false);

		// A background is set but made transparent, so only the BubbleLayout's own drawing is
		// visible.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Set the content view, wrapped in a new {@link BubbleLayout}.
	 * 
	 * @param view
	 *            the view that represents the popup content
	 */
	public void setBubbleView(View view) {
		bubbleView = new BubbleLayout(context);
		bubbleView.setBackgroundColor(Color.TRANSPARENT);
		bubbleView.addView(view);
 
		setContentView(bubbleView);
	}
	/*
	* 设置宽高
	* @param width  int 宽度
	* @param height int 高度
	*/

	public void setParam(int width, int height) {
		this.setWidth(width);
		this.setHeight(height);

	}

	/*
	 * @param parent 视图参照物
	 */
	public void show(View parent) {
		// Defaults to above the anchor and passes the full measured content width as the leg
		// offset.
		show(parent, Gravity.TOP, getMeasuredWidth());
	}

	/*
	* @param parent 视图参照物
	* @param gravity 指向 Gravity.LEFT, Gravity.RIGHT,Gravity.TOP,Gravity.BOTTOM
	*/
	public void show(View parent, int gravity) {
		// Uses half the measured content width as the leg offset.
		show(parent, gravity, getMeasuredWidth() / 2);
	}

	/*
	* @param parent 视图参照物
	* @param gravity 指向 Gravity.LEFT, Gravity.RIGHT,Gravity.TOP,Gravity.BOTTOM
	* @param bubbleOffset 气泡的偏移量
	*/
	public void show(View parent, int gravity, float bubbleOffset) {
		// An unrecognised gravity keeps the LEFT leg and matches no placement case below, so
		// nothing is shown.
		BubbleLegOrientation orien = BubbleLegOrientation.LEFT;

		if (!isShowing()) {
			switch (gravity) {
			case Gravity.TOP:
				orien = BubbleLegOrientation.BOTTOM;
				break;

			case Gravity.BOTTOM:
				orien = BubbleLegOrientation.TOP;
				break;

			case Gravity.LEFT:
				orien = BubbleLegOrientation.RIGHT;
				break;

			case Gravity.RIGHT:
				orien = BubbleLegOrientation.LEFT;
				break;
			default:
				break;
			}

			bubbleView.setBubbleParams(orien, bubbleOffset);

			int[] location = new int[2];
			parent.getLocationOnScreen(location);

			switch (gravity) {
			case Gravity.TOP:

				// Above the anchor with left edges aligned and the top raised by the content
				// height, e.g. an anchor at y=500 with 120px content puts the popup at y=380.
				showAtLocation(parent, 0, location[0], location[1] - getMeasureHeight());

				break;
			case Gravity.BOTTOM:

				// Below the anchor and centred on it, e.g. an anchor at x=100 that is 200 wide,
				// with content 160 wide, gives x=100-80+100=120.
				showAtLocation(parent, 0, location[0] - (getMeasuredWidth() / 2) + (parent.getWidth() / 2),
						location[1] + parent.getHeight());
				break;
			case Gravity.LEFT:

				// The popup's right edge meets the anchor's left edge, and it is raised by half
				// the anchor height.
				showAtLocation(parent, 0, location[0] - getMeasuredWidth(),
						location[1] - (parent.getHeight() / 2));
				break;

			case Gravity.RIGHT:

				showAtLocation(parent, 0, location[0] + parent.getWidth(),
						location[1] - (parent.getHeight() / 2));
				break;
			default:
				break;
			}

		} else {
			dismiss();
		}
	}

	public int getMeasureHeight() {
		// Measuring with UNSPECIFIED lets the content report its natural size, and this measure
		// runs again on every call.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		int popHeight = getContentView().getMeasuredHeight();
		return popHeight;
	}

	public int getMeasuredWidth() {
		getContentView().measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		int popWidth = getContentView().getMeasuredWidth();
		return popWidth;
	}

}
