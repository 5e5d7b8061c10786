/*
 * Uploads each picture URI in turn with uploadPicture and then sends a WoAttachDocumentMessage
 * that links the returned file id and name to the stored _woId. When all are done, it returns the
 * subclass's getResultAction. An exception on one URI ends the loop, and uploads already sent stay
 * sent.
 */
package com.mibetro.customerportal.ui.attachment;

import android.net.Uri;
import android.os.RemoteException;

import com.mibetro.common.Tools;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;

public abstract class BaseWoAttachmentUploadHandler extends AttachPictureHandler {

    private final int _woId;

    public BaseWoAttachmentUploadHandler(int woId) {
        _woId = woId;
    }

    public BaseWoAttachmentUploadHandler(ParcelReader parcelReader) {
        super(parcelReader);
        // The base constructor reads nothing, so the int is the first field, matching
        // writeToParcel.
        _woId = parcelReader.readInt();
    }

    /**
     * Action handed back after every picture has been attached.
     */
    public abstract DelegatedUIAction<BaseActivity> getResultAction();

    @Override
    public DelegatedUIAction<BaseActivity> handlePictures(MibetroContext mibetroContext, Uri[] pictureUris) throws RemoteException, UserFriendlyException {
        for (Uri pictureUri : pictureUris) {
            UploadResultMetaData uploadResultMetaData = uploadPicture(mibetroContext, pictureUri);
            // Always tagged PICTURE and JPEG, since uploadPicture re-encodes every image as JPEG.
            WoAttachDocumentMessage message = new WoAttachDocumentMessage(_woId,
                    uploadResultMetaData.uploadedFileId,
                    uploadResultMetaData.displayableName,
                    Tools.getBaseName(uploadResultMetaData.displayableName),
                    DocumentType.PICTURE,
                    DocumentExt.JPEG);
            mibetroContext.getHttpClient().sendMessage(message);
        }

        return getResultAction();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeInt(_woId);
    }
}
