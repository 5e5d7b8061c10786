/*
 * Filter whose value is an IdAndName selection edited through a separate UIFilterEditor, shown as
 * a label/value row. The selection can be set directly or from an online list object. A null
 * argument clears the data holder instead.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.customerportal.R;

public class UIFilterByParentServerId
        extends SimpleUIFilterWithEditor<IdAndNameDataHolder, UIFilterEditor<? extends UIFilterByParentServerId>> {
    public UIFilterByParentServerId(SimpleDataFilter<IdAndNameDataHolder, ?> filter, UIFilterEditor<? extends UIFilterByParentServerId> editor) {
        super(filter, editor);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.component_filter_label_value_item;
    }

    @Override
    public LS getValue(IdAndNameDataHolder dataHolder) {
        // The row shows the holder's UI text for the current selection, not the raw id.
        return dataHolder.getCurrentSelectionUiText();
    }

    public void setCurrentSelection(IdAndName idAndName) {
        if (idAndName != null) {
            getDataHolder().setCurrentSelection(idAndName);
        } else {
            setEmptyCurrentSelection();
        }
    }

    /**
     * Wraps the object in an IdAndName, then reuses setCurrentSelection.
     */
    public void setOnlineParentObject(BaseOnlineListDataObject parentObject) {
        if (parentObject != null) {
            setCurrentSelection(new IdAndName(parentObject));
        } else {
            setEmptyCurrentSelection();
        }
    }

    /**
     * A null input clears the whole holder rather than storing a null selection.
     */
    private void setEmptyCurrentSelection() {
        getDataHolder().clear();
    }
}
