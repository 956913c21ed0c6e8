/*
 * Builds the search box in code, with no layout file: a horizontal row of search icon, text field
 * and clear icon on a rounded grey background. Screens use the public edit and clear fields
 * directly; setHint and getText are thin shortcuts to edit.
 */
package com.ralsazo.cbyshare.forum.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Forum search box: a rounded grey field with a search icon, the text input ({@link #edit}) and a
 * clear icon ({@link #clear}, hidden until the screen shows it).
 */
public class CustomSearchView extends LinearLayout {

    public EditText edit;
    public View clear;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels; at density 2, for example, that gives 16 px padding,
        // 40 px icons and a 32 px corner radius.
        int pad = (int) (8 * density);
        int icon = (int) (20 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F0F0F0"));
        bg.setCornerRadius(16 * density);
        setBackgroundDrawable(bg);

        ImageView search = new ImageView(context);
        search.setImageResource(android.R.drawable.ic_menu_search);
        addView(search, new LayoutParams(icon, icon));

        edit = new EditText(context);
        // The field has no underline or box of its own, so the grey background shows through.
        edit.setBackgroundDrawable(null);
        edit.setSingleLine(true);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        edit.setTextColor(Color.parseColor("#333333"));
        edit.setHintTextColor(Color.parseColor("#AAAAAA"));
        edit.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 makes the field take all the space left between the two icons.
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView clearIcon = new ImageView(context);
        clearIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Nothing here clears the text on a tap; the screen sets any click action on clear.
        clearIcon.setVisibility(GONE);
        addView(clearIcon, new LayoutParams(icon, icon));
        clear = clearIcon;
    }

    public void setHint(String hint) {
        edit.setHint(hint);
    }

    public String getText() {
        return edit.getText().toString();
    }
}
