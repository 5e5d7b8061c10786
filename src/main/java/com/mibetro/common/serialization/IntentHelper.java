/*
 * Moves Intent extras into big-state storage and back. The two wrap methods replace an Intent's
 * extras with one BigStorageLazyBundleParcelable stored under
 * INTENT_INNER_MIBETRO_PARCELABLE_BUNDLE and tied to a generated state key.
 * UnwrapIntentCachingHelper.getUnwrapped finds that entry and builds an Intent carrying the
 * restored extras. putExtra and getParcelableExtra carry MibetroParcelable values inside
 * MibetroParcelableWrapper, and putExtra also sets a flag that the start path uses to refuse
 * Intents without a component. Every state key comes from one static counter.
 */
package com.mibetro.common.serialization;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.bigstate.BigStateStorage;
import com.mibetro.common.serialization.bigstate.BigStorageLazyBundleParcelable;
import com.mibetro.common.ui.core.MibetroActivity;

import java.util.List;

public class IntentHelper {
    private static final String TAG = "IntentHelper";
    /**
     * Shared by both generateStateKey overloads and changed only under the class lock. It is
     * seeded from the clock, so a new process usually starts above the ids handed out by earlier
     * runs.
     */
    private static long nextStateKeyId = System.currentTimeMillis();
    
    public static final String KEY_FINISH_INTENT_PREFIX = "finish_";
    public static final String KEY_START_INTENT_PREFIX = "start_";
    public static final String KEY_ACTIVITY_STATE_PREFIX = "state_";
    /**
     * Start Intents are wrapped only when the target class name has this prefix, and
     * generateStateKey strips it from keys.
     */
    private static final String BIG_STATE_OUR_ACTIVITIES_PACKAGE = "com.mibetro.";

    /**
     * This constant id used to indicate that the intent has custom parcelables.
     */
    private static final String INTENT_CONTAINS_MIBETRO_PARCELABLE = "_CRG_PARCELABLE_FLAG";
    /**
     * Marker key that putExtra sets whenever a MibetroParcelable is added to an Intent.
     */
    private static final String INTENT_INNER_MIBETRO_PARCELABLE_BUNDLE = "_CRG_PARCELABLE_BUNDLE_VALUE";
    
    /**
     * Tests the flag that putExtra sets, not the wrapper key, so it is true once putExtra has
     * added a MibetroParcelable to these extras.
     */
    private static boolean containsMibetroParcelable(Bundle intentExtras) {
        return intentExtras.containsKey(INTENT_CONTAINS_MIBETRO_PARCELABLE);
    }

    /**
     * The returned Bundle holds a single entry. The original extras are kept only inside the
     * wrapper, together with the state key and the storage.
     */
    private static Bundle wrapParcelableBundle(Bundle bundleToWrap, String stateKey, BigStateStorage bigStateStorage) {
        BigStorageLazyBundleParcelable wrapperParcelable = new BigStorageLazyBundleParcelable(bundleToWrap, stateKey, bigStateStorage);
        Bundle ret = new Bundle();
        ret.putParcelable(INTENT_INNER_MIBETRO_PARCELABLE_BUNDLE, wrapperParcelable);
        return ret;
    }

