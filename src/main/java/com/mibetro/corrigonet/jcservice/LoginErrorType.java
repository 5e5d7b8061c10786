/*
 * Lists the kinds of failure a login attempt can be reported with.
 */
package com.mibetro.corrigonet.jcservice;

/**
 * Login error types
 */
public enum LoginErrorType {
    LOGIN_FAILED,
    CLIENT_VERSION_IS_OUTDATED,
    SERVER_VERSION_IS_OUTDATED,
    INFINITE_REDIRECT,
    UNKNOWN
};
