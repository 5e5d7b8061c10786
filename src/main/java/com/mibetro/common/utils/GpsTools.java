package com.mibetro.common.utils;

import android.location.Location;
import android.location.LocationManager;

import com.mibetro.common.CurrentTimeProvider;

public class GpsTools {

    private static final String TAG = "GpsTools";

    private static final double EARTH_RADIUS_MILES = 3959;
    /**
     * Forward reference to a constant is allowed here; 3959 * 1.609344 is about 6371.39 km.
     */
    private static final double EARTH_RADIUS_KM = EARTH_RADIUS_MILES * GpsTools.KILOMETERS_IN_MILE;

    /**
     * 0.1 miles is about 161 meters.
     */
    private static final double MAX_SAME_LOCATION_DISTANCE_MILES = 0.1;
    private static final float ACCEPTABLE_ACCURACY_METERS = 100;

    /**
     * Tells if the two fixes are about the same location (within rounding error)
     * @param location the first location
     * @param other the second location
     * @return 'true' if they are about the same
     */
    public static boolean areTwoFixesPreciseAndNear(Location location, Location other) {
        if (location == null) {
            throw new IllegalArgumentException("location is null");
        }

        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        if (!isReasonablyAccurateFix(location)) {
            return false;
        }

        if (!isReasonablyAccurateFix(other)) {
            return false;
        }

        double distance =
                calcDistanceMiles(location, other);

        // Identical coordinates give distance 0 and return false; only a strictly positive
        // distance under 0.1 miles counts.
        return (distance < MAX_SAME_LOCATION_DISTANCE_MILES) && (distance > 0);
    }

    /**
     * Calculates the distance between two given points
     * @param earthRadius The radius of the Earth in the unit of the result
     */
    private static double calcDistance(double earthRadius, double latitude1, double longitude1, double latitude2, double longitude2) {
        double latitudeDistance = deg2Rad(latitude2 - latitude1);
        double longitudeDistance = deg2Rad(longitude2 - longitude1);

        // Haversine formula: angle is the squared half chord between the points, which keeps
        // precision for short distances.
        double angle = Math.sin(latitudeDistance / 2)
            * Math.sin(latitudeDistance / 2)
            + Math.cos(deg2Rad(latitude1))
            * Math.cos(deg2Rad(latitude2))
            * Math.sin(longitudeDistance / 2)
            * Math.sin(longitudeDistance / 2);
        // atan2 returns the central angle's half, so the result is radius times angle, in the
        // radius's unit.
        double distance = earthRadius * 2
            * Math.atan2(Math.sqrt(angle), Math.sqrt(1 - angle));
        return distance;
    }

    /**
     * Calculates the distance between two given locations
     * @return distance in Kilometers
     */
    public static double calcDistanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        return calcDistance(EARTH_RADIUS_KM, latitude1, longitude1, latitude2, longitude2);
    }

    /**
     * Calculates the distance between two given locations
     * @return distance in Miles
     */
    public static double calcDistanceMiles(double latitude1, double longitude1, double latitude2, double longitude2) {
        return calcDistance(EARTH_RADIUS_MILES, latitude1, longitude1, latitude2, longitude2);
    }

    /**
     * Calculates the distance between two given locations
     * @return distance in Miles
     */
    public static double calcDistanceMiles(Location location, Location location2) {
        return calcDistanceMiles(location.getLatitude(), location.getLongitude(), location2.getLatitude(), location2.getLongitude());
    }

    /**
     * For example, 180 degrees gives PI.
     */
    private static double deg2Rad(double deg) {
        return deg * (Math.PI / 180.0);
    }

    public static boolean hasAcceptableTime(Location fix) {
        // 60 * 1000 * 2.5 = 150000 ms (2.5 minutes); the absolute value also accepts fix times
        // ahead of the current time.
        return Math.abs(CurrentTimeProvider.currentLocalTime() - fix.getTime()) <= (long) (60 * 1000 * 2.5);
    }

    public static boolean isAccurateFix(Location fix) {
        // Stricter than isReasonablyAccurateFix: non GPS and GPS fixes alike must be under 100
        // meters.
        return fix.hasAccuracy() && (fix.getAccuracy() < ACCEPTABLE_ACCURACY_METERS);
    }

    public static boolean isFullFix(Location fix) {
        return LocationManager.GPS_PROVIDER.equals(fix.getProvider());
    }

    /**
     * A fix without accuracy is always rejected; GPS fixes pass at any accuracy, others need under
     * 200 meters.
     */
    public static boolean isReasonablyAccurateFix(Location fix) {
        if (!fix.hasAccuracy()) {
            return false;
        } else {
            return isFullFix(fix) || (fix.getAccuracy() < 200);
        }
    }

    public static boolean isTowerFix(Location fix) {
        return LocationManager.NETWORK_PROVIDER.equals(fix.getProvider());
    }

    public static boolean isValidFix(Location fix) {
        // Only this check tolerates a null fix; the others dereference it directly.
        return (fix != null) && hasAcceptableTime(fix) && fix.hasAccuracy();
    }

    private static final double KILOMETERS_IN_MILE = 1.609344;
    public static double kilometersToMiles(double kilometers) {
        // For example, 1.609344 km gives 1 mile.
        return kilometers / KILOMETERS_IN_MILE;
    }

    private GpsTools() {
        // nop
    }
}
