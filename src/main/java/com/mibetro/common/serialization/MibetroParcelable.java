package com.mibetro.common.serialization;

/**
 * Our own parcelable. ParcelAdapter stores the class name and calls writeToParcel; reading back
 * creates the object through its (ParcelReader) constructor, found by reflection.
 */
public interface MibetroParcelable {
    void writeToParcel(ParcelWriter writer);
}
