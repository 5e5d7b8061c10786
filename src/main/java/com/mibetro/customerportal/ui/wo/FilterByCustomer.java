/*
 * Filters a list by customer. The data holder keeps a CustomerInfoWrapper selection, which starts
 * at a select-all entry. FilterGeneratorFactory builds a FilterByActorScope from the id and actor
 * type of whatever is selected at the time the message filter is created. CustomerInfoWrapper adds
 * an actor type to the id and name, and parcels it after the base fields. createUIFilter supplies
 * the matching UIFilterByCustomer.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.filters.FilterByActorScope;
import com.mibetro.customerportal.ui.filters.FilterByCustomerListActivity;

public class FilterByCustomer extends
    SimpleDataFilter<ObjectWithIdDataHolder<FilterByCustomer.CustomerInfoWrapper>, OnlineFilterGenerator>
    implements MibetroParcelable {
  public FilterByCustomer() {
    // The initial selection is the select-all wrapper, with id Integer.MIN_VALUE and a null actor
    // type.
    super(LS.fromResId(R.string.Wo_CellTitle_Customer),
        new ObjectWithIdDataHolder<>(new CustomerInfoWrapper(LS.fromResId(R.string.Cmn_Value_SelectAll))),
        new FilterGeneratorFactory());
  }

  public static class FilterGeneratorFactory
      implements OnlineFilterGeneratorFactory<ObjectWithIdDataHolder<CustomerInfoWrapper>> {
    public FilterGeneratorFactory() {
    }

    /**
     * The factory keeps no state, so this constructor reads nothing and writeToParcel writes
     * nothing. Adding a field means changing both together.
     */
    public FilterGeneratorFactory(ParcelReader parcelReader) {
    }

    @Override
    public OnlineFilterGenerator getFilterGenerator(BaseContext context,
        final ObjectWithIdDataHolder<CustomerInfoWrapper> dataHolder) {
      return new OnlineFilterGenerator() {
        @Override
        public MessageFilter createMessageFilter() {
          // The selection is read each time a message filter is built, so later changes in the
          // data holder take effect. With select-all chosen, this passes Integer.MIN_VALUE and
          // null.
          return new FilterByActorScope(dataHolder.getCurrentSelection().getId(), dataHolder.getCurrentSelection().getActorType());
        }
      };
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
      //nothing to do here
    }
  }

  /**
   * Only the base class restores state here; this class adds no parcelled fields of its own.
   */
  private FilterByCustomer(ParcelReader parcelReader) {
    super(parcelReader);
  }

  public static class CustomerInfoWrapper extends IdAndName {
    /**
     * Null for the select-all entry, which is built from a label rather than a CustomerInfo.
     */
    private final ActorType _actorType;

    public CustomerInfoWrapper(FilterByCustomerListActivity.CustomerInfo customerInfo) {
      super(customerInfo);
      _actorType = customerInfo.getActorType();
    }

    public CustomerInfoWrapper(LS all) {
      super(Integer.MIN_VALUE, all);
      _actorType = null;
    }

    public CustomerInfoWrapper(ParcelReader parcelReader) {
      super(parcelReader);
      // Reads the actor type after the base fields, in the same order writeToParcel writes them.
      _actorType = (ActorType) parcelReader.readSerializable();
    }

    public ActorType getActorType() {
      return _actorType;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
      super.writeToParcel(parcelWriter);
      parcelWriter.writeSerializable(_actorType);
    }
  }

  @Override
  public UIFilter createUIFilter() {
    return new UIFilterByCustomer(this);
  }

}
