/*
 * Wraps the platform NFC adapter for an activity. It reports whether NFC hardware exists and is
 * switched on, turns foreground dispatch on and off so that tags reach the current activity, and
 * routes an NDEF-discovered intent to the activity's onNfcTagScanned callback. The activity is
 * expected to pair setupForegroundDispatch with stopForegroundDispatch, and both return quietly on
 * a device with no adapter.
 */
package com.mibetro.customerportal.ui.tags;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.BaseActivity;

public class NfcHelper
{
    private static final String TAG = "NfcHelper";

    private NfcAdapter getNfcAdapter(final BaseActivity activity)
    {
        // Returns null on a device without NFC hardware, and every caller below checks for that.
        return NfcAdapter.getDefaultAdapter(activity);
    }

    public void handleIntent(final BaseActivity activity, final Intent intent)
    {
        Log.d(TAG, "New tag scanned: " + intent.getAction() + " type: " + intent.getType());
        // Any other intent action is logged above and then ignored.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
        {
            if (activity.isNfcAwareActivity())
            {
                // If the intent carries no tag extra this is null, and it is passed on unchanged.
                final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                activity.onNfcTagScanned(tag);
            }
            else
            {
                Log.d(TAG, "Skip scanned tag as far as " + activity.getClass().getSimpleName() + " is not aware of NFC tags");
            }
        }
    }

    public boolean isNfcEnabled(final BaseActivity activity)
    {
        final NfcAdapter nfcAdapter = getNfcAdapter(activity);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public boolean isNfcSupported(final BaseActivity activity)
    {
        return getNfcAdapter(activity) != null;
    }

    public void setupForegroundDispatch(final BaseActivity activity)
    {
        if (!isNfcSupported(activity))
        {
            return;
        }

        // The intent targets the activity's own class with single-top, so the tag intent is
        // delivered to the existing instance instead of starting a new one.
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int pendingIntentFlags = 0;
        // From API level S a PendingIntent must declare its mutability. It is made mutable so the
        // system can add the tag extras when it dispatches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pendingIntentFlags = PendingIntent.FLAG_MUTABLE;
        }

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, pendingIntentFlags);
        // Null filters and tech lists mean that any tag is dispatched to this activity while it is
        // in the foreground.
        getNfcAdapter(activity).enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public void stopForegroundDispatch(final BaseActivity activity)
    {
        if (!isNfcSupported(activity))
        {
            return;
        }

        getNfcAdapter(activity).disableForegroundDispatch(activity);
    }
}
