/*
 * Base filter that keeps a label, an editor screen title, a data holder and a generator factory.
 * It builds its generator by passing the current holder to the factory. The holder can be swapped
 * through setDataHolder, as DataFilterUtils does on restore, and both the constructor and
 * setDataHolder reject null. writeToParcel and the ParcelReader constructor carry the whole
 * object. The additional-state methods carry only the server-disabled flag and, unless the state
 * is persisted in settings, the editor request code.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.utils.UniqueIdGenerator;
import com.mibetro.customerportal.R;

public abstract class SimpleDataFilter<DataHolderT extends FilterDataHolder, FilterGeneratorT>
        implements DataFilterImpl<DataHolderT, FilterGeneratorT> {
    private final LS _uiLabel;
    private final LS _editorScrTitle;
    private DataHolderT _dataHolder;
    private final FilterGeneratorFactory<DataHolderT, FilterGeneratorT> _factory;
    private boolean _isDisabledByServer;
    /**
     * Stays null until it is first requested. It is then fixed for the object unless a restore
     * that is not from settings overwrites it.
     */
    private Integer _editorRequestCode = null;

    /**
     * The label and title may be null; only the holder and the factory are checked.
     */
    public SimpleDataFilter(
            LS uiLabel, LS editorScrTitle,
            DataHolderT dataHolder,
            FilterGeneratorFactory<DataHolderT, FilterGeneratorT> factory) {
        _uiLabel = uiLabel;
        _editorScrTitle = editorScrTitle;
        if (dataHolder == null) {
            throw new IllegalArgumentException("dataHolder is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("factory is null");
        }
        _dataHolder = dataHolder;
        _factory = factory;
    }

    /**
     * The editor title is built from the R.string.Filter_ScrTitle_FilterBy_1 resource, formatted
     * with uiLabel.
     */
    public SimpleDataFilter(
            LS uiLabel, DataHolderT dataHolder,
            FilterGeneratorFactory<DataHolderT, FilterGeneratorT> factory) {
        this(uiLabel,
                LS.fromResId(R.string.Filter_ScrTitle_FilterBy_1,uiLabel),
                dataHolder, factory);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing only one side
     * misaligns every later field.
     */
    public SimpleDataFilter(ParcelReader in) {
        _uiLabel = (LS) in.readSerializable();
        _editorScrTitle = (LS) in.readSerializable();
        _dataHolder = (DataHolderT) in.readMibetroParcelable();
        _factory = (FilterGeneratorFactory<DataHolderT, FilterGeneratorT>) in.readMibetroParcelable();
        _isDisabledByServer = in.readBool();
        _editorRequestCode = (Integer) in.readSerializable();
    }

    public boolean affectsIsFiltered() {
        return true;
    }

    /**
     * The filter counts as applied exactly when its holder has data; subclasses may override this,
     * for example when the filter only sets sorting.
     */
    public boolean countAsApplied() {
        return !_dataHolder.isEmpty();
    }

    public final DataHolderT getDataHolder() {
        return _dataHolder;
    }

    /**
     * The id is generated on first use, so a filter whose editor is never opened never takes an
     * id.
     */
    public int getEditorRequestCode() {
        if( _editorRequestCode == null ) {
            _editorRequestCode = UniqueIdGenerator.generateNextGlobalId();
        }
        return _editorRequestCode;
    }

    public final LS getEditorScrTitle() {
        return _editorScrTitle;
    }

    /**
     * Every call hands the current holder to the factory, so a holder swapped through
     * setDataHolder is used from the next call on.
     */
    public final FilterGeneratorT getFilterGenerator(BaseContext ctx) {
        return _factory.getFilterGenerator(ctx, _dataHolder);
    }

    public final LS getUiLabel() {
        return _uiLabel;
    }

    public boolean isDisabledByServer() {
        return _isDisabledByServer;
    }

    public void loadData(boolean forceReload, DataSourceLoadingContext loadingContext) {
        // Use this method for filters that require some loading before user will be able edit them
    }

    public void readAdditionalState(ParcelReader in, boolean isPersistedInSettings) {
        _isDisabledByServer = in.readBool();
        // Skipped for state persisted in settings; this must mirror the flag on write. When
        // skipped, the code read by the constructor stays in place.
        if (!isPersistedInSettings) {
            _editorRequestCode = (Integer) in.readSerializable();
        }
    }

    public final void setDataHolder(DataHolderT dataHolder) {
        if (dataHolder == null) {
            throw new IllegalArgumentException("dataHolder is null for "+this);
        }
        _dataHolder = dataHolder;
    }

    public void setDisabledByServer(boolean isDisabledByServer) {
        _isDisabledByServer = isDisabledByServer;
    }

    /**
     * Writes the flag-dependent layout that readAdditionalState expects.
     */
    public void writeAdditionalState(ParcelWriter dest, boolean isPersistedInSettings) {
        dest.writeBool(_isDisabledByServer);
        // Omitted when persisted in settings, so the existing request code is kept.
        if( !isPersistedInSettings ) {
            dest.writeSerializable(_editorRequestCode);
        }
    }

    /**
     * Full snapshot, including the request code even while it is still null.
     */
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_uiLabel);
        dest.writeSerializable(_editorScrTitle);
        dest.writeMibetroParcelable(_dataHolder);
        dest.writeMibetroParcelable(_factory);
        dest.writeBool(_isDisabledByServer);
        dest.writeSerializable(_editorRequestCode);
    }
}
