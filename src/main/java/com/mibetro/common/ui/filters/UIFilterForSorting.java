/*
 * Sorting filter shown as two radio groups: one for the sort key and one for the sort direction.
 * The key group is handed to the inline enum base class, and the direction group is kept here.
 * createFilterView inflates the layout and sets both labels from fixed string resources. fillUI
 * lets the base class fill the key group, then fills the direction group from the filter's
 * available directions and the holder's direction part. detachUI drops the direction group.
 */
package com.mibetro.common.ui.filters;

import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Displayable;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SortingDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.filters.BaseFilterForSorting;

import java.util.List;

public class UIFilterForSorting<EnumT extends Enum<EnumT> & Displayable>
        extends BaseUIFilterByEnumInline<EnumT, SortingDataHolder<EnumT>> {

    /**
     * Kept with its sorting type so getAvailableSortDirectionValues and isEnoughForRequest can be
     * called; the base class receives the same object.
     */
    private final BaseFilterForSorting<EnumT> _dataFilter;
    private RadioGroup _sortDirRadioGroup;

    public UIFilterForSorting(BaseFilterForSorting<EnumT> filter) {
        super(filter);
        _dataFilter = filter;
    }

    @Override
    public View createFilterView(BaseActivity activity, LayoutInflaterWrapper inflater) {
        View view = inflater.inflate(R.layout.component_filter_for_sorting, null);
        ((TextView) view.findViewById(R.id.filter_for_sorting_by_label))
                .setText(activity.getStringFromResId(R.string.Cmn_CellTitle_SortBy));
        ((TextView) view.findViewById(R.id.filter_for_sorting_direction_label))
                .setText(activity.getStringFromResId(R.string.Cmn_CellTitle_SortDirection));

        // The key group goes to the base class, which fills it in super.fillUI.
        setRadioGroup((RadioGroup) view.findViewById(R.id.filter_for_sorting_by_radio_group));
        _sortDirRadioGroup = (RadioGroup) view.findViewById(R.id.filter_for_sorting_direction_radio_group);
        return view;
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _sortDirRadioGroup = null;
    }

    @Override
    public void fillUI(BaseActivity activity, SortingDataHolder<EnumT> dataHolder) {
        super.fillUI(activity, dataHolder);
        List<SortingDataHolder.SortDirection> availableValues = _dataFilter.getAvailableSortDirectionValues();

        // Reuses the base class's radio-group filling for the direction group, bound to the
        // holder's separate direction data holder.
        fillRadioGroupUi(activity, _sortDirRadioGroup, availableValues, dataHolder.getSortDirectionDataHolder());
    }

    @Override
    public boolean isEnoughForRequest() {
        // Delegates to the sorting filter, so request readiness is decided there.
        return _dataFilter.isEnoughForRequest();
    }

}
