/*
 * Holds the sort choice for the work order list, starting at WO_NUMBER with an empty title. Two
 * constructor flags remove the due-date and scheduled-date options from getAvailableValues.
 * FilterGeneratorFactory gives the chosen constant's number as the sort id. The flags are
 * parcelled after the base state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.data.SortingDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.filters.BaseFilterForSorting;

import java.util.ArrayList;
import java.util.List;

public class FilterForWoListSorting extends BaseFilterForSorting<FilterForWoListSorting.SortBy> {
  public static enum SortBy implements Displayable {
    WO_NUMBER(0, R.string.Cmn_Value_WoNumber),
    DATE_CREATED(1, R.string.Enum_WoListSortBy_CreatedDate),
    DATE_DUE_BY(2, R.string.Enum_WoListSortBy_DueByDate),
    DATE_SCHEDULED(3, R.string.Enum_WoListSortBy_ScheduledDate);

    @Override
    public LS getDisplayableName() {
      return LS.fromResId(_titleResId);
    }


    /**
     * The sort id used by FilterGeneratorFactory, for example 3 for DATE_SCHEDULED.
     */
    public int getValue() {
      return _value;
    }

    private final int _value;
    private final int _titleResId;

    SortBy(int sortById, int titleResId) {
      _value = sortById;
      _titleResId = titleResId;
    }
  }


  public static class FilterGeneratorFactory extends BaseOnlineFactory<SortBy> {
    /**
     * Relies on the base class's no-argument constructor; no attribute names are passed here.
     */
    public FilterGeneratorFactory() {
    }

    public FilterGeneratorFactory(ParcelReader parcelReader) {
      super(parcelReader);
    }

    @Override
    public int getSortById(SortingDataHolder<SortBy> sortingDataHolder) {
      // Returns the selected constant's number, not its position.
      return sortingDataHolder.getValue().getValue();
    }
  }


  public FilterForWoListSorting(boolean canSortByDueDate, boolean canSortByScheduledDate) {
    // Uses an empty title and a default sort of WO_NUMBER, which getAvailableValues never removes.
    super(LS.EMPTY_STRING, new SortingDataHolder<>(SortBy.WO_NUMBER), new FilterGeneratorFactory());
    _canSortByDueDate = canSortByDueDate;
    _canSortByScheduledDate = canSortByScheduledDate;
  }


  /**
   * Reads the flags in the order writeToParcel writes them: due date first, then scheduled date.
   */
  public FilterForWoListSorting(ParcelReader parcelReader) {
    super(parcelReader);
    _canSortByDueDate = parcelReader.readBool();
    _canSortByScheduledDate = parcelReader.readBool();
  }

  @Override
  public List<SortBy> getAvailableValues() {
    // Copies the base list, then drops options the flags disallow. For example,
    // canSortByDueDate=false with canSortByScheduledDate=true leaves WO_NUMBER, DATE_CREATED and
    // DATE_SCHEDULED, assuming the base list holds all four.
    List<SortBy> result = new ArrayList<SortBy>(super.getAvailableValues());
    if (!_canSortByDueDate) {
      result.remove(SortBy.DATE_DUE_BY);
    }
    if (!_canSortByScheduledDate) {
      result.remove(SortBy.DATE_SCHEDULED);
    }
    return result;
  }

  @Override
  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeBool(_canSortByDueDate);
    parcelWriter.writeBool(_canSortByScheduledDate);
  }

  private final boolean _canSortByDueDate;
  private final boolean _canSortByScheduledDate;
}
