/*
 * Maps numeric service response codes to named constants and back, and prints each constant
 * together with its code.
 */
package com.mibetro.common.jcservice;

import java.util.Locale;

public enum XsCode {
    SUCCESS(200),
    SUCCESS_CONTENT_OUT_OF_SYNC(205),
    REDIRECT(302),
    BAD_REQUEST(400),
    LOGIN_FAILED(403),
    RECORD_NOT_FOUND(404),
    AUTO_ASSIGN_IS_FAILED(417),
    CONCURRENCY_CONFLICT(409),
    SERVER_ERROR(500),
    UNKNOWN_REQUEST_TYPE(501),
    ERROR_REQUEST_SEQUENCE(505),;

    private final int responseCode;

    XsCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Scans the constants in declaration order and returns the one with the same code, so 404
     * gives RECORD_NOT_FOUND; a code not in the list, such as 201, throws IllegalArgumentException
     * instead of returning null.
     */
    public static XsCode valueOf(int responseCode) {
        for (XsCode code: values()) {
            if (code.responseCode == responseCode) {
                return code;
            }
        }
        throw new IllegalArgumentException("Incorrect xs value: " + responseCode);
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the digits plain whatever the device locale is, so the result looks
        // like "CONCURRENCY_CONFLICT (409)".
        return String.format(Locale.ROOT, "%s (%d)", super.toString(), getResponseCode());
    }
}
