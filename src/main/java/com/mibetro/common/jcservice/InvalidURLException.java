/*
 * Unchecked exception that carries, besides its message, the URL it concerns, returned by getUrl.
 */
package com.mibetro.common.jcservice;

public class InvalidURLException extends RuntimeException {
    private final String _url;

    public InvalidURLException(String message, String url) {
        super(message);
        _url = url;
    }

    public String getUrl() {
        return _url;
    }
}
