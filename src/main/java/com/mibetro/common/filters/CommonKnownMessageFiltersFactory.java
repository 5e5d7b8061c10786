package com.mibetro.common.filters;

/**
 * Base of the app's factory of known message filters. The app's subclass holds the filter keys
 * and the static factory methods.
 */
public class CommonKnownMessageFiltersFactory {
}
