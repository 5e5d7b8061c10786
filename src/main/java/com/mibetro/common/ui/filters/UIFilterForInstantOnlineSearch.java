/*
 * Instant online search filter on a plain search pattern holder. Its only addition is a
 * constructor flag, which isValidateMinLength returns.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;

public class UIFilterForInstantOnlineSearch extends BaseUIFilterForInstantOnlineSearch<SearchPatternDataHolder> {
    /**
     * Fixed at construction and never changed.
     */
    private final boolean _validateMinLength;

    public UIFilterForInstantOnlineSearch(BaseDataFilterForSearch<SearchPatternDataHolder, ?> dataFilter, LS hint,
            boolean validateMinLength) {
        super(dataFilter, hint);
        _validateMinLength = validateMinLength;
    }

    @Override
    public boolean isValidateMinLength() {
        return _validateMinLength;
    }

}
