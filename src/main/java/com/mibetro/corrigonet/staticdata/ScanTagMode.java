/*
 * Maps a server integer to the tag scanning mode. It also answers whether QR and NFC scanning are
 * enabled.
 */
package com.mibetro.corrigonet.staticdata;

public enum ScanTagMode {
    UNKNOWN(Integer.MIN_VALUE), NONE(0), QR(1), NFC(2), BOTH(3);

    private final int _id;

    private ScanTagMode(int id) {
        _id = id;
    }

    /**
     * Returns UNKNOWN for any number other than 0 to 3.
     */
    public static ScanTagMode fromInt(int i) {
        for (ScanTagMode stm : values()) {
            if (stm._id == i) {
                return stm;
            }
        }
        return UNKNOWN;
    }

    /**
     * BOTH satisfies both this check and isNfcTagsEnabled. NONE and UNKNOWN satisfy neither.
     */
    public boolean isQrTagsEnabled() {
        return this == QR || this == BOTH;
    }

    public boolean isNfcTagsEnabled() {
        return this == NFC || this == BOTH;
    }

    public boolean isBothEnabled() {
        return this == BOTH;
    }
}
