package com.mibetro.common.jcservice;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

/**
 * Thrown when there is no Internet connection or the server is not reachable at this time.
 */
public class OfflineException extends Exception {
    public final LS DEFAULT_OFFLINE_MESSAGE = LS.fromResId(R.string.Error_Msg_Offline);
    /**
     * True only when the caller supplied text. Wrapping an exception leaves this false, even
     * though getMessage() then returns the cause's text.
     */
    private final boolean _hasCustomMessage;

    public OfflineException() {
        _hasCustomMessage = false;
    }

    public OfflineException(String detailMessage) {
        super(detailMessage);
        _hasCustomMessage = true;
    }

    public OfflineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        _hasCustomMessage = true;
    }

    public OfflineException(Exception exception) {
        super(exception);
        _hasCustomMessage = false;
    }

    /**
     * Returns message that is appropriate to show to the User in the GUI
     * @return Message
     */
    public LS getGuiMessage() {
        return getGuiMessage(DEFAULT_OFFLINE_MESSAGE);
    }

    /**
     * Returns message that is appropriate to show to the User in the GUI
     * @return Message
     */
    public LS getGuiMessage(LS defaultMessage) {
        // Custom text is shown as is. Otherwise the given default replaces whatever getMessage()
        // holds.
        return _hasCustomMessage ? LS.fromString(getMessage()) : defaultMessage;
    }

    public boolean hasCustomMessage() {
        return _hasCustomMessage;
    }
}
