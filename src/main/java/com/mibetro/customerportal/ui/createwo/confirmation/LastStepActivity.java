/*
 * Shows the last step of the work-order creation wizard, where the user picks what happens once
 * the order is created. show() puts the wizard data and a DataSource into the Intent. The
 * DataSource builds the option list from theme and company settings and the wizard's UI state, and
 * marks one option as the default. The DataHolder carries both and seeds the UIDataHolder, which
 * tracks the checked option until saveImpl hands it to CreateWoAndNavigateToTimeline.
 */
package com.mibetro.customerportal.ui.createwo.confirmation;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.QuoteReviewMode;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.createwo.review.CreateWoAndNavigateToTimeline;

import java.util.ArrayList;
import java.util.List;

public class LastStepActivity extends ActivityWithDataHolder<LastStepActivity.UIDataHolder, LastStepActivity.DataHolder, LastStepActivity.DataSource> {

    /**
     * show() writes under these keys and createDataSource() and init() read back under the same
     * ones, so both sides must change together.
     */
    private static final String INTENT_DATA_SOURCE = "dataSource";
    private static final String INTENT_WIZARD_DATA = "wizardData";

    private RadioGroup _radioGroup;
    private TextView _instructionText;
    private CreateWoDataHolder _wizardData;

    /**
     * The wizard data is stored on its own for saveImpl, separately from the DataSource the caller
     * built.
     */
    public static void show(BaseActivity parent, CreateWoDataHolder wizardData, DataSource dataSource) {
        final Intent intent = new Intent(parent, LastStepActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_DATA, wizardData);
        IntentHelper.putExtra(intent, INTENT_DATA_SOURCE, dataSource);
        parent.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return (DataSource) IntentHelper.getParcelableExtra(intent, INTENT_DATA_SOURCE);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_last_step);
        _instructionText = findViewById(R.id.last_step_instruction);
        _radioGroup = findViewById(R.id.last_step_radio_group);
    }

    /**
     * The choice is already stored by the radio listener in onFillUIImpl at the moment it changes.
     */
    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        // there is nothing to fill
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_ScrTitle_LastStep);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _wizardData = (CreateWoDataHolder) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _instructionText.setText(getStringFromResId(R.string.CreateWo_Value_InstructionLastStep));

        // One listener serves every button. The tag on each button holds its action, and only the
        // button turning checked writes it, so the button being unchecked changes nothing.
        final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getUiDataHolder().setOption((PostCreationAction) buttonView.getTag());
                }
            }
        };
        List<PostCreationAction> options = dataHolder.getRecords();
        List<RadioButton> rbs = new ArrayList<RadioButton>(options.size());
        for (PostCreationAction option : options) {
            RadioButton rb = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
            rb.setText(getString(option.getDisplayableName()));
            rb.setTag(option);
            rb.setOnCheckedChangeListener(checkedListener);
            rbs.add(rb);
        }
        // Clearing first keeps buttons from an earlier fill from piling up when the UI is filled
        // again.
        _radioGroup.removeAllViews();
        for (RadioButton rb : rbs) {
            _radioGroup.addRadioButton(rb);
        }
        // The option starts as the DataHolder's default, which loadDataList always adds to the
        // list, and rbs follows the order of options. So, for example, options [ESTIMATE, DEFER,
        // WORK_DONE] with WORK_DONE chosen give index 2 and the third button.
        int selectedIndex = options.indexOf(getUiDataHolder().getOption());
        _radioGroup.check(rbs.get(selectedIndex).getId());
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
        // The order is created only here, using the option left checked.
        new CreateWoAndNavigateToTimeline(_wizardData, uiDataHolder.getOption()).onAction(this);
    }

    public static class UIDataHolder extends BaseDataHolder {
        private PostCreationAction _option;

        public UIDataHolder(PostCreationAction option) {
            _option = option;
        }

        /**
         * Reads in the order writeToParcel writes: base state first, then the option.
         */
        public UIDataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            _option = (PostCreationAction) parcelReader.readSerializable();
        }

        public PostCreationAction getOption() {
            return _option;
        }

        public void setOption(PostCreationAction option) {
            _option = option;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeSerializable(_option);
        }
    }

    public static class DataHolder extends NonParcelableListDataHolder<PostCreationAction> 
            implements IEditDataHolder<UIDataHolder> {

        private PostCreationAction _defaultSelection;

        public DataHolder() {
        }

        public DataHolder(DataHolder dh) {
            super(dh);
            _defaultSelection = dh._defaultSelection;
        }

        public DataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            _defaultSelection = (PostCreationAction) parcelReader.readSerializable();
        }

        /**
         * Seeds the UI state with the computed default, so a freshly opened screen already has
         * that option checked.
         */
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(_defaultSelection);
        }

        public void setDefaultSelection(PostCreationAction defaultSelection) {
            _defaultSelection = defaultSelection;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeSerializable(_defaultSelection);
        }
    }

    /**
     * Parcels the wizard data after its base state, matching the reading order, so the UI state is
     * still available to loadDataList after travelling through the Intent.
     */
    public static class DataSource extends NonParcelableListDataSource<PostCreationAction, DataHolder> {
        private final CreateWoDataHolder _wizardData;

        public DataSource(CreateWoDataHolder wizardData) {
            _wizardData = wizardData;
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _wizardData = parcelReader.readMibetroParcelable();
        }

        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataList(DataHolder oldDataHolder, boolean firstLoad,
                                       DataSourceLoadingContext context) {
            // Options are added in a fixed order: estimate, quote and defer are each optional, and
            // a closing option always comes last.
            final ThemeSettings ts = context.getThemeSettings();
            final WoUiState uiState = _wizardData.getUiState();
            List<PostCreationAction> options = new ArrayList<PostCreationAction>();

            // Estimates need the theme setting and a facility that is not critical.
            if (ts.isEstimatesEnabled() && !uiState.isCriticalFacility()) {
                options.add(PostCreationAction.ESTIMATE);
            }

            // Quote needs the view-approve-request review mode and a connected provider as
            // assignee. When the company restricts service pros to their portfolio, the provider
            // must also be assigned to it; without the restriction that check is skipped.
            if (ts.getQuoteReviewMode() == QuoteReviewMode.VIEW_APPROVE_REQUEST
                    && uiState.isAssigneeProvider()
                    && uiState.isProviderConnected()
                    && (!context.getCompanySettings().isRestrictServiceProsToPortfolio()
                            || uiState.isProviderAssignedToPortfolio())) {
                options.add(PostCreationAction.QUOTE);
            }

            if (ts.canDeferWo()) {
                options.add(PostCreationAction.DEFER);
            }

            // Exactly one closing option is picked, and it doubles as the default. When the
            // priority needs approval and the NTE exceeds the request limit, it requests approval,
            // in the on-behalf form for on-behalf orders; in every other case, e.g. approval not
            // required, it is WORK_DONE.
            PostCreationAction selected;
            if (ts.isApproveRequired(uiState.getPriority().getServerId()) && uiState.isNteExceedsRequestLimit()) {
                selected = _wizardData.isOnBehalfOf() ? PostCreationAction.REQUEST_APPROVAL_ON_BEHALF : PostCreationAction.REQUEST_APPROVAL;
            } else {
                selected = PostCreationAction.WORK_DONE;
            }
            options.add(selected);

            DataHolder dataHolder = createDataHolder(oldDataHolder);
            dataHolder.setRecords(options);
            dataHolder.setDefaultSelection(selected);
            return dataHolder;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_wizardData);
        }
    }
}
