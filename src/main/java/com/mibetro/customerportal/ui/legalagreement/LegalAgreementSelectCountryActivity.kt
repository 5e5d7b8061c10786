/*
 * Shows the country list during pre-login legal agreement acceptance and returns the tapped
 * country to LegalAgreementActivity. show starts the screen from any BaseActivity with a plain
 * intent. onClick converts the item with toCountry and passes it to
 * backToSelfWithSelectCountryResult.
 */
package com.mibetro.customerportal.ui.legalagreement

import android.content.Intent

import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.customerportal.network.messages.CountryListItem
import com.mibetro.customerportal.network.messages.toCountry
import com.mibetro.customerportal.ui.BaseCountryListActivity

internal class LegalAgreementSelectCountryActivity : BaseCountryListActivity() {

    override fun isPreLoginActivity() = true

    public override fun isLegalAgreementAcceptanceProcessActivity() = true

    /**
     * This screen neither sets a result nor finishes itself here. It only forwards the chosen
     * country.
     */
    public override fun onClick(listItem: CountryListItem) {
        LegalAgreementActivity.backToSelfWithSelectCountryResult(
            this, listItem.toCountry()
        )
    }

    internal companion object {
        @JvmStatic
        fun show(activity: BaseActivity) {
            activity.startActivity(
                Intent(activity, LegalAgreementSelectCountryActivity::class.java)
            )
        }
    }
}
