/*
 * Shared screen that lets the user confirm the work zone chosen for a new work order. It also sets
 * whether that zone becomes the default and whether the prompt should keep appearing. Subclasses
 * supply the data source and the edit action. The views are bound once in createUI and refilled
 * from a UIDataHolder in onFillUIImpl. The checkbox and radio listeners write user choices back
 * into that holder. A CHANGE_LOCATION result replaces the zone in a cloned holder, which
 * recomputes the default checkbox. UIDataHolder also works out which preferred location id to
 * store.
 */
package com.mibetro.customerportal.ui.createwo.location;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public abstract class BaseConfirmLocationActivity<
        DataSourceT extends DataSource<? extends DataHolderT>,
        DataHolderT extends IEditDataHolder<BaseConfirmLocationActivity.UIDataHolder>>
        extends ActivityWithDataHolder<BaseConfirmLocationActivity.UIDataHolder, DataHolderT, DataSourceT> {

    /**
     * A single listener instance is kept so onFillUIImpl can detach and reattach the same object.
     */
    private final UseAsDefaultChangeListener _useAsDefaultChangeListener = new UseAsDefaultChangeListener();

    private static final String INTENT_WIZARD_STEP = "wizardStep";

    private LabelValueLayout _currentLocation;
    private CheckBox _useAsDefaultCheckbox;
    private RadioGroup _alwaysConfirmLocation;
    private TextView _alwaysConfirmLocationLabel;

    @Override
    public final void createUI() {
        setContentView(R.layout.activity_confirm_location);
        _currentLocation = (LabelValueLayout) findViewById(R.id.confirm_location_current_location);
        _useAsDefaultCheckbox = (CheckBox) findViewById(R.id.confirm_location_use_as_default_checkbox);
        _alwaysConfirmLocation = (RadioGroup) findViewById(R.id.confirm_location_radio_group);
        _alwaysConfirmLocationLabel = (TextView) findViewById(R.id.confirm_location_instruction);
    }

    @Override
    public final void fillDataHolder(UIDataHolder uiDataHolder) {
        // Only the checkbox is copied here; the radio choice is written straight into the holder
        // by its own listener.
        uiDataHolder.setUseAsDefault(_useAsDefaultCheckbox.isChecked());
    }

    @Override
    public final BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public final TitleProvider<? super DataHolderT> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_ScrTitle_ConfirmLocation);
    }

    /**
     * Called from the current location's edit button; subclasses start the location change. That
     * flow's OK result arrives in onOkResult with RequestCodes.CHANGE_LOCATION.
     */
    public abstract void onEditLocation();

    @Override
    public final void onFillUIImpl(DataHolderT dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _currentLocation.getLabelView().setText(getStringFromResId(R.string.CreateWo_CellTitle_SelectedLocation));

        _currentLocation.getValueView().setText(
                getString(uiDataHolder.getWorkZoneWrapper().getWorkZone().getDisplayableName()));

        _currentLocation.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                onEditLocation();
            }
        });

        _useAsDefaultCheckbox.setText(getStringFromResId(R.string.CreateWo_CellTitle_UseAsDefaultLocation));
        _useAsDefaultCheckbox.setTextAppearance(R.style.Text1_clrStandard);
        // The listener is detached while the checkbox is set from the holder, so the programmatic
        // change does not trigger fillDataHolder, and then it is reattached.
        _useAsDefaultCheckbox.removeOnCheckedChangeListener(_useAsDefaultChangeListener);
        _useAsDefaultCheckbox.setChecked(uiDataHolder.isUseAsDefault());
        _useAsDefaultCheckbox.addOnCheckedChangeListener(_useAsDefaultChangeListener);

        _alwaysConfirmLocationLabel.setText(getStringFromResId(R.string.CreateWo_Value_ConfirmLocationPromptSetting));

        // The radio group is rebuilt on every fill rather than once in createUI.
        fillConfirmLocationRadioGroup(uiDataHolder);
    }

    private void fillConfirmLocationRadioGroup(UIDataHolder uiDataHolder) {
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only the newly checked button acts. The unchecked event from the other button is
                // ignored, so the holder ends with the selected button's value.
                if (checked) {
                    UIDataHolder dataHolder = getUiDataHolder();

                    // Each button's tag holds the Boolean it stands for (true for always, false
                    // for never), set below.
                    Boolean isAlwaysConfirmLocation = (Boolean) compoundButton.getTag();
                    dataHolder.setAlwaysConfirmLocation(isAlwaysConfirmLocation);
                }
            }
        };

        RadioButton alwaysConfirmLocationButton = (RadioButton) getLayoutInflaterWrapper().
                inflate(R.layout.component_radio_button, null);
        alwaysConfirmLocationButton.setText(getStringFromResId(R.string.CreateWo_CellTitle_AlwaysConfirmLocation));
        alwaysConfirmLocationButton.setTag(true);
        alwaysConfirmLocationButton.setOnCheckedChangeListener(checkedChangeListener);

        RadioButton neverConfirmLocationButton = (RadioButton) getLayoutInflaterWrapper().
                inflate(R.layout.component_radio_button, null);
        neverConfirmLocationButton.setText(getStringFromResId(R.string.CreateWo_CellTitle_NeverConfirmLocation));
        neverConfirmLocationButton.setTag(false);
        neverConfirmLocationButton.setOnCheckedChangeListener(checkedChangeListener);

        // Clearing first keeps repeated fills from stacking extra buttons in the group.
        _alwaysConfirmLocation.removeAllViews();
        _alwaysConfirmLocation.addRadioButton(alwaysConfirmLocationButton);
        _alwaysConfirmLocation.addRadioButton(neverConfirmLocationButton);

        // The saved preference decides which of the two buttons starts checked.
        int checkedRadioButtonId = uiDataHolder.isAlwaysConfirmLocation() ?
                alwaysConfirmLocationButton.getId() : neverConfirmLocationButton.getId();
        _alwaysConfirmLocation.check(checkedRadioButtonId);
    }

    @Override
    public final void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);

        if (requestCode == RequestCodes.CHANGE_LOCATION) {
            WorkZoneWrapper workZoneWrapper = IntentHelper.getParcelableExtra(data, "workZone");
            // The zone is set on a clone and the clone is passed to setDataHolder, so the update
            // goes through the normal holder replacement. setWorkZoneWrapper also resets the
            // default checkbox state for the new zone.
            UIDataHolder clone = getUiDataHolderClone();
            clone.setWorkZoneWrapper(workZoneWrapper);
            setDataHolder(clone);
        }
    }

    /**
     * UI state for the confirm screen: the chosen zone, the user's preferred location id at
     * creation time, and the two user choices. All four are parcelled in a fixed order.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private final Integer _preferredLocationId;
        private WorkZoneWrapper _workZoneWrapper;
        private boolean _useAsDefault;
        private boolean _alwaysConfirmLocation;

        public UIDataHolder(WorkZoneWrapper workZoneWrapper, ContactPreferences preferences) {
            // The preferred id must be set before setWorkZoneWrapper, because that call compares
            // the zone against it to initialise _useAsDefault.
            _preferredLocationId = preferences.getPreferredLocationId();
            _alwaysConfirmLocation = preferences.isAlwaysConfirmLocation();
            setWorkZoneWrapper(workZoneWrapper);
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            // Fields are read in the same order writeToParcel writes them: preferred id, zone,
            // use-as-default, always-confirm.
            _preferredLocationId = reader.readSerializable();
            _workZoneWrapper = reader.readMibetroParcelable();
            _useAsDefault = reader.readBool();
            _alwaysConfirmLocation = reader.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeSerializable(_preferredLocationId);
            writer.writeMibetroParcelable(_workZoneWrapper);
            writer.writeBool(_useAsDefault);
            writer.writeBool(_alwaysConfirmLocation);
        }

        private boolean isPreferredLocationSelected() {
            // A null preferred id never counts as selected; otherwise the zone's server id must
            // equal it.
            return _preferredLocationId != null && _preferredLocationId == _workZoneWrapper.getWorkZone().getServerId();
        }

        /**
         * Works out the preferred location id to store. With preferred 5: checking the box on zone
         * 7 gives 7; unchecking it on zone 5 gives null; leaving it unchecked on zone 7 keeps 5.
         */
        public Integer getUpdatedPreferredLocationId() {
            if (_useAsDefault) {
                return _workZoneWrapper.getWorkZone().getServerId();
            } else if (isPreferredLocationSelected()) {
                return null;
            } else {
                return _preferredLocationId;
            }
        }

        public WorkZoneWrapper getWorkZoneWrapper() {
            return _workZoneWrapper;
        }

        public boolean isAlwaysConfirmLocation() {
            return _alwaysConfirmLocation;
        }

        public boolean isUseAsDefault() {
            return _useAsDefault;
        }

        public void setAlwaysConfirmLocation(boolean alwaysConfirmLocation) {
            _alwaysConfirmLocation = alwaysConfirmLocation;
        }

        public void setUseAsDefault(boolean useAsDefault) {
            _useAsDefault = useAsDefault;
        }

        public void setWorkZoneWrapper(WorkZoneWrapper workZoneWrapper) {
            _workZoneWrapper = workZoneWrapper;
            // Every zone put into this holder has setShowConfirmLocationOnChange(false) applied to
            // it.
            _workZoneWrapper.setShowConfirmLocationOnChange(false);
            // Changing the zone resets the checkbox: it is checked exactly when the new zone is
            // already the preferred one.
            _useAsDefault = isPreferredLocationSelected();
        }
    }

    /**
     * Forwards any checkbox toggle to fillDataHolder, so the holder follows the checkbox as the
     * user clicks.
     */
    public class UseAsDefaultChangeListener implements CompoundButton.OnCheckedChangeListener {
        private UseAsDefaultChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            fillDataHolder();
        }
    }
}
