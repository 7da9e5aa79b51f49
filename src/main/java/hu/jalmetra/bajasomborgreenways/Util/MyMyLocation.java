package hu.jalmetra.bajasomborgreenways.Util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.MyLocation;

/**
 * Gets the device's location (the last known one, else a single update from GPS or the
 * network), stores it in the shared MyLocation.myLocation and runs onLocated on the UI thread.
 * The caller has the location permission already.
 */
public class MyMyLocation extends MyLocation {

    private static final String TAG = "MyMyLocation";

    /**
     * @param onLocated   run when the location is stored
     * @param onNoProvider run when neither GPS nor network location is switched on (may be null)
     * @param onFailed     run when the location may not be read (may be null)
     */
    public MyMyLocation(final Activity activity, final Runnable onLocated, Runnable onNoProvider, Runnable onFailed) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = null;
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                runOnUi(activity, onNoProvider);
                return;
            }
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                myLocation = last;
                runOnUi(activity, onLocated);
                return;
            }
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    runOnUi(activity, onLocated);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission");
            runOnUi(activity, onFailed);
        }
    }

    private static void runOnUi(Activity activity, Runnable runnable) {
        if (runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