    /**
     * Checks run in order: no extras means nothing to wrap; a missing component is accepted only
     * when no MibetroParcelable was put; a class outside the prefix is logged and left alone;
     * otherwise the extras are replaced in place. The same Intent object is returned in every
     * non-throwing case.
     */
    public static Intent wrapStartIntentIfNecessary(Intent originalIntent, BigStateStorage bigStateStorage) {
        if (originalIntent == null) throw new IllegalArgumentException("intent is null");
        if (bigStateStorage == null) throw new IllegalArgumentException("bigStateStorage is null");

        Bundle originalIntentExtras = originalIntent.getExtras();
        // We create bundle wrapper intent only if we have anything to wrap.
        if (originalIntentExtras == null) return originalIntent;
        ComponentName componentName = originalIntent.getComponent();
        if (componentName == null) {
            // We cant wrap parcelables if we don't know the target class class-name
            if (IntentHelper.containsMibetroParcelable(originalIntentExtras)) {
                String errorMessage = "Can't wrap Intent with a custom parcelable without a component name "
                        + originalIntent;
                Log.e(TAG, errorMessage);
                throw new IllegalArgumentException(errorMessage);
            }
            return originalIntent;
        }
        String activityClassName = componentName.getClassName();
        // Example: "com.mibetro.ui.A" is wrapped, while an Intent aimed at a class in another
        // package keeps its extras unwrapped, even when they hold a MibetroParcelable.
        if (!activityClassName.startsWith(BIG_STATE_OUR_ACTIVITIES_PACKAGE)) {
            Log.i(TAG, "Unexpected component name in Intent serialization '" + activityClassName + "'.");
            return originalIntent;
        }
        String stateKey = generateStateKey(KEY_START_INTENT_PREFIX, activityClassName);
        // Wrapping the bundle to the lazy big state wrapper
        originalIntent.replaceExtras(wrapParcelableBundle(originalIntentExtras, stateKey, bigStateStorage));
        return originalIntent;
    }

    /**
     * Needs no component or prefix check, because the key comes from the activity's own class and
     * the storage from the activity's context. A null intent is returned as null.
     */
    public static Intent wrapFinishIntent(MibetroActivity activity, Intent intent) {
        if (activity == null) throw new IllegalArgumentException("activity is null");
        if (intent == null) return null;
        Bundle originalIntentExtras = intent.getExtras();
        // We create bundle wrapper intent only if we have anything to wrap.
        if (originalIntentExtras == null) return intent;
        String stateKey = generateStateKey(KEY_FINISH_INTENT_PREFIX, activity);
        intent.replaceExtras(wrapParcelableBundle(originalIntentExtras, stateKey, activity.getContext().getBigStateStorage()));
        return intent;
    }

    /**
     * Caches the last Intent it unwrapped, compared by identity. Repeated calls with the same
     * Intent object return the same unwrapped Intent without reading storage again, while a
     * different object, even with equal contents, replaces the cache.
     */
    public static final class UnwrapIntentCachingHelper {
        private String _lastStateKey;
        private Intent _lastOriginal;
        private Intent _lastUnwrapped;

        public Intent getUnwrapped(Intent originalIntent, BigStateStorage bigStateStorage) {
            if (originalIntent == null) throw new IllegalArgumentException("originalIntent is null");
            if (bigStateStorage == null) throw new IllegalArgumentException("bigStateStorage is null");

            // The first call always enters this branch, because _lastOriginal starts null and
            // originalIntent cannot be null here.
            if (originalIntent != _lastOriginal) {
                _lastOriginal = originalIntent;
                // Check whether the bundle has been wrapped by wrapParcelableBundle
                if (!originalIntent.hasExtra(INTENT_INNER_MIBETRO_PARCELABLE_BUNDLE)) {
                    // Without a wrapper there is no state key, and the original Intent is returned
                    // as the unwrapped one.
                    _lastStateKey = null;
                    _lastUnwrapped = originalIntent;
                } else {
                    // The extras are read with SerializationUtils.DEFAULT_CLASS_LOADER, so the
                    // wrapper class resolves through that loader.
                    originalIntent.setExtrasClassLoader(SerializationUtils.DEFAULT_CLASS_LOADER);
                    BigStorageLazyBundleParcelable wrapperParcelable = (BigStorageLazyBundleParcelable) originalIntent.getParcelableExtra(INTENT_INNER_MIBETRO_PARCELABLE_BUNDLE);
                    Bundle unwrappedBundle = wrapperParcelable.getBundle(bigStateStorage);
                    unwrappedBundle.containsKey("fake_key");
                    // The copy keeps the original's action, data and component, and only its
                    // extras are swapped. The original Intent stays wrapped.
                    Intent unwrappedIntent = new Intent(originalIntent);
                    unwrappedIntent.replaceExtras(unwrappedBundle);
                    _lastStateKey = wrapperParcelable.getStateKey();
                    _lastUnwrapped = unwrappedIntent;
                }
            }
            return _lastUnwrapped;
        }

