/*
 * Lists the format locales known to MibetroLocaleRegistry and starts the demo flow when one is
 * picked. show opens the screen with a plain intent. DataSource turns each registry descriptor
 * into a FormattingDemoLocaleInfo. onClick puts the chosen item into new action data and passes it
 * on to the currency selection screen.
 */
package com.mibetro.customerportal.ui.settings.formattingdemo;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a list of client-supported locales to select from
 */
public class FormattingDemoSelectLocaleActivity
        extends BaseListActivity<FormattingDemoLocaleInfo, FormattingDemoSelectLocaleActivity.DataSource,
        NonParcelableListDataHolder<FormattingDemoLocaleInfo>> {

    /**
     * Shows {@link FormattingDemoSelectLocaleActivity} in the forward
     * navigation manner: the activity's screen will be a part of the backstack.
     *
     * @param from       Source of navigation
     */
    public static void show(BaseActivity from) {
        // No extras are needed, because this screen carries no earlier choices.
        from.startActivity(new Intent(from, FormattingDemoSelectLocaleActivity.class));
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromLS(LS.fromString("Select Locale"));
    }

    @Override
    public void onClick(FormattingDemoLocaleInfo item) {
        // A fresh instance is used, so the currency is null here and is filled in only by the
        // currency screen.
        FormattingDemoActionData actionData = new FormattingDemoActionData();
        actionData.setLocaleInfo(item);

        FormattingDemoSelectCurrencyActivity.show(this, actionData);
    }

    /**
     * This is the data source of supported locales, which displayed
     * by {@link FormattingDemoSelectLocaleActivity}
     */
    public static class DataSource
        extends SimpleNonParcelableListDataSource<FormattingDemoLocaleInfo> {

        public DataSource() {
            super();
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        /**
         * Keeps the registry's order and produces one entry per descriptor. An empty array yields
         * an empty list.
         */
        private List<FormattingDemoLocaleInfo> convertData(MibetroLocaleRegistry.LocaleDescriptor[] descriptors) {
            List<FormattingDemoLocaleInfo> result = new ArrayList<FormattingDemoLocaleInfo>();
            for (MibetroLocaleRegistry.LocaleDescriptor descriptor : descriptors) {
                result.add(new FormattingDemoLocaleInfo(descriptor.getLocaleId(), descriptor.getLocaleTag()));
            }
            return result;
        }

        @Override
        public List<FormattingDemoLocaleInfo> loadDataListImpl(boolean refresh, DataSourceLoadingContext loadingContext) {
            // Neither refresh nor the loading context changes the result, and the list is rebuilt
            // from the registry on each call.
            return convertData(MibetroLocaleRegistry.getInstance().getFormatLocaleDescriptors());
        }
    }
}
