/*
 * Concrete search filter over a plain SearchPatternDataHolder that starts with an empty pattern.
 * It picks an instant or a non-instant online search UI from the inherited instant flag. A
 * min-length validation flag is passed only to the instant UI and is parcelled after everything
 * the base classes write.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.common.ui.filters.UIFilterForInstantOnlineSearch;
import com.mibetro.common.ui.filters.UIFilterForOnlineSearch;

public class DataFilterForSearch<FilterGeneratorT> extends BaseDataFilterForSearch<SearchPatternDataHolder, FilterGeneratorT> {

    /**
     * Affects only the instant UI; the non-instant UI is built without it.
     */
    private final boolean _validateMinLength;

    public DataFilterForSearch(ParcelReader in) {
        super(in);
        // Read last, because writeToParcel writes it after the base classes' state.
        _validateMinLength = in.readBool();
    }

    public DataFilterForSearch(boolean instantSearch, LS placeHolder,
                               FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        // Defaults validateMinLength to false.
        this(instantSearch, false, placeHolder, filterGeneratorFactory);
    }

    public DataFilterForSearch(boolean instantSearch, boolean validateMinLength, LS placeHolder,
                               FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        super(instantSearch, placeHolder, new SearchPatternDataHolder(""), filterGeneratorFactory);
        _validateMinLength = validateMinLength;
    }

    public AbstractUIFilterForOnlineSearch<?> createUIFilterImpl() {
        // With instantSearch true, the instant UI gets the placeholder and _validateMinLength;
        // with false, UIFilterForOnlineSearch gets only the placeholder.
        return isInstantSearch()
                ? new UIFilterForInstantOnlineSearch(this, _placeholder, _validateMinLength)
                : new UIFilterForOnlineSearch(this, _placeholder);
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeBool(_validateMinLength);
    }


    public static class OnlineFactory extends BaseOnlineFactory<SearchPatternDataHolder> {

        /**
         * Private, so only code inside this class can rebuild this factory from a parcel.
         */
        private OnlineFactory(ParcelReader in) {
            super(in);
        }

        public OnlineFactory(String attributeName) {
            super(attributeName);
        }

    }


    public static class DbFactory extends BaseDbFactory<SearchPatternDataHolder> {

        public DbFactory(ParcelReader in) {
            super(in);
        }

        public DbFactory(String dbFieldName) {
            super(dbFieldName);
        }
    }

}
