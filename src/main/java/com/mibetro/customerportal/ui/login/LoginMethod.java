/*
 * Lists the login methods with numeric ids, maps ids back to constants, and orders the methods a
 * company supports.
 */
package com.mibetro.customerportal.ui.login;

import java.util.ArrayList;
import java.util.List;

public enum LoginMethod {

    /**
     * Fallback for unrecognized login method ids.
     */
    UNKNOWN(-1),
    /**
     * Login by username and password.
     */
    CREDENTIALS(0),
    /**
     * Single sign-on authentication.
     */
    SSO(1),
    /**
     * Token authentication
     */
    TOKEN(2);

    private final int _id;

    LoginMethod(int id) {
        _id = id;
    }

    /**
     * Searches linearly over all constants. An id with no match, such as 7, yields UNKNOWN rather
     * than null.
     */
    public static LoginMethod fromInt(int id) {
        for (LoginMethod v : values()) {
            if (v._id == id) return v;
        }

        return UNKNOWN;
    }

    /**
     * Puts the company's default method first if it is supported, then adds the other supported
     * methods in CREDENTIALS, SSO, TOKEN order without duplicates. For example, default TOKEN with
     * SSO and TOKEN supported gives [TOKEN, SSO]. The result is never empty, because CREDENTIALS
     * is the fallback.
     */
    public static List<LoginMethod> getSupportedMethods(CompanyInfo info) {
        final LoginMethod[] values = {
                CREDENTIALS,
                SSO,
                TOKEN,
        };

        final LoginMethod defaultLoginMethod = info.getDefaultLoginMethod();

        final List<LoginMethod> list = new ArrayList<LoginMethod>();
        if (info.isLoginMethodSupported(defaultLoginMethod)) {
            list.add(defaultLoginMethod);
        }

        for (final LoginMethod method : values) {
            if (!list.contains(method) && method != LoginMethod.UNKNOWN && info.isLoginMethodSupported(method)) {
                list.add(method);
            }
        }

        if (list.isEmpty()) {
            list.add(CREDENTIALS);
        }

        return list;
    }

    public int getId() {
        return _id;
    }
}
