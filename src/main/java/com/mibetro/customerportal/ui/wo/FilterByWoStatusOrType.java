/*
 * An inline enum filter over work order status or type, such as needing attention, open,
 * emergency, reactive, PM, completed or deferred. Five constructor flags pick the starting value
 * and hide choices in getAvailableValues. The factory sends the selected value's number under the
 * "statusOrType" attribute. The flags are parcelled after the base state, in one fixed order.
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

public class FilterByWoStatusOrType extends BaseDataFilterByEnum<FilterByWoStatusOrType.WoStatusOrType,
    EnumDataHolder<FilterByWoStatusOrType.WoStatusOrType>, OnlineFilterGenerator> {
  public FilterByWoStatusOrType(boolean showNeedAttention, boolean showPMRM, boolean showDeferred, boolean showEmergencies, boolean showReactive) {
    // Starts at NEED_ATTENTION when that choice is shown, and at OPEN otherwise.
    super(LS.fromResId(R.string.Wo_CellTitle_FilterByWoStatusAndType),
        new EnumDataHolder<>(showNeedAttention ? WoStatusOrType.NEED_ATTENTION : WoStatusOrType.OPEN),
        new FilterGeneratorFactory(),
        UiType.INLINE);
    _showNeedAttention = showNeedAttention;
    _showPmRm = showPMRM;
    _showDeferred = showDeferred;
    _showEmergencies = showEmergencies;
    _showReactive = showReactive;
  }

  /**
   * Reads the flags in the order writeToParcel writes them: need-attention, PM/RM, deferred,
   * emergencies, reactive. This is not the constructor's parameter order.
   */
  public FilterByWoStatusOrType(ParcelReader parcelReader) {
    super(parcelReader);
    _showNeedAttention = parcelReader.readBool();
    _showPmRm = parcelReader.readBool();
    _showDeferred = parcelReader.readBool();
    _showEmergencies = parcelReader.readBool();
    _showReactive = parcelReader.readBool();
  }

  @Override
  public List<WoStatusOrType> getAvailableValues() {
    // Copies the base list, then removes one value per cleared flag, each check independent of the
    // others. OPEN and COMPLETED are never removed here, so with every flag false those two remain
    // from whatever the base list holds.
    List<WoStatusOrType> result = new ArrayList<WoStatusOrType>(super.getAvailableValues());
    if (!_showNeedAttention) {
      result.remove(WoStatusOrType.NEED_ATTENTION);
    }
    if (!_showPmRm) {
      result.remove(WoStatusOrType.OPEN_PM);
    }
    if (!_showReactive) {
      result.remove(WoStatusOrType.OPEN_REACTIVE);
    }
    if (!_showDeferred) {
      result.remove(WoStatusOrType.DEFERRED);
    }
    if (!_showEmergencies) {
      result.remove(WoStatusOrType.OPEN_EMERGENCY);
    }
    return result;
  }

  /**
   * Fixed at construction or restored from the parcel. The writeToParcel order must match the
   * ParcelReader constructor.
   */
  private final boolean _showNeedAttention, _showPmRm, _showDeferred, _showEmergencies, _showReactive;

  public static class FilterGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<EnumDataHolder<WoStatusOrType>> {
    public FilterGeneratorFactory() {
      // "statusOrType" is the attribute name that the base factory passes to getFilterGenerator as
      // xmlAttribute.
      super("statusOrType");
    }

    public FilterGeneratorFactory(ParcelReader parcelReader) {
      super(parcelReader);
    }

    @Override
    public OnlineFilterGenerator getFilterGenerator(final String xmlAttribute, final EnumDataHolder<WoStatusOrType> dataHolder) {
      return new OnlineFilterGenerator() {
        @Override
        public MessageFilter createMessageFilter() {
          // Sends getValue of the selected constant; for example, OPEN_REACTIVE sends 6 and
          // DEFERRED sends 5.
          return new FilterByParentServerId(xmlAttribute,
              dataHolder.getValue().getValue(), Integer.MIN_VALUE);
        }
      };
    }
  }

  /**
   * Declaration order and numbers differ: OPEN_REACTIVE is declared fourth but carries 6, and
   * OPEN_PM is declared fifth with 3. Only the number is sent.
   */
  public static enum WoStatusOrType implements Displayable {
    NEED_ATTENTION(0, R.string.Enum_WoStatusOrType_NeedAttention),
    OPEN(1, R.string.Enum_WoStatusOrType_Open),
    OPEN_EMERGENCY(2, R.string.Enum_WoStatusOrType_OpenEmergency),
    OPEN_REACTIVE(6, R.string.Enum_WoStatusOrType_OpenReactiveWos),
    OPEN_PM(3, R.string.Enum_WoStatusOrType_OpenPms),
    COMPLETED(4, R.string.Enum_WoStatusOrType_Completed),
    DEFERRED(5, R.string.Enum_WoStatusOrType_Deferred);

    @Override
    public LS getDisplayableName() {
      return LS.fromResId(_titleResId);
    }

    public int getValue() {
      return _value;
    }

    private final int _value;
    private final int _titleResId;

    WoStatusOrType(int value, int displayableId) {
      _value = value;
      _titleResId = displayableId;
    }
  }

  @Override
  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeBool(_showNeedAttention);
    parcelWriter.writeBool(_showPmRm);
    parcelWriter.writeBool(_showDeferred);
    parcelWriter.writeBool(_showEmergencies);
    parcelWriter.writeBool(_showReactive);
  }
}
