package com.ralsazo.cbyshare.forum.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * TextView that shows a number by counting up (or down) to it from the number it showed before,
 * keeping the new number's decimal places. Text that is not a number is shown as it is.
 */
public class NumberAnimTextView extends TextView {

    private ValueAnimator animator;
    private BigDecimal shown = BigDecimal.ZERO;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberString(final String number) {
        // The old animation is cancelled first, or it would keep overwriting the text.
        if (animator != null) {
            animator.cancel();
        }
        final BigDecimal target;
        try {
            // A null number also throws here, and is then shown as empty text.
            target = new BigDecimal(number.trim());
        } catch (RuntimeException e) {
            setText(number);
            return;
        }
        final BigDecimal from = shown;
        // A negative scale becomes 0, so the text is plain digits. For example, "1E+3" shows as
        // 1000.
        final int scale = Math.max(0, target.scale());
        // shown jumps to the target at once. A call made mid-animation therefore counts from the
        // previous target, not from the value on screen.
        shown = target;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // The last frame uses target itself, so float error never shows in the final text.
                // Example: from 0 to 12.5, at f 0.5 the value is 6.25, shown as 6.3.
                BigDecimal value = f >= 1f ? target
                        : from.add(target.subtract(from).multiply(new BigDecimal(f)));
                setText(value.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            }
        });
        animator.start();
    }
}
