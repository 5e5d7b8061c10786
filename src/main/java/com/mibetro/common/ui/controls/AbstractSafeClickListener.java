/*
 * Throttles clicks using static timing state shared by every subclass. A click is handled only
 * when more than the current safe window has passed since the last handled click ended. A slow
 * handler widens the next window, up to a cap.
 */
package com.mibetro.common.ui.controls;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;

import java.util.Locale;

public abstract class AbstractSafeClickListener<ParamT, ResultT> {

	private static final String TAG = AbstractSafeClickListener.class.getSimpleName();
	private static final int DEFAULT_SAFE_DURATION = 500;
	private static final int MAX_DEFAULT_SAFE_DURATION = 5000;
    /**
     * Static, so a click handled by one listener suppresses clicks on every other listener for the
     * window.
     */
    private static long _lastClickTime = 0;
    private static long _safeDuration = DEFAULT_SAFE_DURATION;

    public AbstractSafeClickListener() {
    }

    public abstract ResultT handle(ParamT v);

    public ResultT onAbstractClick(ParamT v) {
        long now = CurrentTimeProvider.currentLocalTime();
        // The absolute difference also lets a click through when the clock moves backwards by more
        // than the window.
        if (Math.abs(now - _lastClickTime) > _safeDuration) {
            ResultT result = handle(v);
            long end = CurrentTimeProvider.currentLocalTime();
            long clickDuration = end - now;
            // The window is measured from when the handler finished, not from when it started.
            _lastClickTime = end;
            _safeDuration = DEFAULT_SAFE_DURATION;
            // A handler slower than 250 ms extends the window. For example, 400 ms gives 500 + 600
            // = 1100 ms, and 3000 ms gives 5000 after the cap below.
            if (clickDuration > DEFAULT_SAFE_DURATION / 2) {
				Log.w(TAG, String.format(Locale.ROOT, "Long click handler took %d", clickDuration));
                _safeDuration += clickDuration * 1.5;
            }
            if (_safeDuration > MAX_DEFAULT_SAFE_DURATION) {
                _safeDuration = MAX_DEFAULT_SAFE_DURATION;
            }
            return result;
        } else {
			Log.i(TAG, String.format(Locale.ROOT, "Skipping click. Now = %d, lastClick = %d, dur = %d, minDur = %d", now, _lastClickTime, now - _lastClickTime, _safeDuration));
        }
        // A skipped click returns null, which callers cannot tell apart from a handler that itself
        // returned null.
        return null;
    }

}
