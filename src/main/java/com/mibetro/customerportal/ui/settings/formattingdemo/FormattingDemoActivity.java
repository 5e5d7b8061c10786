/*
 * Shows a scrollable text that demonstrates every format for a chosen locale and currency. show
 * hands a ShowSelfNavigation to the calling activity's compound navigation, and its forward step
 * calls doShow, which puts the action data into an intent under INTENT_ACTION_DATA and starts this
 * activity. DataSource reads that data back from the intent, and loadDataImpl builds the text
 * through FormattingDemoTextBuilder. DataHolder keeps the text for onFillUI to set on the
 * TextView. The action data, the data source and the holder each write themselves to a parcel and
 * read their fields back in the same order.
 */
package com.mibetro.customerportal.ui.settings.formattingdemo;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.corrigonet.locale.FormatterFactory;
import com.mibetro.customerportal.R;

/**
 * Shows a demo of all formats localized for a particular locale, using a particular currency.
 */
public class FormattingDemoActivity
        extends ActivityWithDataSource<FormattingDemoActivity.DataSource, FormattingDemoActivity.DataHolder> {

    /**
     * Intent extra key shared by doShow, which writes the action data, and the DataSource
     * constructor, which reads it.
     */
    private static final String INTENT_ACTION_DATA = "actionData";

    private TextView _formattingDemoText;

    private static void doShow(BaseActivity from, FormattingDemoActionData actionData) {
        Intent intent = new Intent(from, FormattingDemoActivity.class);
        IntentHelper.putExtra(intent, INTENT_ACTION_DATA, actionData);
        from.startActivity(intent);
    }

    /**
     * Shows {@link FormattingDemoActivity} in the compound
     * navigation manner.
     *
     * @param from       Source of navigation
     * @param actionData Data instance encapsulating all the data
     *                   collected by previous activities of this navigation operation
     */
    public static void show(BaseActivity from, FormattingDemoActionData actionData) {
        // The intent is built only in ShowSelfNavigation.doForwardNavigation, which calls doShow
        // with this same action data.
        from.applyCompoundNavigation(new ShowSelfNavigation(actionData));
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_formatting_demo);
        _formattingDemoText = (TextView) findViewById(R.id.formatting_demo_text);
        // The demo text is long, so the TextView scrolls its own content with this movement
        // method.
        _formattingDemoText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromLS(LS.fromString("Formatting Demo"));
    }

    @Override
    public void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        // Relies on createUI having run first, since _formattingDemoText is only assigned there.
        _formattingDemoText.setText(getString(dataHolder.getFormattingDemoText()));
    }


    /**
     * {@link CompoundNavigation} that aggregates data used by this navigation
     * (i.e. locale info and currency) and is responsible for replacing
     * current {@link FormattingDemoActivity} with a new one on forward navigation
     */
    public static class ShowSelfNavigation implements CompoundNavigation {

        private FormattingDemoActionData _actionData;

        public ShowSelfNavigation(ParcelReader in) {
            _actionData = in.readMibetroParcelable();
        }

        public ShowSelfNavigation(FormattingDemoActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity activity) {
            // will replace current FormattingDemoActivity with the new one
            FormattingDemoActivity.doShow(activity, _actionData);
            return NavigationKind.ForwardNavigationDone;
        }

        @Override
        public boolean isTargetActivity(BaseActivity activity) {
            // Answers false for the locale and currency selection screens and true for any other
            // activity class, including FormattingDemoActivity itself.
            return activity.getClass() != FormattingDemoSelectLocaleActivity.class
                    && activity.getClass() != FormattingDemoSelectCurrencyActivity.class;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            parcelWriter.writeMibetroParcelable(_actionData);
        }
    }

    /**
     * This is the data source of formatting demo data,
     * which is visualized by {@link FormattingDemoActivity}
     */
    public static class DataSource
            extends AbstractDataSource<DataHolder> {

        private FormattingDemoActionData _actionData;

        public DataSource(Intent intent) {
            // A source created from an intent marks itself ReLoadAfterRestore. The parcel
            // constructor instead restores that state through super(in) before reading the action
            // data, which matches the order writeToParcel uses.
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _actionData = IntentHelper.getParcelableExtra(intent, INTENT_ACTION_DATA);
        }

        public DataSource(ParcelReader in) {
            super(in);
            _actionData = in.readMibetroParcelable();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder dataHolder, boolean refresh, DataSourceLoadingContext loadingContext) {
            // Expects action data with both locale info and currency set, as the currency screen
            // supplies before calling show. The refresh flag and the passed holder are not used,
            // and a fresh DataHolder is always returned.
            FormattingDemoLocaleInfo localeInfo = _actionData.getLocaleInfo();
            int localeId = localeInfo.getLocaleId();
            // The numeric locale id selects the Formatter, while the tag is only printed in the
            // header line of the text.
            Formatter formatter = FormatterFactory.createFormatter(loadingContext.getContext(), localeId);
            String localeTag = localeInfo.getLocaleTag();
            LS formattingDemoText = FormattingDemoTextBuilder.build(formatter, localeTag, _actionData.getCurrency());
            return new DataHolder(formattingDemoText);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_actionData);
        }

    }

    /**
     * This is the store of formatting demo data, which is visualized by {@link FormattingDemoActivity}
     */
    public static class DataHolder
            extends AbstractDataHolder {

        // Pregenerated formatting demo text
        private LS _formattingDemoText;


        public DataHolder() {
            // Empty holders carry LS.EMPTY_STRING instead of null text.
            this(LS.EMPTY_STRING);
        }

        public DataHolder(LS formattingDemoText) {
            _formattingDemoText = formattingDemoText;
        }

        public DataHolder(ParcelReader in) {
            super(in);
            // LS goes through Java serialization and must come after the base class state, in the
            // same order writeToParcel uses.
            _formattingDemoText = (LS) in.readSerializable();
        }

        public DataHolder(AbstractDataHolder dataHolder) {
            super(dataHolder);
            // Only a holder of this type contributes its text. When copying from any other holder
            // type, _formattingDemoText is left null.
            if (dataHolder instanceof DataHolder) {
                DataHolder that = (DataHolder) dataHolder;
                _formattingDemoText = that._formattingDemoText;
            }
        }

        public LS getFormattingDemoText() {
            return _formattingDemoText;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeSerializable(_formattingDemoText);
        }
    }

}
