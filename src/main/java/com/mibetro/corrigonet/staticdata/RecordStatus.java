/*
 * Decodes the one-letter record status attribute of an XML response element into Modified, Deleted
 * or Inserted.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.XmlResponseElement;

public enum RecordStatus {

    Modified, // "m"
    Deleted, // "d"
    Inserted; // "i"

    public static RecordStatus of(XmlResponseElement e) {
        return of(e.getAttributeValue("rs"));
    }

    /**
     * A null or empty value counts as Inserted. Any letter other than i, m or d, such as "x",
     * throws IllegalArgumentException.
     */
    public static RecordStatus of(String str) {
        if (str == null) {
            return Inserted;
        }
        if (str.length() == 0) {
            return Inserted;

        }
        if (str.equals("i")) {
            return Inserted;
        }
        if (str.equals("m")) {
            return Modified;
        }
        if (str.equals("d")) {
            return Deleted;
        }
        throw new IllegalArgumentException("Invalid @rs value '" + str + "'");
    }
}
