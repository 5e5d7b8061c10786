/*
 * Shows the About screen with app name, version, build date and description. It toggles a stored
 * debug-mode preference when the container is tapped ten times in quick succession, with the gaps
 * totalling under three seconds. onFillUI installs a DebugModeClickListener whose counters are
 * static, so tap progress is shared by every listener instance and kept across screen refills.
 * After the toggle, an OK dialog carries a parcelable action: enabling leads on to the settings
 * screen through ShowSettingsNavigation, and disabling reloads data and refreshes this screen.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseRootTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class AboutActivity extends ActivityWithEmptyDataSource {
    private LinearLayout _aboutContainer;
    private TextView _appNameView;
    private TextView _versionLabelView;
    private TextView _versionValueView;
    private TextView _buildDateLabelView;
    private TextView _buildDateValueView;
    private TextView _appDescriptionView;

    /**
     * Number of taps, and the window in seconds that the sum of their gaps must stay under.
     */
    private static final int AMOUNT_OF_CLICKS = 10;
    private static final int TIME_INTERVAL_SECONDS = 3;

    /**
     * Navigation step that opens SettingsActivity; the ParcelReader constructor lets it be rebuilt
     * from a parcel.
     */
    public static class ShowSettingsNavigation extends BaseRootTargetNavigation {
        public ShowSettingsNavigation() {
            super();
        }

        public ShowSettingsNavigation(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }
    }

    /**
     * Dialog action run after debug mode is switched on; it hands navigation to the
     * compound-navigation mechanism instead of starting the activity itself.
     */
    public static class ShowSettingsAction extends SimpleActivityAction<BaseActivity> {
        public ShowSettingsAction() {
            super();
        }

        public ShowSettingsAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(BaseActivity activity) {
            activity.applyCompoundNavigation(new ShowSettingsNavigation());
        }
    }

    /**
     * Dialog action run after debug mode is switched off; it reloads data and redraws the current
     * activity.
     */
    public static class RefreshUiAction extends SimpleActivityAction<BaseActivity> {
        public RefreshUiAction() {
            super();
        }

        public RefreshUiAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(BaseActivity activity) {
            activity.loadDataAndUpdateUI();
        }
    }

    /**
     * Parses a fixed yyyy-MM-dd literal with Locale.ROOT so that parsing does not depend on the
     * device locale, then formats it through DateTools; a parse failure surfaces as an unchecked
     * exception.
     */
    private LS getFormattedBuildDate() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

        try {
            final Date buildDate = simpleDateFormat.parse("2024-06-07");
            return DateTools.formatDate(buildDate.getTime());
        } catch (ParseException e) {
            throw new RuntimeException("Invalid build date format");
        }
    }

    /**
     * Counts taps in a sliding window over the gaps between consecutive taps, and calls handle
     * when the last _amountOfClicks gaps sum to less than _timeIntervalMillis.
     */
    public abstract static class DebugModeClickListener implements View.OnClickListener {
        private static final String TAG = "DebugModeClickListener";
        /**
         * The queue, timestamp and total are static, so every instance shares them and they
         * persist while the class is loaded, across screens.
         */
        private static final Queue<Long> _clicks = new LinkedList<>();
        private static long _lastClickTime = 0;
        private static long _deltaTotal = 0;
        private final int _amountOfClicks;
        private final long _timeIntervalMillis;

        private DebugModeClickListener(int amountOfClicks, long timeIntervalMillis) {
            _amountOfClicks = amountOfClicks;
            _timeIntervalMillis = timeIntervalMillis;
        }

        public abstract void handle();

        @Override
        public void onClick(View view) {
            final long currentDateInLocalTime = CurrentTimeProvider.currentLocalTime();

            // On the very first tap there is no previous time, so the gap is taken as zero.
            if (_lastClickTime == 0) {
                _lastClickTime = currentDateInLocalTime;
            }

            // Math.abs keeps the gap non-negative if the local clock moves backwards.
            final long deltaFromLastClick = Math.abs(currentDateInLocalTime - _lastClickTime);

            _clicks.add(deltaFromLastClick);
            _deltaTotal += deltaFromLastClick;

            // If clicks exceeded allowed amount
            if (_clicks.size() > _amountOfClicks) {
                // Dropping the oldest gap keeps the window at exactly _amountOfClicks entries,
                // with _deltaTotal matching their sum.
                _deltaTotal -= _clicks.poll();
            }

            // Example with 10 taps and 3000 ms from a fresh start: the gaps are 0 and then nine of
            // 250 ms, totalling 2250, so the tenth tap fires. A slow early tap stays in the window
            // until enough later taps push it out.
            if (_clicks.size() == _amountOfClicks && _deltaTotal < _timeIntervalMillis) {
                handle();
                // Clearing restarts the count, but _lastClickTime is still updated below, so the
                // next tap's gap is measured from the tap that fired.
                _clicks.clear();
                _deltaTotal = 0;
            }

            _lastClickTime = CurrentTimeProvider.currentLocalTime();
            Log.d(TAG, "Click data: delta = " + deltaFromLastClick + " total delta = " + _deltaTotal + " size = " + _clicks.size());
        }
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_about);

        _aboutContainer = findViewById(R.id.about_container);
        _appNameView = findViewById(R.id.about_app_name);
        _versionLabelView = findViewById(R.id.about_version_label);
        _versionValueView = findViewById(R.id.about_version_value);
        _buildDateLabelView = findViewById(R.id.about_build_date_label);
        _buildDateValueView = findViewById(R.id.about_build_date_value);
        _appDescriptionView = findViewById(R.id.about_app_description);
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.App_ScrTitle_About);
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public void onFillUI(IDataHolder dataHolder) {
        super.onFillUI(dataHolder);

        // A new listener is attached on each fill, but because its counters are static, taps
        // already counted are not lost.
        _aboutContainer.setOnClickListener(new DebugModeClickListener(AMOUNT_OF_CLICKS, TIME_INTERVAL_SECONDS * 1000L) {
            @Override
            public void handle() {
                final PrefManager prefManager = getContext().getPrefManager();
                // Flips the stored flag; the new value decides which dialog and follow-up action
                // are shown.
                final boolean isDebugModeEnabled = !prefManager.isDebugModeEnabled();
                prefManager.setDebugModeEnabled(isDebugModeEnabled);
                final OkDialog dialog = isDebugModeEnabled ?
                        new OkDialog(R.string.Login_DlgMsg_DebugEnabled, new ShowSettingsAction()) :
                        new OkDialog(R.string.Login_DlgMsg_DebugDisabled, new RefreshUiAction());
                showDialog(dialog);
            }
        });

        _appNameView.setText(getStringFromResId(R.string.Cmn_Value_AppName));
        _versionLabelView.setText(getStringFromResId(R.string.Cmn_Value_Version));
        _versionValueView.setText(Tools.getVersionName(this));
        _buildDateLabelView.setText(getStringFromResId(R.string.Cmn_Value_BuildDate));
        _buildDateValueView.setText(getString(getFormattedBuildDate()));
        _appDescriptionView.setText(getStringFromResId(R.string.About_Value_AppDescription));
    }
}
