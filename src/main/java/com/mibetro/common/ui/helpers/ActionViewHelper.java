/*
 * Builds a view URI for map coordinates, a map route or a plain web address, and passes each to
 * startActionView. That method logs the URI and fires an ACTION_VIEW intent. Label and destination
 * text is URL-encoded first, and if no app handles the intent the call does nothing.
 */
package com.mibetro.common.ui.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActionViewHelper {
    private static final String TAG = "ActionViewHelper";

    /**
     * Example: latitude 1.5, longitude 2.5 and label "A B" give "geo:1.5,2.5?q=1.5,2.5(A+B)",
     * because URLEncoder turns a space into "+"; an empty label leaves out the bracketed part.
     */
    public static void showCoordinatesOnMap(final BaseActivity activity, LS label, double latitude, double longitude) {
        String encodedLabel = urlEncode(activity.getString(label));
        String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
        if (!Tools.isEmpty(encodedLabel)) {
            uri += "(" + encodedLabel + ")";
        }
        startActionView(activity, uri);
    }

    public static void showRouteOnMap(final BaseActivity activity, String routeTo) {
        final String destination = urlEncode(routeTo);
        // An empty destination opens nothing.
        if (Tools.isEmpty(destination)) {
            return;
        }
        startActionView(activity, "https://maps.google.com/maps?daddr=" + destination);
    }

    public static void showUrlInBrowser(final BaseActivity activity, final String url) {
        startActionView(activity, url);
    }

    //------------------------------------------------------------------
    private static void startActionView(final BaseActivity activity, String uriStr) {
        Log.d(TAG, "URI = " + uriStr);
        Intent screenIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        // ActivityNotFoundException is caught so that a device without a matching app does not
        // crash the caller.
        try {
            activity.startActivity(screenIntent);
        } catch (ActivityNotFoundException e) {
            // No view activity
        }
    }

    /**
     * Empty input is returned unchanged, and an encoding failure is logged and gives null.
     */
    private static String urlEncode(String value) {
        if (Tools.isEmpty(value))
            return value;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException occurred", e);
        }
        return null;
    }
}
