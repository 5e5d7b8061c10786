/*
 * Supplies fixed sample values for the formatting demo: dates, durations, decimals, money amounts
 * and two sets of phone numbers. The dates are parsed from text into milliseconds when the single
 * shared instance is created during class initialization. Every getter hands out its field's array
 * itself, so callers share that array and must not change it.
 */
package com.mibetro.customerportal.ui.settings.formattingdemo;

import com.mibetro.corrigonet.locale.Formatter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds all data (except locale and currency) involved on formatting demo
 */
class FormattingDemoTextData {

    // We set up several Date values.
    private static long[] parseDateStrings(String[] dateStrings) {
        long[] dateValues = new long[dateStrings.length];
        // The pattern is read with Locale.ROOT so parsing does not depend on the device language.
        // SimpleDateFormat uses the default time zone, however, so the resulting milliseconds vary
        // with the device's zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (int i = 0; i < dateValues.length; i++) {
            String dateString = dateStrings[i];
            try {
                dateValues[i] = dateFormat.parse(dateString).getTime();
            } catch (ParseException e) {
                // A string that does not match the pattern stops the parse, with the offending
                // text in the message. Since this runs while the static instance is built, the
                // error surfaces when the class is first initialized.
                throw new RuntimeException(String.format(Locale.ROOT,
                        "FormattingDemoTextData.parseDateStrings: Parsing failed for the string \"%1$s\".",
                        dateString), e);
            }
        }
        return dateValues;
    }

    /**
     * Twelve minute-precision timestamps, one per year, covering each month once and a spread of
     * hours that includes midnight.
     */
    private long[] _dateValues = FormattingDemoTextData.parseDateStrings(new String[] {
            "2010-01-01 09:25",
            "2011-02-10 04:05",
            "2012-03-06 10:01",
            "2013-04-15 00:00",
            "2014-05-11 20:05",
            "2015-06-22 09:40",
            "2016-07-02 19:25",
            "2017-08-16 02:34",
            "2018-09-10 03:09",
            "2019-10-21 14:33",
            "2020-11-22 05:12",
            "2021-12-03 12:58"});

    // We set up several duration values.
    private int[] _durationValues = new int[] {0, 48, 121, 1440, 2000};

    // We set up several decimal values.
    private BigDecimal[] _decimalValues = new BigDecimal[] {
            new BigDecimal("1000000.1234567890"),
            new BigDecimal("1000000.12345"),
            new BigDecimal("100000.1234"),
            new BigDecimal("10000.12"),
            new BigDecimal("1000"),
            new BigDecimal("100")
    };

    // We set up several money values.
    private BigDecimal[] _moneyValues = new BigDecimal[] {
            new BigDecimal("1000000.1234567890"),
            new BigDecimal("1000000.12345"),
            new BigDecimal("100000.1234"),
            new BigDecimal("10000.12"),
            new BigDecimal("1000"),
            new BigDecimal("100"),
            Formatter.MONEY_POSITIVE_INFINITY
    };

    // We set up several phone number values.
    private String[] _phoneNumberValues = new String[] {
            "0501233219",
            "80505556777",
            "+380961112333",
            "+3809611123333"
    };

    // We set up several phone number for editing values.
    private String[] _phoneNumberForEditingValues = new String[] {
            "(055) 824-3566",
            "+3 (060) 834-6777",
            "+38 (053) 424-2723",
            "+38 (050) 85-78-111"
    };

    // Always accessed via the static {@link FormattingDemoTextData#getInstance()} method
    private static final FormattingDemoTextData _instance = new FormattingDemoTextData();

    /**
     * Returns the shared array itself. As with the getters below, writing into it would change the
     * samples for every later demo.
     */
    public long[] getDateValues() {
        return _dateValues;
    }

    public BigDecimal[] getDecimalValues() {
        return _decimalValues;
    }

    public int[] getDurationValues() {
        return _durationValues;
    }

    public BigDecimal[] getMoneyValues() {
        return _moneyValues;
    }

    public String[] getPhoneNumberForEditingValues() {
        return _phoneNumberForEditingValues;
    }

    public String[] getPhoneNumberValues() {
        return _phoneNumberValues;
    }

    /**
     * The instance exists from class initialization on, so the date parsing happens at most once
     * per class load.
     */
    public static FormattingDemoTextData getInstance() {
        return _instance;
    }

    public FormattingDemoTextData() {

    }
}
