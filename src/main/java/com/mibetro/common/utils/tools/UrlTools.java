/*
 * Looks up an HttpUrl query parameter by name regardless of case. It returns the first matching
 * value, or null for a null name or no match.
 */
package com.mibetro.common.utils.tools;

import okhttp3.HttpUrl;

public final class UrlTools {
    private UrlTools() {
    }

    public static String getQueryParameterIgnoreCase(HttpUrl url, String param) {
        if (param == null) {
            return null;
        }
        for (int i = 0; i < url.querySize(); i++) {
            if (param.equalsIgnoreCase(url.queryParameterName(i))) {
                return url.queryParameterValue(i);
            }
        }
        return null;
    }
}
