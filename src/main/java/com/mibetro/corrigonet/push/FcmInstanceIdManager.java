/*
 * Obtains the Firebase installation id and the FCM registration token, keeps them in two fields,
 * and pushes the token to the server through the context's HTTP client. The constructor chooses
 * how to fetch by thread. On the main thread it registers completion listeners that fill the
 * fields later, so both read as null until the tasks finish; on other threads it blocks on both
 * tasks. sendUpdatePushTokenMessage reads the token from the context's shared instance and, when
 * it is empty, retries with a blocking fetch before sending.
 */
package com.mibetro.corrigonet.push;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.asynctask.UpdatePushTokenMessage;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmInstanceIdManager
{
    private static final String TAG = "FcmInstanceIdManager";
    private String _id;
    private String _token;

    public FcmInstanceIdManager()
    {
        //the main thread must not block on Firebase, so fetch id and token asynchronously there
        if (Tools.isMainThread())
        {
            Log.i(TAG, "Getting app instance id asynchronously");
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task ->
            {
                // A failed id task leaves _id untouched, so it stays null from construction.
                if (task.isSuccessful())
                {
                    Log.i(TAG, "Got app instance id asynchronously");
                    _id = task.getResult();
                }
            });
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
            {
                // Unlike the id, a failed token task writes null explicitly.
                _token = task.isSuccessful() ? task.getResult() : null;
                Log.i(TAG, "Token received: " + (_token != null));
            });
        }
        else
        {
            requestSyncIdAndToken();
        }
    }

    public String getId()
    {
        return _id;
    }

    private String getToken()
    {
        return _token;
    }

    public void setToken(String mToken)
    {
        _token = mToken;
    }

    private void requestSyncIdAndToken()
    {
        try
        {
            Log.i(TAG, "Getting app instance id synchronously");
            // Tasks.await blocks the caller and throws when run on the main thread; any throw here
            // or on the next line lands in the catch below.
            _id = Tasks.await(FirebaseInstallations.getInstance().getId());
            _token = Tasks.await(FirebaseMessaging.getInstance().getToken());
        }
        catch (Exception e)
        {
            // Both values are cleared even when only the token await failed, so after a failure
            // neither value survives.
            _id = null;
            _token = null;
            Log.e(TAG, "Failed to get app instance id", e);
        }
    }

    public static void sendUpdatePushTokenMessage(MibetroContext context)
    {
        if (!context.isCP3Enabled())
        {
            //no need to send the token in CP 2 mode
            Log.d(TAG, "Skipped sending push token in CP 2.0 mode");
            return;
        }

        FcmInstanceIdManager instanceIdManager = context.getInstanceIdManager();
        String token = instanceIdManager.getToken();
        // A token the asynchronous path has not delivered yet triggers a blocking fetch on the
        // calling thread, which must not be the main thread for that fetch to succeed.
        if (Tools.isEmpty(token))
        {
            instanceIdManager.requestSyncIdAndToken();
            token = instanceIdManager.getToken();
        }

        if (Tools.isEmpty(token))
        {
            Log.i(TAG, "Skipped sending push token: " + token);
            return;
        }

        context.getHttpClient().sendMessage(new UpdatePushTokenMessage(token));
    }
}
