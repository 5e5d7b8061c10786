/*
 * Holds a work order timeline holder next to the base data, so holders filled by
 * AbstractDataSourceWithWo can expose the work order. The data source attaches the holder on each
 * load through setWoDataHolder; none of the constructors set it.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.AbstractDataHolder;

/**
 * Base class for WO data holder
 */
public class AbstractDataHolderWithWo extends AbstractDataHolder {
    private WoTimelineDataHolder _woDataHolder;

    public AbstractDataHolderWithWo() {
        super();
    }

    public AbstractDataHolderWithWo(ParcelReader reader) {
        super(reader);
    }

    public AbstractDataHolderWithWo(final AbstractDataHolderWithWo dataHolder) {
        super(dataHolder);
    }

    /**
     * Delegates to the attached holder, so setWoDataHolder must have run first.
     */
    public WoTimeline getWo() {
        return _woDataHolder.getWo();
    }

    public WoTimelineDataHolder getWoDataHolder() {
        return _woDataHolder;
    }

    public void setWoDataHolder(WoTimelineDataHolder woDataHolder) {
        _woDataHolder = woDataHolder;
    }
}
