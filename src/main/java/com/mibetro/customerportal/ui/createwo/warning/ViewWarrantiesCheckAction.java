/*
 * Check action shown as a warranty button that opens the active warranties list for the work order
 * under review. It pairs a label with a nested activity action that holds the wizard data holder.
 * The holder is carried through parceling and turned into list data only when the action runs on
 * the review activity.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.CheckAction;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesListActivity;

public class ViewWarrantiesCheckAction extends CheckAction<CreateWoReviewActivity> {
    private ViewWarrantiesCheckAction(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public ViewWarrantiesCheckAction(CreateWoDataHolder dataHolder) {
        super(LS.fromResId(R.string.Cmn_DlgBtn_Warranty), new ViewWarrantiesAction(dataHolder));
    }

    @Override
    public boolean interruptChecks() {
        return true;
    }

    public static class ViewWarrantiesAction extends SimpleActivityAction<CreateWoReviewActivity> {
        private final CreateWoDataHolder _wizardData;

        private ViewWarrantiesAction(ParcelReader parcelReader) {
            super(parcelReader);
            // Reads the holder after the base state, matching the order in writeToParcel.
            _wizardData = parcelReader.readMibetroParcelable();
        }

        public ViewWarrantiesAction(CreateWoDataHolder wizardData) {
            _wizardData = wizardData;
        }

        @Override
        public void onAction(CreateWoReviewActivity activity) {
            // Needs the holder's active warranties data to be non-null; WarrantyCheck only offers
            // this action after testing that.
            ActiveWarrantiesListActivity.show(activity, _wizardData.getActiveWarrantiesWarningData().toActiveWarrantiesListData());
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            // Base state first, then the holder, in the same order the parcel constructor reads
            // them.
            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_wizardData);
        }
    }
}
