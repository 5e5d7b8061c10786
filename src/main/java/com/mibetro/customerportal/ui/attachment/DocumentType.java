/*
 * Document categories with fixed numeric ids. fromInt maps an id back to its category.
 */
package com.mibetro.customerportal.ui.attachment;

public enum DocumentType {
    UNKNOWN(0),
    SIGNATURE(1),
    LINK(30),
    DOCUMENT(32),
    PICTURE(90),
    VOICE(101);

    private int _id;

    private DocumentType(int id) {
        _id = id;
    }

    /**
     * Linear search over all values; an unmatched id such as 2 gives UNKNOWN.
     */
    public static DocumentType fromInt(int id) {

        for (DocumentType type: DocumentType.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getId() {
        return _id;
    }
}
