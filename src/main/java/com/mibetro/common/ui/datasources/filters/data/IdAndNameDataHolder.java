/*
 * Specialises the id-based filter holder for IdAndName items. A factory builds it either from a
 * ready empty item or from a label, and it adds a display text for the current selection.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.customerportal.R;

public class IdAndNameDataHolder extends ObjectWithIdDataHolder<IdAndName> {

    public static IdAndNameDataHolder createFromEmptyItem(IdAndName emptyItem) {
        return new IdAndNameDataHolder(emptyItem);
    }

    public static IdAndNameDataHolder createFromString(LS emptyString) {
        return new IdAndNameDataHolder(emptyString);
    }

    private IdAndNameDataHolder(IdAndName emptyItem) {
        super(emptyItem);
    }

    private IdAndNameDataHolder(LS emptyString) {
        // A non-null label becomes an empty item with id 0. A null label leaves no empty item, so
        // the selection counts as empty only while it is null.
        super(emptyString != null ? new IdAndName(0, emptyString) : null);
    }

    public IdAndNameDataHolder(ParcelReader reader) {
        super(reader);
    }

    public LS getCurrentSelectionUiText() {
        // When nothing is selected, the text falls back to the shared "not applicable" string
        // resource.
        return getCurrentSelection() != null ? getCurrentSelection().getDisplayableName() : LS.fromResId(R.string.Cmn_Value_NotApplicable);
    }
}
