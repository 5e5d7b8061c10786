/*
 * Unchecked exception that only carries a cause, so it needs no throws clauses.
 */
package com.mibetro.customerportal.network;

public class SslHandshakeOrPeerUnverifiedException extends RuntimeException {
    public SslHandshakeOrPeerUnverifiedException(Throwable cause) {
        super(cause);
    }
}
