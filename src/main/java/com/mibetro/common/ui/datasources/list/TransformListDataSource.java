/*
 * Exposes the records of an inner filtered list data source after a subclass-supplied transform,
 * as one list with no pagination. Progress, loaded state, the loaded timestamp and UI filters are
 * all read from the inner source. Only the result data holder is owned here. loadData first loads
 * the inner source through the loading context, then wraps the inner holder in a
 * TransformDataHolder, runs transform on its records and stores the new holder. The parcel carries
 * only the inner source, so the result holder is absent after restoring until loadData or
 * setDataHolder supplies one.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.List;

public abstract class TransformListDataSource<SourceT, ResultT, InnerDS extends FilteredListDataSource<SourceT, ? extends ListDataHolder<SourceT>, OnlineFilterGenerator>>
  implements ListDataSource<ResultT, OnlineListDataHolder<ResultT>>, SearchOnlineListDataSource<ResultT, OnlineListDataHolder<ResultT>>
{
  /* *****
   * MibetroParcelable
   * **** */
  public TransformListDataSource() {
  }

  @SuppressWarnings({"unchecked"})
  public TransformListDataSource(ParcelReader parcel) {
    // Only the inner source is restored; _dataHolder stays null until loadData or setDataHolder
    // sets it.
    _innerDataSource = parcel.readMibetroParcelable();
  }

  @Override
  public void writeToParcel(ParcelWriter out) {
    out.writeMibetroParcelable(_innerDataSource);
  }

  /* *****
   * Construction
   * **** */

  public TransformListDataSource(InnerDS innerDataSource) {
    _innerDataSource = innerDataSource;
  }

  /**
   * The wrapped source that supplies the records and every loading-state query below.
   */
  private InnerDS _innerDataSource;

  /**
   * Replaced as a whole on each loadData, never updated in place.
   */
  private OnlineListDataHolder<ResultT> _dataHolder;

  /* *****
   * ListDataSource
   * **** */

  @Override
  public OnlineListDataHolder<ResultT> getDataHolder() {
    return _dataHolder;
  }

  @Override
  public long getLoadedTimestamp() {
    return _innerDataSource.getLoadedTimestamp();
  }

  /**
   * Called once per loadData with the inner holder's current records; the returned list becomes
   * the new holder's getRecords result as is.
   */
  public abstract List<ResultT> transform(List<SourceT> sourceRecords, DataSourceLoadingContext context);

  @Override
  public DataFiltersContainer<OnlineFilterGenerator> getUiFilters() {
    return _innerDataSource.getUiFilters();
  }

  @Override
  public boolean isInProgress() {
    return _innerDataSource.isInProgress();
  }

  @Override
  public boolean isLoaded() {
    return _innerDataSource.isLoaded();
  }

  @Override
  public boolean isNotLoaded() {
    return _innerDataSource.isNotLoaded();
  }

  @Override
  public boolean isPaginationSupported() {
    // Transformed results form a single list, so loadMoreData does nothing and
    // TransformDataHolder.hasMoreItems is always false.
    return false;
  }

  @Override
  public boolean isProgressUIEnabled() {
    return _innerDataSource.isProgressUIEnabled();
  }

  @Override
  public void loadData(boolean forceRefresh, DataSourceLoadingContext loadingContext) {
    // The inner source is loaded through the context before its holder and records are read on the
    // next lines.
    loadingContext.loadDataSource(_innerDataSource, forceRefresh);
    ListDataHolder<SourceT> sourceDataHolder = _innerDataSource.getDataHolder();
    // A new holder is made per load; it keeps the inner holder so its loading task number and
    // after-first-load flag stay tied to the inner source.
    TransformDataHolder<SourceT,ResultT> dataHolder = new TransformDataHolder<SourceT, ResultT>(sourceDataHolder);
    List<ResultT> resultDataList = transform(sourceDataHolder.getRecords(), loadingContext);
    dataHolder.setTransformedRecords(resultDataList);
    // Callers still holding the previous holder keep seeing the previous records.
    setDataHolder(dataHolder);
  }

  @Override
  public void loadMoreData(BaseContext baseContext, MessageSender messageSender) {
  }

  @Override
  public void setDataHolder(OnlineListDataHolder<ResultT> newDataHolder) {
    _dataHolder = newDataHolder;
  }

  @Override
  public void setInProgress(boolean inProgress) {
    _innerDataSource.setInProgress(inProgress);
  }

  @Override
  public void setPermanentFilters(List<MessageFilter> permanentFilters) {
    // Permanent filters are not supported and always throw; clearNeedsSearch below does the same.
    throw new UnsupportedOperationException();
  }

  /* *****
   * SearchOnlineListDataSource
   * **** */

  @Override
  public void clearNeedsSearch() {
    throw new UnsupportedOperationException();
  }

  /* *****
   * Nested classes
   * **** */

  public static class TransformDataHolder<SourceT, ResultT> implements OnlineListDataHolder<ResultT> {

    private final ListDataHolder<SourceT> _sourceDataHolder;

    private List<ResultT> _transformedRecords;

    public TransformDataHolder(ListDataHolder<SourceT> sourceDataHolder) {
      _sourceDataHolder = sourceDataHolder;
    }

    public TransformDataHolder(TransformDataHolder<SourceT, ResultT> dataHolder) {
      _sourceDataHolder = dataHolder._sourceDataHolder;
      _transformedRecords = dataHolder._transformedRecords;
    }

    @Override
    public long getLoadingTaskNumber() {
      return _sourceDataHolder.getLoadingTaskNumber();
    }

    @Override
    public List<ResultT> getRecords() {
      return _transformedRecords;
    }

    @Override
    public boolean hasMoreItems() {
      return false;
    }

    @Override
    public boolean isAfterFirstLoad() {
      return _sourceDataHolder.isAfterFirstLoad();
    }

    @Override
    public boolean isLastNeedsSearch() {
      return false;
    }

    @Override
    public boolean isNeedsSearch() {
      return false;
    }

    @Override
    public void setAfterFirstLoad(boolean b) {
      _sourceDataHolder.setAfterFirstLoad(b);
    }

    public void setTransformedRecords(List<ResultT> transformedRecords) {
      _transformedRecords = transformedRecords;
    }
  }

}
