/*
 * Supplies a list screen of countries fetched from the server. The activity creates a fresh
 * DataSource for each intent. That source builds a CountryListMessage to request the data and an
 * empty SimpleOnlineListDataHolder to receive the records. The screen title is fixed from a string
 * resource.
 */
package com.mibetro.customerportal.ui

import android.content.Intent
import com.mibetro.common.core.BaseContext
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.ui.activities.lists.BaseListActivity
import com.mibetro.common.ui.core.StaticTitleProvider
import com.mibetro.common.ui.core.TitleProvider
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder
import com.mibetro.customerportal.R
import com.mibetro.customerportal.network.messages.CountryListItem
import com.mibetro.customerportal.network.messages.CountryListMessage

abstract class BaseCountryListActivity : BaseListActivity<CountryListItem, BaseCountryListActivity.DataSource, SimpleOnlineListDataHolder<CountryListItem>>() {

    override fun getTitleProvider(): TitleProvider<in SimpleOnlineListDataHolder<CountryListItem>> =
            StaticTitleProvider.fromResId(R.string.App_ScrTitle_SelectCountry)

    /**
     * data source
     */
    class DataSource : BaseOnlineListDataSource<CountryListItem, CountryListMessage, SimpleOnlineListDataHolder<CountryListItem>> {
        // The no-argument constructor is for a new screen, while the ParcelReader constructor lets
        // the base class rebuild a source that was written to a parcel.
        constructor() : super()
        constructor(reader: ParcelReader) : super(reader)

        override fun createEmptyDataHolder(): SimpleOnlineListDataHolder<CountryListItem> = SimpleOnlineListDataHolder()

        override fun createMessage(context: BaseContext): CountryListMessage = CountryListMessage()

        // Pagination is declared unsupported for this source, so the country list is treated as
        // one unpaged set.
        override fun isPaginationSupported(): Boolean = false
    }

    /**
     * create data source
     * @param intent intent
     * @return data source
     */
    override fun createDataSource(intent: Intent): DataSource = DataSource()
}
