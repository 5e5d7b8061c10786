/*
 * Builds the full demo text for one formatter, locale tag and currency. The static build creates a
 * builder holding those three values and the shared FormattingDemoTextData. The private build then
 * appends a header followed by sixteen titled sections in a fixed order. Each section is filled by
 * a helper that formats every sample value of one kind and adds a line break after each. All
 * pieces are collected in a list and joined once by LS.concat at the end.
 */
package com.mibetro.customerportal.ui.settings.formattingdemo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.corrigonet.locale.KnownCurrencyFormat;
import com.mibetro.corrigonet.locale.KnownDateFormat;
import com.mibetro.corrigonet.locale.KnownDurationFormat;
import com.mibetro.corrigonet.locale.KnownNumberFormat;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.locale.currency.CurrencyValue;
import com.mibetro.corrigonet.staticdata.Currency;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates the whole string of English-UI-formatting demo text
 */
class FormattingDemoTextBuilder {

    private Formatter _formatter;
    private String _localeTag;
    private Currency _currency;
    private FormattingDemoTextData _demoData;

    private FormattingDemoTextBuilder(Formatter formatter,
                                      String localeTag,
                                      Currency currency) {
        this._formatter = formatter;
        this._localeTag = localeTag;
        this._currency = currency;
        // All builders share the one FormattingDemoTextData instance, so the sample values are the
        // same for every locale and currency.
        _demoData = FormattingDemoTextData.getInstance();
    }

    private void addFormattedDateValues(List<LS> demo, KnownDateFormat dateFormat) {
        for (long dateValue : _demoData.getDateValues()) {
            demo.add(LS.fromString(_formatter.formatDate(dateFormat, dateValue)));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addFormattedDecimalValues(List<LS> demo, KnownNumberFormat numberFormat) {
        for (BigDecimal decimalValue : _demoData.getDecimalValues()) {
            demo.add(LS.fromString(_formatter.formatDecimal(numberFormat, decimalValue)));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addFormattedDurationValues(List<LS> demo, KnownDurationFormat durationFormat) {
        for (int durationValue : _demoData.getDurationValues()) {
            demo.add(LS.fromString(_formatter.formatDuration(durationFormat, durationValue)));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addFormattedMoneyValues(List<LS> demo, KnownCurrencyFormat currencyFormat) {
        // The context depends only on the currency, so it is built once and reused for every
        // value. Each amount, including Formatter.MONEY_POSITIVE_INFINITY from the sample data, is
        // wrapped with it in a CurrencyValue.
        CurrencyContext context = CurrencyContext.fromInt(_currency.getServerId());
        for (BigDecimal moneyValue : _demoData.getMoneyValues()) {
            demo.add(LS.fromString(_formatter.formatMoney(currencyFormat, new CurrencyValue(moneyValue, context))));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addFormattedPhoneNumberForEditingValues(List<LS> demo) {
        for (String phoneNumberValue : _demoData.getPhoneNumberForEditingValues()) {
            demo.add(LS.fromString(_formatter.formatPhoneNumberForEditing(phoneNumberValue)));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addFormattedPhoneNumberValues(List<LS> demo) {
        for (String phoneNumberValue : _demoData.getPhoneNumberValues()) {
            demo.add(LS.fromString(_formatter.formatPhoneNumber(phoneNumberValue)));
            demo.add(LS.NEW_LINE);
        }
    }

    private void addSectionTitle(List<LS> demo, String title) {
        // A blank line comes before and after the title, e.g. "Time" gives "\n--- Time ---\n\n".
        demo.add(LS.fromString("\n--- " + title + " ---\n\n"));
    }

    private LS build() {
        List<LS> demo = new ArrayList<LS>();
        // The header is the only place the locale tag appears, and the currency is shown through
        // its raw displayable name.
        demo.add(LS.fromString("Locale: " + _localeTag + "\n"
                                + "Currency: " + _currency.getRawDisplayableName() + "\n"));

        addSectionTitle(demo, "DateFullTimeShort");
        addFormattedDateValues(demo, KnownDateFormat.DateFullTimeShort);

        addSectionTitle(demo, "DateFull");
        addFormattedDateValues(demo, KnownDateFormat.DateFull);

        addSectionTitle(demo, "Time");
        addFormattedDateValues(demo, KnownDateFormat.Time);

        addSectionTitle(demo, "DateTime");
        addFormattedDateValues(demo, KnownDateFormat.DateTime);

        addSectionTitle(demo, "DateTimeRelative");
        addFormattedDateValues(demo, KnownDateFormat.DateTimeRelative);

        addSectionTitle(demo, "Duration");
        addFormattedDurationValues(demo, KnownDurationFormat.Duration);

        addSectionTitle(demo, "DurationUnrolled");
        addFormattedDurationValues(demo, KnownDurationFormat.DurationUnrolled);

        addSectionTitle(demo, "DecimalCustomField");
        // The number sections use the decimal samples, not the money samples, so the infinity
        // value only appears in the two currency sections.
        addFormattedDecimalValues(demo, KnownNumberFormat.DecimalCustomField);

        addSectionTitle(demo, "DecimalQuantity");
        addFormattedDecimalValues(demo, KnownNumberFormat.DecimalQuantity);

        addSectionTitle(demo, "DecimalQuantityPercentage");
        addFormattedDecimalValues(demo, KnownNumberFormat.DecimalQuantityPercentage);

        // NumberMoney formats plain decimals with the Money number format, while CurrencyMoney
        // below pairs the money samples with the selected currency.
        addSectionTitle(demo, "NumberMoney");
        addFormattedDecimalValues(demo, KnownNumberFormat.Money);

        addSectionTitle(demo, "NumberRate");
        addFormattedDecimalValues(demo, KnownNumberFormat.Rate);

        addSectionTitle(demo, "CurrencyMoney");
        addFormattedMoneyValues(demo, KnownCurrencyFormat.Money);

        addSectionTitle(demo, "CurrencyRate");
        addFormattedMoneyValues(demo, KnownCurrencyFormat.Rate);

        addSectionTitle(demo, "PhoneNumber");
        addFormattedPhoneNumberValues(demo);

        addSectionTitle(demo, "PhoneNumberForEditing");
        addFormattedPhoneNumberForEditingValues(demo);

        // With the shared sample sizes, this joins the header, 16 titles and 122 value lines, each
        // followed by a line break. The 122 lines are 12 dates in 5 formats, 5 durations in 2, 6
        // decimals in 5, 7 amounts in 2, and 4 numbers in each phone section.
        return LS.concat(demo.toArray(new LS[demo.size()]));
    }

    /**
     * Generates the whole string of English-UI-formatting demo text
     *
     * @param localeTag Display-able name of locale
     * @param currency Currency to use in Money and Rate
     * @return The string contains sequence of code and their formatting result.
     */
    public static LS build(Formatter formatter, String localeTag, Currency currency) {
        // A new builder per call keeps the instance fields tied to this one text.
        FormattingDemoTextBuilder builder = new FormattingDemoTextBuilder(formatter, localeTag, currency);
        return builder.build();
    }

}
