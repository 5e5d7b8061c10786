/*
 * OkHttp interceptor that checks every response after the request proceeds. A redirect whose
 * Location query has errorCode=404 is closed and turned into a MissingWebMethodException. A
 * redirect whose Location contains the portal login page path is rewritten to status
 * SESSION_EXPIRED_CODE. Any other response passes through unchanged.
 */
package com.mibetro.customerportal.network;

import android.net.Uri;

import com.mibetro.common.Tools;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HttpRedirectInterceptor implements Interceptor {

    /**
     * Deliberately outside the 100-599 HTTP status range, so it can't collide with a real server
     * status.
     */
    public static final int SESSION_EXPIRED_CODE = 100403;

    public HttpRedirectInterceptor() {
    }

    private boolean is404(Response response) {
        if (!response.isRedirect()) return false;
        String location = response.header("Location");
        if (Tools.isEmpty(location)) return false;
        String errorCodeStr = Uri.parse(location).getQueryParameter("errorCode");
        // For example, a Location of ".../Error?errorCode=404" gives true; a missing errorCode
        // gives null and so false.
        return "404".equals(errorCodeStr);
    }

    private boolean isRedirectToLogin(Response response) {
        if (!response.isRedirect()) return false;
        String location = response.header("Location");
        if (Tools.isEmpty(location)) return false;
        return location.contains(HttpClient.getCustomerPortalSlug("/Login.aspx"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (is404(response)) {
            // Closed before throwing because no caller receives this response to release its body.
            response.close();
            throw new MissingWebMethodException("Unsupported web method: " + response.request().url());
        }
        if (isRedirectToLogin(response)) {
            Response.Builder b = response.newBuilder();
            // Only the status code changes; headers and body of the original response are kept.
            response = b.code(SESSION_EXPIRED_CODE).build();
        }
        return response;
    }

}
