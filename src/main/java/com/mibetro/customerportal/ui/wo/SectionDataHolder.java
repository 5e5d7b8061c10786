/*
 * Base for the parcelable state of one timeline section: visibility, current-step, read-only and
 * collapsed flags. Subclasses decide whether the section is enabled and parcel their own fields
 * after the four booleans this class writes and reads.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

abstract public class SectionDataHolder implements MibetroParcelable {

    private final boolean _isVisible;
    private final boolean _isCurrentStep;
    /**
     * The only mutable flag; isCollapsed can override it.
     */
    private boolean _isCollapsed;
    private final boolean _isReadOnly;

    public SectionDataHolder(boolean isVisible, boolean isCurrentStep, boolean isReadOnly,
            boolean isCollapsed) {
        _isVisible = isVisible;
        _isCurrentStep = isCurrentStep;
        _isReadOnly = isReadOnly;
        _isCollapsed = isCollapsed;
    }

    /**
     * Reads in the same order writeToParcel writes, with collapsed before read-only, unlike the
     * constructor's arguments. Changing one order without the other swaps the two flags on
     * restore.
     */
    public SectionDataHolder(ParcelReader parcelReader) {
        _isVisible = parcelReader.readBool();
        _isCurrentStep = parcelReader.readBool();
        _isCollapsed = parcelReader.readBool();
        _isReadOnly = parcelReader.readBool();
    }

    public abstract boolean isEnabled();

    public boolean isCollapsed() {
        // A disabled section reports collapsed whatever its stored flag, so setCollapsed changes
        // the result only for enabled sections.
        return !isEnabled() || _isCollapsed;
    }

    public boolean isCurrentStep() {
        return _isCurrentStep;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void setCollapsed(boolean isCollapsed) {
        _isCollapsed = isCollapsed;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeBool(_isVisible);
        parcelWriter.writeBool(_isCurrentStep);
        parcelWriter.writeBool(_isCollapsed);
        parcelWriter.writeBool(_isReadOnly);
    }
}
