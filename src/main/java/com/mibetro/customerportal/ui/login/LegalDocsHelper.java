/*
 * Keeps the acceptance state of the legal documents in preferences and builds localized URLs for
 * the terms of use and the privacy policy. Acceptance is stored as a UTC millisecond timestamp,
 * where 0 means not accepted. The hidden-checkbox flag only counts while that timestamp is set,
 * and accepting also removes the tolerate flag. Both URLs go through one builder that appends
 * country, language and a mobile marker as query parameters.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.Tools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;

import java.util.Date;

import okhttp3.HttpUrl;

public final class LegalDocsHelper {
	private LegalDocsHelper() {
		// empty
	}

	/********************************************************************************************************************
	 ** BEGIN: public static methods.
	 ********************************************************************************************************************/
	public static boolean isLegalDocsAccepted(MibetroContext context) {
		PrefManager prefManager = context.getPrefManager();
		long acceptedDateTime = prefManager.getLegalDocsAcceptedDateTimeUtc();
		// Zero is the not-accepted marker, so any stored timestamp counts as acceptance.
		return acceptedDateTime != 0;
	}

	public static void setIsLegalDocsAccepted(MibetroContext context, boolean value) {
		PrefManager prefManager = context.getPrefManager();
		if (value) {
			// Only the first acceptance is stamped, and accepting again keeps the earlier time.
			final boolean needToSetAcceptedDateTime = prefManager.getLegalDocsAcceptedDateTimeUtc() == 0;
			if (needToSetAcceptedDateTime) {
				// Milliseconds since the epoch, which is UTC whatever the device time zone.
				long utcTomeMillis = new Date().getTime();
				prefManager.setLegalDocsAcceptedDateTimeUtc(utcTomeMillis);
			}
			prefManager.removeIsTolerateLegalDocsNotAccepted();
		} else {
			// Revoking writes the zero marker and clears the hidden flag.
			prefManager.setLegalDocsAcceptedDateTimeUtc(0);
			prefManager.setIsLegalDocsAcceptedCheckboxHidden(false);
		}
	}

	public static boolean isLegalDocsAcceptedCheckboxHidden(MibetroContext context) {
		PrefManager prefManager = context.getPrefManager();
		// A stored hidden flag is ignored while the documents are not accepted.
		return prefManager.isLegalDocsAcceptedCheckboxHidden() && LegalDocsHelper.isLegalDocsAccepted(context);
	}

	public static void setIsLegalDocsAcceptedCheckboxHidden(MibetroContext context, boolean value) {
		// Writes are dropped unless the documents are accepted, so the flag cannot be set
		// beforehand.
		if (LegalDocsHelper.isLegalDocsAccepted(context)) {
			PrefManager prefManager = context.getPrefManager();
			prefManager.setIsLegalDocsAcceptedCheckboxHidden(value);
		}
	}

	public static boolean isTolerateLegalDocsNotAccepted(MibetroContext context) {
		PrefManager prefManager = context.getPrefManager();
		return prefManager.isTolerateLegalDocsNotAccepted();
	}

	public static void removeIsTolerateLegalDocsNotAccepted(MibetroContext context) {
		PrefManager prefManager = context.getPrefManager();
		prefManager.removeIsTolerateLegalDocsNotAccepted();
	}

	public static String getTermsOfUseUrl(MibetroContext context) {
		final String baseUrl = "https://www.legaldocs.example/legal-agreements/eula-end-user-license-agreement/";
		return getLegalDocUrl(context, baseUrl);
	}

	public static String getPrivacyPolicyUrl(MibetroContext context) {
		final String baseUrl = "https://www.legaldocs.example/en/privacy-statement";
		return getLegalDocUrl(context, baseUrl);
	}

    /********************************************************************************************************************
     ** END: public static methods.
     ********************************************************************************************************************/

	private static String getLegalDocUrl(MibetroContext context, String baseUrl) {
		// HttpUrl.parse returns null for a string it cannot parse, and that case ends here with an
		// exception.
		HttpUrl urlParse = HttpUrl.parse(baseUrl);
		HttpUrl.Builder urlBuilder;
		if (urlParse != null) {
			urlBuilder = urlParse.newBuilder();
		} else {
			throw new RuntimeException("LegalDocsHelper.getLegalDocUrl: baseUrl is null.");
		}

		MibetroLocaleRegistry mibetroLocaleRegistry = MibetroLocaleRegistry.getInstance();
		PrefManager prefManager = context.getPrefManager();

		// Country follows the format locale, while language follows the separate language locale.
		int formatLocaleId = prefManager.getFormatLocaleId();
		String country = mibetroLocaleRegistry.getLegalDocsCountryTag(formatLocaleId);
		// Each parameter is added only when the registry gives a non-empty tag. For example, a
		// country tag with an empty language tag yields ?country=<tag>&ismobile=1.
		if (!Tools.isEmpty(country)) {
			urlBuilder.addQueryParameter("country", country);
		}

		int languageLocaleId = prefManager.getLanguageLocaleId();
		String language = mibetroLocaleRegistry.getLegalDocsLanguageTag(languageLocaleId);
		if (!Tools.isEmpty(language)) {
			urlBuilder.addQueryParameter("lang", language);
		}

		urlBuilder.addQueryParameter("ismobile", "1");
		return urlBuilder.toString();
	}
}
