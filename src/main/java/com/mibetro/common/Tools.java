package com.mibetro.common;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basic tools.
 * 
 */
public final class Tools {

    private static final String TAG = "Tools";

    private Tools() {
    }

    /**
     * Zero-length arrays have no elements to change, so one shared instance can be returned.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[] {};
    public static final int[] EMPTY_INT_ARRAY = new int[] {};

    /**
     * Before putting any string from ANY KIND OF SOURCE to header it should be
     * escaped using this function.
     * 
     * @param s
     *            source
     * @return escaped value
     */
    public static String addMibetroHttpHeaderValueEscaping(final String s) {

        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);

            // '^' is the escape marker, so a literal one is doubled. Without this, "^000a" in the
            // input could not be told apart from an escaped newline. s must not be null.
            if (c == '^') {
                sb.append("^^");
            } else {

                // Control characters other than tab, and every character from DEL (0x7F) upward,
                // become '^' plus four lowercase hex digits of the UTF-16 unit. For example '\n'
                // gives "^000a" and U+00E9 gives "^00e9". Locale.ROOT keeps the digits ASCII
                // whatever the default locale is.
                if ((c <= '\u001F' && c != '\t') || c >= '\177') {
                    sb.append(String.format(Locale.ROOT, "^%1$04x", (int)c));
                } else {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Asserts that condition is true.
     * <p>
     * Be aware that this check is applied in release builds also.
     * <p>
     * Use it with caution.
     * 
     * @param message
     *            assertion message
     * @param condition
     *            condition
     * @throws IllegalStateException
     */
    public static void assertTrue(final String message, final boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    private static String byteArrayToHexString(final byte[] b) {

        final StringBuilder result = new StringBuilder();

        for (final byte aB : b) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff".
            // Single digits are padded: 0x0A gives "0a".
            final String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }

        // convert to hex values and concatenate them all, return that!
        return result.toString();
    }

    public static void closeSafe(final Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (final IOException e) {
                Log.d("Tools closeSafe", "Failed to close " + resource + " \r\nException: " + e);
            }
        }
    }

    public static int compare(final int x, final int y) {
        // Uses comparison rather than x - y, which could overflow for values far apart.
        return (x == y) ? 0 : (x < y ? -1 : 1);
    }

    public static int compare(final long x, final long y) {
        return (x == y) ? 0 : (x < y ? -1 : 1);
    }

    /**
     * Copies an object using its copy-constructor.
     * 
     * @param source
     *            source from
     * @return copy of the object construct using copy-constructor
     */
    public static <T> T copyInstance(final T source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        final Class<?> clazz = source.getClass();
        try {
            final Constructor<T> constructor = getCopyConstructor(clazz);
            // Lets private copy constructors be used. Any reflection failure, including a missing
            // constructor, is rethrown as RuntimeException.
            constructor.setAccessible(true);
            return constructor.newInstance(source);
        } catch (final Exception e) {
            throw new RuntimeException("Failed to create instance: '" + clazz + "'", e);
        }
    }

    /**
     * Converts display device pixels (dp) to pixels. Usage example:<br>
     *
     * <pre>
     * Tools.dp2px(this, 6)
     * </pre>
     *
     * , where 6 is dp
     *
     * @param context service
     * @param dp      you want to convert to pixels
     * @return pixels that are equal to dp
     */
    public static int dp2px(final Context context, final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts display device pixels (dp) to pixels. Usage example:<br> <code>Tools.dp2px(this,
     * 6);
     * //
     * 6 - is dp</code>.
     *
     * @param context service
     * @param dp      you want to convert to pixels
     * @return pixels that are equal to dp
     */
    public static int dp2px(final Context context, final int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Filters collection.
     * 
     * @param collection
     *            collection to filter
     * @param predicate
     *            predicate to use
     * @return a list of matching elements
     */
    public static <T> List<T> filter(final Collection<T> collection, final Predicate<T> predicate) {
        final List<T> result = new ArrayList<T>();
        for (final T t : collection) {
            if (predicate.matches(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public static Uri generateUriForPendingIntent(final String actionName, final String... uriPathPostfixes) {
        // Each action and postfix yields a distinct uri path. Intents differing in data are not
        // equal when PendingIntents are matched, so they are not merged. Null or empty postfixes
        // are skipped.
        final Uri.Builder uriBuilder = new Uri.Builder().scheme("mibetro").appendPath("__dummy__" + actionName + "__");
        for (final String p : uriPathPostfixes) {
            if (!isEmpty(p)) {
                uriBuilder.appendPath(p);
            }
        }

        return uriBuilder.build();
    }

    public static class FileMetaData {
        public String displayName;

        public FileMetaData() {
        }

        public FileMetaData(final String displayName) {
            this.displayName = displayName;
        }
    }

    public interface ContentProviderAction {
        boolean process(Cursor cursor);
    }

    /**
     * A callback on one object; usable as a JsonNodeParser.ItemInitializer.
     */
    public interface CallbackT<T> extends JsonNodeParser.ItemInitializer<T> {
        void handle(T obj);

        @Override
        default void initItem(final T item) {
            handle(item);
        }
    }

    /**
     * Returns base name of the file.
     * 
     * @param fileName
     *            file name
     * @return base name (e.g. "file" for "file.txt")
     */
    public static String getBaseName(final String fileName) {
        // Only the last dot counts, and dots in directory names count too. "archive.tar.gz" gives
        // "archive.tar", ".bashrc" gives "", and "a.b/c" gives "a".
        final int idx = fileName.lastIndexOf(".");
        return idx >= 0 ? fileName.substring(0, idx) : fileName;
    }

    /**
     * Returns the current battery level (charge) expressed as a percentage in the
     * range of 0 to 100.
     * 
     * @return battery level
     */
    public static float getBatteryLevel(final Context context) {
        // A null receiver registers nothing. It only returns the last sticky
        // ACTION_BATTERY_CHANGED intent. Example: level 45 with scale 50 gives 90.0.
        final Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        return level / (float)scale * 100;
    }

    public static String getBundleInfoForLog(final Bundle extras) {
        if (extras == null) {
            return "bundle = null";
        } else {
            try {
                // Fake extra use makes bundle to unparcel
                extras.getBoolean("fake", false);
                return extras.toString();
            } catch (final Exception e) {
                return "Failed to unparcel bundle: " + e;
            }
        }
    }

    /**
     * getNetworkType may need READ_PHONE_STATE. Any exception, including SecurityException, is
     * turned into "Net: <exception class>" instead of failing the log call.
     */
    @SuppressLint("MissingPermission")
    public static String getCarrierInfo(final Context context) {
        // Make sure application has READ_PHONE_STATE permission
        final String carrierInfo;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                carrierInfo = "Net: not phone";
            } else if (!telephonyManager.hasIccCard()) {
                carrierInfo = "Net: no SIM";
            } else {
                carrierInfo = "Net: '" + telephonyManager.getNetworkOperator() + "', '" + telephonyManager.getNetworkOperatorName() + "', '"
                    + telephonyManager.getNetworkCountryIso() + "', " + telephonyManager.getNetworkType()
                    + " "
                    + "Sim: '" + telephonyManager.getSimOperator() + "'";
            }
        } catch (final Exception e) {
            return "Net: " + e.getClass();
        }
        return carrierInfo;
    }

    private static <T> Constructor<T> getCopyConstructor(final Class<?> clazz) throws NoSuchMethodException {
        for (final Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            final Class<?>[] parameterTypes = constructor.getParameterTypes();
            // Any single-parameter constructor whose type is clazz or one of its supertypes
            // matches, for example one taking Object. getDeclaredConstructors has no defined
            // order, so if several match, which one is used is not fixed.
            if (parameterTypes.length == 1 && parameterTypes[0].isAssignableFrom(clazz)) {
                @SuppressWarnings("unchecked")
                final Constructor<T> defConstructor = (Constructor<T>)constructor;
                return defConstructor;
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + clazz + "'");
    }

    public static String getCurrentStackTrace() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final StringBuilder result = new StringBuilder();
        result.append("Stack trace:\r\n");

        // Starts true so every frame up to and including this method is skipped:
        // Thread.getStackTrace and VM frames. Only frames of the callers are printed.
        boolean isAfterThisMethodStackTraceElement = true;
        for (final StackTraceElement stackTraceElement : stackTrace) {
            if (!isAfterThisMethodStackTraceElement) {
                result.append(stackTraceElement).append("\r\n");
            }
            // Matches by substring of the class name, so a getCurrentStackTrace method in any
            // class whose name contains "Tools" also ends the skipping.
            if (stackTraceElement.getClassName().contains(Tools.class.getSimpleName())
                && "getCurrentStackTrace".equals(stackTraceElement.getMethodName())) {
                isAfterThisMethodStackTraceElement = false;
            }
        }
        return result.toString();
    }

    /**
     * Returns tag string for debug messages from specified class.
     * 
     *
     * @param clazz a class for which log tag should be returned
     * @return simple class name if available, otherwise the last segment of the full class name
     */
    public static String getDebugLogTag(@SuppressWarnings("rawtypes") final Class clazz) {
        // getSimpleName is empty for anonymous classes. Then the last dotted segment is used, for
        // example "Foo$1" from "com.x.Foo$1".
        return (!isEmpty(clazz.getSimpleName())) ? clazz.getSimpleName()
            : clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1);
    }

    /**
     * Returns tag string for debug messages from specified object's class.
     * 
     *
     * @param obj an object for which log tag should be returned
     * @return simple class name if available, otherwise the last segment of the full class name
     */
    public static String getDebugLogTag(final Object obj) {
        return getDebugLogTag(obj.getClass());
    }

    private static <T> Constructor<T> getDefaultConstructor(final Class<T> clazz) throws NoSuchMethodException {
        for (final Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0) {
                @SuppressWarnings("unchecked")
                final Constructor<T> defConstructor = (Constructor<T>)constructor;
                return defConstructor;
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + clazz + "'");
    }

    /**
     * Returns information about device for logging.
     * 
     * <ul>
     * <li>Product</li>
     * <li>Manufacturer</li>
     * <li>Brand</li>
     * <li>Model</li>
     * <li>Version</li>
     * </ul>
     * 
     * @return device info
     */
    public static String getDeviceInfo() {
        return Build.PRODUCT + ", " + Build.MANUFACTURER + ", " + Build.BRAND + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE;
    }

    /**
     * Returns information about device for logging from server-side point of view.
     * 
     * @param context
     *            android context
     * 
     * @return device info
     */
    public static String getDeviceInfoForServerLog(final Context context) {
        final StringBuilder sb = new StringBuilder().append("Android").append(": ").append(getDeviceInfo()).append(" ");
        sb.append("Application Version: ").append(getVersionName(context)).append("; ");
        sb.append("App: '").append(context.getPackageName()).append("'; ");
        sb.append("ID: '").append(getUniqueInstallationId(context)).append("'; ");
        sb.append(getCarrierInfo(context));

        return sb.toString();
    }

    public static Drawable getDrawableByAttribute(final Context context, final int attribute) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        return ContextCompat.getDrawable(context, typedValue.resourceId);
    }

    public static String getExtrasInfoForLog(final Intent intent) {
        if (intent == null) {
            return "intent = null";
        } else {
            try {
                String extrasInfo = getBundleInfoForLog(intent.getExtras());
                if (intent.getData() != null) {
                    extrasInfo += " URI = " + intent.getData();
                }
                return extrasInfo;
            } catch (final Exception e) {
                return "Failed to unparcel intent: " + e;
            }
        }
    }

    /**
     * Returns formatting locale for specified customer number or null if no locale fits.
     * <p>
     * If you need to explicitly specify locale consider using {@link Locale#forLanguageTag}. <p>
     * Finally {@link Locale} could be constructed from existing one using
     * {@link Locale.Builder#setLocale}.
     *
     * @param customerNumber customer number
     * @return Locale object if customer number specified or null
     * @see Locale
     */
    public static Locale getFormatLocale(final int customerNumber) {
        final String formatLocaleId = MibetroLocaleRegistry.getInstance().getFormatLocaleTagOrDefault(customerNumber);
        // Returns null when the registry yields an empty tag.
        return isEmpty(formatLocaleId) ? null : getLocaleByTag(formatLocaleId);
    }

    public static String getLanguageCodeFromLocaleTag(final String localeTag) {
        // "en-US" gives "en". A tag without '-' is returned whole, and '_' is not a separator.
        return localeTag.split("-")[0];
    }

    /**
     * Returns locale of corresponding language for specified customer or null if no locale fits.
     * <p>
     * If you need to explicitly specify locale consider using {@link Locale#forLanguageTag}. <p>
     * Finally {@link Locale} could be constructed from existing one using
     * {@link Locale.Builder#setLocale}.
     *
     * @param customerNumber customer number
     * @return Locale object if customer number specified or null
     * @see Locale
     */
    public static Locale getLanguageLocale(final int customerNumber) {
        final String languageLocaleTag = MibetroLocaleRegistry.getInstance().getLanguageLocaleTagOrDefault(customerNumber);
        // Returns null when the registry yields an empty tag.
        return isEmpty(languageLocaleTag) ? null : getLocaleByTag(languageLocaleTag);
    }

    public static Locale getLocaleByTag(final String tag) {
        return Locale.forLanguageTag(tag);
    }

    public static String getLocaleScript(final Locale locale) {
        return locale.getScript();
    }

    public static String getLocaleTag(final Locale locale) {
        return locale.toLanguageTag();
    }

    public static InputStream getNullInputStream() {
        // read always reports end of stream. The inherited bulk reads call read() and so also
        // return -1.
        return new InputStream() {
            @Override
            public int read() {
                // End of stream reached.
                return -1;
            }

            @Override
            public int available() {
                return 0;
            }
        };
    }

    public static <T> Constructor<T> getParcelReaderConstructor(final Class<T> clazz) throws NoSuchMethodException {
        for (final Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            final Class<?>[] parameterTypes = constructor.getParameterTypes();
            // Unlike the copy-constructor lookup, this needs exactly ParcelReader as the parameter
            // type. A subtype or supertype parameter does not match.
            if (parameterTypes.length == 1 && parameterTypes[0] == ParcelReader.class) {
                @SuppressWarnings("unchecked")
                final Constructor<T> defConstructor = (Constructor<T>)constructor;
                return defConstructor;
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + clazz + "'");
    }

    /**
     * Returns short class name.
     * 
     * @param clazz
     *            class to process
     * @return short class name
     */
    public static String getShortClassName(final Class<?> clazz) {
        final String s = clazz.getSimpleName();
        // Falls back to the fully qualified name when the simple name is empty, as for anonymous
        // classes.
        return !Tools.isEmpty(s) ? s : clazz.getName();
    }

    public static String getShortClassName(final Object object) {
        return getShortClassName(object.getClass());
    }

    /**
     * Get stack trace for the specified exception as string.
     * 
     * @param ex
     *            exception
     * @return stack trace string
     */
    public static String getStackTrace(final Throwable ex) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return writer.toString();
    }

    private static String getUniqueInstallationId(final Context context) {
        final String uniqueInstanceId;
        try {
            // An application that is not a MibetroContext throws ClassCastException here, which
            // becomes "0x0 class java.lang.ClassCastException".
            final MibetroContext mibetroContext = (MibetroContext)context.getApplicationContext();
            if (mibetroContext.getInstanceIdManager().getId() != null) {
                // We take HashCode from GUID represented by String
                uniqueInstanceId = "0x" + StringTools.padLeft(Integer.toHexString(mibetroContext.getInstanceIdManager().getId().hashCode()), 8, '0');
            } else {
                uniqueInstanceId = "0x0 Instance ID is NULL";
            }
        } catch (final Exception err) {
            return "0x0 " + err.getClass();
        }
        return uniqueInstanceId;
    }

    public static String getVersionName(final Context context) {
        String appVersionName = "";
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error when composing version name with version code", e);
        }
        return appVersionName;
    }

    /**
     * Gets the version name to be send to the server: the part of the version name before the
     * first '_'.
     * 
     * @param context
     *            application context
     * @return version name to send
     */
    public static String getVersionNameForServer(final Context context) {
        try {
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // "1.2.3_beta" gives "1.2.3". A version name without '_' is returned as is.
            return versionName.split("_")[0];
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "App Version Name is empty", e);
            return "";
        }
    }

    public static <T> boolean hasCopyConstructor(final Class<T> clazz) {
        try {
            getCopyConstructor(clazz);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static <T> boolean hasParcelReaderConstructor(final Class<T> clazz) {
        try {
            getParcelReaderConstructor(clazz);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static String hashForLog(final String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The SHA-256 hex string is reduced to its String.hashCode, so the log gets a decimal
            // int. The same input always gives the same number, so equal values can be matched
            // across log lines. If the digest fails, it falls back to the plain hashCode of s.
            return String.valueOf(byteArrayToHexString(digest.digest(s.getBytes("UTF-8"))).hashCode());
        } catch (final Exception e) {
            Log.e(TAG, "SHA-256 failed", e);
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * Returns true if the specified localizable string is null or has no value. Otherwise false.
     *
     * @param context android context
     * @param ls      localizable string to check
     * @return true if the specified localizable string is null or has no value
     */
    public static boolean isEmpty(final Context context, final LS ls) {
        return StringTools.isEmpty(context, ls);
    }

    /**
     * Returns true if the specified sequence is null or has no value. Otherwise false.
     *
     * @param cs string to check
     * @return true if the specified string is null or has no value
     */
    public static boolean isEmpty(final CharSequence cs) {
        return StringTools.isEmpty(cs);
    }

    public static boolean isEqualSafe(final Object object1, final Object object2) {
        // Two nulls are equal. One null is not equal to anything else.
        if (object1 == object2) {
            return true;
        }
        if (object1 == null || object2 == null) {
            return false;
        }
        return object1.equals(object2);
    }

    public static boolean isMainThread() {
        // A thread without a Looper has myLooper() == null, so it returns false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public static boolean isNull(final JsonNode jsonNode) {
        return jsonNode == null || jsonNode.isNull();
    }

    public static <T> T newInstance(final Class<T> clazz) {
        try {
            // Requires an accessible no-argument constructor. All failures are rethrown as
            // RuntimeException.
            return clazz.newInstance();
        } catch (final Exception e) {
            throw new RuntimeException("Failed to create instance: '" + clazz + "'", e);
        }
    }

    /**
     * Creates a new instance of the T class using default parameterless constructor (including
     * private).
     * 
     * @param clazz
     *            class to process
     * @return instance
     */
    public static <T> T newPrivateInstance(final Class<T> clazz) {
        try {
            // Unlike newInstance, this finds private no-argument constructors and makes them
            // accessible.
            final Constructor<T> constructor = getDefaultConstructor(clazz);
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (final Exception e) {
            throw new RuntimeException("Failed to create instance: '" + clazz + "'", e);
        }
    }

    /**
     * Checks to see if the localizable string is null, if so returns a non-null replacement.
     * Otherwise returns the actual value.
     *
     * @param value     object to check
     * @return object or replacement
     */
    public static LS nvl(final LS value) {
        return StringTools.nvl(value);
    }

    /**
     * Checks to see if the object is null, if so returns blank string. Otherwise returns the actual
     * value.
     * <p>
     * Use it with caution.
     *
     * @param value object to check
     * @return object or blank string
     */
    public static CharSequence nvl(final CharSequence value) {
        return StringTools.nvl(value);
    }

    /**
     * Checks to see if the object is null, if so returns blank string. Otherwise returns the actual
     * value.
     * <p>
     * Use it with caution.
     *
     * @param value object to check
     * @return object or blank string
     */
    public static String nvl(final String value) {
        return StringTools.nvl(value);
    }

    private static boolean queryContentProvider(final Context context, final Uri uri, final String[] projection,
        final ContentProviderAction action)
        throws RemoteException {
        ContentProviderClient contentProviderClient;
        try {
            contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        } catch (final SecurityException e) {
            Log.w(TAG, "queryContentProvider SecurityException: " + e);
            return false;
        }

        if (contentProviderClient != null) {
            Cursor cursor = null;
            try {
                // The cursor is moved to the first row, but the result of moveToFirst is ignored.
                // The action must check getCount itself, as queryFileMetaData's action does.
                cursor = contentProviderClient.query(uri, projection, null, null, null);
                if (cursor == null) {
                    return false;
                }
                cursor.moveToFirst();
                return action.process(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                contentProviderClient.release();
            }
        } else {
            // A null client means no provider is registered for the uri.
            return false;
        }
    }

    public static FileMetaData queryFileMetaData(final Context context, final Uri uri) throws RemoteException {
        final String scheme = uri.getScheme();
        // A null scheme is treated like a file uri, and the last path segment is used as the
        // display name. null is returned only when the provider has no DISPLAY_NAME column or no
        // rows.
        if (scheme != null && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            final FileMetaData metaData = new FileMetaData();
            // not a file uri scheme, ask the content provider
            final boolean success = queryContentProvider(context, uri, new String[] { OpenableColumns.DISPLAY_NAME },
                new ContentProviderAction() {
                    @Override
                    public boolean process(final Cursor c) {
                        final int columnIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (columnIndex >= 0 && c.getCount() > 0) {
                            metaData.displayName = c.getString(columnIndex);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

            return success ? metaData : null;
        } else {
            // has file scheme
            return new FileMetaData(uri.getLastPathSegment());
        }
    }

    public static byte[] readAllFromStream(final InputStream stream) throws IOException {
        final int bufferSize = 8 * 1024;
        // available() is only an estimate. It sizes the initial buffer when larger than 8 KiB,
        // while reading continues until -1 regardless. The stream is not closed here.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(stream.available() > bufferSize ? stream.available() : bufferSize);

        final byte chunk[] = new byte[bufferSize];

        int len;
        while ((len = stream.read(chunk, 0, bufferSize)) != -1) {
            buffer.write(chunk, 0, len);
        }

        buffer.flush();
        return buffer.toByteArray();
    }

    public static byte[] readFromFile(final File file) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return readAllFromStream(inputStream);
        } finally {
            Tools.closeSafe(inputStream);
        }
    }

    public static byte[] readFromStream(final InputStream stream, final int length) throws IOException {
        final byte[] buffer = new byte[length];
        int start = 0;
        // read may return fewer bytes than asked, so it loops until length is reached or the
        // stream ends. Example: length 10 on a 4-byte stream returns a 4-byte array. A negative
        // length throws NegativeArraySizeException.
        while (start < length) {
            final int read = stream.read(buffer, start, length - start);
            if (read == -1) {
                break;
            }
            start += read;
        }

        if (start < length) {
            if (start <= 0) {
                return new byte[0];
            }
            final byte[] trimmedBuffer = new byte[start];
            System.arraycopy(buffer, 0, trimmedBuffer, 0, start);
            return trimmedBuffer;
        } else {
            return buffer;
        }
    }

    /**
     * Replaces password and tokens with hashes in the string.
     * 
     * @param s
     *            string to replace sensitive data
     * @return string with sensitive info replaced with hashes
     */
    public static String replaceSensitiveData(final String s) {
        final String[] tagsToReplace = new String[] { "password", "token", "tempToken", "permanentToken" };
        if (isEmpty(s)) {
            return s;
        }

        final StringBuilder resultRegExp = new StringBuilder();
        resultRegExp.append("\"(");
        boolean isFirst = true;
        for (final String value : tagsToReplace) {
            if (isFirst) {
                isFirst = false;
            } else {
                resultRegExp.append('|');
            }
            resultRegExp.append(value);
        }
        // The pattern matches only a quoted key from the list followed directly by :"value", with
        // no whitespace around the colon. Matching is case-sensitive, and the quote must come
        // right before the key, so "accessToken" does not match.
        resultRegExp.append(")\":\"([^\"]*)\"");

        final Pattern pattern = Pattern.compile(resultRegExp.toString());
        final Matcher m = pattern.matcher(s);
        if (m.find()) {
            final StringBuffer sb = new StringBuffer();
            do {
                final String value = m.group(2);
                // An empty replacement followed by manual appends keeps '$' and '\' in the value
                // from being read as group references. {"password":"abc"} becomes
                // {password="*(<hash>)"}, with the quotes around the key dropped.
                m.appendReplacement(sb, "");
                sb.append(m.group(1)).append("=" + "\"*(").append(hashForLog(value)).append(")\"");
            } while (m.find());
            m.appendTail(sb);
            return sb.toString();
        } else {
            return s;
        }
    }

    /**
     * Sleeps for the specified amount of time.
     * 
     * @param time
     *            sleeps for the specified amount of time in milliseconds
     */
    public static void sleep(final long time) {
        try {
            // Can return before the full time has elapsed when the thread is interrupted. The
            // interruption is only logged.
            Thread.sleep(time);
        } catch (final InterruptedException e) {
            // log if sleep was interrupted.
            Log.d(TAG, "Sleep was interrupted.", e);
        }
    }

    /**
     * Truncates the input string to the maximum length, adds ellipsis if needed.
     * 
     * @param s
     *            string to truncate
     * @param maxLength
     *            max length to truncate
     * @param isAddEllipsis
     *            pass true to add ellipsis, e.g. ..., false otherwise
     * @return truncated string. If <code>s</code> is null then it returns null, if <code>s</code> is
     *         empty then it returns empty string as is.
     */
    public static String truncateString(final String s, final int maxLength, final boolean isAddEllipsis) {
        if (s == null) {
            return null;
        }
        String result = s;
        // The ellipsis is added after cutting, so the result can exceed maxLength. "abcdef" with 3
        // gives "abc...". A negative maxLength throws.
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
            if (isAddEllipsis) {
                result += "...";
            }
        }
        return result;
    }

    public static void writeToFile(final File file, final byte[] data) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            // close is called inside the try so a failure while flushing on close reaches the
            // caller. The finally close only covers a failed write. Any existing file is
            // overwritten.
            outputStream.close();
        } finally {
            Tools.closeSafe(outputStream);
        }
    }
}
