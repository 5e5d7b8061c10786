/*
 * Describes one runtime permission group: the manifest permission names, the request code that
 * routes results back to it, the text for the rationale dialog and for the app-settings dialog,
 * and a preferences key. The two shared instances are CAMERA and LOCATION. isGranted asks the
 * Context about each name. The base version needs every name granted, and LOCATION overrides it so
 * that any one name is enough. All fields are parcelled in declaration order, and the parcel
 * constructor reads them back in that same order.
 */
package com.mibetro.common.ui.permissions;

import static com.mibetro.common.localization.LS.fromResId;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;

public class Permission implements MibetroParcelable {

    /**
     * The key is passed to the constructor as _preferencesKey and is exposed through
     * getPreferencesKey.
     */
    private static final String CAMERA_PREF_KEY = "CAMERA";

    /**
     * CAMERA uses the permission-denied title for both its rationale dialog and its settings
     * dialog, and only the two messages differ.
     */
    public static final Permission CAMERA = new Permission(
            new String[] {Manifest.permission.CAMERA}, RequestCodes.CAMERA_PERMISSION,
            fromResId(R.string.Cmn_DlgTitle_PermissionDenied),
            fromResId(R.string.Cmn_DlgMsg_CameraPermissionRequired),
            fromResId(R.string.Cmn_DlgTitle_PermissionDenied),
            fromResId(R.string.Cmn_DlgMsg_CameraPermissionRequiredSettings), CAMERA_PREF_KEY);

    private static final String LOCATION_PREF_KEY = "LOCATION";

    /**
     * An anonymous subclass, so this instance uses the isGranted override below instead of the
     * base all-required check.
     */
    public static final Permission LOCATION = new Permission(new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION}, RequestCodes.LOCATION_PERMISSION,
            fromResId(R.string.Cmn_DlgTitle_PermissionRequired),
            fromResId(R.string.Cmn_DlgMsg_LocationPermissionRequired),
            fromResId(R.string.Cmn_DlgTitle_PermissionDenied),
            fromResId(R.string.Cmn_DlgMsg_LocationPermissionRequiredSettings), LOCATION_PREF_KEY) {

        // Overriding isGranted so that either COARSE_LOCATION (for Network and Passive) or
        // FINE_LOCATION (for GPS) is enough.
        @Override
        public boolean isGranted(final Context context) {
            // Returns on the first granted name. For example, with coarse granted and fine denied,
            // LOCATION reports true, where the base isGranted would report false. With no names
            // granted, it falls through to false.
            for (final String p : _permissions) {
                if (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * This field is protected so that the LOCATION subclass can iterate it. The array is returned
     * as-is by getPermissions.
     */
    protected final String[] _permissions;
    private final int _requestCode;
    private final LS _requestPermissionTitle;
    private final LS _requestPermissionMsg;
    private final LS _showAppSettingsTitle;
    private final LS _showAppSettingsMsg;
    private final String _preferencesKey;

    /**
     * The constructor is private, so instances come only from the shared constants here or from
     * the parcel constructor.
     */
    private Permission(String[] permissions,
            int requestCode,
            LS requestPermissionTitle,
            LS requestPermissionMsg,
            LS showAppSettingsTitle,
            LS showAppSettingsMsg,
            String preferencesKey) {
        _permissions = permissions;
        _requestCode = requestCode;
        _requestPermissionTitle = requestPermissionTitle;
        _requestPermissionMsg = requestPermissionMsg;
        _showAppSettingsTitle = showAppSettingsTitle;
        _showAppSettingsMsg = showAppSettingsMsg;
        _preferencesKey = preferencesKey;
    }

    /**
     * The reads must stay in the exact order that writeToParcel uses. The four LS texts travel as
     * Serializable, while the names and key travel as strings.
     */
    private Permission(ParcelReader parcelReader) {
        _permissions = parcelReader.readStringArray();
        _requestCode = parcelReader.readInt();
        _requestPermissionTitle = parcelReader.readSerializable();
        _requestPermissionMsg = parcelReader.readSerializable();
        _showAppSettingsTitle = parcelReader.readSerializable();
        _showAppSettingsMsg = parcelReader.readSerializable();
        _preferencesKey = parcelReader.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeStringArray(_permissions);
        parcelWriter.writeInt(_requestCode);
        parcelWriter.writeSerializable(_requestPermissionTitle);
        parcelWriter.writeSerializable(_requestPermissionMsg);
        parcelWriter.writeSerializable(_showAppSettingsTitle);
        parcelWriter.writeSerializable(_showAppSettingsMsg);
        parcelWriter.writeString(_preferencesKey);
    }

    public String[] getPermissions() {
        return _permissions;
    }

    public String getPreferencesKey() {
        return _preferencesKey;
    }

    public int getRequestCode() {
        return _requestCode;
    }

    public LS getRequestPermissionMsg() {
        return _requestPermissionMsg;
    }

    public LS getRequestPermissionTitle() {
        return _requestPermissionTitle;
    }

    public LS getShowAppSettingsMsg() {
        return _showAppSettingsMsg;
    }

    public LS getShowAppSettingsTitle() {
        return _showAppSettingsTitle;
    }

    /**
     * Every name must be granted, and the first name that is not granted returns false. An empty
     * array would pass, returning true.
     */
    public boolean isGranted(final Context context) {
        for (final String p : _permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
