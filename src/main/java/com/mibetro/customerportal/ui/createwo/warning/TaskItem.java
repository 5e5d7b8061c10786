/*
 * Parcelable task that exposes only whether it is an emergency, which EmergencyTaskCheck reads.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.MibetroParcelable;

public interface TaskItem extends MibetroParcelable {
    boolean isEmergency();
}
