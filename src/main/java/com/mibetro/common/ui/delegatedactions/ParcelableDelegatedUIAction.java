package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.MibetroParcelable;

/**
 * A delegated UI action that can be parceled, e.g. put into an intent or kept across activity
 * recreation.
 */
public interface ParcelableDelegatedUIAction<ActivityT> extends DelegatedUIAction<ActivityT>, MibetroParcelable {
}
