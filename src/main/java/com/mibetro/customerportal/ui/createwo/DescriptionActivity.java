package com.mibetro.customerportal.ui.createwo;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.edit.BaseEditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.steps.DescriptionStep;

/**
 * Description screen of the create-work-order wizard, on the shared long-text editor. The entered
 * text goes back to the DescriptionStep that opened it.
 */
public class DescriptionActivity extends BaseEditLongTextActivity {

    /**
     * Starts with the item's current description. It is required when the item needs one, and
     * the positive button continues the wizard, or updates the item when the review screen asked
     * to edit the description.
     */
    public static void show(final BaseActivity activity, final WoItemDataHolder wizardData,
                            final DescriptionStep wizardStep) {
        TextConfig config = new TextConfig.Builder()
                .setTitle(LS.fromResId(R.string.Wo_CellTitle_Description))
                .setHint(LS.fromResId(R.string.CreateWo_Hint_AddDescription))
                .setPositiveButtonKind(wizardData.getConfig().isEditDescriptionScenario()
                        ? PositiveButtonKind.Update : PositiveButtonKind.Continue)
                .setHandler(new ResultHandler(wizardStep))
                .setStartValue(wizardData.getDescription())
                .setMinLines(5)
                .setRequired(wizardData.isDescriptionRequired(activity.getContext().getThemeSettings()))
                .build();
        Intent intent = new Intent(activity, DescriptionActivity.class);
        IntentHelper.putExtra(intent, INTENT_CONFIG, config);
        activity.startActivity(intent);
    }

    /**
     * Hands the text to the step as a background task, since the following steps may talk to the
     * server.
     */
    public static class ResultHandler extends SimpleResultHandler<String> {
        private final DescriptionStep _wizardStep;

        private ResultHandler(ParcelReader reader) {
            _wizardStep = reader.readMibetroParcelable();
        }

        private ResultHandler(DescriptionStep wizardStep) {
            _wizardStep = wizardStep;
        }

        @Override
        public void handleResult(final BaseActivity activity, final String result) {
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext loadingContext) {
                    return _wizardStep.handleResult(loadingContext, new DescriptionStep.StringWrapper(result), false);
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeMibetroParcelable(_wizardStep);
        }
    }
}
