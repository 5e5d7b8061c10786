/*
 * Shows the language list during pre-login legal agreement acceptance and sends the chosen
 * language back to LegalAgreementActivity. show starts the screen with a plain intent. onClick
 * forwards the item's serverId together with its display name.
 */
package com.mibetro.customerportal.ui.legalagreement

import android.content.Intent

import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.customerportal.network.messages.LanguageListItem
import com.mibetro.customerportal.ui.BaseLanguageListActivity

internal class LegalAgreementSelectLanguageActivity : BaseLanguageListActivity() {

    override fun isPreLoginActivity() = true

    public override fun isLegalAgreementAcceptanceProcessActivity() = true

    public override fun onClick(listItem: LanguageListItem) {
        LegalAgreementActivity.backToSelfWithSelectLanguageResult(
            this,
            listItem.serverId,
            getString(listItem.displayableName)
        )
    }

    internal companion object {
        @JvmStatic
        fun show(
            activity: BaseActivity
        ) {
            activity.startActivity(
                Intent(
                    activity,
                    LegalAgreementSelectLanguageActivity::class.java
                )
            )
        }
    }
}
