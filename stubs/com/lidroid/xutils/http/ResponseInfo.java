package com.lidroid.xutils.http;

/** Part of the working replacement for xUtils 2: the result of a finished request. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
