package com.mibetro.common;

/**
 * The device clock, read in one place.
 */
public final class CurrentTimeProvider {
    private CurrentTimeProvider() {
    }

    /**
     * Milliseconds since the epoch by the device clock.
     */
    public static long currentLocalTime() {
        return System.currentTimeMillis();
    }

    /**
     * The device clock as UTC milliseconds since the epoch (epoch milliseconds are UTC already,
     * so this equals currentLocalTime).
     */
    public static long currentLocalUtcTime() {
        return System.currentTimeMillis();
    }
}
