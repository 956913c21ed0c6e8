package com.ralsazo.cbyshare.util;

/**
 * Called when a button of a DialogUtil dialog is pressed (after the dialog is dismissed).
 */
public interface DialogListener {
    /**
     * Runs on the UI thread; the dialog is already gone.
     */
    void onClick();
}
