/*
 * Screen that asks the user to tap an NFC tag and forwards the scanned tag to a result handler.
 * show writes the handler into the launching intent, and init reads it back. onFillUI shows tap
 * instructions with an icon when NFC is enabled, and enable instructions with a settings button
 * when it is off. The activity reports itself as NFC-aware, so NfcHelper.handleIntent passes scans
 * on to onNfcTagScanned.
 */
package com.mibetro.customerportal.ui.tags;

import android.content.Intent;
import android.nfc.Tag;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.tags.scan.BaseScanTagHandler;

public class ScanNfcTagActivity extends ActivityWithEmptyDataSource
{
    private static final String INTENT_RESULT_HANDLER = "resultHandler";

    private ImageView _icon;
    private TextView _tapInstructions;
    private TextView _enableInstructions;
    private Button _settingsBtn;
    /**
     * Set in init from the extra that show writes.
     */
    private BaseScanTagHandler<? extends ActivityWithDataSource<?, ?>, ?> _resultHandler;

    @SuppressWarnings("WeakerAccess")
    public static void show(final BaseActivity activity, final BaseScanTagHandler<? extends ActivityWithDataSource<?, ?>, ?> resultHandler)
    {
        final Intent intent = new Intent(activity, ScanNfcTagActivity.class);
        // The handler is stored as an intent extra under INTENT_RESULT_HANDLER, and init reads it
        // back under the same key.
        IntentHelper.putExtra(intent, ScanNfcTagActivity.INTENT_RESULT_HANDLER, resultHandler);
        activity.startActivity(intent);
    }

    @Override
    public void createUI()
    {
        setContentView(R.layout.activity_scan_nfc_tag);
        _icon = findViewById(R.id.scan_nfc_tag_icon);
        _tapInstructions = findViewById(R.id.scan_nfc_tag_tap);
        _enableInstructions = findViewById(R.id.scan_nfc_tag_enable);
        _settingsBtn = findViewById(R.id.scan_nfc_tag_settings_btn);

    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider()
    {
        return StaticTitleProvider.fromResId(R.string.Cmn_ScrTitle_ScanNfcTag);
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);
        _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
    }

    @Override
    public boolean isNfcAwareActivity()
    {
        return true;
    }

    @Override
    public boolean isPreLoginActivity()
    {
        return true;
    }

    @Override
    public void onFillUI(final IDataHolder dataHolder)
    {
        super.onFillUI(dataHolder);

        // isNfcEnabled is queried again for each view. The four visibilities are complementary, so
        // one pair is shown: either the tap text with the icon, or the enable text with the
        // settings button.
        _tapInstructions.setVisibility(getNfcHelper().isNfcEnabled(this) ? View.VISIBLE : View.GONE);
        _tapInstructions.setText(getStringFromResId(R.string.Cmn_Value_ScanNfcTag));

        _icon.setVisibility(getNfcHelper().isNfcEnabled(this) ? View.VISIBLE : View.GONE);

        _enableInstructions.setVisibility(getNfcHelper().isNfcEnabled(this) ? View.GONE : View.VISIBLE);
        _enableInstructions.setText(getStringFromResId(R.string.Cmn_Value_EnableNfcInstructions));

        _settingsBtn.setVisibility(getNfcHelper().isNfcEnabled(this) ? View.GONE : View.VISIBLE);
        _settingsBtn.setText(getStringFromResId(R.string.Cmn_Btn_Settings));
        // The listener is cleared first, so a button set up while NFC was off stops opening
        // settings once NFC is on and the UI is refilled.
        _settingsBtn.setOnClickListener(null);

        if (!getNfcHelper().isNfcEnabled(this))
        {
            _settingsBtn.setOnClickListener(new SafeClickListener()
            {
                @Override
                public void handle()
                {
                    // Opens the system NFC settings screen. The views change only when onFillUI
                    // runs again.
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }
            });
        }
    }

    @Override
    @SuppressWarnings("RedundantMethodOverride")
    public void onNfcTagScanned(final Tag tag)
    {
        super.onNfcTagScanned(tag);
        // The handler receives this activity along with the scanned tag.
        _resultHandler.handleNfcTag(this, tag);
    }
}
