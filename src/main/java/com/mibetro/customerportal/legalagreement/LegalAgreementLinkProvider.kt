/*
 * Builds the license agreement and privacy statement links shown to the user, either from a list
 * stored in preferences or from a JSON raw resource bundled with the app. The embedded path reads
 * the resource again on each call, descends to "countries", then "*", then "languages", and picks
 * the node keyed by the language id. When that id has no node, the fixed fallback id is tried, and
 * a missing fallback node throws IllegalStateException.
 */
package com.mibetro.customerportal.legalagreement

import android.content.Context
import com.mibetro.common.core.BaseContext
import com.mibetro.common.localization.LS
import com.mibetro.customerportal.R
import com.mibetro.customerportal.network.json.JsonNodeParser

@Suppress("LocalVariableName")
object LegalAgreementLinkProvider {
    /**
     * Language id retried when the requested one has no node in the resource.
     */
    private const val FALLBACK_LANGUAGE_ID: Int = 2057

    private fun getEmbeddedLegalAgreementLinksNodeParser(context: BaseContext): JsonNodeParser {
        return JsonNodeParser(context.getAndroidContext().readTextResource(
            R.raw.embedded_legal_agreement_links))
    }

    @JvmStatic
    fun getShortNameLegalAgreementLinks(context: BaseContext): List<LegalAgreementLink> {
        // A stored list is returned as is, even when empty; only null triggers the embedded lookup
        // with the stored locale id.
        return context.prefManager.shortNameLegalAgreementLinks
                ?: getEmbeddedLegalAgreementLinks(context, context.prefManager.languageLocaleId, true)
    }

    private fun parseEmbeddedLegalAgreementLinks(parser: JsonNodeParser, context: BaseContext,
                                                 languageId: Int, isShortName: Boolean): List<LegalAgreementLink>? {
        // The key is the id written in decimal, so 42 looks up the child "42".
        val languageIdParser = parser.getChildNodeParser("${languageId}")

        if (languageIdParser.isNotNull())
        {
            // Short-name mode only swaps the EULA caption; the privacy statement caption is the
            // same in both modes.
            val eulaCaptionLSId = if (isShortName) R.string.Login_Value_Eula
            else R.string.Login_Value_EndUserLicenseAgreement

            val documentsParser = languageIdParser.getChildNodeParser("documents")
            // The EULA link comes first and the privacy statement second, with URLs taken from
            // "eula" and "privacyStatement" under "documents".
            val documentLinks = listOf(
                LegalAgreementLink(context.getString(LS.fromResId(eulaCaptionLSId)),
                    documentsParser.getString("eula")),
                LegalAgreementLink(context.getString(LS.fromResId(R.string.Login_Value_PrivacyStatement)),
                    documentsParser.getString("privacyStatement"))
            )
            return documentLinks
        }
        else
        {
            return null
        }
    }

    // Reads the whole raw resource as UTF-8 text.
    private fun Context.readTextResource(resId: Int): String =
        resources.openRawResource(resId).bufferedReader().use { it.readText() }

    fun getEmbeddedLegalAgreementLinks(context: BaseContext, languageId: Int, isShortName: Boolean): List<LegalAgreementLink> {
        val embeddedLegalAgreementLinksNodeParser = getEmbeddedLegalAgreementLinksNodeParser(context)
        val countryCodeIndependentParser = embeddedLegalAgreementLinksNodeParser
            .getChildNodeParser("countries").getChildNodeParser("*").getChildNodeParser("languages")

        var linkDocuments = parseEmbeddedLegalAgreementLinks(countryCodeIndependentParser,
            context, languageId, isShortName)
        if (linkDocuments == null)
        {
            linkDocuments = parseEmbeddedLegalAgreementLinks(countryCodeIndependentParser,
                context, FALLBACK_LANGUAGE_ID, isShortName)
            if (linkDocuments == null)
            {
                error("The fallback language is missing in the \"embedded_legal_agreement_links\" resource.")
            }
        }
        return linkDocuments
    }
}
