/*
 * Turns one picture URI into an uploaded attachment. It looks up the display name and MIME type,
 * re-encodes the image through Glide as an 80-quality JPEG shrunk by FitIn2MP, and uploads the
 * bytes with a DefaultDocumentUploadHandler. It returns the server file id together with the
 * display name. Subclasses implement handlePictures and call uploadPicture once per URI. The base
 * class puts nothing in the parcel, so subclasses that need state must write their own fields
 * after calling super.
 */
package com.mibetro.customerportal.ui.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

public abstract class AttachPictureHandler implements MibetroParcelable {
    /**
     * Pixel ceiling of 2,097,152 that FitIn2MP shrinks the target size below.
     */
    private static final int TWO_MEGA_PIXELS = 2 * 1024 * 1024;
    private static final String TAG = AttachPictureHandler.class.getSimpleName();

    public AttachPictureHandler() {
    }

    public AttachPictureHandler(ParcelReader reader) {
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
    }

    /**
     * Receives one or more URIs from the background job in AttachPictureUiHelper.onActivityResult.
     * The returned action is handed back to that task.
     */
    public abstract DelegatedUIAction<BaseActivity> handlePictures(MibetroContext mibetroContext, Uri[] pictureUri) throws RemoteException, UserFriendlyException;

    public UploadResultMetaData uploadPicture(final MibetroContext mibetroContext, final Uri pictureUri)
            throws RemoteException, UserFriendlyException {
        final Context context = mibetroContext.getAndroidContext();

        // When no metadata is found, the localized "unknown" string becomes the file name.
        Tools.FileMetaData metaData = Tools.queryFileMetaData(context, pictureUri);
        final String displayableFileName = metaData != null
                ? metaData.displayName
                : context.getString(R.string.Cmn_Value_Unknown);

        final String mimeType = context.getContentResolver().getType(pictureUri);

        DocumentUploadHandler documentUploadHandler = new DefaultDocumentUploadHandler(displayableFileName, mimeType);
        byte[] content = getPictureInputStream(context, pictureUri);

        documentUploadHandler.handleDocument(mibetroContext, content);
        // The cast holds only because the handler was built as a DefaultDocumentUploadHandler
        // above. Its id is set only once handleDocument has returned.
        final String uploadedFileId = ((DefaultDocumentUploadHandler) documentUploadHandler).getUploadedFileId();

        return new UploadResultMetaData(uploadedFileId, displayableFileName);
    }

    /**
     * Returns the encoded JPEG bytes, not a stream. submit().get() blocks until Glide finishes, so
     * this must run off the main thread.
     */
    private byte[] getPictureInputStream(Context context, Uri pictureUri) throws UserFriendlyException {
        try {
            return Glide.with(context)
                    .as(byte[].class) //setting the type of resource
                    .encodeFormat(Bitmap.CompressFormat.JPEG)
                    .encodeQuality(80)
                    .transform(new FitIn2MP())
                    .load(pictureUri)
                    .submit()
                    .get();
        } catch (Exception e) {
            // Any load, decode or wait failure becomes the same user-facing read error, and the
            // cause is dropped.
            throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FailedReadLocalFile));
        }

    }

    /**
     * Pairs the server file id with the name shown to the user, for callers in this package.
     */
    public static class UploadResultMetaData {
        final String uploadedFileId;
        final String displayableName;

        public UploadResultMetaData(String uploadedFileId, String displayableName) {
            this.uploadedFileId = uploadedFileId;
            this.displayableName = displayableName;
        }
    }

    /**
     * Halves the target box until its area is at most two megapixels, then lets FitCenter scale
     * the bitmap into it, keeping the aspect ratio.
     */
    public static class FitIn2MP extends FitCenter {

        /**
         * Returns the smallest power of two whose division brings the area to at most 2,097,152.
         * For example, 4000x3000 is 12,000,000, so the scale goes to 2. That gives 2000x1500,
         * which is 3,000,000, so it goes to 4. Then 1000x750 is 750,000 and the result is 4. Sizes
         * already small enough, or zero, give 1.
         */
        private static int calculateScale(int width, int height) {
            int scale = 1;
            while (true) {
                double scaledWidth = (double) width / scale;
                double scaledHeight = (double) height / scale;

                if (scaledWidth * scaledHeight > TWO_MEGA_PIXELS) {
                    scale *= 2;
                } else {
                    break;
                }
            }
            return scale;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                int outWidth, int outHeight) {
            Log.d(TAG, "Image size before scale = " + outWidth + "x" + outHeight + " = " + outWidth * outHeight);
            int scale = calculateScale(outWidth, outHeight);
            Log.d(TAG, "Scale = " + scale);
            // Integer division truncates, so 4001/4 gives 1000.
            outWidth = outWidth / scale;
            outHeight = outHeight / scale;
            Log.d(TAG, "Image size after scale = " + outWidth + "x" + outHeight + " = " + outWidth * outHeight);

            return super.transform(pool, toTransform, outWidth, outHeight);
        }
    }
}
