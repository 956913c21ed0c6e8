package com.lidroid.xutils.exception;

/** Part of the working replacement for xUtils 2: why a download failed (HTTP status, or 0). */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
