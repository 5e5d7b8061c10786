/*
 * Collects the user's feedback on a wizard's self-help step and acts on it. init reads the
 * SelfHelpStep from the intent, and createUI builds one radio button for each feedback option
 * visible in the current scenario. fillDataHolder copies the checked button's id into
 * UiDataHolder. On save, validation checks the choice, a background job sends it to the server as
 * a SelfHelpFeedbackMessage, and handleNavigation then picks the next screen: the dashboard, back
 * to review, or the step's own result handler. DataSource and DataHolder declare no fields of
 * their own.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.createwo.ReturnToReviewAction;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.SelfHelpStep;

import java.util.ArrayList;
import java.util.List;

public class SelfHelpFeedbackActivity extends ActivityWithDataHolder<SelfHelpFeedbackActivity.UiDataHolder, SelfHelpFeedbackActivity.DataHolder, SelfHelpFeedbackActivity.DataSource> {

    /**
     * Wizard step passed in through the intent. init sets it, and createUI, sendFeedback and
     * handleNavigation read it, so those calls depend on init having run first.
     */
    private SelfHelpStep _selfHelpStep;

    private RadioGroup _feedbackChoice;
    private TextView _feedbackLabel;

    /**
     * Extra key shared by show, which writes the step, and init, which reads it back.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";


    /**
     * Keeps the enum's declaration order and drops each option whose isVisible returns false for
     * the scenario, so the radio buttons appear in that order.
     */
    private List<SelfHelpFeedback> getUserFeedbackOptions(boolean isAddItemScenario) {
        List<SelfHelpFeedback> result = new ArrayList<>();

        for (SelfHelpFeedback selfHelpFeedback : SelfHelpFeedback.values()) {
            boolean isVisible = selfHelpFeedback.isVisible(isAddItemScenario);

            if (isVisible) {
                result.add(selfHelpFeedback);
            }
        }

        return result;
    }

    private void handleNavigation(final BaseActivity activity, SelfHelpFeedback userFeedback) {
        // Any value without a case here, such as NO_SELECTION, does nothing in this method.
        switch (userFeedback) {
            // Cancelling request creation goes back to the dashboard, while cancelling an added
            // item returns to the review screen.
            case POSITIVE_CANCEL_REQUEST_CREATION:
                activity.applyCompoundNavigation(new SimpleBackTargetNavigation(DashboardActivity.class));
                break;
            case POSITIVE_CANCEL_ADDING_ITEM:
                new ReturnToReviewAction().onAction(activity);
                break;
            case POSITIVE_CONTINUE:
            case NEGATIVE:
                // Continue and negative both pass an empty result to the step's handler in a
                // background job, and the DelegatedUIAction the handler returns becomes the task's
                // result.
                executeTask(new DelegatedUIActionAsyncTask() {
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext ctx) {
                        return _selfHelpStep.getHandler().handleResult(ctx, new EmptyResult(), false);
                    }
                });
                break;
        }
    }

    /**
     * Builds the message from the wizard data. The work zone's server id becomes communityId and
     * the item's task id becomes taskId. It is called from the save task's background job.
     */
    private void sendFeedback(SelfHelpFeedback userFeedback) {
        WoItemDataHolder currentItem = _selfHelpStep.getWizardData();

        int communityId = currentItem.getWorkZoneWrapper().getWorkZone().getServerId();
        int taskId = currentItem.getTaskId();

        SelfHelpFeedbackMessage message = new SelfHelpFeedbackMessage(communityId, taskId, userFeedback.getFeedback());

        getContext().getHttpClient().sendMessage(message);
    }

    /**
     * Starts this screen with the step stored in the intent under INTENT_WIZARD_STEP, using the
     * calling activity as the launch context.
     */
    public static void show(BaseActivity context, SelfHelpStep selfHelpStep) {
        Intent intent = new Intent(context, SelfHelpFeedbackActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, selfHelpStep);
        context.startActivity(intent);
    }

    @Override
    public SelfHelpFeedbackActivity.DataSource createDataSource(Intent intent) {
        return new SelfHelpFeedbackActivity.DataSource();
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_self_help_feedback);
        _feedbackLabel = findViewById(R.id.self_help_feedback_label);

        // The label gets a trailing asterisk, and only that last character is tinted. For a title
        // of n characters the text has n + 1, and the span covers positions n to n + 1.
        SpannableString feedbackLabelText = new SpannableString(getString(LS.fromResId(R.string.SelfHelp_CellTitle_Feedback)) + "*");
        feedbackLabelText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.clrAttention)),
                feedbackLabelText.length() - 1, feedbackLabelText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        _feedbackLabel.setText(feedbackLabelText);

        _feedbackChoice = findViewById(R.id.self_help_feedback_choice);

        // Which options appear depends on whether the wizard data's config marks this as an
        // add-item scenario.
        boolean isAddItemScenario = _selfHelpStep.getWizardData().getConfig().isAddItemScenario();

        for (SelfHelpFeedback selfHelpFeedback : this.getUserFeedbackOptions(isAddItemScenario)) {
            // Each button keeps its enum value as its tag and the option's label resource id as
            // its view id, so the checked id read in fillDataHolder is a label id.
            RadioButton radioButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
            radioButton.setText(getString(LS.fromResId(selfHelpFeedback.getLabelId())));
            radioButton.setTag(selfHelpFeedback);
            radioButton.setId(selfHelpFeedback.getLabelId());

            _feedbackChoice.addRadioButton(radioButton);
        }
    }

    @Override
    public void fillDataHolder(SelfHelpFeedbackActivity.UiDataHolder uiDataHolder) {
        // Stores the checked button's view id, which createUI set to the option's label id rather
        // than to an enum ordinal.
        uiDataHolder.setUserFeedback(_feedbackChoice.getCheckedRadioButtonId());
    }

    @Override
    public void fillValidationMessageBuilder(SelfHelpFeedbackActivity.UiDataHolder uiDataHolder, ValidationMessageBuilder vmb) {
        super.fillValidationMessageBuilder(uiDataHolder, vmb);
        // getSelectionFromInt turns the stored id back into an option. NO_SELECTION adds a warning
        // asking the user to pick one.
        SelfHelpFeedback selection = SelfHelpFeedback.getSelectionFromInt(uiDataHolder.getUserFeedback());

        if (selection == SelfHelpFeedback.NO_SELECTION) {
            vmb.addWarning(LS.fromResId(R.string.Cmn_DlgMsg_OptionNotSelected));
        }
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.SelfHelp_ScrTitle_Feedback);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // The cast expects the extra to have been written by show as a SelfHelpStep.
        _selfHelpStep = (SelfHelpStep) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // Adds a custom save item with the Continue title and icon. shouldShowSaveMenuItem below
        // returns false alongside it.
        PositiveButtonKind positiveButtonKind = PositiveButtonKind.Continue;
        addCustomSaveMenuItem(menuBuilder,
                positiveButtonKind.getTitle(),
                positiveButtonKind.getIconResourceId());
    }

    @Override
    public void saveImpl(SelfHelpFeedbackActivity.UiDataHolder uiDataHolder) {
        // The selection is resolved once here and captured by the task, so sending and navigation
        // act on the same value.
        final SelfHelpFeedback userSelfHelpFeedback = SelfHelpFeedback.getSelectionFromInt(uiDataHolder.getUserFeedback());

        // The background job sends the feedback, and handleResult navigates using the activity
        // passed to it.
        executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            @Override
            public void handleResult(BaseActivity activity) {
                SelfHelpFeedbackActivity.this.handleNavigation(activity, userSelfHelpFeedback);
            }

            @Override
            public void makeBackgroundJobImpl() {
                SelfHelpFeedbackActivity.this.sendFeedback(userSelfHelpFeedback);
            }
        });
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    /**
     * Holds the edited value, the view id of the checked radio button. It is 0 after the
     * no-argument constructor until fillDataHolder sets it.
     */
    public static class UiDataHolder extends BaseDataHolder {
        private int _userFeedback;

        public UiDataHolder() {
        }

        public UiDataHolder(int userFeedback) {
            _userFeedback = userFeedback;
        }

        /**
         * Reads the base fields first and then the int, the same order writeToParcel writes them.
         * Changing only one side would misread the parcel.
         */
        public UiDataHolder(ParcelReader reader) {
            super(reader);
            _userFeedback = reader.readInt();
        }

        public int getUserFeedback() {
            return _userFeedback;
        }

        public void setUserFeedback(int userFeedback) {
            _userFeedback = userFeedback;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_userFeedback);
        }
    }

    /**
     * Loads nothing and only supplies a blank DataHolder for the screen.
     */
    public static class DataSource extends EmptyDataSource<SelfHelpFeedbackActivity.DataHolder> {

        public DataSource() {
        }

        public DataSource(ParcelReader reader) {
            super(reader);
        }

        @Override
        public SelfHelpFeedbackActivity.DataHolder createEmptyDataHolder() {
            return new SelfHelpFeedbackActivity.DataHolder();
        }

    }

    /**
     * Declares no fields. Its job is to create the empty UiDataHolder the screen edits.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<SelfHelpFeedbackActivity.UiDataHolder> {
        public DataHolder() {
        }

        public DataHolder(ParcelReader reader) {
            super(reader);
        }

        public DataHolder(AbstractDataHolder source) {
            super(source);
        }

        @Override
        public SelfHelpFeedbackActivity.UiDataHolder createDataHolder(MibetroContext ctx, Intent intent) {
            return new SelfHelpFeedbackActivity.UiDataHolder();
        }
    }
}
