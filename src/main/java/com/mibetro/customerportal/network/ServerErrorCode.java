package com.mibetro.customerportal.network;

/**
 * Named server error codes, matched against a ServerError's numeric code through getErrorCode, as
 * ServerExceptionHelper does.
 */
public enum ServerErrorCode {
    CP_MOBILE_APP_ASSET_IS_REMOVED(11241),
    CP_MOBILE_APP_ASSET_IS_NOT_FOUND(11294),
    CP_MOBILE_APP_COI_WARRANTY_MISSING(11419),
    WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE(11528);

    private final int _errorCode;

    private ServerErrorCode(final int errorCode) {
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }
}
