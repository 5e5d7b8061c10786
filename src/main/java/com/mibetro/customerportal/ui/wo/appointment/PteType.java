/*
 * Defines the appointment choices a work order can carry. Each choice pairs a stored integer id
 * with action and value titles, a bit for community settings masks, and an ordering index. fromInt
 * turns stored ids back into constants.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum PteType implements Displayable {
    /**
     * Masks are distinct single bits, so several types can be combined in one settings value;
     * UNKNOWN's zero mask matches no bit.
     */
    UNKNOWN(0, R.string.Cmn_Value_Unknown, R.string.Cmn_Value_Unknown, 0x00, 0),
    PTE(1, R.string.Enum_PteType_PTEAction, R.string.Enum_PteType_PTEValue, 0x01, 1),
    /**
     * The index order (PTE 1, CALL_FIRST 2, APPOINTMENT 3) differs from the id order; UNKNOWN and
     * NOT_APPLICABLE share index 0.
     */
    APPOINTMENT(2, R.string.Enum_PteType_AppointmentAction, R.string.Enum_PteType_AppointmentValue, 0x02, 3),
    CALL_FIRST(3, R.string.Enum_PteType_CallFirstAction, R.string.Enum_PteType_CallFirstValue, 0x04, 2),
    NOT_APPLICABLE(4, R.string.Enum_PteType_NotApplicableAction, R.string.Enum_PteType_NotApplicableValue, 0x08, 0);

    private final int _value;
    private final int _actionTitleResId;
    private final int _valueTitleResId;
    private final int _communitySettingsMask;
    private final int _idx;

    public static PteType fromInt(int value) {
        for (PteType t : values()) {
            if ((t._value == value)) {
                return t;
            }
        }
        // Any unmatched id, such as 7, yields UNKNOWN rather than null or an exception.
        return UNKNOWN;
    }

    PteType(int value, int actionTitleResId, int valueTitleResId, int communitySettingsMask, int idx) {
        _value = value;
        _actionTitleResId = actionTitleResId;
        _valueTitleResId = valueTitleResId;
        _communitySettingsMask = communitySettingsMask;
        _idx = idx;
    }

    public int getId() {
        return _value;
    }

    public int getIdx() {
        return _idx;
    }

    @Override
    public LS getDisplayableName() {
        // The action-form title serves as the Displayable name; the value-form title comes from
        // getValueDisplayableName.
        return LS.fromResId(_actionTitleResId);
    }

    public LS getValueDisplayableName() {
        return LS.fromResId(_valueTitleResId);
    }

    public int getCommunitySettingsMask() {
        return _communitySettingsMask;
    }
}
