/*
 * Obtains one location fix for a GpsResultProcessor within a time limit. getLocation checks the
 * location permission and picks the fused listener when Google Play Services passes both
 * availability checks, or the LocationManager GPS/network listener otherwise. It offers that
 * listener the static cached location if that location is a valid fix, and starts observing unless
 * the cached fix already finished the listener. Each listener keeps its own best location and also
 * updates the process-wide cache. It finishes on the first fix the processor calls good enough, on
 * timeout, when no provider is usable, or on cancel, and it reports only once. While a listener is
 * active it sits in a static set and holds a reference-counted partial wake lock.
 */
package com.mibetro.corrigonet.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.utils.GpsTools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpsLocation {
	private static final String TAG = "GpsLocation";

	/**
	 * Wait intervals are in milliseconds, matching the delay passed to sendMessageDelayed in
	 * startObserving.
	 */
	public static final int DEFAULT_WAIT_INTERVAL = 30 * 1000; // 30 seconds
    public static final int LOGOUT_WAIT_INTERVAL = 6 * 1000;

	/**
	 * This is the maximum age in milliseconds that SyncLocationResultProcessor.isOutdated allows
	 * when a fix finished without a location.
	 */
	public static final int LOCATION_LIFETIME = 150 * 1000;

    /**
     * This location is shared by all listeners and is written only under lockLocationCheck. It
     * outlives each fix, so the next getLocation call can start from it.
     */
    private static Location cachedLocation;
    private static final Object lockLocationCheck = new Object();

    /**
     * Holds the listeners that are between startObserving and finish. Its monitor also guards
     * creation of the wake lock and every acquire and release.
     */
    private static final Set<AbstractGpsListener> _activeListeners = new HashSet<>();
    public static void cancelAll() {
        synchronized (_activeListeners) {
            // The loop iterates over a copy because each cancel calls finish, which removes the
            // listener from _activeListeners. finish takes the same monitor again, which Java
            // allows for the thread already holding it.
            Set<AbstractGpsListener> copy = new HashSet<>(_activeListeners);
            for (Iterator<AbstractGpsListener> iter = copy.iterator(); iter.hasNext();) {
                iter.next().cancel();
            }
        }
    }

    private static final String POWER_LOCK_NAME = GpsLocation.class.getName();
    private static PowerManager.WakeLock _powerLock = null;
    /**
     * The lock is created once, lazily, and is reference counted. Each acquire in startObserving
     * is balanced by one release in finish, so the CPU stays awake until the last active listener
     * finishes.
     */
    private static PowerManager.WakeLock getPowerLock(Context context) {
        synchronized (_activeListeners) {
            if (_powerLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                _powerLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_LOCK_NAME);
                _powerLock.setReferenceCounted(true);
            }
            return _powerLock;
        }
    }

	/** Formats location data into a single line */
	public static String formatLocation(Location curLocation) {
		if (curLocation == null) {
			return "null";
		}
		return curLocation.getProvider() + "   " + curLocation.getAccuracy() + " "
				+ curLocation.getLatitude() + "  " + curLocation.getLongitude();
	}


	public static void getLocation(Context context, GpsResultProcessor result,
			int waitInterval) {

        // Without the permission the processor is never called back, so a caller blocked in
        // waitForLocation waits until its timeout.
        if (!Permission.LOCATION.isGranted(context)) {
            Log.w(TAG, "Skipped getting location because Location permission is not granted");
            return;
        }

        AbstractGpsListener listener;

        if (isGooglePlayServicesAvailable(context)) {
            Log.d(TAG, "Location provider: fused");
            listener = new FusedGpsListener(context, result, waitInterval);
        } else {
            Log.d(TAG, "Location provider: native gps/network");
            listener = new GpsListener(context, result, waitInterval);
        }

		// A valid cached fix is offered first. If the processor finds it good enough, the listener
		// finishes at once and reports it without taking the wake lock or requesting updates;
		// otherwise it may still end up reported as the best fix.
		if (GpsTools.isValidFix(cachedLocation)) {
			listener.processLocation(cachedLocation);
		}
        if(!listener.isFinished()) {
            listener.startObserving();
        }
	}

    /**
     * Two null providers count as the same provider; a null compared with a non-null provider does
     * not.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Determines whether one location is preciser than the current best guess location.
     * @param location
     *            The new location that is being tested for accuracy and time
     * @param currentBestLocation
     *            The current best location
     * @return true if the new location assumed to be more accurate; false otherwise
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (!GpsTools.isValidFix(location)) {
            return false;
        }
        if (currentBestLocation == null) {
            // No current location yet
            return true;
        }
        if (!GpsTools.isValidFix(currentBestLocation)) {
            // Current location is not a valid fix
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 0;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The float difference is truncated toward zero, so fixes less than 1 m apart count as
        // equally accurate. For example, 30.6 minus 30.0 gives 0.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Example: with a current accuracy of 50 m, a new fix at 30 m wins regardless of its time.
        // A new fix at 120 m that is 5 s newer is less accurate by 70, so only the last rule can
        // accept it; it wins from the same provider because 70 is at most 200, and loses from a
        // different one.
        if (isMoreAccurate) {
            return true;
        } else if (isSignificantlyNewer && !isLessAccurate) {
            return true;
        } else if (isSignificantlyNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;

    }

	/**
	 * Any exception from the system query is logged and treated as the provider being disabled.
	 */
	private static boolean isProviderEnabled(LocationManager locationManager, String providerName) {
        try {
            return locationManager.isProviderEnabled(providerName);
        } catch(Exception e) {
            Log.e(TAG, providerName + " is not Permitted");
            return false;
        }
	}
	public static boolean isGpsProviderEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
	}

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int defaultAvailability = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Both the default check and the check with an explicit minimum must return SUCCESS;
        // otherwise getLocation falls back to GpsListener.
        int explicitMinVersionAvailability = googleApiAvailability.isGooglePlayServicesAvailable(context, 13400000);
        Log.d(TAG, "Google Play Services availability status: default = " + defaultAvailability + "; explicit = " +
                            explicitMinVersionAvailability);
        return defaultAvailability == ConnectionResult.SUCCESS && explicitMinVersionAvailability == ConnectionResult.SUCCESS;
    }

	/**
	 * Listens to the GPS and network providers at the same time, sending updates from either
	 * through the same best-location logic.
	 */
	public static class GpsListener extends AbstractGpsListener implements LocationListener {
		private final LocationManager _locationManager;
		private boolean _useGps;
		private boolean _useNetwork;

        public GpsListener(Context context, GpsResultProcessor result, long waitInterval) {
            super(context, result, waitInterval);
            _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // This is the Listener, listening to GPS
        @Override
		public void onLocationChanged(Location loc) {
            handleLocation(loc);
		}

		@Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "Status '" + provider + "' is disabled");
        }

		@Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "Status '" + provider + "' is enabled");
        }

		@Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "Status '" + provider + "' changed to " + status + " extras = "
					                  + Tools.getBundleInfoForLog(extras));
        }

		@SuppressLint("MissingPermission") //checked in getLocation
		@Override
		public void startObservingImpl() {
			// Provider states are read only when observing starts. If neither provider is enabled,
			// the listener finishes at once, which still reports a cached fix that was kept as
			// best and otherwise reports failure.
			_useGps = isProviderEnabled(_locationManager, LocationManager.GPS_PROVIDER);
			_useNetwork = isProviderEnabled(_locationManager, LocationManager.NETWORK_PROVIDER);

			Looper mainLooper = Looper.getMainLooper();
			Log.i(TAG, "startObserving _useGps = " + _useGps + " _useNetwork = " + _useNetwork);
			if (_useGps) {
				// Zero minimum time and distance ask for every update. Callbacks run on the main
				// looper, where handleLocation then runs.
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, mainLooper);
			}
			if (_useNetwork) {
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, mainLooper);
			}

            if(!_useGps && !_useNetwork) {
                // finish runs before setStartedObserving, so stopObserving is skipped because no
                // updates were ever requested.
                finish();
            } else {
                setStartedObserving();
            }
        }

		@Override
		public void stopObserving() {
			_locationManager.removeUpdates(this);
		}


	}

    /**
     * Fused provider path: location settings are checked first, then high-accuracy updates are
     * requested at a one-second interval, with the fastest interval equal to it.
     */
    public static class FusedGpsListener extends AbstractGpsListener {

        private final Context _context;
        private FusedLocationProviderClient _locationClient;
        private LocationCallback _locationCallback;

        private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

        private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
                UPDATE_INTERVAL_IN_MILLISECONDS;

        public FusedGpsListener(Context context, GpsResultProcessor result, long waitInterval) {
            super(context, result, waitInterval);
            _context = context;
            _locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        private void startObservingLocation(LocationRequest locationRequest) {
            _locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Only the most recent location in each delivered batch is considered.
                    Location loc = locationResult.getLastLocation();
                    handleLocation(loc);
                }
            };

            // The listener finishes when neither fine nor coarse permission is held. Otherwise
            // updates are requested only if the listener hasn't finished yet, because this runs
            // after the asynchronous settings check, and the timeout or a cancel may have fired in
            // the meantime.
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Finishing because both network and gps location permissions are missing");
                finish();
            } else if (!isFinished()) {
                _locationClient.requestLocationUpdates(locationRequest, _locationCallback, Looper.getMainLooper());
                setStartedObserving();
            }
        }

        @Override
        public void startObservingImpl() {
            final LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

            builder.addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(_context);

            // Updates start only from this completion callback. Unusable settings or an
            // ApiException finish the listener, which then reports whatever best fix it already
            // holds.
            client.checkLocationSettings(builder.build())
                    .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                        @Override
                        public void onComplete(Task<LocationSettingsResponse> task) {
                            try {
                                LocationSettingsResponse res = task.getResult(ApiException.class);
                                LocationSettingsStates states = res.getLocationSettingsStates();
                                if (states.isLocationUsable()) {
                                    startObservingLocation(locationRequest);
                                } else {
                                    finish();
                                }
                            } catch (ApiException ex) {
                                Log.d(TAG, "Finishing because current Location Services setting doesn't meet request requirements", ex);
                                finish();
                            }
                        }
                    });
        }

        @Override
        public void stopObserving() {
            // Stop listen Location changes at FUSE
            _locationClient.removeLocationUpdates(_locationCallback);
        }
    }

	/**
	 * Shared lifecycle of a single fix. startObserving registers the listener, takes the wake
	 * lock, calls the subclass's startObservingImpl and schedules the timeout. Location callbacks
	 * pass through handleLocation and processLocation, and finish reports once and undoes the
	 * registration.
	 */
	public abstract static class AbstractGpsListener {
		private final GpsResultProcessor _result;
        private Location _bestLocation = null;
        private final long _waitInterval;
        private final AtomicBoolean _finished = new AtomicBoolean(false);
        private final Context _context;
        private boolean _startedObserving = false;

        public AbstractGpsListener(Context context, GpsResultProcessor result, long waitInterval) {
            _context = context;
            _result = result;
            _waitInterval = waitInterval;
        }

        public abstract void stopObserving();

		public void handleLocation(Location loc) {
            //Copy the location object because this one can be used somewhere else
            //and we need to modify time to be 100% sure in True Location time
            Location copyLoc = new Location(loc);
            // Restamping with the local clock makes each incoming fix at least as new as earlier
            // ones, so isBetterLocation and the GpsTools time checks judge it by arrival time
            // rather than by the provider's timestamp.
            copyLoc.setTime(CurrentTimeProvider.currentLocalTime());
			Log.d(TAG, "onLocationChanged: original location = " +
                       formatLocation(loc) + " Location time manually set to " +
                       copyLoc.getTime());
			processLocation(copyLoc);
		}

        public void processLocation(Location loc) {
            if (!GpsTools.isValidFix(loc))
                return;
            // The lock serialises updates to the static cachedLocation, which every listener
            // shares.
            synchronized (lockLocationCheck) {
                if (isBetterLocation(loc, _bestLocation)) {
                    _bestLocation = loc;
                }
                if (isBetterLocation(loc, cachedLocation)) {
                    cachedLocation = loc;
                }
                // A good-enough fix replaces the best location even if isBetterLocation rejected
                // it, and it ends the fix.
                if (_result.isGoodEnough(loc)) {
                    _bestLocation = loc;
                    finish();
                }
            }
        }

        public boolean isFinished() {
            return _finished.get();
        }

        public void finish() {
			Log.i(TAG, "Finishing GPS Fix " + GpsTools.isValidFix(_bestLocation));
			// getAndSet makes finish idempotent. A good fix, the timeout, a cancel and a settings
			// failure can all call it, but only the first call reports to the processor and
			// releases the wake lock; the log line above still runs on every call.
			if (_finished.getAndSet(true)) {
				return;
			}
			if (GpsTools.isValidFix(_bestLocation)) {
				_result.onBestLocation(_bestLocation);
			} else {
				Log.e(TAG, "Best location is invalid: " + _bestLocation);
				_result.onFailedToGetLocation();
			}

            // Only listeners that actually registered for updates are unregistered.
            if(_startedObserving)
                stopObserving();

            synchronized (_activeListeners) {
                // The release is tied to a successful removal, so each acquire is released at most
                // once.
                if(_activeListeners.remove(this))
                    getPowerLock(_context).release();
            }
		}

        public void setStartedObserving() {
            _startedObserving = true;
        }

        public final void startObserving() {
            synchronized (_activeListeners) {
                // The lock is acquired and the listener registered before startObservingImpl,
                // because that call may finish synchronously, and finish releases the lock only if
                // the listener is in the set.
                getPowerLock(_context).acquire();
                _activeListeners.add(this);
            }

            startObservingImpl();

            // A message object unique to this call marks the timeout in handleMessage. The timeout
            // is scheduled even when startObservingImpl has already finished, in which case finish
            // simply returns early.
            final Message UNIQUE_GPS_MESSAGE = Message.obtain();

            final Looper mainLooper = Looper.getMainLooper();
            // Finishes the fix once the wait interval runs out
            new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    if (UNIQUE_GPS_MESSAGE == msg) {
                        Log.d(TAG, "Get Last Known Location");
                        finish();
                    } else {
                        super.handleMessage(msg);
                    }
                }
            }.sendMessageDelayed(UNIQUE_GPS_MESSAGE, _waitInterval);
        }

        public abstract void startObservingImpl();

        /**
         * Cancelling works the same as timing out: a valid best fix gathered so far is still
         * reported to the processor.
         */
        public void cancel() {
            finish();
        }

    }
}
