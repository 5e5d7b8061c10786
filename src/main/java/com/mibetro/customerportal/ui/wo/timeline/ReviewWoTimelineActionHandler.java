/*
 * Base for timeline handlers that open a review screen with one piece of review amount data, whose
 * type each subclass chooses. It keeps that data, gives subclasses access to it, and parcels it
 * after the base handler's data.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.review.ReviewAmountData;

public abstract class ReviewWoTimelineActionHandler<ReviewDataT extends ReviewAmountData> extends WoTimelineActionHandler {
    private final ReviewDataT _reviewAmountData;

    public ReviewWoTimelineActionHandler(ParcelReader reader) {
        super(reader);
        // Reads from the same position that writeToParcel writes to, directly after the base
        // handler's data.
        _reviewAmountData = reader.readMibetroParcelable();
    }

    public ReviewWoTimelineActionHandler(ReviewDataT reviewAmountData) {
        _reviewAmountData = reviewAmountData;
    }

    public ReviewDataT getReviewAmountData() {
        return _reviewAmountData;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_reviewAmountData);
    }
}
