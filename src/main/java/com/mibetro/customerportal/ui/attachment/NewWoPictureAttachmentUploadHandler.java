/*
 * Uploads picked pictures for a work order that is still being created, and records each upload as
 * an attachment in the creation wizard's shared data holder. It then returns a UI action that
 * moves the activity to the wizard's review step, carrying that same holder. The handler is
 * parcelable: the inherited state is written first and the data holder after it. The deserialize
 * constructor reads them back in that order.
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
import com.mibetro.customerportal.ui.createwo.Attachment;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;

public class NewWoPictureAttachmentUploadHandler extends AttachPictureHandler {
    /**
     * Shared with the review navigation built in handlePictures, so attachments added here appear
     * on the review screen.
     */
    private final CreateWoDataHolder _wizardData;

    public NewWoPictureAttachmentUploadHandler(CreateWoDataHolder dataHolder) {
        _wizardData = dataHolder;
    }

    //Deserialize constructor
    @SuppressWarnings({"UnusedDeclaration"})
    public NewWoPictureAttachmentUploadHandler(ParcelReader in) {
        super(in);
        // Must come after super(in), mirroring writeToParcel, which writes the superclass state
        // before the holder.
        _wizardData = in.readMibetroParcelable();
    }

    @Override
    public DelegatedUIAction<BaseActivity> handlePictures(MibetroContext context, Uri[] mediaUris) throws RemoteException, UserFriendlyException {
        // Uploads run one at a time in array order. If one throws, the loop stops, but attachments
        // already added stay in the holder. An empty array adds nothing and still leads to the
        // review step.
        for (Uri mediaUri : mediaUris) {
            UploadResultMetaData metaData = uploadPicture(context, mediaUri);
            // Every entry is tagged PICTURE and JPEG whatever the source file was. The displayable
            // name and its base name from Tools.getBaseName are both taken from the upload's
            // metadata.
            _wizardData.addAttachment(
                new Attachment(
                    metaData.uploadedFileId,
                    metaData.displayableName,
                    Tools.getBaseName(metaData.displayableName),
                    DocumentType.PICTURE,
                    DocumentExt.JPEG,
                    mediaUri));
        }
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                activity.applyCompoundNavigation(new CreateWoWizard.ShowReviewNavigation(_wizardData));
            }
        };
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_wizardData);
    }
}
