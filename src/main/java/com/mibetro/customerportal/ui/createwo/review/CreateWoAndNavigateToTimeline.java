/*
 * Activity action that sends a CreateWoMessage from a background save task. On the UI side it then
 * either navigates to the new work order's timeline or, on a blackout-date error, shows an alert
 * through a navigation aimed at the review activity. The wizard data and post-creation option are
 * parcelled so the action can be rebuilt from a parcel, and the nested navigation parcels its
 * alert text the same way.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.confirmation.PostCreationAction;

public class CreateWoAndNavigateToTimeline extends SimpleActivityAction<BaseActivity> {
    private final CreateWoDataHolder wizardData;
    private final PostCreationAction option;

    public CreateWoAndNavigateToTimeline(CreateWoDataHolder wizardData, PostCreationAction option) {
        this.wizardData = wizardData;
        this.option = option;
    }

    public void onAction(final BaseActivity activity) {
        activity.executeTask(new MibetroAsyncTask<BaseActivity, CreateWoMessage>(AsyncTaskKind.SAVE) {
            @Override
            public void handleResult(final CreateWoMessage result, final BaseActivity target) {
                final CompoundNavigation navigation;
                // The blackout check has to come first. CreateWoMessage absorbs that server error
                // into a flag instead of passing it to the base handler, so the result must be
                // tested for it before getWoId is used.
                if (result.isWorkOrderDateMustNotBeBlackoutDateError()) {
                    navigation = new BackToCreateWoReviewActivityWithAlertNavigation(LS.fromResId(R.string.Wo_Validation_WoCannotBeCreatedDueToBlackoutDates));
                } else {
                    navigation = new ShowWoTimelineNavigation(result.getWoId(), true);
                }
                target.applyCompoundNavigation(navigation);
            }

            @Override
            public CreateWoMessage makeBackgroundJob() {
                // The HTTP round trip happens here on the background side. The message object
                // itself is returned so handleResult can read its error flag and woId.
                final CreateWoMessage step = new CreateWoMessage(wizardData, option);
                getContext().getHttpClient().sendMessage(step);
                return step;
            }
        });

    }

    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        // The parcel constructor reads the wizard data and then the option, in this same order.
        parcelWriter.writeMibetroParcelable(wizardData);
        parcelWriter.writeSerializable(option);
    }

    public CreateWoAndNavigateToTimeline(ParcelReader parcelReader) {
        super(parcelReader);
        wizardData = parcelReader.readMibetroParcelable();
        option = (PostCreationAction) parcelReader.readSerializable();
    }

    public static class BackToCreateWoReviewActivityWithAlertNavigation implements CompoundNavigation {
        private final LS alertText;

        public BackToCreateWoReviewActivityWithAlertNavigation(LS _alertText) {
            alertText = _alertText;
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity target) {
            target.alert(alertText);
            return NavigationKind.NoNavigation;
        }

        /**
         * Only the alert text is read, matching writeToParcel, which writes nothing else.
         */
        public BackToCreateWoReviewActivityWithAlertNavigation(ParcelReader parcelReader) {
            this.alertText = (LS) parcelReader.readSerializable();
        }

        @Override
        public boolean isTargetActivity(BaseActivity activity) {
            return activity instanceof CreateWoReviewActivity;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            parcelWriter.writeSerializable(alertText);
        }
    }
}
