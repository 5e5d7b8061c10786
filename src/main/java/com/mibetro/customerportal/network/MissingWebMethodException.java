package com.mibetro.customerportal.network;

/**
 * Thrown when the server reports that a requested web method does not exist
 */
public class MissingWebMethodException extends RuntimeException {
    /**
     * Unchecked, so it can leave Interceptor.intercept without being declared.
     */
    public MissingWebMethodException() {
    }

    public MissingWebMethodException(String detailMessage) {
        super(detailMessage);
    }
}
