/*
 * Refreshes a token and reports the outcome through a callback.
 */
package com.ralsazo.callback;

import android.content.Context;

/**
 * 刷新token的过程
 *
 *
 */
public interface IRefleshToken{

	/**
	 * Matches the HTTP 401 Unauthorized status code.
	 */
	static public final int TOKEN_OVER_DUE	=	401;

	void refleshToken(Context context,ICallBack Icallback);
}
