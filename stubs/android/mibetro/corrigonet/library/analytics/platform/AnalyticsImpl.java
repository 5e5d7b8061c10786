// Stand-in for the maker's analytics library implementation
// mibetro.corrigonet.library.analytics.platform.AnalyticsImpl (not served by any registry). It
// sends nothing anywhere: each tracked event is recorded in the app's log, name and attributes.
package mibetro.corrigonet.library.analytics.platform;

import android.app.Application;

import com.mibetro.common.Log;

import mibetro.corrigonet.library.analytics.platform.event.AnalyticsEvent;

public class AnalyticsImpl implements Analytics {

    private static final String TAG = "Analytics";

    public AnalyticsImpl(Application application) {
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        Log.i(TAG, "Event " + event.getName() + " " + event.getAttributes());
    }
}
