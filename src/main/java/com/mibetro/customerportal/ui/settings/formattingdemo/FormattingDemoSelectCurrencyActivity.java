package com.mibetro.customerportal.ui.settings.formattingdemo;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.BaseStaticDataListDataSource;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.corrigonet.staticdata.Currency;

/**
 * Presents a list of currencies to select from
 */
public class FormattingDemoSelectCurrencyActivity
        extends BaseListActivity<Currency, FormattingDemoSelectCurrencyActivity.DataSource,
    NonParcelableListDataHolder<Currency>> {

    private static final String INTENT_ACTION_DATA = "actionData";

    /**
     * Holds the locale chosen on the previous screen. Set in init from the intent extra.
     */
    private FormattingDemoActionData _actionData;

    /**
     * Shows {@link FormattingDemoSelectCurrencyActivity} in the forward
     * navigation manner: the activity's screen will be a part of the backstack.
     *
     * @param from       Source of navigation
     * @param actionData Data instance encapsulating all the data collected by previous activities
     */
    public static void show(BaseActivity from, FormattingDemoActionData actionData) {
        Intent intent = new Intent(from, FormattingDemoSelectCurrencyActivity.class);
        IntentHelper.putExtra(intent, INTENT_ACTION_DATA, actionData);
        from.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // The currency list comes from static Currency data and does not depend on the intent.
        return new DataSource();
    }

    @Override
    public TitleProvider<? super NonParcelableListDataHolder<Currency>> getTitleProvider() {
        return StaticTitleProvider.fromLS(LS.fromString("Select Currency"));
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Same key that show used to put the extra.
        _actionData = IntentHelper.getParcelableExtra(getIntent(), INTENT_ACTION_DATA);
    }

    @Override
    public void onClick(Currency selectedCurrency) {
        // Copies instead of mutating _actionData. Returning here and picking another currency then
        // starts again from the locale-only data.
        FormattingDemoActionData actionData = new FormattingDemoActionData(_actionData);
        actionData.setCurrency(selectedCurrency);

        // The demo screen is shown through compound navigation, which does not treat this picker
        // as its target.
        FormattingDemoActivity.show(this, actionData);
    }

    /**
     * This is the data source of Currency list presented by {@link FormattingDemoSelectCurrencyActivity}
     */
    public static class DataSource
            extends BaseStaticDataListDataSource<Currency, NonParcelableListDataHolder<Currency>> {

        public DataSource() {
            super(Currency.class, null);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        public NonParcelableListDataHolder<Currency> createEmptyDataHolder() {
            return new NonParcelableListDataHolder<Currency>();
        }
    }

}
