/*
 * Contract for a host screen that exposes its picture-attachment helper.
 */
package com.mibetro.customerportal.ui.attachment;

public interface AttachPictureActivity {
    AttachPictureUiHelper getAttachPictureUiHelper();
}
