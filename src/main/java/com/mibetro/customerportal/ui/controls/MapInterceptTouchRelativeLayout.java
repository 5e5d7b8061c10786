/*
 * A RelativeLayout that takes every touch from its children while Google Play services are
 * available.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.mibetro.corrigonet.gps.GpsLocation;

public class MapInterceptTouchRelativeLayout extends RelativeLayout {
    public MapInterceptTouchRelativeLayout(Context context) {
        this(context, null);
    }

    public MapInterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapInterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on the down event sends the whole gesture to this layout's own
        // onTouchEvent, and children never see it. When the services are missing, touches pass
        // through to the children as usual.
        return GpsLocation.isGooglePlayServicesAvailable(getContext());
    }
}
