/*
 * Named stopwatches that log elapsed milliseconds. start resets the counter and both timestamps;
 * each print logs the time since start and since the previous print; stop logs a last line and
 * marks the timer idle.
 */
package com.mibetro.common.utils;

import com.mibetro.common.Log;

import java.util.Locale;

public enum PerfTimer {
    WO_DETAILS_LOADING,
    WO_DETAILS_SCREEN_UPDATE;

    private static final String TAG = "PerfTimer";

    private long last;
    private long start;
    private boolean running = false;
    private int counter = 0;

    public void print(String msg) {
        if (!running) {
            // print and stop throw unless start was called first.
            throw new RuntimeException("Invalid state: " + running);
        }

        counter++;
        last = end(msg);
    }

    public void start() {
        running = true;
        counter = 0;
        start = last = System.currentTimeMillis();
    }

    public void stop() {
        print("PerfTimer Stop");
        running = false;
    }

    private long end(String msg) {
        long current = System.currentTimeMillis();
        // Example: start at 1000, print at 1250, then print at 1400 logs 400 msecs total and 150
        // msecs since the last print.
        Log.i(TAG, String.format(Locale.ROOT, "%s - %d/%s : %d msecs/%d msecs", this, counter, msg, (current - start), (current - last)));
        return current;
    }
}
