/*
 * Supplies loaders with the app context, message sending, and loadDataSource for loading a data
 * source, forced or not.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.corrigonet.MibetroContext;

public interface DataSourceLoadingContext extends BaseContext, MessageSender {
    MibetroContext getContext();
    void loadDataSource(DataSource<?> dataSource, final boolean forceRefresh);
}
