/*
 * Represents a failed server reply: its status code, the raw JSON response and the errors parsed
 * from the response's "errors" field. The errors are parsed in the constructor, so a malformed
 * field fails right there instead of on a later getter call. getErrorMessage prefers the first
 * parsed message and otherwise falls back to the status code. The is… predicates each compare the
 * status code with one fixed constant, and isAfterCompanyFound groups six of them.
 */
package com.mibetro.customerportal.network;

import com.mibetro.common.Tools;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerException extends Exception {
    /**
     * These are compared with the status code, not with ServerError codes, which ServerErrorCode
     * covers.
     */
    private static final int SERVER_DOES_NOT_SUPPORT_ANY_CLIENT_VERSION = 2;
    private static final int CLIENT_UPGRADE_REQUIRED = 3;
    private static final int CLIENT_DOWNGRADE_REQUIRED = 4;
    private static final int AUTH_TOKEN_EXPIRED = 5;
    private static final int REDIRECT_REQUIRED = 6;
    private static final int NEW_API_REQUIRED = 7;
    private static final int UNAUTHORIZED_DATA_ACCESS = 8;
    private static final int UNAUTHORIZED_FEATURE_ACCESS = 9;
    private static final int DATABASE_OFFLINE = 10;

    private final int _statusCode;
    private final JsonNode _response;
    private final List<ServerError> _errors;

    public ServerException(final int statusCode, JsonNode response) {
        _statusCode = statusCode;
        _response = response;
        // The response must be non-null, since get is called on it directly.
        _errors = parseErrors(response.get("errors"));
    }

    /**
     * A missing or null field gives an empty list, and a non-array throws
     * IllegalArgumentException. In each element, a missing "code" becomes 0, while "msg" must be
     * present because asText is called on it directly.
     */
    private static List<ServerError> parseErrors(final JsonNode errors) {
        if (Tools.isNull(errors)) {
            return Collections.<ServerError>emptyList();
        }

        if (!errors.isArray()) {
            throw new IllegalArgumentException("Errors must be an array, but was " + errors.toString());
        }

        final List<ServerError> resErrors = new ArrayList<>(errors.size());
        for (JsonNode element : errors) {
            final int code = Tools.isNull(element.get("code")) ? 0 : element.get("code").asInt();
            final String msg = element.get("msg").asText();
            resErrors.add(new ServerError(code, msg));
        }
        return resErrors;
    }

    public String getErrorMessage() {
        // With no parsed errors and status 5, this gives "Status code: 5".
        return _errors.size() > 0 ? _errors.get(0).getMsg() : "Status code: " + _statusCode;
    }

    public List<ServerError> getErrors() {
        // Callers get a read-only view, so the parsed list cannot be changed through it.
        return Collections.unmodifiableList(_errors);
    }

    public JsonNode getResponse() {
        return _response;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public boolean isAfterCompanyFound() {
        // Excludes the token-expired, redirect and new-API codes (5, 6 and 7).
        return isServerDoesNotSupportAnyClientVersion() ||
                isClientUpgradeRequired() ||
                isClientDowngradeRequired() ||
                isUnauthorizedDataAccess() ||
                isUnauthorizedFeatureAccess() ||
                isDatabaseOffline();
    }

    public boolean isAuthTokenExpired() {
        return _statusCode == AUTH_TOKEN_EXPIRED;
    }

    public boolean isClientDowngradeRequired() {
        return _statusCode == CLIENT_DOWNGRADE_REQUIRED;
    }

    public boolean isClientUpgradeRequired() {
        return _statusCode == CLIENT_UPGRADE_REQUIRED;
    }

    public boolean isDatabaseOffline() {
        return _statusCode == DATABASE_OFFLINE;
    }

    public boolean isNewApiRequired() {
        return _statusCode == NEW_API_REQUIRED;
    }

    public boolean isRedirectRequired() {
        return _statusCode == REDIRECT_REQUIRED;
    }

    public boolean isServerDoesNotSupportAnyClientVersion() {
        return _statusCode == SERVER_DOES_NOT_SUPPORT_ANY_CLIENT_VERSION;
    }

    public boolean isUnauthorizedDataAccess() {
        return _statusCode == UNAUTHORIZED_DATA_ACCESS;
    }

    public boolean isUnauthorizedFeatureAccess() {
        return _statusCode == UNAUTHORIZED_FEATURE_ACCESS;
    }
}
