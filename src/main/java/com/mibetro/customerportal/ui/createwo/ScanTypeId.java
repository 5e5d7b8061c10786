/*
 * Scan kind codes None, QR and NFC, each carrying the int value that getValue returns.
 */
package com.mibetro.customerportal.ui.createwo;

public enum ScanTypeId {
    None(0),
    QR(1),
    NFC(2);

    private final int _value;

    ScanTypeId(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
