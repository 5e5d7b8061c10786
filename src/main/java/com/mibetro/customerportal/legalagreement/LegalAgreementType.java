/*
 * Two legal agreement kinds, SIMPLE and ADVANCED, whose Kotlin EnumEntries list is built once from
 * values() and returned by getEntries.
 */
package com.mibetro.customerportal.legalagreement;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LegalAgreementType {
    SIMPLE, ADVANCED;

    private static final EnumEntries<LegalAgreementType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LegalAgreementType> getEntries() {
        return $ENTRIES;
    }
}
