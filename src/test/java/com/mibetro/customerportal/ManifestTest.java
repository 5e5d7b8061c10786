/*
 * Checks, under Robolectric, how the packaged manifest and resources resolve the way the system
 * would read them. The deep-link tests go through linkTarget, which resolves a browsable VIEW
 * intent to one default activity and returns its class name, then compare that name with the
 * dispatch activity classes. The other tests query the launcher entry, compare each generated
 * resource id with its type and entry name, and turn files into content URIs through the
 * FileProvider authority. The tests share only the application and its PackageManager, so they can
 * run in any order.
 */
package com.mibetro.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.customerportal.ui.login.LoginTokenDispatchActivity;
import com.mibetro.customerportal.ui.login.SsoDispatchActivity;
import com.mibetro.customerportal.ui.notifications.WoNotificationDispatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The manifest as the system reads it: launcher and deep-link filters, the pinned resources, the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    /**
     * This string has to match the authority that the manifest declares for the FileProvider:
     * getUriForFile looks the provider up by it, and the content URIs asserted below embed it.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.mibetro.customerportal.fileprovider";

    /**
     * JUnit builds a new instance for each test method, so these fields are never carried from one
     * test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager packageManager = app.getPackageManager();

    /** The activity a browser or mail app opens for the link, or null if none. */
    private String linkTarget(String link) {
        // A browser adds CATEGORY_BROWSABLE when it opens a link, and a filter without that
        // category won't match, so only links that an outside app can open will resolve here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY keeps only filters that also declare CATEGORY_DEFAULT, which
        // startActivity needs. A null result means no activity of the app takes the link.
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void launcherOpensRootDispatchActivity() {
        // setPackage limits the query to this app, so the size check counts only its own launcher
        // entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = packageManager.queryIntentActivities(launcher, 0);

        // Exactly one entry: a second MAIN/LAUNCHER filter would put a second icon in the
        // launcher.
        assertEquals(1, found.size());
        assertEquals(RootDispatchActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void ssoLinksOpenSsoDispatchActivity() {
        // Intent filters match on scheme, host and path only, so the query string and its token
        // value take no part in the match.
        assertEquals(SsoDispatchActivity.class.getName(), linkTarget("mibetro-cc://sso/login?ssoLoginToken=aBc123"));
        assertEquals(SsoDispatchActivity.class.getName(), linkTarget("mibetro-cc://sso/logoutComplete"));
        // SsoDispatchActivity throws on any other sso path, so the filter must not let one in.
        assertNull(linkTarget("mibetro-cc://sso/other"));
    }

    @Test
    public void assistedLoginAndWorkOrderLinksOpenTheirDispatchActivities() {
        assertEquals(LoginTokenDispatchActivity.class.getName(), linkTarget("mibetro-cc://login?temptoken=tmp-42"));
        // The filter has to accept both a numeric id and a prefixed id under the workorder host.
        assertEquals(WoNotificationDispatchActivity.class.getName(), linkTarget("mibetro-cc://workorder/1001"));
        assertEquals(WoNotificationDispatchActivity.class.getName(), linkTarget("mibetro-cc://workorder/wo-1001"));
        // A host that no filter names resolves to nothing.
        assertNull(linkTarget("mibetro-cc://unknown/1001"));
    }

    @Test
    public void pinnedIdsNameTheResourcesTheCodeExpects() throws Exception {
        Resources res = app.getResources();
        // Each row holds the id from R, the expected type name and the expected entry name. A
        // resource that is renamed or given a new id while R still compiles fails here.
        Object[][] expected = {
                {R.layout.activity_login_step2, "layout", "activity_login_step2"},
                {R.id.login_step2_primary_method, "id", "login_step2_primary_method"},
                {R.string.Cmn_Value_AppName, "string", "Cmn_Value_AppName"},
                {R.style.AppTheme_Blue, "style", "AppTheme.Blue"},
                {R.drawable.ab_logo_default, "drawable", "ab_logo_default"},
                {R.color.black, "color", "black"},
                {R.raw.embedded_legal_agreement_links, "raw", "embedded_legal_agreement_links"},
                {R.xml.paths, "xml", "paths"},
        };
        for (Object[] entry : expected) {
            int id = (Integer) entry[0];
            // The style row shows that R writes AppTheme_Blue while getResourceEntryName returns
            // the dotted name. Joining type and entry into one string puts both in a failure
            // message.
            assertEquals(entry[1] + "/" + entry[2], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
        // The manifest's label and the code's app name are the same string.
        assertEquals(res.getString(R.string.Cmn_Value_AppName), app.getApplicationInfo().loadLabel(packageManager).toString());
        // The label check alone would pass if both strings were empty.
        assertFalse(res.getString(R.string.Cmn_Value_AppName).isEmpty());
        // trim() makes a raw file that holds only whitespace count as empty too.
        try (InputStream in = res.openRawResource(R.raw.embedded_legal_agreement_links)) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().isEmpty());
        }
    }

    @Test
    public void fileProviderServesCameraPicturesAndZippedLogs() throws Exception {
        // The camera picture path AttachPictureUiHelper and WebViewActivity use.
        File pictures = new File(app.getFilesDir(), "Pictures");
        // The directory has to exist before FileOutputStream can create the file inside it.
        pictures.mkdirs();
        File photo = new File(pictures, "IMG_20240501_130000.jpg");
        // The file is five bytes long, so the SIZE column checked below must read 5.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }

        // FileProvider swaps the file's directory for the path name configured for it, here
        // "pictures", and appends the file name.
        Uri photoUri = FileProvider.getUriForFile(app, FILE_PROVIDER_AUTHORITY, photo);
        assertEquals("content://" + FILE_PROVIDER_AUTHORITY + "/pictures/IMG_20240501_130000.jpg", photoUri.toString());
        // What the camera app sees of the shared file (its bytes need file descriptors the JVM here won't open).
        assertEquals("image/jpeg", app.getContentResolver().getType(photoUri));
        // A null projection returns FileProvider's default columns, DISPLAY_NAME and SIZE.
        try (Cursor cursor = app.getContentResolver().query(photoUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(photo.getName(), cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // The zipped log LogTask shares.
        assertEquals("content://" + FILE_PROVIDER_AUTHORITY + "/logs/logs_3_20240501_130000.zip",
                FileProvider.getUriForFile(app, FILE_PROVIDER_AUTHORITY,
                        new File(app.getFilesDir(), "Logs/logs_3_20240501_130000.zip")).toString());
        // The cache directory is not one of the provider's configured roots, so getUriForFile
        // finds no mapping for the file and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> FileProvider.getUriForFile(app, FILE_PROVIDER_AUTHORITY, new File(app.getCacheDir(), "x.jpg")));
    }
}
