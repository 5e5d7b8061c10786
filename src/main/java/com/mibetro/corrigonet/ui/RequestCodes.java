package com.mibetro.corrigonet.ui;

import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.utils.UniqueIdGenerator;

/**
 * Holds request and action ids. Every value comes from the global id generator when the class is
 * initialized, so none is a compile-time constant and none can be a switch case label; compare
 * with if instead.
 */
public class RequestCodes extends CommonRequestCodes {

    /**
     * Only static ids live here; the class is never instantiated.
     */
    private RequestCodes() {
    }

    /** Request codes for start activity for result */
    public static final int SCAN_BARCODE = UniqueIdGenerator.generateNextGlobalId();
    /**
     * Each id depends on declaration order and on the generator's state, so adding or moving a
     * field changes the numbers later fields get; never store these values outside the running
     * process.
     */
    public static final int FILE_CHOOSER = UniqueIdGenerator.generateNextGlobalId();

    public static final int CAMERA = UniqueIdGenerator.generateNextGlobalId();
    public static final int GALLERY = UniqueIdGenerator.generateNextGlobalId();
    /** Id of action after camera permission has been granted */
    public static final int CAMERA_PERMISSION = UniqueIdGenerator.generateNextGlobalId();
    /** Id of action after write to android external storage permission has been granted */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = UniqueIdGenerator.generateNextGlobalId();
    /** Code send to OS during camera permission request */
    public static final int REQUEST_CODE_CAMERA_PERMISSION = UniqueIdGenerator.generateNextGlobalId();
    /** Id of action after location permission has been granted */
    public static final int LOCATION_PERMISSION = UniqueIdGenerator.generateNextGlobalId();

    public static final int CHANGE_LOCATION = UniqueIdGenerator.generateNextGlobalId();

    public static final int CONFIRM_LOCATION = UniqueIdGenerator.generateNextGlobalId();

    public static final int SELECT_CUSTOMER_GROUP = UniqueIdGenerator.generateNextGlobalId();

    public static final int SCAN_TAG_FOR_CREATE_WO = UniqueIdGenerator.generateNextGlobalId();

    public static final int SELECT_PICK_LIST_ITEM = UniqueIdGenerator.generateNextGlobalId();

    public static final int SELECT_CONTACT = UniqueIdGenerator.generateNextGlobalId();

    public static final int SELECT_RECIPIENT = UniqueIdGenerator.generateNextGlobalId();

    /** Id of action after notifications permission has been granted*/
    public static final int NOTFICATIONS_PERMISSION = UniqueIdGenerator.generateNextGlobalId();
}
