/*
 * Parcelable snapshot of one work-order timeline step, read by StepWoTimelineSection. The
 * constructor copies the values it needs from the WoTimeline and context once, so the getters
 * never touch the timeline. The parcel constructor and writeToParcel share one field order after
 * the base class's booleans. That order must stay the same in both for a restored holder to match
 * the one that was written.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.wo.timeline.WoTimelineActionHandler;

public class StepSectionDataHolder extends SectionDataHolder {
    private final int _woId;
    private final WoTimelineStep _step;
    private final WoTimelineActionHandler _actionHandler;
    private final String _runFlagName;
    private final WoStatus _status;
    private final boolean _isLastStep;
    private final boolean _isNeedsAttention;
    private final WoVerificationRating _verificationRating;
    private final boolean _isEnabled;
    private final boolean _isShowAuthLimitWarning;

    public StepSectionDataHolder(WoTimelineStep step, boolean isCurrentStep, boolean isLastStep,
                                 boolean isReadOnly, WoTimeline timeline, boolean isVisible,
                                 boolean isEnabled, BaseContext context) {
        // Passes !isCurrentStep as the collapsed flag, so only the current step starts expanded.
        super(isVisible, isCurrentStep, isReadOnly, !isCurrentStep);
        _step = step;
        _woId = timeline.getId();
        // Built here and parceled with the holder, so a restored holder does not need the timeline
        // to provide it.
        _actionHandler = WoTimelineActionHandler.getInstance(timeline, context.getThemeSettings());
        // Resolved against the context now; StepWoTimelineSection shows it as the attention title,
        // for the current step only.
        _runFlagName = timeline.getRunFlagName(context);
        _status = timeline.getStatus();
        _isLastStep = isLastStep;
        _isNeedsAttention = timeline.isNeedsAttention();
        _verificationRating = timeline.getVerificationRating();
        _isEnabled = isEnabled;
        // Stored inverted: true means the timeline's authorization limit is not sufficient, so the
        // warning should show.
        _isShowAuthLimitWarning = !timeline.isAuthorizationLimitSufficient();
    }

    public StepSectionDataHolder(ParcelReader parcelReader) {
        // The base class reads its four booleans first. The reads below mirror writeToParcel field
        // by field, with status and verification rating read as serializables and cast back to
        // their types.
        super(parcelReader);
        _woId = parcelReader.readInt();
        _step = parcelReader.readMibetroParcelable();
        _actionHandler = parcelReader.readMibetroParcelable();
        _runFlagName = parcelReader.readString();
        _status = (WoStatus) parcelReader.readSerializable();
        _isLastStep = parcelReader.readBool();
        _isNeedsAttention = parcelReader.readBool();
        _verificationRating = (WoVerificationRating) parcelReader.readSerializable();
        _isEnabled = parcelReader.readBool();
        _isShowAuthLimitWarning = parcelReader.readBool();
    }

    public WoTimelineActionHandler getActionHandler() {
        return _actionHandler;
    }

    public String getRunFlagName() {
        return _runFlagName;
    }

    public WoStatus getStatus() {
        return _status;
    }

    public WoTimelineStep getStep() {
        return _step;
    }

    public WoVerificationRating getVerificationRating() {
        return _verificationRating;
    }

    public int getWoId() {
        return _woId;
    }

    /**
     * Implements the base class's abstract check. A disabled step therefore also reports collapsed
     * through SectionDataHolder.isCollapsed.
     */
    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean isLastStep() {
        return _isLastStep;
    }

    public boolean isNeedsAttention() {
        return _isNeedsAttention;
    }

    public boolean isShowAuthLimitWarning() {
        return _isShowAuthLimitWarning;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeInt(_woId);
        parcelWriter.writeMibetroParcelable(_step);
        parcelWriter.writeMibetroParcelable(_actionHandler);
        parcelWriter.writeString(_runFlagName);
        parcelWriter.writeSerializable(_status);
        parcelWriter.writeBool(_isLastStep);
        parcelWriter.writeBool(_isNeedsAttention);
        parcelWriter.writeSerializable(_verificationRating);
        parcelWriter.writeBool(_isEnabled);
        parcelWriter.writeBool(_isShowAuthLimitWarning);
    }

}
