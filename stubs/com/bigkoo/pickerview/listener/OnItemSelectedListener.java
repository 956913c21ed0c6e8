package com.bigkoo.pickerview.listener;

/** Part of the working replacement for the bigkoo pickerview library: a wheel settled on index. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
