/*
 * Carries a localizable LS message meant for display to the user, optionally with a cause; the
 * message is set once at construction and returned unchanged by getFriendlyMessage.
 */
package com.mibetro.common;

import com.mibetro.common.localization.LS;

/**
 * Exception that contains message, that could be displayed to user.
 * 
 */
@SuppressWarnings("serial")
public class UserFriendlyException extends Exception {

    private final LS _userFriendlyMessage;

    /**
     * The inherited getMessage stays null here, so user text is reachable only through
     * getFriendlyMessage.
     */
    public UserFriendlyException(final LS userFriendlyMessage) {
        this._userFriendlyMessage = userFriendlyMessage;
    }

    public UserFriendlyException(final LS userFriendlyMessage, final Throwable cause) {
        super(cause);
        this._userFriendlyMessage = userFriendlyMessage;
    }

    public LS getFriendlyMessage() {
        return _userFriendlyMessage;
    }
}
