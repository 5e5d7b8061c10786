/*
 * Loads the image at a URI into a bitmap reduced to at most 2*1024*1024 pixels and rotated
 * according to its EXIF orientation. Each load builds a fresh holder from the URI and reads its
 * bytes. It decodes the bounds first to choose a power-of-two sample size, then decodes the image
 * and rotates it. In ReLoadAfterRestore mode only the URI goes into the parcel, and the bitmap is
 * decoded again after restore.
 */
package com.mibetro.common.ui.datasources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.mibetro.common.Log;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.ImageTools;
import com.mibetro.customerportal.R;

import lombok.SneakyThrows;

/**
 * Loads image by link to it as a downscaled and rotated bitmap
 */
public class ImageDataSource extends AbstractDataSource<ImageDataHolder> {
    private final Uri _imageUri;

    public static final String INTENT_IMAGE_URI = "imageUri";
    private static final int ROTATION_DEGREE = 90;
    /**
     * 2,097,152 pixels; calculateScale keeps doubling the sample size until the decoded area is at
     * or below this.
     */
    private static final int TWO_MEGA_PIXELS = 2 * 1024 * 1024;

	public ImageDataSource(final Uri imageUri) {
        // This data source does not require data to be serialized to receiver
        super(PersistIsLoadedState.ReLoadAfterRestore);
		_imageUri = imageUri;
	}

    private ImageDataSource(final ParcelReader reader) {
        super(reader);
        _imageUri = reader.readParcelable();
    }

    @Override
    public ImageDataHolder createEmptyDataHolder() {
    	return new ImageDataHolder(_imageUri);
    }

    @Override
    public ImageDataHolder loadDataImpl(final ImageDataHolder dataHolder, final boolean forceRefresh, final DataSourceLoadingContext loadingContext) {
        final Context context = loadingContext.getAndroidContext();
        // The current holder and forceRefresh are ignored, so the image is read and decoded from
        // the URI on every load.
        final ImageDataHolder resolvedDataHolder = createEmptyDataHolder();
        resolvedDataHolder.setBitmap(getResizedBitmap(resolvedDataHolder.getImageBytes(context),
                ImageTools.getImageOrientation(context, _imageUri)));
        return resolvedDataHolder;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);

        parcel.writeParcelable(_imageUri, 0);
    }

    public static Uri getImageUri(final BaseActivity activity, final Intent intent) {
        final Uri resultUri;
        // A URI carried as the intent's data takes priority; otherwise the INTENT_IMAGE_URI extra
        // is used, which may be null. The activity argument is not used.
        if (intent.getData() != null) {
            resultUri = intent.getData();
        } else {
            resultUri = intent.getParcelableExtra(INTENT_IMAGE_URI);
        }
        return resultUri;
    }
    
    @SneakyThrows
    private Bitmap getResizedBitmap(final byte[] bytes, final int orientation){
        try{
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            Log.d(TAG, "Image size = " + o.outWidth + "x" + o.outHeight + " = " + (o.outWidth * o.outHeight));
            
            // A negative size means the bytes could not be decoded as an image. This is reported
            // as a UserFriendlyException with a localized message.
            if (o.outWidth < 0 || o.outHeight < 0){
            	throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FailedReadGeneric));
            }
            
            final int scale = calculateScale(o.outWidth, o.outHeight);
            Log.d(TAG, "Scale = " + scale);
            // A scale of 1 is the decoder's default, so it is set only for real downscaling. For
            // example, 4000x3000 (12,000,000 pixels) gives scale 4, which decodes to about
            // 1000x750.
            if (scale > 1) {
                o.inSampleSize = scale;
            }
            o.inJustDecodeBounds = false;
            Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            Log.d(TAG, "Image size = " + result.getWidth() + "x" + result.getHeight() + " = " + (result.getWidth() * result.getHeight()));
            
            // Orientations other than the three rotations, such as normal or mirrored, leave the
            // matrix at identity, so the bitmap passes through createBitmap without turning.
            if (orientation > 0){
            	Matrix m = new Matrix();
            	switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    	m.setRotate(ROTATION_DEGREE);
                    	break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    	m.setRotate(ROTATION_DEGREE * 2);
                    	break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    	// A 270-degree rotation is applied as -90 degrees.
                    	m.setRotate(-ROTATION_DEGREE);
                    	break;
                }
            	Log.d(TAG, "Rotating image");
            	result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
            }
            return result;
        } catch (UserFriendlyException e) {
            throw e;// nothing to do here, UserFriendlyException is appropriate to throw, just making it evident on stack trace
        }
    }

    private static int calculateScale(final int imageWidth, final int imageHeight) {
        int scale = 1;

        // Doubles keep the area check from truncating or overflowing int. The scale doubles on
        // each pass, so the result is always 1, 2, 4 and so on.
        while (imageWidth / (double) scale * (imageHeight / (double) scale) > TWO_MEGA_PIXELS) {
            scale *= 2;
        }
        
        return scale;
    }

}
