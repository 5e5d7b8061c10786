/*
 * Carries the locale info and currency picked across the formatting demo screens, and writes or
 * reads them as a parcel. Either field stays null until its setter or a constructor fills it.
 */
package com.mibetro.customerportal.ui.settings.formattingdemo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.Currency;

/**
 * Encapsulates data transferred between several {@link FormattingDemoActivity}'s
 */
public class FormattingDemoActionData implements MibetroParcelable {

    /**
     * Most recently selected locale's info
     */
    private FormattingDemoLocaleInfo _localeInfo;
    /**
     * Most recently selected currency
     */
    private Currency _currency;

    public FormattingDemoActionData() {

    }

    /**
     * Reads in the same order writeToParcel writes, locale info first and then currency. Changing
     * one order without the other would swap the fields.
     */
    public FormattingDemoActionData(ParcelReader parcelReader) {
        _localeInfo = parcelReader.readMibetroParcelable();
        _currency = parcelReader.readMibetroParcelable();
    }

    /**
     * Copies both references, so a screen can add its own choice to the copy without changing the
     * instance it received.
     */
    public FormattingDemoActionData(FormattingDemoActionData actionData) {
        _localeInfo = actionData._localeInfo;
        _currency = actionData._currency;
    }

    public Currency getCurrency() {
        return _currency;
    }

    public FormattingDemoLocaleInfo getLocaleInfo() {
        return _localeInfo;
    }

    public void setCurrency(Currency currency) {
        _currency = currency;
    }

    public void setLocaleInfo(FormattingDemoLocaleInfo localeInfo) {
        _localeInfo = localeInfo;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeMibetroParcelable(_localeInfo);
        parcelWriter.writeMibetroParcelable(_currency);
    }
}
