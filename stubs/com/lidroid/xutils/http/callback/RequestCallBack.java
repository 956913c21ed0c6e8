package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Part of the working replacement for xUtils 2: the outcome of a request, on the main thread. */
public abstract class RequestCallBack<T> {
    /**
     * xUtils also reports onStart and onLoading progress; this stub has neither and reports only
     * the end.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
