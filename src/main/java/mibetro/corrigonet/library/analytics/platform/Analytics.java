package mibetro.corrigonet.library.analytics.platform;

import mibetro.corrigonet.library.analytics.platform.event.AnalyticsEvent;

/**
 * The app's analytics entry point; MibetroContext hands out one instance.
 */
public interface Analytics {
    void trackEvent(AnalyticsEvent event);
}
