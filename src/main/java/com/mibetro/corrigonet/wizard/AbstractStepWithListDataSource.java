/*
 * Wizard step whose choices come from a list data source. The source is built lazily from the
 * wizard data and written to the step's parcel after the base fields. Subclasses supply the data
 * source factory and a title provider for the list items.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;

public abstract class AbstractStepWithListDataSource<DataSourceT extends ListDataSource<ResultT, DataHolderT>,
        DataHolderT extends ListDataHolder<ResultT>,
        WizardDataT extends MibetroParcelable, ResultT extends MibetroParcelable>
        extends AbstractStep<WizardDataT, ResultT> {
    private DataSourceT _dataSource = null;

    public abstract DataSourceT createDataSource(WizardDataT wizardData);

    public AbstractStepWithListDataSource() {
    }

    public AbstractStepWithListDataSource(ParcelReader reader) {
        super(reader);
        _dataSource = reader.readMibetroParcelable();
    }

    public DataSourceT getDataSource() {
        // Built on first use, which needs init to have run because getWizardData throws otherwise;
        // a source restored from the parcel or set through setDataSource is kept as is.
        if (_dataSource == null) {
            _dataSource = createDataSource(getWizardData());
        }
        return _dataSource;
    }

    public void setDataSource(DataSourceT ds) {
        _dataSource = ds;
    }

    public abstract TitleProvider<? super DataHolderT> getTitleProvider();

    public boolean isAutoSelectSingleItem() {
        return true;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_dataSource);
    }
}
