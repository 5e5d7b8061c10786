/*
 * Shows the selected work zone as a custom action view in the options menu and lets the user
 * change it. onCreateOptionsMenu adds an empty placeholder item, and onPrepareOptionsMenu inflates
 * a new view, fills it and attaches it to that item, so create must run before prepare. When the
 * work zone can be changed, the name is underlined and clickable. A click runs
 * OnChangeLocationAction, which goes through a location permission check to the change-location
 * UI. Once the wizard is finished, the change must first be confirmed in a dialog.
 */
package com.mibetro.customerportal.ui.createwo;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.locations.ShowChangeLocationUiAction;

public class SelectedLocationViewHelper {
    private MenuItem _locationItem;
    private final BaseActivity _activity;

    public SelectedLocationViewHelper(BaseActivity activity) {
        _activity = activity;
    }

    private void fillActionView(View actionView, final WorkZoneWrapper workZoneWrapper, final WoItemDataHolder dataHolder) {
        TextView locationTextView = (TextView) actionView.findViewById(R.id.selected_location);
        final boolean hasMultipleLocation = workZoneWrapper.canChangeWorkZone(_activity.getContext().getThemeSettings());
        String currentLocation = _activity.getString(workZoneWrapper.getWorkZone().getDisplayableName());
        locationTextView.setText(hasMultipleLocation
                ? StringTools.underline(currentLocation)
                : currentLocation);
        // Resets the listener so that only a changeable location is clickable.
        locationTextView.setOnClickListener(null);
        if (hasMultipleLocation) {
            locationTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    // The finished flag is read at click time, not when the view is filled, so the
                    // confirmation rule follows the wizard's current state.
                    startChangeLocationAction(_activity, workZoneWrapper,
                            ((CreateWoWizard.Config) dataHolder.getConfig()).isWizardFinished());
                }
            });
        }
    }

    public static void startChangeLocationAction(BaseActivity activity, WorkZoneWrapper workZoneWrapper, boolean wizardFinished) {
        OnChangeLocationAction onChangeLocationAction = new OnChangeLocationAction(workZoneWrapper);
        if (wizardFinished) {
            // After the wizard is finished, the action runs from the confirmation dialog;
            // otherwise it runs at once.
            activity.showDialog(new OkDialog(R.string.CreateWo_DlgMsg_ConfirmChangeLocation, onChangeLocationAction));
        } else {
            onChangeLocationAction.onAction(activity);
        }
    }

    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        // Placeholder with an empty title, no icon and a no-op action; what it shows comes from
        // the action view set in onPrepareOptionsMenu.
        _locationItem = menuBuilder.add(LS.EMPTY_STRING, 0, true, withActivity -> {
        });
    }

    public void onPrepareOptionsMenu(WorkZoneWrapper workZoneWrapper, WoItemDataHolder dataHolder) {
        View actionView = _activity.getLayoutInflaterWrapper().inflate(R.layout.component_selected_location, null);
        fillActionView(actionView, workZoneWrapper, dataHolder);
        _locationItem.setActionView(actionView);
    }

    public static class OnChangeLocationAction extends SimpleActivityAction<BaseActivity> {
        private final WorkZoneWrapper _selectedWorkZone;

        private OnChangeLocationAction(ParcelReader parcel) {
            super(parcel);
            _selectedWorkZone = parcel.readMibetroParcelable();
        }

        public OnChangeLocationAction(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        @Override
        public void onAction(BaseActivity activity) {
            // Both action arguments are the same ShowChangeLocationUiAction, so the
            // change-location UI is shown whichever of the two paths the permission check takes.
            activity.checkRequestPermissionForAction(Permission.LOCATION,
                    new ShowChangeLocationUiAction(_selectedWorkZone),
                    new ShowChangeLocationUiAction(_selectedWorkZone),
                    PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_selectedWorkZone);
        }
    }
}
