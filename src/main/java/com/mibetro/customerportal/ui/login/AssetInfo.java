/*
 * Holds an asset tag together with a flag saying whether anonymous submission is allowed for it,
 * and carries both through a parcel.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * Asset tag and whether anonymous submission is allowed for it. Parcels through MibetroParcelable.
 */
public class AssetInfo implements MibetroParcelable {
    private final String _tag;
    private final boolean _isAnonymousSubmissionAllowed;

    public String getTag() {
        return _tag;
    }

    public boolean isAnonymousSubmissionAllowed() {
        return _isAnonymousSubmissionAllowed;
    }

    public AssetInfo(String tag, boolean anonymousSubmissionAllowed) {
        _tag = tag;
        _isAnonymousSubmissionAllowed = anonymousSubmissionAllowed;
    }

    /**
     * Reads the string first and then the bool, the same order writeToParcel writes them, so
     * changing either order breaks restoring.
     */
    private AssetInfo(ParcelReader in){
        _tag = in.readString();
        _isAnonymousSubmissionAllowed = in.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeString(_tag);
        out.writeBool(_isAnonymousSubmissionAllowed);
    }
}
