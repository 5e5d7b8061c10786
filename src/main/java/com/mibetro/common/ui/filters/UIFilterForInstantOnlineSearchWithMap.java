/*
 * Instant online search filter whose layout adds a map button. createUI finds the button after the
 * base class has built the layout. fillUI shows or hides the button according to the data holder.
 * It also binds a click that asks for location permission before running an action that shows
 * locations for the holder's selected work zone.
 */
package com.mibetro.common.ui.filters;

import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolderWithMap;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.location.LocationsListActivity;

public class UIFilterForInstantOnlineSearchWithMap
        extends BaseUIFilterForInstantOnlineSearch<SearchPatternDataHolderWithMap> {
    private View _mapButton;

    public UIFilterForInstantOnlineSearchWithMap(BaseDataFilterForSearch<SearchPatternDataHolderWithMap, ?> dataFilter,
            LS hint) {
        super(dataFilter, hint, R.layout.search_filter_by_pattern_with_map);
    }

    @Override
    public void createUI(LinearLayout layout) {
        super.createUI(layout);
        // Must come after super.createUI, because the button is looked up inside the layout the
        // base class inflates.
        _mapButton = layout.findViewById(R.id.filter_by_name_map_btn);
    }

    @Override
    public void fillUI(final BaseActivity activity, final SearchPatternDataHolderWithMap dataHolder) {
        super.fillUI(activity, dataHolder);
        // Visibility is decided by the holder each time fillUI runs, so it follows the holder's
        // current state.
        _mapButton.setVisibility(dataHolder.isMapButtonVisible() ? View.VISIBLE : View.GONE);
        _mapButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The work zone is read when the button is clicked, not when fillUI runs, so a
                // later change in the holder is picked up. Both actions are built from that same
                // value.
                activity.checkRequestPermissionForAction(Permission.LOCATION,
                        new LocationsListActivity.ShowLocationsMapAction(dataHolder.getSelectedWorkZone()),
                        new LocationsListActivity.ShowLocationsMapAction(dataHolder.getSelectedWorkZone()),
                        PermissionRequestMode.DIALOG_FORCE_DENIED_FOREVER);
            }
        });
    }

}
