/*
 * Result processor for a fix that can go stale after finishing. isOutdated is false while the fix
 * is unfinished. With a location, it defers to the GpsTools time check; without one, it compares
 * the elapsed time since finishing with GpsLocation.LOCATION_LIFETIME.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.utils.GpsTools;

public class SyncLocationResultProcessor extends BaseGpsResultProcessor {
    public static int GPS_FIX_INTERVAL = 30 * 1000; //milliseconds

    public SyncLocationResultProcessor(BaseContext context) {
        super(context);
    }

    @Override
    public boolean isGoodEnough(Location location) {
        return super.isGoodEnough(location);
    }

    public boolean isOutdated() {
        if (!isFinished()) return false;
        if (getBestLocation() != null) {
            return !GpsTools.hasAcceptableTime(getBestLocation());
        } else {
            long locationTime = getFinishTime();
            // Example: a fix that finished with no location 200 s ago gives 200000 ms, which
            // exceeds 150000, so it is outdated. The absolute value also treats a finish time in
            // the future as aged.
            return Math.abs(CurrentTimeProvider.currentLocalTime() - locationTime) > GpsLocation.LOCATION_LIFETIME;
        }
    }
}
