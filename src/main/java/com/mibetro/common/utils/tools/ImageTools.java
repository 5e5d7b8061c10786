/*
 * Loads image data from content or file URIs, reads orientation, decodes and scales bitmaps, and
 * renders views into bitmaps. getImageBytes reads the whole stream; when the stream is empty, it
 * picks an error message depending on whether the URI maps to a local file path. Path and
 * orientation lookups first use the URI itself or its file, then fall back to
 * queryContentProvider. That method runs a one-column query and hands the first row to a
 * ContentProviderImageAction callback. A provider that denies access surfaces as a
 * UserFriendlyException with a localized message.
 */
package com.mibetro.common.utils.tools;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import lombok.SneakyThrows;

public final class ImageTools {
    private static final String TAG = "ImageTools";
    public static final int IMAGE_REQUIRED_SIZE = 1920000;

    private ImageTools() {
    }

    public static Bitmap getBitmapFromByteArray(byte[] bytes, int maxSize) {
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // The first pass decodes only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, boundsOptions);

        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;

        int scale = 1;

        // Halves while both halved sides would still be at least maxSize, so the shorter side
        // stays at or above maxSize. With 4000x3000 and maxSize 1000, one halving gives 2000x1500
        // and scale 2.
        while (true) {
            if ((width / 2 < maxSize) || (height / 2 < maxSize)) {
                break;
            }

            width /= 2;
            height /= 2;

            scale *= 2;
        }

        Log.d("WIDTH", String.valueOf(width));
        Log.d("HEIGHT", String.valueOf(height));
        Log.d("SCALE", String.valueOf(scale));

        final BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        // scale is a power of two, which the decoder applies directly as the subsampling factor.
        scaleOptions.inSampleSize = scale;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, scaleOptions);
    }

    /**
     * SneakyThrows lets the checked IOException from opening or reading the stream propagate
     * without a throws clause.
     */
    @SneakyThrows
    public static byte[] getImageBytes(Context context, Uri imageUri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);
            final byte[] imageBytes = Tools.readAllFromStream(inputStream);
            // An empty read is an error, with one message when the URI resolves to a local file
            // path and another when it does not.
            if (imageBytes.length == 0) {
                if (getImageLocalFilePath(context, imageUri) != null) {
                    throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FailedReadLocalFile));
                } else {
                    throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FailedReadOnline));
                }
            }
            return imageBytes;

        } finally {
            // Runs on every exit, including the exceptions thrown above.
            Tools.closeSafe(inputStream);
        }
    }

    private static @Nullable String getImageLocalFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme or the file scheme already holds the path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        // One-element array so the anonymous callback can hand the column value back; the result
        // may still be null if the DATA column holds null.
        final String[] fileHolder = new String[1];
        if (queryContentProvider(context, uri, MediaStore.Images.Media.DATA, new ContentProviderImageAction() {
            public void processImage(Cursor cursor, int columnIndex) {
                fileHolder[0] = cursor.getString(columnIndex);
            }
        })) {
            return fileHolder[0];
        } else {
            return null;
        }
    }

    public static int getImageOrientation(Context context, Uri imageUri) {
        // The file route returns the EXIF orientation tag value; the provider route returns the
        // ORIENTATION column value.
        final String imagePath = getImageLocalFilePath(context, imageUri);
        if (imagePath != null) {
            return getImageOrientationFromFile(imagePath);
        } else {
            return getImageOrientationFromProvider(context, imageUri);
        }
    }

    private static int getImageOrientationFromFile(@Nullable String imagePath) {
        if (imagePath == null) {
            return 0;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // 0 is returned when the tag is absent.
            return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            // A read failure falls back to 0.
            Log.w(TAG, "getImageOrientationFromFile failed: " + e);
            return 0;
        }
    }

    private static int getImageOrientationFromProvider(Context context, Uri imageUri) {
        final int[] fileHolder = new int[1];
        if (queryContentProvider(context, imageUri, MediaStore.Images.ImageColumns.ORIENTATION, new ContentProviderImageAction() {
            public void processImage(Cursor cursor, int columnIndex) {
                fileHolder[0] = cursor.getInt(columnIndex);
            }
        })) {
            return fileHolder[0];
        } else {
            return 0;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis gets its own factor, so the aspect ratio changes unless the target keeps it;
        // 400x200 to 200x200 gives 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Returned by loadBitmapFromView; wasTruncated tells the caller the height was capped.
     */
    public static class BitmapFromViewResult {
        public final Bitmap bitmap;
        public final boolean wasTruncated;

        public BitmapFromViewResult(Bitmap bitmap, boolean wasTruncated) {
            this.bitmap = bitmap;
            this.wasTruncated = wasTruncated;
        }
    }

    public static BitmapFromViewResult loadBitmapFromView(View v, int width, int extraHeight) {

        Log.logMemory(TAG, String.format(Locale.ROOT, "Before loadBitmapFromView for WxH = %d x %d +extraHeight = %d", v.getWidth(), v.getHeight(), extraHeight));

        // A view that was never measured is measured at exactly width with unconstrained height
        // and laid out at the origin, so getWidth and getHeight below hold real sizes.
        if (v.getMeasuredWidth() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        int height = v.getHeight() + extraHeight;
        // Heights of 32766 or more are capped at 32756.
        boolean wasTruncated = height >= 32766;
        if (wasTruncated) {
            Log.i(TAG, "Truncating screenshot image from " + height);
            //Truncate image
            final int maxHeight = 32756;
            height = maxHeight;
        }

        Bitmap b = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The white background goes first, so the extraHeight rows below the view's own content
        // stay white.
        c.drawColor(Color.WHITE);
        v.draw(c);

        if (wasTruncated) {
            final Paint truncateGrayPaint = new Paint();
            truncateGrayPaint.setColor(Color.WHITE);

            // When capped, the last extraHeight rows are painted white over whatever the view drew
            // there.
            c.drawRect(0, height - extraHeight, v.getWidth(), height, truncateGrayPaint);
        }
        return new BitmapFromViewResult(b, wasTruncated);
    }

    /**
     * Called once, with the cursor moved to its first row and the index of the requested column.
     */
    public interface ContentProviderImageAction {
        void processImage(Cursor cursor, int columnIndex);
    }


    /**
     * Returns true only after the action ran on the first row. It returns false when no client is
     * available, the cursor is null, the column is missing or there are no rows. SneakyThrows lets
     * checked provider exceptions propagate undeclared.
     */
    @SneakyThrows
    private static boolean queryContentProvider(Context context, Uri imageUri, String column, ContentProviderImageAction action) {
        final ContentResolver contentResolver = context.getContentResolver();

        final ContentProviderClient cpc;

        try {
            cpc = contentResolver.acquireContentProviderClient(imageUri);
        } catch (java.lang.SecurityException e) {
            Log.w(TAG, "queryContentProvider SecurityException: " + e);
            throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FileNotAccessible));
        }
        if (cpc != null) {

            final String[] projection = {column};
            Cursor cursor = null;

            try {
                cursor = cpc.query(imageUri, projection, null, null, null);
                int columnIndex = cursor != null ? cursor.getColumnIndex(column) : -1;
                if (columnIndex >= 0 && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    action.processImage(cursor, columnIndex);
                    return true;
                }
            } finally {
                // Cursor and client are released on every path, including the early return and
                // exceptions.
                if (cursor != null) {
                    cursor.close();
                }
                cpc.release();
            }
        }
        return false;
    }

}
