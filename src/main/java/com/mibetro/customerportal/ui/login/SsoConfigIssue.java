/*
 * Maps SSO configuration issue ids to named values. fromInt scans every constant and falls back to
 * UNKNOWN when no id matches, so both 9 and -1 give UNKNOWN. getId returns the stored id.
 */
package com.mibetro.customerportal.ui.login;

public enum SsoConfigIssue {

    UNKNOWN(-1),
    NO_ISSUES(0),
    CERTIFICATE_EXPIRED(1),
    CERTIFICATE_NOT_CONFIGURED(2),
    SETTINGS_INVALID(3),
    DOMAIN_NOT_SET(4),
    CP3_IS_DISABLED(5);

    private final int _id;

    private SsoConfigIssue(int id) {
        _id = id;
    }

    public static SsoConfigIssue fromInt(int id) {
        for (SsoConfigIssue ssoConfigIssue : values()) {
            if (ssoConfigIssue._id == id) {
                return ssoConfigIssue;
            }
        }
        return UNKNOWN;
    }

    public int getId() {
        return _id;
    }
}
