/*
 * A text-search filter with a pattern plus a mode choosing what the pattern is matched against. It
 * starts with an empty pattern in NUMBER_STARTS_WITH mode. OnlineFactory sets up the base factory
 * with the attribute names "textSearchValue" and "textSearchType" and supplies the mode's numeric
 * id.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternWithModeDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByPatternAndMode;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.customerportal.R;

public class FilterByWoTextPattern extends BaseDataFilterByPatternAndMode<FilterByWoTextPattern.WoTextPatternMode, OnlineFilterGenerator> {
  public FilterByWoTextPattern() {
    // The initial pattern is the empty string, with number-starts-with as the default mode.
    super(LS.fromResId(R.string.Wo_CellTitle_FilterByTextSearch),
        LS.fromResId(R.string.Wo_Hint_FilterByTextSearch),
        new SearchPatternWithModeDataHolder<>(
            "", WoTextPatternMode.NUMBER_STARTS_WITH),
        new OnlineFactory());
  }

  /**
   * No fields of its own; all state comes back through the base class.
   */
  public FilterByWoTextPattern(ParcelReader parcelReader) {
    super(parcelReader);
  }

  public static class OnlineFactory extends BaseOnlineFactory<WoTextPatternMode> {
    public OnlineFactory() {
      super("textSearchValue", "textSearchType");
    }

    public OnlineFactory(ParcelReader parcelReader) {
      super(parcelReader);
    }

    @Override
    public int getModeId(EnumDataHolder<WoTextPatternMode> modeDataHolder) {
      // The mode id is the constant's number, not its position; for example, NOTES_CONTAIN yields
      // 2.
      return modeDataHolder.getValue().getValue();
    }
  }

  public static enum WoTextPatternMode implements Displayable {
    NUMBER_STARTS_WITH(0, R.string.Enum_WoTextPatternMode_NumberStartsWith),
    CONTAINS(1, R.string.Enum_WoTextPatternMode_NumberLocationDescriptionContains),
    NOTES_CONTAIN(2, R.string.Enum_WoTextPatternMode_NotesContain);

    @Override
    public LS getDisplayableName() {
      return LS.fromResId(_titleResId);
    }

    public int getValue() {
      return _value;
    }

    private final int _value;
    private final int _titleResId;

    WoTextPatternMode(int value, int displayableId) {
      _value = value;
      _titleResId = displayableId;
    }
  }


}
