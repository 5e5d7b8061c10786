/*
 * Parcelable activity action that, when run, asks its scan-tag handler to start a barcode scan on
 * the given activity. writeToParcel writes the handler after the base class state, and the reader
 * constructor reads it in the same order, so the two must stay in step.
 */
package com.mibetro.customerportal.ui.tags;

import androidx.annotation.Keep;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.customerportal.ui.tags.scan.BaseScanTagHandler;

public class ShowScanBarCodeAction<ActivityT extends ActivityWithDataSource<?, ?>> extends SimpleActivityAction<ActivityT>
{
    private final BaseScanTagHandler<ActivityT, ?> _scanTagHandler;

    @Keep
    public ShowScanBarCodeAction(final ParcelReader reader)
    {
        super(reader);
        //noinspection unchecked
        _scanTagHandler = reader.readMibetroParcelable();
    }

    public ShowScanBarCodeAction(final BaseScanTagHandler<ActivityT, ?> scanTagHandler)
    {
        _scanTagHandler = scanTagHandler;
    }

    @Override
    public void onAction(final ActivityT activity)
    {
        _scanTagHandler.scanBarCode(activity);
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_scanTagHandler);
    }
}
