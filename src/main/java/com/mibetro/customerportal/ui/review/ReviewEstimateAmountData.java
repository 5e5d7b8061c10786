/*
 * Carries review amount data plus the full estimate object, built either from a timeline and
 * estimate or restored from a parcel; the parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.wo.EstimatedAmount;
import com.mibetro.customerportal.ui.wo.WoTimeline;

public class ReviewEstimateAmountData extends ReviewAmountData {
    private EstimatedAmount _estimatedAmount;

    public ReviewEstimateAmountData(ParcelReader parcelReader) {
        super(parcelReader);
        _estimatedAmount = parcelReader.readMibetroParcelable();
    }

    /**
     * The base amount is taken from the estimate, so estimatedAmount must be non-null.
     */
    public ReviewEstimateAmountData(WoTimeline woTimeline, EstimatedAmount estimatedAmount) {
        super(woTimeline, estimatedAmount.getAmount());
        _estimatedAmount = estimatedAmount;
    }

    public EstimatedAmount getEstimatedAmount() {
        return _estimatedAmount;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeMibetroParcelable(_estimatedAmount);
    }
}
