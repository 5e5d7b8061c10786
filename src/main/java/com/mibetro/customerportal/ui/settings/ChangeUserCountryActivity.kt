/*
 * Saves the country the user taps in the country list, then returns to the previous screen. One
 * SAVE task sends the country code to the server in an UpdateContactCountryMessage and then stores
 * the converted country in userData. When the task finishes, its handleResult steps back one
 * screen with GoOneBackNavigation.
 */
package com.mibetro.customerportal.ui.settings

import android.content.Intent

import com.mibetro.common.ui.asynctask.AsyncTaskKind
import com.mibetro.common.ui.asynctask.MibetroAsyncTask
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.delegatedactions.GoOneBackNavigation
import com.mibetro.customerportal.network.messages.CountryListItem
import com.mibetro.customerportal.network.messages.UpdateContactCountryMessage
import com.mibetro.customerportal.network.messages.toCountry
import com.mibetro.customerportal.ui.BaseCountryListActivity

class ChangeUserCountryActivity : BaseCountryListActivity() {
    override fun onClick(listItem: CountryListItem) {
        executeTask(object : MibetroAsyncTask<BaseActivity, Unit>(AsyncTaskKind.SAVE) {
            // userData.userCountry is set only after sendMessage returns, so the local value
            // follows the server update.
            override fun makeBackgroundJob() {
                val country = listItem.toCountry()
                context.httpClient.sendMessage(
                    UpdateContactCountryMessage(
                        country.code
                    )
                )
                context.userData.userCountry = country
            }

            override fun handleResult(result: Unit, uiContext: BaseActivity) {
                // Navigation back happens only in handleResult, after the background job has
                // finished.
                uiContext.applyCompoundNavigation(GoOneBackNavigation())
            }
        })
    }

    companion object {
        @JvmStatic
        fun show(activity: BaseActivity) {
            val intent = Intent(activity, ChangeUserCountryActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
