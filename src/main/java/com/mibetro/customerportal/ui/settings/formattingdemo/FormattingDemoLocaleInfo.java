package com.mibetro.customerportal.ui.settings.formattingdemo;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * Immutable data structure contains information
 * about locale necessary for the purpose of English-UI-formatting code.
 */
public class FormattingDemoLocaleInfo
        implements Displayable, MibetroParcelable {

    /**
     * Locale id
     */
    private final int _localeId;
    /**
     * Locale tag, also used as the displayable name
     */
    private final String _localeTag;

    /**
     * Creates an immutable {@link FormattingDemoLocaleInfo} object with given parameters.
     * @param localeId Locale id
     * @param localeTag Locale tag
     */
    public FormattingDemoLocaleInfo(int localeId, String localeTag) {
        // No checks are made, so a null tag is kept and later shown as the display name.
        this._localeId = localeId;
        this._localeTag = localeTag;
    }

    public FormattingDemoLocaleInfo(ParcelReader in) {
        // Id first, then tag, in the same order writeToParcel uses. Both orders must change
        // together.
        _localeId = in.readInt();
        _localeTag = in.readString();
    }

    @Override
    public LS getDisplayableName() {
        // The tag is also the label shown in the locale picker's list.
        return LS.fromString(_localeTag);
    }

    public int getLocaleId() {
        return _localeId;
    }

    public String getLocaleTag() {
        return _localeTag;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeInt(_localeId);
        parcelWriter.writeString(_localeTag);
    }
}
