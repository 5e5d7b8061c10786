/*
 * Static checks over a ServerException's parsed error list.
 */
package com.mibetro.customerportal.network;

import java.util.List;

public final class ServerExceptionHelper {

    private ServerExceptionHelper() {
    }

    /**
     * True only if there is at least one error and every error's code is among the listed ones.
     * Errors 11241 and 11294, with both listed, give true. Errors 11241 and 0 give false. An empty
     * list, or no codes passed, gives false.
     */
    public static boolean hasSomeOfListedErrorsAndNoOthers(final ServerException ex,
                                                           final ServerErrorCode... errorCodes) {
        final List<ServerError> errors = ex.getErrors();

        if (errors.size() == 0) { // if there is no errors it is not errors that were requested
            return false;
        }

        for (final ServerError error : errors) {
            if (!isErrorCodeEqualsToOneOfListed(error.getCode(), errorCodes)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isErrorCodeEqualsToOneOfListed(final int errorCode, final ServerErrorCode[] errorCodes) {
        for (final ServerErrorCode listedErrorCode : errorCodes) {
            if (errorCode == listedErrorCode.getErrorCode()) {
                return true;
            }
        }
        return false;
    }

}
