/*
 * Document file extensions, each tied to a fixed numeric id through getId.
 */
package com.mibetro.customerportal.ui.attachment;

public enum DocumentExt {
    WAV(28),
    MP3(58),
    JPEG(34),
    PNG(37),
    BMP(40);

    private int _id;

    private DocumentExt(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }
}
