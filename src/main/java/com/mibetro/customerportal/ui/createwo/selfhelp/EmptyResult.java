/*
 * A parcelable with no state: both constructors keep nothing and writeToParcel writes nothing, so
 * any instance round-trips unchanged.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class EmptyResult implements MibetroParcelable {

    public EmptyResult() {}

    public EmptyResult(ParcelReader parcel) {}

    @Override
    public void writeToParcel(ParcelWriter parcel) {}
}
