/*
 * Maps a server integer to how popular requests are shown: not at all, for the property, or
 * company-wide. Other numbers give Unknown.
 */
package com.mibetro.corrigonet.staticdata;

public enum ShowPopularRequests {
    Unknown(Integer.MIN_VALUE), DoNotShow(0), ShowPropertySpecificRequests(1), ShowCompanyWideRequests(2);

    private final int _value;

    private ShowPopularRequests(int value){
        _value = value;
    }

    public static ShowPopularRequests fromInt(int i) {
        for (ShowPopularRequests requests : values()) {
            if (requests._value == i) {
                return requests;
            }
        }
        return Unknown;
    }
}
