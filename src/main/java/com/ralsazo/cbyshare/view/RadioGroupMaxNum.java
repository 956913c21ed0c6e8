/*
 * Lays out radio buttons in rows that each hold up to maxNumber visible children, where RadioGroup
 * would use a single line. onMeasure gives each child a minimum width equal to its share of the
 * width, and adds one row height plus 10px for each row that starts. onLayout then places visible
 * children left to right and starts a new row at the same visible-child indices, so the two
 * methods must keep the same row rule.
 */
package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.ralsazo.cbyshare.R;

public class RadioGroupMaxNum extends RadioGroup {

    //	 每行最多放几个
    private int maxNumber = 2;

    public RadioGroupMaxNum(Context context) {
        super(context);

        setPadding(0, 0, 20, 0);
    }

    public RadioGroupMaxNum(Context context, int maxNumber) {
        super(context);

        setPadding(0, 0, 20, 0);
    }

    public RadioGroupMaxNum(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPadding(0, 0, 20, 0);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RadioGroupMaxNum);

        // Reads the first attribute of the RadioGroupMaxNum styleable, with two per row as the
        // default.
        maxNumber = a.getInt(0, 2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 10;
        int itemHeight = height;
        // Each child's share of the width after margins, e.g. width 630 with maxNumber 2 gives
        // (630-30)/2-10=290px.
        int itemWidth = (width - 30) / maxNumber - 10;

        int visiblechildCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            view.setMinimumWidth(itemWidth);

            if (view.getVisibility() != View.GONE) {
                // A spec of 0 is UNSPECIFIED, so the child measures at its natural size.
                view.measure(0, 0);

                itemHeight = view.getMeasuredHeight();

                // Height grows only when a visible child starts a new row, using that child's
                // height, e.g. five visible children, two per row and 40px tall give
                // 10+3*(40+10)=160.
                if (visiblechildCount % maxNumber == 0) {
                    height = height + itemHeight + 10;
                }
                visiblechildCount++;
            }
        }
        // The width comes from the spec size whatever the spec mode is.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // childTop tracks the bottom edge of the current row, so the first row's top lands at
        // 10+10=20.
        int childTop = 10;
        int childleft = 20;

        int heightPadding = 10;
        int widthPadding = 10;

        int childCount = this.getChildCount();
        int visibleIndex = 0;

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {

                int cHeight = child.getMeasuredHeight();
                int cWidth = child.getMeasuredWidth();

                // Rows break on the index among visible children, matching onMeasure.
                if (visibleIndex % maxNumber == 0) {
                    childleft = 20;
                    childTop = childTop + cHeight + heightPadding;
                } else {
                    // Moves right by this child's measured width plus 10px.
                    childleft = childleft + cWidth + widthPadding;
                }

                // Each child's top is worked out from the row bottom, so children of different
                // heights in one row share a bottom edge.
                child.layout(childleft, childTop - cHeight, childleft + cWidth,
                        childTop);
                visibleIndex++;

            }
        }
    }

}
