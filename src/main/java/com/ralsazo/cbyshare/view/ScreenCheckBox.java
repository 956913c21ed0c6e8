/*
 * Marks the checked state in the text itself: checking adds a check-mark character in front and
 * turns the text red, and unchecking removes the first character and turns it black again. Each
 * constructor installs the listener first and then adds the mark if the box starts out checked.
 * getCheckBoxText returns the label without the mark.
 */
package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 筛选页面checkbox自定义样式
 */
public class ScreenCheckBox extends CheckBox {

    public ScreenCheckBox(Context context) {
        super(context);
        setOnCheckedChangeListener();
        setTextStyle();
    }


    public ScreenCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener();
        setTextStyle();
    }

    public ScreenCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnCheckedChangeListener();
        setTextStyle();
    }

    /**
     * Replaces any listener set earlier, and any later call to setOnCheckedChangeListener would
     * stop the text marking.
     */
    public void setOnCheckedChangeListener() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("√" + buttonView.getText());
                    buttonView.setTextColor(Color.parseColor("#d52c34"));
                } else {
                    // 去掉‘√’
                    if (buttonView.getText().toString().contains("√")) {
                        // Removes the first character, where the checked branch placed the mark.
                        buttonView.setText(getText().subSequence(1, buttonView.getText().length()));
                        buttonView.setTextColor(Color.BLACK);
                    }
                }
            }
        });
    }

    public void setTextStyle() {
        // Needed because a checked state read from XML is applied by the superclass constructor
        // before the listener exists.
        if (isChecked()) {
            setText("√" + getText().toString());
            setTextColor(Color.parseColor("#d52c34"));
        }
    }

    public String getCheckBoxText() {
        // Strips only the first character when the mark is present.
        if (getText().toString().contains("√")) {
            return getText().toString().substring(1);
        } else {
            return getText().toString();
        }
    }

}
