/*
 * Immutable pair of a numeric error code and its message, built by ServerException from each
 * element of a reply's errors array.
 */
package com.mibetro.customerportal.network;

public final class ServerError {
    private final int _code;
    private final String _msg;

    public ServerError(int code, String msg) {
        _code = code;
        _msg = msg;
    }

    public int getCode() {
        return _code;
    }

    public String getMsg() {
        return _msg;
    }
}
