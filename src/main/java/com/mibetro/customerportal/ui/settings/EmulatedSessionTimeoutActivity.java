/*
 * Edits an emulated session timeout preference, shown in seconds but stored in milliseconds by
 * PrefManager. DataHolder carries no loaded data, and its createDataHolder reads the current value
 * into UIDataHolder. saveImpl converts it back, stores null for zero or negative input, and
 * returns to SettingsActivity.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;

public class EmulatedSessionTimeoutActivity
        extends ActivityWithDataHolder<EmulatedSessionTimeoutActivity.UIDataHolder, EmulatedSessionTimeoutActivity.DataHolder, EmulatedSessionTimeoutActivity.DataSource>{

    private EditText _timeout;
    private Button _saveBtn;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_emulated_session_timeout);
        _timeout = (EditText)findViewById(R.id.timeout);
        _saveBtn = (Button)findViewById(R.id.timeout_save_btn);
    }

    @Override
    public void fillDataHolder(UIDataHolder uiDataHolder) {
        // The int from the field is widened to the long seconds value.
        uiDataHolder.setTimeoutSec(_timeout.getIntValue());
    }

    @Override
    public TitleProvider<IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Preferences_Title_EmulatedSessionTimeout);
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _timeout.setText(getString(LS.formatInteger(uiDataHolder.getTimeoutSec())));
        _saveBtn.setText(R.string.Cmn_Btn_Save);
        _saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
        // Seconds are converted back to milliseconds, for example 90 becomes 90 times
        // MILLISECONDS_IN_SECOND; 0 or a negative value stores null instead of a timeout.
        getContext().getPrefManager().setEmulatedSessionTimeout(uiDataHolder.getTimeoutSec() > 0 ?
                Long.valueOf(uiDataHolder.getTimeoutSec() * DateTools.MILLISECONDS_IN_SECOND) : null);

        // Navigates back to SettingsActivity once the preference is written.
        applyCompoundNavigation(new SimpleBackTargetNavigation(SettingsActivity.class));
    }

    /**
     * The parcel constructor and writeToParcel carry only the seconds value.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private long _timeoutSec;

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _timeoutSec = reader.readLong();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeLong(_timeoutSec);
        }

        public UIDataHolder(PrefManager prefManager) {
            // Integer division truncates, so a stored value that is not a whole number of seconds
            // is shown rounded down.
            _timeoutSec = prefManager.getEmulatedSessionTimeout() / DateTools.MILLISECONDS_IN_SECOND;
        }

        public long getTimeoutSec() {
            return _timeoutSec;
        }

        public void setTimeoutSec(long timeoutSec) {
            this._timeoutSec = timeoutSec;
        }
    }

    /**
     * Holds no loaded fields; only the edit state is created, from preferences.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder(){}

        private DataHolder(ParcelReader reader) {
            super(reader);
        }

        public DataHolder(DataHolder other) {
            super(other);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(context.getPrefManager());
        }
    }

    /**
     * An empty source, so no loading step runs before the UI is filled.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        public DataSource() {
        }

        public DataSource(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }
}
