package com.lidroid.xutils.exception;

/** Part of the working replacement for xUtils 2: why a download failed (HTTP status or I/O error). */
public class HttpException extends Exception {

    /**
     * Unlike xUtils, no exception code is set; an HTTP status shows only in the message.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
