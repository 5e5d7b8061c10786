/*
 * Lets the user pick a new app language and applies the change by logging out, clearing local data
 * and returning to login. A tap on the already stored locale id just finishes the screen. Any
 * other choice runs StartChangeLanguageAction, straight away or after an OK/Cancel dialog, and
 * that action reports the id to the server and then stores it in prefManager. It then navigates
 * home with ResetDatabaseDelegatedUIAction attached. That action saves the login context and last
 * login time, logs out, resets the database and reapplies the locale override, then opens login
 * with a ReLoginDelegatedUIAction built from the saved values.
 */
package com.mibetro.customerportal.ui.settings

import android.content.Intent

import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.common.ui.asynctask.AsyncTaskKind
import com.mibetro.common.ui.asynctask.MibetroAsyncTask
import com.mibetro.common.ui.asynctask.SimpleAsyncTask
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.core.SimpleActivityAction
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction
import com.mibetro.common.ui.dialogs.OkCancelDialog
import com.mibetro.common.ui.dialogs.OkDialog
import com.mibetro.corrigonet.locale.OverrideLocaleHelper
import com.mibetro.customerportal.R
import com.mibetro.customerportal.network.messages.LanguageListItem
import com.mibetro.customerportal.network.messages.UpdateContactLanguageMessage
import com.mibetro.customerportal.ui.BaseLanguageListActivity
import com.mibetro.customerportal.ui.login.LoginContext
import com.mibetro.customerportal.ui.login.ReLoginDelegatedUIAction

class ChangeLanguageActivity : BaseLanguageListActivity() {
    
    override fun onClick(listItem: LanguageListItem) {
        // Choosing the language whose id is already stored in prefManager changes nothing, so the
        // screen closes with OK and no request is sent.
        if (listItem.serverId == context.prefManager.languageLocaleId) {
            finishWithOK()
        } else {
            val action = StartChangeLanguageAction(listItem.serverId)
            val dialog: OkDialog<BaseActivity>
            // The action runs at once only when globalization is enabled and the current language
            // is still in use; in every other case the user must first confirm the
            // LanguageTurnedOff dialog, whose OK button is relabelled Change.
            if (context.userData.isGlobalizationEnabled && dataHolder.isCurrentLanguageInUse) {
                action.onAction(this)
            } else {
                dialog = OkCancelDialog(R.string.Cmn_DlgMsg_LanguageTurnedOff, action)
                dialog.setOkName(R.string.Cmn_Btn_Change)
                showDialog(dialog)
            }
        }
    }
    
    /**
     * Saves its target locale id into a parcel so the action can outlive the dialog and be rebuilt
     * from the reader; the base state comes first and the id follows it.
     */
    class StartChangeLanguageAction : SimpleActivityAction<BaseActivity> {
        
        private val languageLocaleId: Int
        
        constructor(languageLocaleId: Int) : super() {
            this.languageLocaleId = languageLocaleId
        }
        
        /**
         * Reads the id after super(reader) has read the base fields, matching the order
         * writeToParcel uses; changing either side alone breaks restoring.
         */
        private constructor(reader: ParcelReader) : super(reader) {
            this.languageLocaleId = reader.readInt()
        }
        
        override fun writeToParcel(writer: ParcelWriter) {
            super.writeToParcel(writer)
            writer.writeInt(languageLocaleId)
        }
        
        /**
         * The background job sends the update message first and writes the preference only after
         * sendMessage returns, so the server is told before the local id changes.
         */
        override fun onAction(activity: BaseActivity?) {
            requireNotNull(activity)
            activity.executeTask(object : SimpleAsyncTask(AsyncTaskKind.LOAD) {
                override fun handleResult(activity: BaseActivity) {
                    val navigation =
                        ResetDatabaseDelegatedUIAction()
                    // The logout and database reset are not done here; they run in the delegated
                    // action that is handed to the home navigation.
                    activity.context.lifeCycleActivitiesHelper.navigateToHome(
                        activity, navigation
                    )
                }
    
                override fun makeBackgroundJobImpl() {
                    context.httpClient.sendMessage(
                        UpdateContactLanguageMessage(this@StartChangeLanguageAction.languageLocaleId)
                    )
                    context.prefManager.languageLocaleId = this@StartChangeLanguageAction.languageLocaleId
                }
            })
        }
    }
    
    /**
     * Rebuilt from a parcel through the reader constructor when the home screen shows it; it has
     * no fields of its own, so only base state is carried.
     */
    class ResetDatabaseDelegatedUIAction : SimpleDelegatedUIAction<BaseActivity> {
        
        constructor() : super(){}
        
        constructor(reader: ParcelReader) : super(reader) {}
        
        override fun showUI(activity: BaseActivity?) {
            requireNotNull(activity)
            val task: MibetroAsyncTask<BaseActivity, ReLoginParams>
            task = object : MibetroAsyncTask<BaseActivity, ReLoginParams>(AsyncTaskKind.LOAD) {
                override fun makeBackgroundJob(): ReLoginParams {
                    // Both values are read before logout and resetDatabase run below; the !!
                    // throws if no last login context is set, and the job then fails before
                    // logging out.
                    val reLoginParams = ReLoginParams(
                        context.lastLoginContext!!,
                        context.userData.lastLoginDateTime
                    )
                    context.logout(true)
                    context.resetDatabase(false)
                    // Runs after the reset, so the locale override applied to targetActivity comes
                    // last in the background job.
                    OverrideLocaleHelper.overrideLocale(targetActivity)
                    return reLoginParams
                }
    
                override fun handleResult(
                    reLoginParams: ReLoginParams,
                    activity: BaseActivity
                ) {
                    // Login opens with an action that carries the saved context and last login
                    // time, so the user can sign in again in the new language.
                    val navigation =
                        ReLoginDelegatedUIAction(reLoginParams.loginContext, reLoginParams.lastLoginDateTime)
                    activity.context.lifeCycleActivitiesHelper.navigateToLogin(
                        activity, navigation
                    )
                }
            }
            activity.executeTask(task)
        }
        
        /**
         * Carries the two saved values from the background job to handleResult, where the re-login
         * action is built.
         */
        data class ReLoginParams(
            val loginContext: LoginContext,
            val lastLoginDateTime: Long
        )
    }
    
    companion object {
        
        /**
         * Starts the screen with a plain Intent that has no extras; the list and current selection
         * come from the base class and the context.
         */
        @JvmStatic
        fun show(activity: BaseActivity) {
            val intent = Intent(activity, ChangeLanguageActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
