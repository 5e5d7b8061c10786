/*
 * Appointment time preference. Each value pairs a numeric id, sent in slot requests, with a string
 * resource used for its display name. UNKNOWN, with id -1, marks an id that matches no known
 * value.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

import java.util.Arrays;
import java.util.List;

public enum TimePrefType implements Displayable {

  UNKNOWN(-1, R.string.Cmn_Value_Unknown),
  BEST(0, R.string.Enum_TimePrefType_BestAvailable),
  MORNING(1, R.string.Enum_TimePrefType_Morning),
  AFTERNOON(2, R.string.Enum_TimePrefType_Afternoon);

  private final int _id;
  private final int _titleResId;

  TimePrefType(int id, int titleResId) {
    this._id = id;
    this._titleResId = titleResId;
  }

  /**
   * Choices offered to the user. UNKNOWN is excluded, so only ids 0, 1 and 2 come from a
   * selection.
   */
  public static List<TimePrefType> getAvailableTypes() {
    return Arrays.asList(BEST, MORNING, AFTERNOON);
  }

  /**
   * Scans the values in declaration order and returns the first match; an id without a match, e.g.
   * 5, yields UNKNOWN rather than null.
   */
  public TimePrefType fromInt(int id) {
    for (TimePrefType type : TimePrefType.values()) {
      if (type._id == id) {
        return type;
      }
    }
    return UNKNOWN;
  }

  public LS getDisplayableName() {
    return LS.fromResId(_titleResId);
  }

  public int getId() {
    return _id;
  }
}
