/*
 * Maps numeric locale ids to locale tags in two separate tables: one for the UI language and one
 * for formatting. A static block indexes each array by id into a HashMap, and lookups by id go
 * through those maps. Choosing a default for a device Locale scans the arrays in order instead,
 * trying an exact tag, then the first entry with the same language, then en-US, and finally checks
 * that Tools can build a Locale from the result. The language path checks the Chinese script
 * before that scan. All state is static and built at class load, and callers use the one shared
 * instance from getInstance.
 */
package com.mibetro.customerportal.locale;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MibetroLocaleRegistry {
	private static final String TAG = "MibetroLocaleRegistry";

	// Default locale should be in the list of supported locales.
	public static final int EN_US_LOCALE_ID = 0x409;

	/**
	 * An immutable id and tag pair. It is abstract so that only the two subclasses below are
	 * created, and their type alone keeps language entries and format entries apart.
	 */
	public abstract static class LocaleDescriptor {

		private final int _localeId;
		private final String _localeTag;

		public LocaleDescriptor(int localeId, String localeTag) {
			_localeId = localeId;
			_localeTag = localeTag;
		}

		public int getLocaleId() {
			return _localeId;
		}

		public String getLocaleTag() {
			return _localeTag;
		}

	}

	public static class FormatLocaleDescriptor extends LocaleDescriptor {

		public FormatLocaleDescriptor(int localeId, String localeTag) {
			super(localeId, localeTag);
		}

	}

	public static class LanguageLocaleDescriptor extends LocaleDescriptor {

		public LanguageLocaleDescriptor(int localeId, String localeTag) {
			super(localeId, localeTag);
		}
	}

	/**
	 * These two entries are named fields so that getDefaultLanguageLocaleId can return them
	 * straight from the script check. The same objects are also placed in the language array, so
	 * their ids are indexed in the map as well.
	 */
	private static LanguageLocaleDescriptor zhTwLanguageLocaleDescriptor =
			new LanguageLocaleDescriptor(0x7c04, "zh-TW");   // Hant, Taiwan

	private static LanguageLocaleDescriptor zhCnLanguageLocaleDescriptor =
			new LanguageLocaleDescriptor(0x0804, "zh-CN");   // Hans, China

	/**
	 * Order matters here because getDefaultLocaleId returns the first entry whose language
	 * matches. For a device locale en-AU, no tag matches exactly, and en-US (0x0409) is listed
	 * before en-GB, so en-US wins.
	 */
	private static final LanguageLocaleDescriptor[] _languageLocaleDescriptors = new LanguageLocaleDescriptor[] {
			new LanguageLocaleDescriptor(0x3801, "ar-AE"), new LanguageLocaleDescriptor(0x0407, "de-DE"),
			new LanguageLocaleDescriptor(0x0409, "en-US"), new LanguageLocaleDescriptor(0x0809, "en-GB"),
			new LanguageLocaleDescriptor(0x0c0a, "es-ES"), new LanguageLocaleDescriptor(0x080a, "es-MX"),
			new LanguageLocaleDescriptor(0x040c, "fr-FR"), new LanguageLocaleDescriptor(0x0c0c, "fr-CA"),
			new LanguageLocaleDescriptor(0x0421, "in-ID"), new LanguageLocaleDescriptor(0x0410, "it-IT"),
			new LanguageLocaleDescriptor(0x040d, "iw-IL"), new LanguageLocaleDescriptor(0x0411, "ja-JP"),
			new LanguageLocaleDescriptor(0x0412, "ko-KR"), new LanguageLocaleDescriptor(0x043e, "ms-MY"),
			new LanguageLocaleDescriptor(0x0413, "nl-NL"), new LanguageLocaleDescriptor(0x0415, "pl-PL"),
			new LanguageLocaleDescriptor(0x0416, "pt-BR"), new LanguageLocaleDescriptor(0x0419, "ru-RU"),
			new LanguageLocaleDescriptor(0x041e, "th-TH"), new LanguageLocaleDescriptor(0x041f, "tr-TR"),
			new LanguageLocaleDescriptor(0x042a, "vi-VN"), zhTwLanguageLocaleDescriptor,
			zhCnLanguageLocaleDescriptor
	};

	/**
	 * The format table is much wider than the language table, but the same first-match rule
	 * applies. For example, de-BE has no exact entry, so the first "de" entry, de-DE (0x407), is
	 * returned.
	 */
	private static final FormatLocaleDescriptor[] _formatLocaleDescriptors = new FormatLocaleDescriptor[] {
			new FormatLocaleDescriptor(0x3801, "ar-AE"), new FormatLocaleDescriptor(0x3c01, "ar-BH"),
			new FormatLocaleDescriptor(0x1401, "ar-DZ"), new FormatLocaleDescriptor(0xc01, "ar-EG"),
			new FormatLocaleDescriptor(0x2c01, "ar-JO"), new FormatLocaleDescriptor(0x3401, "ar-KW"),
			new FormatLocaleDescriptor(0x3001, "ar-LB"), new FormatLocaleDescriptor(0x1801, "ar-MA"),
			new FormatLocaleDescriptor(0x2001, "ar-OM"), new FormatLocaleDescriptor(0x4001, "ar-QA"),
			new FormatLocaleDescriptor(0x401, "ar-SA"), new FormatLocaleDescriptor(0x1c01, "ar-TN"),
			new FormatLocaleDescriptor(0x782c, "az-Latn"), new FormatLocaleDescriptor(0x0402, "bg-BG"),
			new FormatLocaleDescriptor(0x845, "bn-BD"), new FormatLocaleDescriptor(0x405, "cs-CZ"),
			new FormatLocaleDescriptor(0x406, "da-DK"), new FormatLocaleDescriptor(0x407, "de-DE"),
			new FormatLocaleDescriptor(0xc07, "de-AT"), new FormatLocaleDescriptor(0x807, "de-CH"),
			new FormatLocaleDescriptor(0x1007, "de-LU"), new FormatLocaleDescriptor(0x0408, "el-GR"),
			new FormatLocaleDescriptor(0x0409, "en-US"), new FormatLocaleDescriptor(0x0c09, "en-AU"),
			new FormatLocaleDescriptor(0x1009, "en-CA"), new FormatLocaleDescriptor(0x0809, "en-GB"),
			new FormatLocaleDescriptor(0x1809, "en-IE"), new FormatLocaleDescriptor(0x4009, "en-IN"),
			new FormatLocaleDescriptor(0x4409, "en-MY"), new FormatLocaleDescriptor(0x1409, "en-NZ"),
			new FormatLocaleDescriptor(0x3409, "en-PH"), new FormatLocaleDescriptor(0x4809, "en-SG"),
			new FormatLocaleDescriptor(0x1c09, "en-ZA"), new FormatLocaleDescriptor(0xc0a, "es-ES"),
			new FormatLocaleDescriptor(0x2c0a, "es-AR"), new FormatLocaleDescriptor(0x340a, "es-CL"),
			new FormatLocaleDescriptor(0x240a, "es-CO"), new FormatLocaleDescriptor(0x140a, "es-CR"),
			new FormatLocaleDescriptor(0x300a, "es-EC"), new FormatLocaleDescriptor(0x080a, "es-MX"),
			new FormatLocaleDescriptor(0x280a, "es-PE"), new FormatLocaleDescriptor(0x500a, "es-PR"),
			new FormatLocaleDescriptor(0x540a, "es-US"), new FormatLocaleDescriptor(0x380a, "es-UY"),
			new FormatLocaleDescriptor(0x200a, "es-VE"), new FormatLocaleDescriptor(0x040b, "fi-FI"),
			new FormatLocaleDescriptor(0x040c, "fr-FR"), new FormatLocaleDescriptor(0xc0c, "fr-CA"),
			new FormatLocaleDescriptor(0x100c, "fr-CH"), new FormatLocaleDescriptor(0x80c, "fr-BE"),
			new FormatLocaleDescriptor(0x140c, "fr-LU"), new FormatLocaleDescriptor(0x180c, "fr-MC"),
			new FormatLocaleDescriptor(0x7c68, "ha-Latn"), new FormatLocaleDescriptor(0x468, "ha-Latn-NG"),
			new FormatLocaleDescriptor(0x041a, "hr-HR"), new FormatLocaleDescriptor(0x040e, "hu-HU"),
			new FormatLocaleDescriptor(0x042b, "hy-AM"), new FormatLocaleDescriptor(0x0421, "id-ID"),
			new FormatLocaleDescriptor(0x0410, "it-IT"), new FormatLocaleDescriptor(0x040d, "iw-IL"),
			new FormatLocaleDescriptor(0x0411, "ja-JP"), new FormatLocaleDescriptor(0x043f, "kk-KZ"),
			new FormatLocaleDescriptor(0x0453, "km-KH"), new FormatLocaleDescriptor(0x0412, "ko-KR"),
			new FormatLocaleDescriptor(0x0426, "lv-LV"), new FormatLocaleDescriptor(0x043e, "ms-MY"),
			new FormatLocaleDescriptor(0x083e, "ms-BN"), new FormatLocaleDescriptor(0x043a, "mt-MT"),
			new FormatLocaleDescriptor(0x0455, "my-MM"), new FormatLocaleDescriptor(0x0413, "nl-NL"),
			new FormatLocaleDescriptor(0x813, "nl-BE"), new FormatLocaleDescriptor(0x814, "nn-NO"),
			new FormatLocaleDescriptor(0x0415, "pl-PL"), new FormatLocaleDescriptor(0x816, "pt-PT"),
			new FormatLocaleDescriptor(0x0416, "pt-BR"), new FormatLocaleDescriptor(0x0418, "ro-RO"),
			new FormatLocaleDescriptor(0x0419, "ru-RU"), new FormatLocaleDescriptor(0x045b, "si-LK"),
			new FormatLocaleDescriptor(0x041b, "sk-SK"), new FormatLocaleDescriptor(0x0424, "sl-SI"),
			new FormatLocaleDescriptor(0x701a, "sr-Latn"), new FormatLocaleDescriptor(0x2c1a, "sr-Latn-ME"),
			new FormatLocaleDescriptor(0x041d, "sv-SE"), new FormatLocaleDescriptor(0x0441, "sw-KE"),
			new FormatLocaleDescriptor(0x041e, "th-TH"), new FormatLocaleDescriptor(0x041f, "tr-TR"),
			new FormatLocaleDescriptor(0x420, "ur-PK"), new FormatLocaleDescriptor(0x7c43, "uz-Latn"),
			new FormatLocaleDescriptor(0x042a, "vi-VN"), new FormatLocaleDescriptor(0x0804, "zh-CN"),
			new FormatLocaleDescriptor(0xc04, "zh-HK"), new FormatLocaleDescriptor(0x1404, "zh-MO"),
			new FormatLocaleDescriptor(0x1004, "zh-SG"), new FormatLocaleDescriptor(0x0404, "zh-TW")
	};

	/**
	 * Maps id to descriptor and is filled only by the static block below. If two entries shared an
	 * id, the later one in the array would replace the earlier one.
	 */
	private static final Map<Integer, LanguageLocaleDescriptor> _languageLocaleIdDescriptorMap =
			new HashMap<Integer, LanguageLocaleDescriptor>();

	private static final Map<Integer, FormatLocaleDescriptor> _formatLocaleIdDescriptorMap =
			new HashMap<Integer, FormatLocaleDescriptor>();

	static {
		// Static initializers run in source order, so this block must stay below both arrays or it
		// would iterate null. The casts always succeed because each array holds only its own
		// subclass.
		for (LocaleDescriptor descriptor : _languageLocaleDescriptors) {
			_languageLocaleIdDescriptorMap.put(descriptor.getLocaleId(), (LanguageLocaleDescriptor)descriptor);
		}
		for (LocaleDescriptor descriptor : _formatLocaleDescriptors) {
			_formatLocaleIdDescriptorMap.put(descriptor.getLocaleId(), (FormatLocaleDescriptor)descriptor);
		}
	}

	/**
	 * This is declared after the static block, so both maps are already filled when the instance
	 * exists. The instance itself holds no state.
	 */
	private static final MibetroLocaleRegistry _instance = new MibetroLocaleRegistry();

	/**
	 * Returns an id taken from the given array, or EN_US_LOCALE_ID. It does not check support
	 * itself; both public callers do that afterwards. The locale must not be null, since
	 * getLanguage is called on it.
	 */
	private int getDefaultLocaleId(LocaleDescriptor[] descriptors, Locale locale) {
		// 1. Try to find out exact match by locale tag.
		final String localeTag = Tools.getLocaleTag(locale);

		for (LocaleDescriptor descriptor : descriptors) {
			// String.equals is case-sensitive, so the tag from Tools must match the table's
			// spelling exactly; otherwise the search drops to the language-only step.
			if (descriptor.getLocaleTag().equals(localeTag)) {
				return descriptor.getLocaleId();
			}
		}

		// 2. Try to find the only language specific locale tag.
		final String languageCode = locale.getLanguage();

		for (LocaleDescriptor descriptor : descriptors) {
			// The first entry in array order with the same language wins. For example, fr-BE
			// against the language table returns fr-FR (0x040c), not fr-CA.
			if (Tools.getLanguageCodeFromLocaleTag(descriptor.getLocaleTag()).equals(languageCode)) {
				return descriptor.getLocaleId();
			}
		}

        // 3. If no appropriate locale found - use default English.
        return EN_US_LOCALE_ID;
	}

	public static MibetroLocaleRegistry getInstance() {
		return _instance;
	}

	/**
	 * Even an id found in the table is rechecked, because isFormatLocaleSupported also requires
	 * Tools to build a Locale from its tag. If that fails, the result falls back to en-US.
	 */
	public int getDefaultFormatLocaleId(Locale locale) {
		final int defaultFormatLocaleId = getDefaultLocaleId(_formatLocaleDescriptors, locale);
		return isFormatLocaleSupported(defaultFormatLocaleId) ? defaultFormatLocaleId : EN_US_LOCALE_ID;
	}

	public int getDefaultLanguageLocaleId(Locale locale) {
		// Special case for Traditional and Simplified Chinese
		if ("zh".equals(locale.getLanguage())) {
			final String localeScript = Tools.getLocaleScript(locale);
			if ("Hant".equals(localeScript)) {
				return zhTwLanguageLocaleDescriptor.getLocaleId();
			}
			else if ("Hans".equals(localeScript)) {
				return zhCnLanguageLocaleDescriptor.getLocaleId();
			}
		}

		final int defaultLanguageLocaleId = getDefaultLocaleId(_languageLocaleDescriptors, locale);
		return isLanguageLocaleSupported(defaultLanguageLocaleId) ? defaultLanguageLocaleId : EN_US_LOCALE_ID;
	}

	/**
	 * Returns the backing array itself, in table order, not a copy.
	 */
	public LocaleDescriptor[] getFormatLocaleDescriptors() {
		return _formatLocaleDescriptors;
	}

	/**
	 * A non-empty name wins. Otherwise the result is the tag for the id, and otherwise an empty
	 * string, so the result is never null. For example, ("", 0xc07) gives "de-AT".
	 */
	public String getFormatLocaleNameOrTag(String formatLocaleName, int formatLocaleId) {
		if (!Tools.isEmpty(formatLocaleName)) {
			return formatLocaleName;
		}

		final String formatLocaleTag = getFormatLocaleTag(formatLocaleId);
		if (!Tools.isEmpty(formatLocaleTag)) {
			return formatLocaleTag;
		}

		return "";
	}

	/**
	 * Plain map lookup with no fallback; an id not in the format table gives null.
	 */
	public String getFormatLocaleTag(int formatLocaleId) {
		final FormatLocaleDescriptor formatLocaleDescriptor = _formatLocaleIdDescriptorMap.get(formatLocaleId);
		return formatLocaleDescriptor != null ? formatLocaleDescriptor.getLocaleTag() : null;
	}

	/**
	 * An unknown id is logged as an error and replaced by the en-US entry. Since 0x409 is in the
	 * format table, the result is then "en-US".
	 */
	public String getFormatLocaleTagOrDefault(int formatLocaleId) {
		String localeTag = getFormatLocaleTag(formatLocaleId);
		if (localeTag == null) {
			Log.e(TAG, "Unsupported format locale with ID = " + formatLocaleId);
			localeTag = getFormatLocaleTag(EN_US_LOCALE_ID);
		}
		return localeTag;
	}

	/**
	 * Same rule as the format variant but against the language table. For example, ("", 0x0c0c)
	 * gives "fr-CA".
	 */
	public String getLanguageLocaleNameOrTag(String languageLocaleName, int languageLocaleId) {
		if (!Tools.isEmpty(languageLocaleName)) {
			return languageLocaleName;
		}

		final String languageLocaleTag = getLanguageLocaleTag(languageLocaleId);
		if (!Tools.isEmpty(languageLocaleTag)) {
			return languageLocaleTag;
		}

		return "";
	}

	/**
	 * Ids are per table: zh-TW is 0x7c04 here, so 0x0404 returns null from this method even though
	 * the format table knows it.
	 */
	public String getLanguageLocaleTag(int languageLocaleId) {
		final LanguageLocaleDescriptor languageLocaleDescriptor = _languageLocaleIdDescriptorMap.get(languageLocaleId);
		return languageLocaleDescriptor != null ? languageLocaleDescriptor.getLocaleTag() : null;
	}

	/**
	 * An unknown id is logged and replaced by the tag for 0x409, which is "en-US" in the language
	 * table.
	 */
	public String getLanguageLocaleTagOrDefault(int languageLocaleId) {
		String languageLocaleTag = getLanguageLocaleTag(languageLocaleId);
		if (languageLocaleTag == null) {
			Log.e(TAG, "Unsupported language locale with ID = " + languageLocaleId);
			languageLocaleTag = getLanguageLocaleTag(EN_US_LOCALE_ID);
		}
		return languageLocaleTag;
	}

	/**
	 * "Known" means only that the id is in the format table. Unlike isFormatLocaleSupported, it
	 * does not ask Tools to build a Locale.
	 */
	public boolean isFormatLocaleKnown(int formatLocaleId) {
		final FormatLocaleDescriptor formatLocaleDescriptor = _formatLocaleIdDescriptorMap.get(formatLocaleId);
		return formatLocaleDescriptor != null;
	}

	/**
	 * "Supported" means the id is in the table and Tools.getLocaleByTag returns a non-null Locale
	 * for its tag. Any exception from that call counts as unsupported.
	 */
	public boolean isFormatLocaleSupported(int formatLocaleId) {
		final FormatLocaleDescriptor formatLocaleDescriptor = _formatLocaleIdDescriptorMap.get(formatLocaleId);
		if (formatLocaleDescriptor == null) {
			return false;
		}

		try {
			final Locale formatLocale = Tools.getLocaleByTag(formatLocaleDescriptor.getLocaleTag());
			return formatLocale != null;
		}
		catch (Exception e) {
			/* Ignore */
		}
		return false;
	}

	/**
	 * Same two-step rule as isFormatLocaleSupported, applied to the language table and its map.
	 */
	public boolean isLanguageLocaleSupported(int languageLocaleId) {
		final LanguageLocaleDescriptor languageLocaleDescriptor = _languageLocaleIdDescriptorMap.get(languageLocaleId);
		if (languageLocaleDescriptor == null) {
			return false;
		}

		try {
			final Locale languageLocale = Tools.getLocaleByTag(languageLocaleDescriptor.getLocaleTag());
			return languageLocale != null;
		}
		catch (Exception e) {
			/* Ignore */
		}
		return false;
	}
}
