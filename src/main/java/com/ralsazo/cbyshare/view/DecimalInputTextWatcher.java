package com.ralsazo.cbyshare.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number typed into an EditText to at most N decimal places (and optionally M integer
 * digits), dropping a leading "." and leading zeros; reports the text length after each change.
 */
public class DecimalInputTextWatcher implements TextWatcher {

	public interface OnChangeWatcher {
		void onChange(int length);
	}

	private final EditText editText;
	/** 0 means no limit on the integer part. */
	private final int integerDigits;
	private final int decimalDigits;
	private OnChangeWatcher onChangeWatcher;

	public DecimalInputTextWatcher(EditText editText, int decimalDigits) {
		this(editText, 0, decimalDigits);
	}

	public DecimalInputTextWatcher(EditText editText, int decimalDigits, OnChangeWatcher onChangeWatcher) {
		this(editText, 0, decimalDigits);
		this.onChangeWatcher = onChangeWatcher;
	}

	public DecimalInputTextWatcher(EditText editText, int integerDigits, int decimalDigits) {
		this.editText = editText;
		this.integerDigits = integerDigits;
		this.decimalDigits = decimalDigits;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String fixed = limit(text);
		if (!fixed.equals(text)) {
			// Replacing the text calls this watcher again; the fixed text then passes unchanged.
			s.replace(0, s.length(), fixed);
			editText.setSelection(s.length());
			return;
		}
		if (onChangeWatcher != null) {
			onChangeWatcher.onChange(s.length());
		}
	}

	private String limit(String text) {
		// A leading "." is dropped.
		while (text.startsWith(".")) {
			text = text.substring(1);
		}
		// Leading zeros are dropped unless the zero is the whole integer part, e.g. "0.5".
		while (text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.') {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		String intPart = dot < 0 ? text : text.substring(0, dot);
		if (integerDigits > 0 && intPart.length() > integerDigits) {
			intPart = intPart.substring(0, integerDigits);
		}
		if (dot < 0) {
			return intPart;
		}
		String decPart = text.substring(dot + 1).replace(".", "");
		if (decimalDigits <= 0) {
			return intPart;
		}
		if (decPart.length() > decimalDigits) {
			decPart = decPart.substring(0, decimalDigits);
		}
		return intPart + "." + decPart;
	}
}
