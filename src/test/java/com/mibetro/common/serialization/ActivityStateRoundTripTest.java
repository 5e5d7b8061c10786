/*
 * Checks that objects written through the MibetroParcelable layer come back intact after the trips
 * activities make. One trip is a start Intent whose extras are moved into big-state storage and
 * then marshalled. The other is a saved-instance Bundle whose contents travel inside a
 * BigStorageLazyBundleParcelable. Both tests use an in-memory store, and throughParcel pushes the
 * outer Intent or Bundle through an Android Parcel. Restored objects are compared by their
 * marshalled bytes or by reading back single fields.
 */
package com.mibetro.common.serialization;

import static com.mibetro.customerportal.testing.AppHarness.throughParcel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.serialization.bigstate.BigStorageLazyBundleParcelable;
import com.mibetro.common.serialization.bigstate.InMemTestBigStateStorage;
import com.mibetro.corrigonet.ui.notifications.PersistentAlertDialogActivity;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.login.ShowAnonymousRequestDialogAction;
import com.mibetro.customerportal.ui.login.ShowLoginStep2Action;
import com.mibetro.customerportal.ui.login.StartAnonymousRequestAction;
import com.mibetro.customerportal.workzone.BusinessCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Issue 4: actions and data holders survive the Intent and saved-state Bundle round trips activities make. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStateRoundTripTest {
    private final Context _context = RuntimeEnvironment.getApplication();
    /**
     * The same in-memory store serves both the writing side and the reading side of each test, so
     * wrapped contents can be found again.
     */
    private final InMemTestBigStateStorage _storage = new InMemTestBigStateStorage();

    /**
     * Serialises a value to raw bytes through ParcelAdapter; equal bytes mean the same fields were
     * written in the same order, which lets restored objects be compared without an equals method.
     */
    private static byte[] bytesOf(MibetroParcelable value) {
        Parcel parcel = Parcel.obtain();
        new ParcelAdapter(parcel).writeMibetroParcelable(value);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private LoginContext loginContext() {
        // Backed by a SharedPreferences file from the Robolectric context; mode 0 is
        // Context.MODE_PRIVATE.
        LoginContext login = new LoginContext(_context.getSharedPreferences("login", 0));
        login.setLoginMethod(LoginMethod.CREDENTIALS);
        login.setCredentials(new Credentials("ann", "s3cret"));
        return login;
    }

    @Test
    public void dialogActionsInAStartIntentSurviveBigStateWrapping() {
        // As PersistentAlertDialogActivity.show and BaseActivity.startActivityForResult send it.
        Intent start = new Intent(_context, PersistentAlertDialogActivity.class);
        // A nested graph of objects: the dialog holds two actions, and one of them carries the
        // LoginContext with its credentials.
        MibetroParcelable dialog = new ShowAnonymousRequestDialogAction.AnonymousRequestDialog(
                new ShowLoginStep2Action(loginContext()), new StartAnonymousRequestAction(null));
        IntentHelper.putExtra(start, "dialog", dialog);
        List<BusinessCalendar.DateRange> ranges = Arrays.asList(new BusinessCalendar.DateRange(1, 2));
        IntentHelper.putExtra(start, "ranges", ranges);
        // After wrapping, the named extras are no longer in the Intent itself, as the next
        // assertion checks.
        IntentHelper.wrapStartIntentIfNecessary(start, _storage);
        assertFalse("extras moved to big state", start.hasExtra("dialog"));

        // Simulates delivery to the new activity by marshalling and unmarshalling the Intent.
        Intent delivered = throughParcel(start, Intent.CREATOR);
        IntentHelper.UnwrapIntentCachingHelper unwrapper = new IntentHelper.UnwrapIntentCachingHelper();
        // Unwrapping loads the moved extras back from the store, so the delivered Intent again
        // answers getParcelableExtra.
        Intent unwrapped = unwrapper.getUnwrapped(delivered, _storage);

        MibetroParcelable restored = IntentHelper.getParcelableExtra(unwrapped, "dialog");
        assertEquals(dialog.getClass(), restored.getClass());
        // Same class and identical bytes mean every nested field survived, down to the
        // credentials.
        assertArrayEquals(bytesOf(dialog), bytesOf(restored));
        List<BusinessCalendar.DateRange> restoredRanges = IntentHelper.getParcelableListExtra(unwrapped, "ranges");
        // DateRange(1, 2) must read back with end 2, which shows that list extras survive as well.
        assertEquals(2, restoredRanges.get(0).getEndDate());

        // Removing the last saved state deletes its entry, so loadState for that key then returns
        // null.
        unwrapper.removeLastSavedState(_storage);
        assertNull(_storage.loadState(unwrapper.getLastStateKey()));
    }

    @Test
    public void dataHolderSurvivesSaveInstanceStateThroughBigState() {
        // As BaseActivity.onSaveInstanceState / callRestoreState do for a logged-in activity.
        Bundle raw = new Bundle();
        // MibetroBundle writes into raw, and raw is handed to the lazy wrapper instead of being
        // put into outState.
        MibetroBundle writer = new MibetroBundle(raw);
        writer.putMibetroParcelable("dataHolder", loginContext());
        writer.putMibetroParcelableList("ranges", Arrays.asList(new BusinessCalendar.DateRange(3, 4)));
        writer.putBoolean("shouldFillUI", true);
        Bundle outState = new Bundle();
        // The key is built from the activity-state prefix and a class name, as a saved activity
        // would build it.
        String key = IntentHelper.generateStateKey(IntentHelper.KEY_ACTIVITY_STATE_PREFIX, "com.mibetro.customerportal.ui.X");
        // The data bundle travels only inside the wrapper, which is given the key and the store.
        outState.putParcelable("bigState", new BigStorageLazyBundleParcelable(raw, key, _storage));

        Bundle savedState = throughParcel(outState, Bundle.CREATOR);
        // The class loader must be set before getParcelable so the wrapper class can be found
        // while unparcelling.
        savedState.setClassLoader(SerializationUtils.DEFAULT_CLASS_LOADER);
        BigStorageLazyBundleParcelable big = savedState.getParcelable("bigState");
        // getBundle(_storage) returns the data bundle, which is read with the same MibetroBundle
        // API that wrote it.
        MibetroBundle reader = new MibetroBundle(big.getBundle(_storage));

        LoginContext login = reader.getMibetroParcelable("dataHolder");
        // The password survives the round trip together with the login method.
        assertEquals("s3cret", login.getCredentials().getPassword());
        assertEquals(LoginMethod.CREDENTIALS, login.getLoginMethod());
        List<BusinessCalendar.DateRange> ranges = reader.getMibetroParcelableList("ranges");
        assertEquals(4, ranges.get(0).getEndDate());
        assertTrue(reader.getBoolean("shouldFillUI"));
    }
}
