/*
 * An inline enum filter choosing between all, my and created-by-me work orders. The constructor
 * flags decide the starting value and which choices getAvailableValues offers. The factory sends
 * the chosen value's number under the "ownerType" attribute. The three flags are parcelled after
 * the base state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.Displayable;
import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByEnum;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.SingleAttributeOnlineFilterGeneratorFactory;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public class FilterByWoOwnerType extends BaseDataFilterByEnum<FilterByWoOwnerType.WoOwnerType,
    EnumDataHolder<FilterByWoOwnerType.WoOwnerType>, OnlineFilterGenerator> {
  public static final String XML_ATTR_NAME = "ownerType";

  public FilterByWoOwnerType(boolean canViewAllWorkOrders, boolean canViewCreatedByMeWorkOrders, boolean showMyWOs) {
    // Starts at MY when showMyWOs is set, and at ALL otherwise.
    super(LS.fromResId(R.string.Wo_CellTitle_FilterByWoOwner),
        new EnumDataHolder<>(showMyWOs ? WoOwnerType.MY : WoOwnerType.ALL),
        new FilterGeneratorFactory(),
        UiType.INLINE);
    _canViewAllRequests = canViewAllWorkOrders;
    _canViewCreatedByMeRequests = canViewCreatedByMeWorkOrders;
    _showMyWOs = showMyWOs;
  }

  /**
   * Reads the three flags in the same order writeToParcel writes them.
   */
  public FilterByWoOwnerType(ParcelReader parcelReader) {
    super(parcelReader);
    _canViewAllRequests = parcelReader.readBool();
    _canViewCreatedByMeRequests = parcelReader.readBool();
    _showMyWOs = parcelReader.readBool();
  }


  public static class FilterGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<EnumDataHolder<WoOwnerType>> {
    public FilterGeneratorFactory() {
      super(XML_ATTR_NAME);
    }

    public FilterGeneratorFactory(ParcelReader parcelReader) {
      super(parcelReader);
    }

    @Override
    public OnlineFilterGenerator getFilterGenerator(final String xmlAttribute, final EnumDataHolder<WoOwnerType> dataHolder) {
      return new OnlineFilterGenerator() {
        @Override
        public MessageFilter createMessageFilter() {
          // Sends the enum's own number, not its position; for example, CREATED_BY_ME is sent as 2
          // under "ownerType".
          return new FilterByParentServerId(xmlAttribute,
              dataHolder.getValue().getValue(), Integer.MIN_VALUE);
        }
      };
    }
  }

  /**
   * The numbers 0, 1 and 2 are what reach the server, so they must not change even if the
   * constants are reordered.
   */
  public static enum WoOwnerType implements Displayable {
    ALL(0, R.string.Enum_WoOwnerType_All),
    MY(1, R.string.Enum_WoOwnerType_My),
    CREATED_BY_ME(2, R.string.Enum_WoOwnerType_CreatedByMe);

    @Override
    public LS getDisplayableName() {
      return LS.fromResId(_titleResId);
    }

    public int getValue() {
      return _value;
    }

    private final int _value;
    private final int _titleResId;

    WoOwnerType(int value, int displayableId) {
      _value = value;
      _titleResId = displayableId;
    }

  }

  @Override
  public List<WoOwnerType> getAvailableValues() {
    // Works on a copy so removals do not touch the list the base class returns.
    List<WoOwnerType> result = new ArrayList<WoOwnerType>(super.getAvailableValues());
    // MY is removed only when ALL is allowed and showMyWOs is false, so a user who cannot see all
    // work orders keeps MY. For example, canViewAll=true, showMyWOs=false and
    // canViewCreatedByMe=true leave ALL and CREATED_BY_ME. With all three false, only MY remains.
    if (!_canViewAllRequests) {
      result.remove(WoOwnerType.ALL);
    } else if (!_showMyWOs) {
      result.remove(WoOwnerType.MY);
    }
    if (!_canViewCreatedByMeRequests) {
      result.remove(WoOwnerType.CREATED_BY_ME);
    }
    return result;
  }

  @Override
  public boolean countAsApplied() {
    // Only MY or CREATED_BY_ME mark the filter as applied.
    return getDataHolder().getValue() != WoOwnerType.ALL;
  }

  @Override
  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeBool(_canViewAllRequests);
    parcelWriter.writeBool(_canViewCreatedByMeRequests);
    parcelWriter.writeBool(_showMyWOs);
  }

  /**
   * Set at construction or restored from the parcel, and never changed afterwards.
   */
  private final boolean _canViewAllRequests, _canViewCreatedByMeRequests, _showMyWOs;
}
