package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.MibetroParcelable;

/**
 * An action that can be parceled, so it survives activity recreation together with the dialog or
 * screen that holds it.
 */
public interface ParcelableActivityAction<ActivityT> extends ActivityAction<ActivityT>, MibetroParcelable {
}
