package com.bigkoo.pickerview.adapter;

/** Part of the working replacement for the bigkoo pickerview library: the items of a wheel. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
