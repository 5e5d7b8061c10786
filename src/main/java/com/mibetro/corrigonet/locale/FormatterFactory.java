/*
 * Picks the formatter for a format locale: when the registry's tag for the id has the language
 * code "en", an EnFormatter is built, otherwise a plain Formatter.
 */
package com.mibetro.corrigonet.locale;

import com.mibetro.common.Tools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;

public class FormatterFactory {
    private FormatterFactory() {
        // Do nothing
    }

    public static Formatter createFormatter(MibetroContext context, int formatLocaleId) {
        String tag = MibetroLocaleRegistry.getInstance().getFormatLocaleTagOrDefault(formatLocaleId);
        return "en".equals(Tools.getLanguageCodeFromLocaleTag(tag)) ? new EnFormatter(context, formatLocaleId) : new Formatter(context, formatLocaleId);
    }
}
