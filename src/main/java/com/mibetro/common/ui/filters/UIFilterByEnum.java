/*
 * Shows an enum-valued data filter as a single tappable field that displays the name of the
 * current enum constant. createFilterView builds the field. fillUI writes the value and attaches a
 * click handler that opens a pick list of the filter's available values. Picking one stores it in
 * the data holder, runs fillUI again to refresh the field, and triggers validation and a list
 * reload. detachUI drops the field, so fillUI must run after createFilterView and before detachUI.
 */
package com.mibetro.common.ui.filters;

import android.view.View;

import com.mibetro.common.Displayable;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByEnum;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.utils.tools.UITools;

/**
 * Фильтр для перечислений
 */
public class UIFilterByEnum<EnumT extends Enum<EnumT> & Displayable,
        DataHolderT extends EnumDataHolder<EnumT>>
        extends SimpleUIFilterWithNonText<DataHolderT> {

    /**
     * Kept with its enum type so getUiLabel and getAvailableValues can be called; the superclass
     * receives the same object.
     */
    private final BaseDataFilterByEnum<EnumT, DataHolderT, ?> _dataFilter;
    private DefaultFieldLayout _field;

    public UIFilterByEnum(BaseDataFilterByEnum<EnumT, DataHolderT, ?> dataFilter) {
        super(dataFilter);
        _dataFilter = dataFilter;
    }

    @Override
    public View createFilterView(final BaseActivity activity, LayoutInflaterWrapper inflater) {
        _field = FieldFactory.getValueAccentedField(activity);
        _field.setLabel(_dataFilter.getUiLabel());
        _field.setBackgroundDrawable(UITools.fetchListItemSelectorDrawable(activity));
        return _field;
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _field = null;
    }

    @Override
    public void fillUI(final BaseActivity activity, final DataHolderT dataHolder) {
        // The holder's current value is dereferenced for its display name, so the holder must hold
        // a value here.
        _field.setValue(activity.getString(dataHolder.getValue().getDisplayableName()));
        _field.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                activity.showDialog(PersistentPickListDialog.createEnumDialog(_dataFilter.getUiLabel(),
                        _dataFilter.getAvailableValues(),
                        new PersistentPickListDialog.OnItemClickListener<BaseActivity, EnumT>() {
                            @Override
                            public void onClick(BaseActivity activity, EnumT item) {
                                dataHolder.setValue(item);
                                // Calling fillUI again shows the newly picked value and re-binds
                                // the click handler to the same holder.
                                fillUI(activity, dataHolder);
                                validateFiltersAndReloadList();
                            }
                        }));
            }
        });
    }

    @Override
    public boolean isEnoughForRequest() {
        // Delegates to the data filter, so whether a request may run depends on the data filter
        // alone.
        return _dataFilter.isEnoughForRequest();
    }
}
