/*
 * Lists the work orders the server reports as possible duplicates of the one being created in the
 * wizard, and lets the user move on to the next wizard step. show() packs the wizard step and a
 * prepared DataSource into the intent; createDataSource and init read them back under the same
 * keys. The DataSource sends a DuplicatesWoListMessage built from the wizard data, and after each
 * response it marks in the DataHolder whether every result is completed. That flag picks the
 * instruction text. Tapping a row opens a read-only timeline, and the Next menu item hands control
 * back to the wizard step.
 */
package com.mibetro.customerportal.ui.createwo.duplicates;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.DuplicatesStep;
import com.mibetro.customerportal.ui.wo.DetailsWoTimelineSection;
import com.mibetro.customerportal.ui.wo.WoListItem;
import com.mibetro.customerportal.ui.wo.WoStatus;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

import java.util.List;

public class DuplicatesListActivity extends BaseFilteredListActivity<WoListItem, DuplicatesListActivity.DataSource, DuplicatesListActivity.DataHolder> {

    /**
     * Intent extra keys. show() writes both, init() reads the step and createDataSource() reads
     * the data source, so all three must use the same strings.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";
    private static final String INTENT_DATA_SOURCE = "dataSource";

    /**
     * Wizard step restored from the intent in init(); the Next action calls it, so it must be set
     * before the menu is used.
     */
    private DuplicatesStep _wizardStep;

