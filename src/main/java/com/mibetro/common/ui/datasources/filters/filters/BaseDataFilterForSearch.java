/*
 * Base for search-box filters. The title is always the "search by" string resource, and an
 * instant-search flag is fixed at construction. The active state comes from a programmatic flag
 * that a choice made in the UI can force on or off. Subclasses build the UI in createUIFilterImpl;
 * createUIFilter is final and only forwards to it, so every search filter returns an
 * AbstractUIFilterForOnlineSearch.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.customerportal.R;

public abstract class BaseDataFilterForSearch<DataHolderT extends SearchPatternDataHolder, FilterGeneratorT>
        extends BaseDataFilterByPattern<DataHolderT, FilterGeneratorT> {
    public static String DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE = "searchTerm";

    /**
     * Programmatic active flag; parcelled, unlike the UI choice.
     */
    private boolean _isActive;
    private final boolean _instantSearch;
    /**
     * Null means the UI has made no choice. This field is not written to the parcel, so after a
     * parcel round trip it is null and only _isActive decides.
     */
    private Boolean _isEnabledFromUI;

    public BaseDataFilterForSearch(ParcelReader in) {
        super(in);
        // Reads active before instant, matching writeToParcel.
        _isActive = in.readBool();
        _instantSearch = in.readBool();
    }

    public BaseDataFilterForSearch(boolean instantSearch, LS placeholder, DataHolderT searchPatternDataHolder,
                                   FilterGeneratorFactory<DataHolderT, FilterGeneratorT> filterGeneratorFactory) {
        super(LS.fromResId(R.string.Filter_Title_SearchBy), placeholder, searchPatternDataHolder, filterGeneratorFactory);
        _instantSearch = instantSearch;
    }

    @Override
    public final AbstractUIFilterForOnlineSearch<?> createUIFilter() {
        return createUIFilterImpl();
    }

    public abstract AbstractUIFilterForOnlineSearch<?> createUIFilterImpl();

    /**
     * Worked cases: a UI choice of TRUE gives true, a UI choice of FALSE gives false, and null
     * gives _isActive. The == checks work because autoboxing in setEnabledFromUI yields the
     * Boolean.TRUE and Boolean.FALSE constants.
     */
    public boolean isActive() {
        // An explicit setting from the UI overrides the programmatic active flag
        return _isEnabledFromUI == Boolean.TRUE ||
                (_isEnabledFromUI != Boolean.FALSE && _isActive);
    }

    public boolean isInstantSearch() {
        return _instantSearch;
    }

    public void setActive(boolean active) {
        _isActive = active;
    }

    public void setEnabledFromUI(boolean enabledFromUI) {
        _isEnabledFromUI = enabledFromUI;
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeBool(_isActive);
        out.writeBool(_instantSearch);
    }

}
