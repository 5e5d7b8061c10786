/*
 * Filters on a parent entity's id and name, held in an IdAndNameDataHolder. The selection is made
 * through the supplied editor, which is handed to a UIFilterByParentServerId. The editor is
 * written to the parcel after the superclass state and read back in the same order.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.common.ui.filters.UIFilterEditor;
import com.mibetro.common.utils.IdAndName;

/**
 * Filter on a parent entity chosen through a separate editor. The editor must be MibetroParcelable
 * so it can travel with this filter in a parcel.
 */
public class DataFilterByParentId<UIEditor extends
        UIFilterEditor<UIFilterByParentServerId> & MibetroParcelable,
        FilterGeneratorT>
        extends SimpleDataFilter<IdAndNameDataHolder, FilterGeneratorT> {

    /**
     * Non-null when built by either public constructor; the parcel constructor stores whatever
     * readMibetroParcelable returns.
     */
    private UIEditor _uiEditor;

    public DataFilterByParentId(LS filterName, UIEditor uiEditor,
                                FilterGeneratorFactory<IdAndNameDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        // super must come first, so the holder is built from a null string before the editor check
        // runs; a null editor still ends in IllegalArgumentException.
        super(filterName, IdAndNameDataHolder.createFromString(null), filterGeneratorFactory);
        if (uiEditor == null) {
            throw new IllegalArgumentException("uiEditor is null");
        }
        _uiEditor = uiEditor;
    }

    public DataFilterByParentId(LS filterName, IdAndName placeholderData, UIEditor uiEditor,
                                FilterGeneratorFactory<IdAndNameDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        // Differs from the first constructor only in seeding the holder through
        // createFromEmptyItem with placeholderData.
        super(filterName, IdAndNameDataHolder.createFromEmptyItem(placeholderData), filterGeneratorFactory);
        if (uiEditor == null) {
            throw new IllegalArgumentException("uiEditor is null");
        }
        _uiEditor = uiEditor;
    }

    public DataFilterByParentId(ParcelReader in) {
        super(in);
        // Must follow super(in), mirroring writeToParcel.
        _uiEditor = in.readMibetroParcelable();
    }

    public UIFilter createUIFilter() {
        return new UIFilterByParentServerId(this, _uiEditor);
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_uiEditor);
    }

}