        /**
         * True only before the first getUnwrapped call, because nothing in this class sets
         * _lastOriginal back to null.
         */
        public boolean isClean() {
            return _lastOriginal == null;
        }

        public String getLastStateKey() {
            return _lastStateKey;
        }

        /**
         * Does nothing when the last Intent had no wrapper. The cached key and Intents remain
         * after the state is removed.
         */
        public void removeLastSavedState(BigStateStorage bigStateStorage) {
            if (_lastStateKey != null)
                bigStateStorage.removeState(_lastStateKey);
        }
    }

    /**
     * Synchronized because every caller shares the static counter. Example: prefix "start_", class
     * "com.mibetro.ui.A", counter 1001 gives "start_ui.A_1002".
     */
    public static synchronized String generateStateKey(String keyPrefix, String activityClassName) {
        if (keyPrefix == null) throw new IllegalArgumentException("keyPrefix is null");
        if (activityClassName == null) throw new IllegalArgumentException("activityClassName is null");
        // Incremented before use, so every call through either overload gets a distinct number.
        nextStateKeyId++;
        if (activityClassName.startsWith(BIG_STATE_OUR_ACTIVITIES_PACKAGE))
            activityClassName = activityClassName.substring(BIG_STATE_OUR_ACTIVITIES_PACKAGE.length());
        return keyPrefix + activityClassName + "_" + nextStateKeyId;
    }

    /**
     * The nested call takes the same class lock again, which Java allows for reentrant
     * synchronized methods.
     */
    public static synchronized String generateStateKey(String keyPrefix, MibetroActivity activity) {
        if (keyPrefix == null) throw new IllegalArgumentException("keyPrefix is null");
        if (activity == null) throw new IllegalArgumentException("activity is null");
        String activityClassName = activity.getClass().getName();
        return generateStateKey(keyPrefix, activityClassName);
    }

    /**
     * The value must have been stored by putExtra. The generic assignment casts it, so any other
     * Parcelable under the key fails with a ClassCastException, and a missing key returns null.
     */
    public static <T extends MibetroParcelable> T getParcelableExtra(Intent intent, String key) {
        MibetroParcelableWrapper<T> wrapper = intent.getParcelableExtra(key);
        if (wrapper != null)
            return wrapper.getInner();
        else
            return null;
    }

    /**
     * The stored value must be a MibetroParcelableListWrapper, as written by the List overload of
     * putExtra. Returns null when the key is absent.
     */
    public static <T extends MibetroParcelable> List<T> getParcelableListExtra(Intent intent, String key) {
        MibetroParcelableListWrapper<T> wrapper =
                (MibetroParcelableListWrapper) getParcelableExtra(intent, key);
        return wrapper != null ? wrapper.getInner() : null;
    }

    /**
     * Also sets the flag checked by wrapStartIntentIfNecessary, so from then on wrapping this
     * Intent requires a component name.
     */
    public static void putExtra(Intent intent, String key, MibetroParcelable value) {
        intent.putExtra(key, new MibetroParcelableWrapper<MibetroParcelable>(value));
        intent.putExtra(INTENT_CONTAINS_MIBETRO_PARCELABLE, true);
    }
    
    /**
     * The whole list becomes a single MibetroParcelableListWrapper and goes through the
     * single-value putExtra, so the flag is set here as well.
     */
    public static <T extends MibetroParcelable> void putExtra(Intent intent, String key, List<T> value) {
        putExtra(intent, key, new MibetroParcelableListWrapper(value));
    }

    /**
     * The new Intent has no component, so wrapStartIntentIfNecessary throws for it until a
     * component is set.
     */
    public static Intent createWithExtra(String key, MibetroParcelable value) {
        Intent intent = new Intent();
        putExtra(intent, key, value);
        return intent;
    }

    private IntentHelper() {
    }
}