    /**
     * Both values travel through IntentHelper as parcelables, so the activity gets restored copies
     * rather than the caller's objects.
     */
    public static void show(BaseActivity activity, DuplicatesStep wizardStep, DataSource dataSource) {
        Intent intent = new Intent(activity, DuplicatesListActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        IntentHelper.putExtra(intent, INTENT_DATA_SOURCE, dataSource);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // The list data source arrives ready-made from the caller and is not built here, so the
        // request parameters are fixed by whoever called show().
        return IntentHelper.getParcelableExtra(intent, INTENT_DATA_SOURCE);
    }

    @Override
    public View createItemView(LayoutInflaterWrapper inflater) {
        return inflater.inflate(R.layout.activity_duplicate_wo_list_item, null);
    }

    @Override
    public void fillItemView(View view, WoListItem item) {
        String runFlagName = item.getRunFlagName(getContext());
        // The run flag counts as present when it has a positive id or a non-empty name. For
        // example, an id of 0 with an empty name hides the icon.
        boolean runFlagVisible = item.getRunFlagId() > 0 || !Tools.isEmpty(runFlagName);
        ImageView runFlagImage = (ImageView) view.findViewById(R.id.wo_list_item_subhead_icon);
        runFlagImage.setVisibility(runFlagVisible ? View.VISIBLE : View.GONE);
        TextView woStatusTextView = (TextView) view.findViewById(R.id.wo_list_item_subhead);
        // The subhead reads "<timeline step>: <value>", where the value is the run flag name when
        // a flag is present and the work order status name otherwise.
        woStatusTextView.setText(getString(LS.fromFormatString("{0}: {1}",
                item.getCurrentTimeLineStepType().getDisplayableName(),
                runFlagVisible ? runFlagName : item.getWoStatusName())));
        // A present run flag switches the subhead to the orange link style; otherwise it uses the
        // muted style.
        TextViewCompat.setTextAppearance(woStatusTextView, runFlagVisible ? R.style.Subhead3_clrLinksOrange : R.style.Subhead4_clrMed2);

        TextView line1 = (TextView) view.findViewById(R.id.wo_list_item_line1);
        line1.setText(getString(DetailsWoTimelineSection.getWoAssetAndTaskDescriptionText(getContext().getThemeSettings().isDisplayWorkZone(),
                item.isMultiItem(), item.getWorkZoneName(), item.getAssetName(), item.getTaskName())));

        TextView line2 = (TextView) view.findViewById(R.id.wo_list_item_line2);
        // The created-date row is shown only when the theme setting isDisplayPrimaryAssignee is
        // on; otherwise it is hidden.
        boolean line2Visible = getContext().getThemeSettings().isDisplayPrimaryAssignee();
        line2.setVisibility(line2Visible ? View.VISIBLE : View.GONE);
        line2.setText(getString(DateTools.formatDate(item.getDateCreated())));

        TextView line3 = (TextView) view.findViewById(R.id.wo_list_item_line3);
        line3.setText(item.getWoNumber());

        TextView line4 = (TextView) view.findViewById(R.id.wo_list_item_line4);
        // The description row collapses (GONE) when the description is empty, so no blank line is
        // left in the item.
        boolean descriptionVisible = !Tools.isEmpty(item.getDescription());
        line4.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
        line4.setText(item.getDescription());
    }

    @Override
    public LS getInstructionText(DataHolder dataHolder) {
        // Picks one of two instruction strings from the flag that onHandleResponse set on the
        // holder.
        return dataHolder.isCompletedOnly() ? LS.fromResId(R.string.CreateWo_Value_InstructionDuplicateWosCompletedOnly) :
                LS.fromResId(R.string.CreateWo_Value_InstructionDuplicateWosAll);
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_ScrTitle_PossibleDuplicates);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // super.init runs first, so the base list setup is in place before the wizard step is
        // read.
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);

    }

    @Override
    public void onClick(WoListItem record) {
        // Opens the duplicate by its server id in read-only mode, so the user can inspect it but
        // not change it from here.
        WoTimelineActivity.showReadOnly(this, record.getServerId());
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        // Adds the Next button to the base menu items. Pressing it runs the wizard step's handling
        // in an async task instead of on the UI thread.
        menuBuilder.add(R.string.Cmn_Btn_Next, R.drawable.ic_arrow,
                true, new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        activity.executeTask(new DelegatedUIActionAsyncTask() {
                            @Override
                            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                                // The step's handleResult runs in the background and returns a
                                // DelegatedUIAction; the task framework then applies that action
                                // to the activity.
                                return _wizardStep.handleResult(loadingContext, null, false);
                            }
                        });
                    }
                });
    }

    /**
     * Online list source for the duplicates screen. It keeps the wizard's work order data so it
     * can rebuild the request after being parcelled.
     */
    public static class DataSource
            extends BaseOnlineListDataSource<WoListItem, DuplicatesWoListMessage, DataHolder> {

        private final WoItemDataHolder _wizardData;

        public DataSource(WoItemDataHolder wizardData) {
            _wizardData = wizardData;
        }

        @Override
        public DuplicatesWoListMessage createMessage(BaseContext context) {
            // Each load builds a fresh message from the same wizard data, so reloads repeat the
            // same query.
            return new DuplicatesWoListMessage(_wizardData);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void onHandleResponse(DataHolder incomingDataHolder, DataHolder oldDataHolder, BaseContext context,
                                     DuplicatesWoListMessage requestMessage) {
            // The base handling runs first so the incoming holder's records are in place before
            // they are scanned.
            super.onHandleResponse(incomingDataHolder, oldDataHolder, context, requestMessage);
            // True only when every found work order is completed
            boolean completesOnly = true;
            // With an empty result list the loop never runs, so the flag stays true and the
            // completed-only instruction is shown.
            for (WoListItem record : incomingDataHolder.getRecords()) {
                completesOnly &= record.getWoStatus() == WoStatus.Completed;
            }
            incomingDataHolder.setCompletedOnly(completesOnly);
        }

        /**
         * Parcel constructor. It reads the base state first and then the wizard data, which
         * mirrors writeToParcelBeforeFilter below.
         */
        private DataSource(ParcelReader reader) {
            super(reader);
            _wizardData = reader.readMibetroParcelable();
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter writer) {
            super.writeToParcelBeforeFilter(writer);
            writer.writeMibetroParcelable(_wizardData);
        }
    }

    /**
     * List holder that also carries the completed-only flag, so the instruction text survives
     * copying and parcelling.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<WoListItem> {
        private boolean _completedOnly;

        public DataHolder() {
        }

        /**
         * The copy constructor must carry the flag, or a copied holder would fall back to false
         * and show the wrong instruction.
         */
        public DataHolder(DataHolder other) {
            super(other);
            this._completedOnly = other._completedOnly;
        }

        /**
         * The flag is read after the base state, matching the order used in writeToParcel.
         */
        public DataHolder(ParcelReader reader) {
            super(reader);
            _completedOnly = reader.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeBool(_completedOnly);
        }

        public boolean isCompletedOnly() {
            return _completedOnly;
        }

        public void setCompletedOnly(boolean completedOnly) {
            _completedOnly = completedOnly;
        }

    }

    /**
     * Request for the "FindPossibleDuplicates" call. It turns the wizard's asset, task and
     * selection flags into JSON fields.
     */
    public static class DuplicatesWoListMessage
            extends BaseOnlineListMessage<WoListItem> {

        private final WoItemDataHolder _wizardData;

        public DuplicatesWoListMessage(WoItemDataHolder wizardData) {
            super("FindPossibleDuplicates");
            _wizardData = wizardData;
        }

        @Override
        public void fillRequest(JsonNodeWriter jsonNodeWriter) {
            super.fillRequest(jsonNodeWriter);

            jsonNodeWriter.put("assetId", _wizardData.getAssetId());

            // taskId is sent only when the wizard has a task; otherwise the key is left out
            // entirely.
            if (_wizardData.hasTask()) {
                jsonNodeWriter.put("taskId", _wizardData.getTaskId());
            }

            jsonNodeWriter.put("isModelCorrespondsToAsset", _wizardData.isMatchesSelectedTask());
            // The user-selected flag is the negation of the wizard's auto-selected flag.
            jsonNodeWriter.put("isAssetSelectedByUser", !_wizardData.isAutoSelected());
            jsonNodeWriter.put("isSingleAsset", _wizardData.isSingleAssetFound());
        }

        @Override
        public List<WoListItem> parseChildren(JsonNodeParser parser) {
            // The response's "items" array is parsed into WoListItem records.
            return parser.parseList("items", WoListItem.class);
        }
    }

}
