package com.mibetro.common.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids unique within the process, used as request codes and view ids. They stay within
 * the lower 16 bits that FragmentActivity allows for request codes, and start above the small ids
 * View.generateViewId hands out first.
 */
public final class UniqueIdGenerator {
    private static final int FIRST_ID = 0x1000;
    private static final AtomicInteger _lastId = new AtomicInteger(FIRST_ID);

    private UniqueIdGenerator() {
    }

    public static int generateNextGlobalId() {
        return _lastId.incrementAndGet();
    }
}
