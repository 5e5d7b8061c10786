/*
 * Drives picture attachment for a host screen that implements AttachPictureActivity. It starts a
 * camera capture (after a CAMERA permission check), a document picker or a file chooser with
 * startActivityForResult. Later, onActivityResult gathers the returned URIs and gives them to the
 * AttachPictureHandler set by init, inside a background task. Its state is the handler and the
 * camera output URI, and both are parceled. init must come before any result is handled. The
 * camera URI is set when the capture starts and read when its result comes back.
 */
package com.mibetro.customerportal.ui.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttachPictureUiHelper implements MibetroParcelable {
    /**
     * The chooser intent's broad type; the real filter is the EXTRA_MIME_TYPES list.
     */
    private static final String ALL_TYPES = "*/*";
    private static final String IMAGES_TYPES = "image/*";

    /**
     * Selections past this count are dropped without notice, so 14 picked images yield the first
     * 10.
     */
    private static final int MAX_GALLERY_IMAGES_AT_ONCE = 10;

    public static final String STATE_KEY_HELPER = "attachPictureHelper";

    /**
     * onActivityResult reacts only to these two codes and the file-chooser code below.
     */
    public static final int REQUEST_CODE_GET_CAMERA_IMAGE = RequestCodes.CAMERA;
    public static final int REQUEST_CODE_GET_GALLERY_IMAGE = RequestCodes.GALLERY;

    // Just use file chooser and filter image specific MIME types
    private static final int REQUEST_CODE_FILE_CHOOSER = RequestCodes.FILE_CHOOSER;

    /**
     * Extra key getImageUri falls back to when the intent carries no data URI.
     */
    public static final String INTENT_IMAGE_URI = "imageUri";

    /**
     * Set by init or restored from the parcel; the background job calls handlePictures on it.
     */
    private AttachPictureHandler _handler;
    /**
     * Output location given to the camera app. It is read for the camera result and deleted and
     * cleared when the capture is cancelled.
     */
    private Uri _cameraImageUri;


    public AttachPictureUiHelper() {

    }

    /**
     * Reads the handler and then the URI, the order writeToParcel writes them.
     */
    private AttachPictureUiHelper(ParcelReader reader) {
        _handler = reader.readMibetroParcelable();
        _cameraImageUri = reader.readParcelable();
    }

    /**
     * Intent.getData() may be null when user selects image from Gallery,
     * in that case the value of extra ({@link AttachPictureUiHelper#INTENT_IMAGE_URI}) is used instead
     */
    public static Uri getImageUri(Intent intent) {
        return intent.getData() != null ? intent.getData() : intent.getParcelableExtra(INTENT_IMAGE_URI);
    }

    public static boolean hasCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    private void onAddPictureFromCameraImpl(BaseActivity activity) {
        // App-private folder; the result of mkdir is not checked.
        File picturesDirectory = new File(activity.getFilesDir(), "Pictures");
        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdir();
        }

        // Locale.US keeps the digits ASCII. Names resolve to the second, so two captures within
        // one second map to the same file.
        String dateTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = String.format("IMG_%s.jpg", dateTimeString);

        File photoFile = new File(picturesDirectory, fileName);

        // Expose the file to the camera app through FileProvider
        _cameraImageUri = FileProvider.getUriForFile(activity, "com.mibetro.customerportal.fileprovider", photoFile);
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraImageUri);
        imageIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Let the camera app read and write the output URI
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The result arrives in onActivityResult under the camera request code.
        startActivity(activity, imageIntent, REQUEST_CODE_GET_CAMERA_IMAGE);
    }

    /**
     * Only a missing handler app is caught; it is reported as one missing application.
     */
    private void startActivity(BaseActivity activity, Intent imageIntent, int callbackRequestCode) {
        try {
            activity.startActivityForResult(imageIntent, callbackRequestCode);
        } catch (ActivityNotFoundException e) {
            activity.error(LS.fromResId(R.string.Cmn_DlgMsg_MissingApplications, Integer.valueOf(1)));
        }
    }

    /**
     * Must be called before any picture result is handled, or the background job has no handler.
     */
    public void init(AttachPictureHandler handler) {
        _handler = handler;
    }

    /**
     * Keeps read access to the picked URI beyond the temporary grant. Only the read bit of the
     * result flags is kept, so if the result did not grant read, takeFlags is 0.
     */
    public static void takePersistableUriPermission(BaseActivity activity, Intent intent) {
        if (intent != null && intent.getData() != null) {
            // Only the read grant is persisted
            final int takeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
            try {
                activity.getContentResolver().takePersistableUriPermission(intent.getData(), takeFlags);
            } catch (SecurityException e) {
                // The grant is not persistable; the temporary grant from the result still applies
            }
        }
    }

    /**
     * Results with other request codes are ignored, so a host can forward all of its results here.
     */
    public void onActivityResult(final ActivityWithDataSource<?, ?> activity, final int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_GET_CAMERA_IMAGE ||
                requestCode == REQUEST_CODE_GET_GALLERY_IMAGE ||
                requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                // The grant is taken on the UI side before the background job opens the URIs.
                takePersistableUriPermission(activity, data);
                // URI gathering and upload run in this task, and the handler's returned action is
                // handed back to it.
                activity.scheduleDelayedTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) throws RemoteException, UserFriendlyException {
                        final Uri[] imageUri;
                        // The camera writes to the EXTRA_OUTPUT URI given at launch, so that
                        // stored URI is used instead of the result intent.
                        if (requestCode == REQUEST_CODE_GET_CAMERA_IMAGE) {
                            imageUri = new Uri[]{_cameraImageUri};
                        } else {
                            // A single selection comes as the data URI or the extra; several come
                            // only in ClipData.
                            final Uri possibleUri = getImageUri(data);
                            if (possibleUri != null) {
                                imageUri = new Uri[]{possibleUri};
                            } else {
                                // With no single URI, ClipData is assumed to be present; at most
                                // MAX_GALLERY_IMAGES_AT_ONCE items are taken.
                                ClipData clipData = data.getClipData();
                                int itemCount = Math.min(clipData.getItemCount(), MAX_GALLERY_IMAGES_AT_ONCE);
                                imageUri = new Uri[itemCount];
                                for (int i = 0; i < itemCount; i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    imageUri[i] = item.getUri();
                                }
                            }
                        }

                        // |data| is only read for gallery and file chooser results
                        return _handler.handlePictures(getContext(), imageUri);
                    }
                });
            } else if (requestCode == REQUEST_CODE_GET_CAMERA_IMAGE && _cameraImageUri != null) {
                // Remove the content URI created for the cancelled capture
                activity.getContentResolver().delete(_cameraImageUri, null, null);
                // Cleared so the parcel no longer carries the deleted URI.
                _cameraImageUri = null;
            }
        }
    }

    /**
     * Parcelable action for the source list. It asks the host's helper to start the camera flow,
     * which begins with a permission check.
     */
    public static class CheckPermissionAndShowCameraAction extends SimpleActivityAction<BaseActivity> {

        public CheckPermissionAndShowCameraAction() {
        }

        private CheckPermissionAndShowCameraAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(BaseActivity activity) {
            ((AttachPictureActivity) activity).getAttachPictureUiHelper().onAddPictureFromCamera(activity);
        }
    }

    /**
     * Parcelable action for the source list that opens the document picker through the host's
     * helper.
     */
    public static class CheckPermissionAndShowDocumentsAction extends SimpleActivityAction<BaseActivity> {

        public CheckPermissionAndShowDocumentsAction() {
        }

        private CheckPermissionAndShowDocumentsAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(BaseActivity activity) {
            ((AttachPictureActivity) activity).getAttachPictureUiHelper().onAddPictureFromGallery(activity);
        }
    }

    /**
     * The camera is launched only after CAMERA permission is granted, by the AddPictureFromCamera
     * action.
     */
    public void onAddPictureFromCamera(BaseActivity activity) {
        activity.checkRequestPermissionForAction(Permission.CAMERA, new AddPictureFromCamera());
    }

    /**
     * The intersection bound lets onAction reach the helper without a cast.
     */
    public static class AddPictureFromCamera<ActivityT extends BaseActivity & AttachPictureActivity> extends SimpleActivityAction<ActivityT> {

        public AddPictureFromCamera() {
        }

        private AddPictureFromCamera(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(ActivityT activity) {
            activity.getAttachPictureUiHelper().onAddPictureFromCameraImpl(activity);
        }
    }

    /**
     * imageTypes is comma-separated, so "image/jpeg,image/png" becomes a two-entry MIME list.
     */
    public void onAddPictureFromFileChooser(BaseActivity baseActivity, String imageTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType(ALL_TYPES);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, imageTypes.split(","));

        // Asks for a persistable read grant so takePersistableUriPermission can keep it.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent,
                baseActivity.getStringFromResId(R.string.Cmn_DlgTitle_AttachPictureIntentChooser));
        // The chooser result is handled like a gallery result, by reading the data URI or the
        // ClipData.
        startActivity(baseActivity, chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    public void onAddPictureFromGallery(BaseActivity activity) {
        // Do not open the picker while external storage is not mounted
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Warns and returns without opening anything.
            activity.warning(R.string.Cmn_Error_SDCardUnmounted);
        } else {
            // Picks through the document picker, whose URIs can carry the persistable grants taken
            // in onActivityResult.
            Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            galleryIntent.setType(IMAGES_TYPES);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // Allow selecting several images at once
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            // Only items available on the device are offered.
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(activity, galleryIntent, REQUEST_CODE_GET_GALLERY_IMAGE);
        }
    }


    /**
     * Always opens the source list, passing this helper along.
     */
    public <ActivityT extends BaseActivity & AttachPictureActivity> void showSelectPictureScreenOrAction(ActivityT activity) {
        AttachPictureSourceListActivity.show(activity, this);
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeMibetroParcelable(_handler);
        out.writeParcelable(_cameraImageUri, 0);
    }
}
