/*
 * Shows the languages returned by the server, narrowed by the user's settings. DataSource requests
 * a LanguageListMessage and lets the base class fill a fresh DataHolder. It then replaces the
 * holder's records in onHandleResponse. With globalization enabled, only in-use languages remain,
 * sorted by their resolved display names. Otherwise only the language matching the instance login
 * locale remains. DataHolder also records whether the language saved in preferences is in use, and
 * carries that flag through parcels and copies.
 */
package com.mibetro.customerportal.ui

import android.content.Intent
import com.mibetro.common.Tools
import com.mibetro.common.core.BaseContext
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.common.ui.activities.lists.BaseListActivity
import com.mibetro.common.ui.core.StaticTitleProvider
import com.mibetro.common.ui.core.TitleProvider
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource
import com.mibetro.customerportal.R
import com.mibetro.customerportal.network.messages.LanguageListItem
import com.mibetro.customerportal.network.messages.LanguageListMessage

/**
 * activity for display list of available languages
 */
abstract class BaseLanguageListActivity : BaseListActivity<LanguageListItem, BaseLanguageListActivity.DataSource, BaseLanguageListActivity.DataHolder>() {

    override fun getTitleProvider(): TitleProvider<in DataHolder> = StaticTitleProvider.fromResId(R.string.App_ScrTitle_Languages)

    /**
     * data source
     */
    class DataSource : BaseOnlineListDataSource<LanguageListItem, LanguageListMessage, DataHolder> {

        constructor() : super()
        constructor(reader: ParcelReader) : super(reader)

        override fun createEmptyDataHolder(): DataHolder = DataHolder()

        override fun createMessage(context: BaseContext): LanguageListMessage = LanguageListMessage()

        override fun isPaginationSupported(): Boolean = false

        // The base handling runs first, so newDataHolder.records is already filled from the
        // message before filtering. Example: records A (in use), B (not in use) and C (in use).
        // With globalization on, A and C remain, ordered by their displayed names. With it off and
        // instanceLanguageLocaleId equal to B's serverId, only B remains, even though B is not in
        // use.
        override fun onHandleResponse(newDataHolder: DataHolder, holder: DataHolder?, context: BaseContext, message: LanguageListMessage) {
            super.onHandleResponse(newDataHolder, holder, context, message)
            if (context.userData.isGlobalizationEnabled) {
                newDataHolder.records = newDataHolder.records.filter { it.isInUse }. sortedWith(Comparator { first, second ->
                    val name1 = Tools.nvl(context.getString(first.displayableName))
                    val name2 = Tools.nvl(context.getString(second.displayableName))
                    // Names are compared as plain strings with String.compareTo, which is
                    // case-sensitive and not locale-aware, so an upper-case "Z" name sorts before
                    // a lower-case "b" name.
                    name1.compareTo(name2)
                })
            } else {
                val languageLocaleId = context.userData.loginLocaleData.instanceLanguageLocaleId
                newDataHolder.records = newDataHolder.records.filter {
                    languageLocaleId == it.serverId
                }
            }
            // The flag is computed from message.list, the full server list, not from the filtered
            // records, so it still reflects the preferred language when the filter has removed
            // that language from view.
            val currentLanguageId = context.prefManager.languageLocaleId
            newDataHolder.isCurrentLanguageInUse = message.list.any {
                currentLanguageId == it.serverId && it.isInUse
            }
        }
    }

    /**
     * data holder
     */
    class DataHolder : BaseOnlineListDataHolder<LanguageListItem> {
        /**
         * Written only by onHandleResponse, so it stays false until a response has been handled.
         */
        var isCurrentLanguageInUse: Boolean = false

        constructor() : super()
        /**
         * The flag is read after the base fields, matching the order in which writeToParcel writes
         * it; the two methods must stay in step.
         */
        constructor(reader: ParcelReader) : super(reader) {
            isCurrentLanguageInUse = reader.readBool()
        }

        constructor(dataHolder: DataHolder) : super(dataHolder) {
            isCurrentLanguageInUse = dataHolder.isCurrentLanguageInUse
        }

        override fun writeToParcel(writer: ParcelWriter) {
            super.writeToParcel(writer)
            writer.writeBool(isCurrentLanguageInUse)
        }
    }

    /**
     * create data source
     * @param intent intent
     * @return data source
     */
    override fun createDataSource(intent: Intent): DataSource = DataSource()
}
