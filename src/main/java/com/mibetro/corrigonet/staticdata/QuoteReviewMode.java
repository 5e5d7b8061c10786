/*
 * Maps a server integer to a quote review permission level, and gives UNKNOWN for any number
 * without a matching constant.
 */
package com.mibetro.corrigonet.staticdata;

public enum  QuoteReviewMode {
    UNKNOWN(Integer.MIN_VALUE), NO(0), VIEW(-1), VIEW_APPROVE(2), VIEW_APPROVE_REQUEST(1);

    private final int _id;

    private QuoteReviewMode(int id) {
        _id = id;
    }
    /**
     * Linear search over the constants; for example 2 gives VIEW_APPROVE and 5 gives UNKNOWN.
     */
    public static QuoteReviewMode fromInt(int i) {
        for (QuoteReviewMode qrm : values()) {
            if (qrm._id == i) {
                return qrm;
            }
        }
        return UNKNOWN;
    }

    public boolean canApprove(){
        return this == VIEW_APPROVE || this == VIEW_APPROVE_REQUEST;
    }

    /**
     * Can view quote info?
     */
    public boolean canView(){
        // UNKNOWN also counts as viewable, because only NO is excluded.
        return this != NO;
    }
}
