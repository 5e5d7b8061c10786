/*
 * Shows, as a list screen, the warranties the server returns for a set of asset ids, and renders
 * each warranty's name, warrantor, contact, date range, coverage lines and details. show() packs
 * an ActiveWarrantiesListData into the launch intent, init() reads it back, and createDataSource
 * hands it to the nested DataSource. That source sends the asset ids in an
 * ActiveWarrantiesListMessage and can write itself to and restore itself from a parcel. The base
 * list activity calls createItemView and fillItemView for each row, and fillItemView uses the same
 * list data to decide whether to prefix each name with its asset.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class ActiveWarrantiesListActivity
        extends BaseListActivity<ActiveWarranty, ActiveWarrantiesListActivity.DataSource, SimpleOnlineListDataHolder<ActiveWarranty>> {
    /**
     * Intent extra key: show() writes under it and init() reads under it, so both must keep using
     * the same key.
     */
    private static final String INTENT_ACTIVE_WARRANTIES_LIST_DATA = "activeWarrantiesListData";
    /**
     * Set in init from the intent, then read by createDataSource and by fillItemView for the
     * multi-asset check.
     */
    private ActiveWarrantiesListData _activeWarrantiesListData;

    /**
     * Either shows one coverage line as label plus duration, or clears and hides it. The range
     * starts at the later of today and the coverage start, so a coverage that began before today
     * is measured from today to its end, and one that starts after today is measured from its own
     * start.
     */
    private void fillCoverageTextView(View itemView, int itemViewId, boolean warrantyActive, LS coverageTypeLabel, WarrantyCoverage coverage, long today) {
        TextView tv = (TextView) itemView.findViewById(itemViewId);
        if (warrantyActive && coverage != null) {
            String dateRange = getContext().getFormatter().formatDurationInYearsDays(Math.max(today, coverage.getStartDate()), coverage.getEndDate());
            tv.setText(getStringFromResId(R.string.Cmn_Value_LabelValue_2, coverageTypeLabel, dateRange));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }

    private void fillCoverageTextViews(View itemView, ActiveWarranty activeWarranty) {
        WarrantyCoverage laborCoverage = activeWarranty.getLaborCoverage();
        WarrantyCoverage materialsCoverage = activeWarranty.getMaterialsCoverage();
        WarrantyCoverage otherCoverage = activeWarranty.getOtherCoverage();
        // One today value serves every expiry check and every range in this row, so they agree
        // with each other.
        long today = DateTools.getToday();
        // The row counts as active if any non-null coverage is unexpired, and then every non-null
        // coverage is shown, expired ones included. If none is unexpired, all three lines are
        // hidden.
        boolean warrantyActive =
                laborCoverage != null && !laborCoverage.isExpired(today) ||
                        materialsCoverage != null && !materialsCoverage.isExpired(today) ||
                        otherCoverage != null && !otherCoverage.isExpired(today);

        fillCoverageTextView(
                itemView,
                R.id.activity_active_warranties_list_item_labor_coverage,
                warrantyActive,
                LS.fromResId(R.string.Cmn_WarrantyCoverageType_Labor),
                laborCoverage,
                today
        );

        fillCoverageTextView(
                itemView,
                R.id.activity_active_warranties_list_item_materials_coverage,
                warrantyActive,
                LS.fromResId(R.string.Cmn_WarrantyCoverageType_Materials),
                materialsCoverage,
                today
        );

        fillCoverageTextView(
                itemView,
                R.id.activity_active_warranties_list_item_other_coverage,
                warrantyActive,
                LS.fromResId(R.string.Cmn_WarrantyCoverageType_Other),
                otherCoverage,
                today
        );
    }

    /**
     * Resolves the localized value to a string first, so the empty check below applies to the
     * final text.
     */
    private void fillTextView(View itemView, int itemViewId, LS value) {
        fillTextView(itemView, itemViewId, getString(value));
    }

    /**
     * The text goes through Tools.nvl, and the view is GONE whenever Tools.isEmpty holds for the
     * value, so null or empty fields take no space in the row.
     */
    private void fillTextView(View itemView, int itemViewId, String value) {
        TextView tv = (TextView) itemView.findViewById(itemViewId);
        tv.setText(Tools.nvl(value));
        tv.setVisibility(!Tools.isEmpty(value) ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts this screen with the list data attached as an intent extra, which init reads back.
     */
    public static void show(BaseActivity activity, ActiveWarrantiesListData value) {
        Intent intent = new Intent(activity, ActiveWarrantiesListActivity.class);
        IntentHelper.putExtra(intent, INTENT_ACTIVE_WARRANTIES_LIST_DATA, value);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(_activeWarrantiesListData);
    }

    @Override
    public View createItemView(LayoutInflaterWrapper inflater) {
        return inflater.inflate(R.layout.activity_active_warranties_list_item, null);
    }

    @Override
    public void fillItemView(View itemView, ActiveWarranty activeWarranty) {
        // With more than one asset id, the name uses the two-argument description format with the
        // asset name and the warranty name. With one id or none, it is the warranty name alone.
        fillTextView(
                itemView,
                R.id.activity_active_warranties_list_item_name,
                _activeWarrantiesListData.isMultiAssetContext()
                        ? LS.fromResId(
                                R.string.ActiveWarranties_Value_AssetWarrantyDescription_2,
                                activeWarranty.getAssetName(),
                                activeWarranty.getDisplayableName()
                        )
                        : activeWarranty.getDisplayableName()
        );
        fillTextView(itemView, R.id.activity_active_warranties_list_item_warrantor, activeWarranty.getWarrantor());
        fillTextView(itemView, R.id.activity_active_warranties_list_item_contact_info, activeWarranty.getContactInfo());

        // Start and end dates are formatted without time and joined through the date-range format
        // string.
        fillTextView(
                itemView,
                R.id.activity_active_warranties_list_item_start_date_end_date,
                LS.fromResId(
                        R.string.ActiveWarranties_Value_WarrantyDateRange_2,
                        DateTools.formatDateWithoutTime(activeWarranty.getStartDateWithoutTime()),
                        DateTools.formatDateWithoutTime(activeWarranty.getEndDateWithoutTime())
                )
        );

        fillCoverageTextViews(itemView, activeWarranty);

        fillTextView(itemView, R.id.activity_active_warranties_list_item_details, activeWarranty.getDetails());
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super SimpleOnlineListDataHolder<ActiveWarranty>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.ActiveWarranties_ScrTitle_ActiveWarranties);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Runs after super.init, and the value read here is the one createDataSource passes to the
        // data source.
        _activeWarrantiesListData = (ActiveWarrantiesListData) IntentHelper.getParcelableExtra(intent, INTENT_ACTIVE_WARRANTIES_LIST_DATA);
    }

    @Override
    public void onClick(ActiveWarranty activeWarranty) {
    }

    /**
     * Fetches the list from the server and can be parceled. The reader constructor restores the
     * list data that writeToParcelBeforeFilter writes, reading the base fields first and then the
     * list data.
     */
    public static class DataSource
            extends BaseOnlineListDataSource<ActiveWarranty, ActiveWarrantiesListMessage, SimpleOnlineListDataHolder<ActiveWarranty>> {
        private ActiveWarrantiesListData _activeWarrantiesListData;

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _activeWarrantiesListData = parcelReader.readMibetroParcelable();
        }

        public DataSource(ActiveWarrantiesListData activeWarrantiesListData) {
            _activeWarrantiesListData = activeWarrantiesListData;
        }

        @Override
        public SimpleOnlineListDataHolder<ActiveWarranty> createEmptyDataHolder() {
            return new SimpleOnlineListDataHolder<>();
        }

        @Override
        public ActiveWarrantiesListMessage createMessage(BaseContext context) {
            return new ActiveWarrantiesListMessage(_activeWarrantiesListData.getAssetIds());
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            // Written after the base fields so that the parcel constructor, which calls super
            // first, reads it from the same position.
            dest.writeMibetroParcelable(_activeWarrantiesListData);
        }
    }
}
