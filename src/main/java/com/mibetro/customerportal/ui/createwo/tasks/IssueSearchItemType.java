/*
 * Maps numeric item type ids from the server to enum constants. fromInt scans the constants in
 * order, so 2 gives TASK_MODEL_ITEM and an unlisted id such as 5 gives UNKNOWN.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

public enum IssueSearchItemType {

    UNKNOWN(-1),
    TASK_ASSET_ITEM(0),
    GROUPED_TASK_ASSET_ITEM(1),
    TASK_MODEL_ITEM(2);

    private final int _typeId;

    private IssueSearchItemType(int typeId) {
        this._typeId = typeId;
    }

    public static IssueSearchItemType fromInt(int type) {
        for (IssueSearchItemType itemType : values()) {
            if (type == itemType._typeId) {
                return itemType;
            }
        }

        // Unmatched ids fall back to UNKNOWN.
        return UNKNOWN;
    }
}
