/*
 * Gets one current location per request for a LocationActivity from the platform LocationManager.
 * requestLocation checks the fine-location permission, registers this listener with the network
 * and GPS providers and schedules a 30 s timeout. onLocationChanged sends each fix to a GPS or a
 * network handler, which decides whether that fix is good enough to end the request.
 * finishWithLocation unregisters the listener, turns the fix into a Place and hands it to the
 * activity. requestTime is nonzero only while a request is open, which blocks overlapping requests
 * and lets the timeout tell its own request from a later one.
 */
package sands.mapCoordinates.android.core.loaders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.items.Place;

public class GpsLocationProvider extends BaseLocationProvider implements LocationListener {

    // Set once a location has been delivered for the current request
    private boolean locationDelivered;

    private LocationActivity activity;
    private LocationManager locationManager;
    private Criteria criteria;
    /**
     * The last location handed to the activity, from either provider. It is the baseline a new GPS
     * fix must beat.
     */
    private Location lastGpsLocation;
    /**
     * The best network fix seen so far. It is replaced only when isBetterLocation prefers the new
     * fix and is kept between requests.
     */
    private Location lastNetworkLocation;
    /**
     * Start time of the open request in milliseconds, or 0 when no request is open.
     */
    private long requestTime = 0;


    /**
     * The location manager is fetched from the activity, so the activity must be usable as a
     * context here.
     */
    public GpsLocationProvider(LocationActivity activity) {
        this.activity = activity;
        initLocationManager();
    }

    private void initLocationManager() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
    }

    @Override
    public void requestLocation() {
        // This is cleared before the guard, so a call made while a request is open re-arms that
        // request's pending timeout fallback without registering the listeners again.
        locationDelivered = false;

        if (requestTime != 0) return;

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what LocationActivity.onRequestPermissionsResult checks for before
            // restarting the update once permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ErrorReporter.getInstance().logTagged("GetCurrentLocation", "CheckPermission", "Ask for permission");
            // Delivering null at once ends this attempt; the activity hides its spinner and shows
            // no dialog because the permission is still missing.
            onLocationChanged((Location) null);
            return;
        }

        // Set before registering, so isTimedOut measures from this moment and further calls hit
        // the guard above.
        requestTime = System.currentTimeMillis();
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.d("MC get current location", "Request location updates from the Network provider");
            // Both providers report to this same listener with a distance filter of 0 m; if
            // neither is enabled, only the timeout below will answer.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000L, 0, this);
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d("MC get current location", "Request location updates from the GPS provider");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0, this);
        }


        // The timeout is scheduled even when no provider was registered.
        scheduleTimeout();
    }

    @SuppressWarnings("ConstantConditions")
    private void scheduleTimeout() {
        // A Handler created with no arguments posts to the calling thread's Looper, so this must
        // run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // After 30 s with nothing delivered, the best last known fix is used, possibly null; a
        // timeout left from an earlier request does nothing.
        final long scheduledRequestTime = requestTime;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!locationDelivered && requestTime == scheduledRequestTime) {
                    Log.d("SSLocationProvider", "Request location updates timed out and we didn't received any location updates.");
                    // getLastKnownLocation may return null, and that ends the request with no
                    // location.
                    onLocationChanged(getLastKnownLocation());
                }
            }
        }, 30000L);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null arrives here from the permission-denied path or from a timeout with no cached fix.
        if (location == null) {
            Log.d("MC get current location", "The received location is null");
            finishWithLocation(null);
            return;
        }

        String provider = location.getProvider();
        Log.d("MC location changed", "Received a new location from: " + provider);
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            handleGpsLocation(location);
        } else {
            handleNetworkLocation(location);
        }
    }

    private void handleGpsLocation(Location location) {
        // For example, on the first GPS fix both stored locations are null, both checks are true,
        // and the fix is delivered at once.
        boolean betterGps = isBetterLocation(lastGpsLocation, location);
        boolean betterTower = isBetterLocation(lastNetworkLocation, location);
        // A GPS fix that loses either comparison before the 30 s mark is dropped without being
        // stored; after that mark, any GPS fix ends the request.
        if (isTimedOut() || (betterGps && betterTower)) {
            finishWithLocation(location);
        }
    }

    private void handleNetworkLocation(Location newLocation) {
        if (isBetterLocation(lastNetworkLocation, newLocation)) {
            lastNetworkLocation = newLocation;
        }

        // The request stays open, waiting for GPS, only while GPS is enabled, less than 30 s have
        // passed and Wi-Fi is not connected. With GPS off or Wi-Fi connected, the first network
        // fix ends the request.
        if (isGpsEnabled() && !isTimedOut() && !isWifiConnected()) return;

        // This may deliver an earlier stored network fix rather than newLocation, if the earlier
        // one was judged better.
        finishWithLocation(lastNetworkLocation);
    }

    private boolean isWifiConnected() {
        try {
            ConnectivityManager connMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On Lollipop and later every network is checked; older releases query the Wi-Fi
            // network type directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connMan.getAllNetworks();
                for (Network network : networks) {
                    // A null NetworkInfo throws here and ends in the catch block, so the result is
                    // "not connected".
                    NetworkInfo networkInfo = connMan.getNetworkInfo(network);
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkInfo.isConnected()) return true;
                    }
                }
                return false;
            } else {
                return connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
        } catch (Exception e) {
            // Any failure while checking counts as Wi-Fi not connected.
            activity.logException("Could not check wifi state", e, false);
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void finishWithLocation(Location location) {
        // Closing the request here makes the pending timeout do nothing and lets the next
        // requestLocation register again.
        locationDelivered = true;
        requestTime = 0;

        // Stop listening for location updates
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Listeners are only ever registered with this permission, so without it there is
            // nothing to remove.
            locationManager.removeUpdates(this);
        }

        // Any delivered fix, including a network one, becomes the baseline that later GPS fixes
        // must beat.
        if (location != null) lastGpsLocation = location;

        Place point = toPlace(location);
        activity.deliverLocation(point);
    }


    /**
     * With requestTime at 0 the difference equals the current epoch time, so the method reports
     * true when no request is open.
     */
    private boolean isTimedOut() {
        long duration = System.currentTimeMillis() - requestTime;
        return duration >= 30000L;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        //not used
    }

    @Override
	public void onProviderEnabled(String provider) {
        //not used
	}

    @Override
    public void onProviderDisabled(String provider) {
        //not used
    }

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param oldLocation The current Location fix, to which you want to compare
     *                    the new one
     * @param newLocation The new Location that you want to evaluate
     */
    protected boolean isBetterLocation(Location oldLocation, Location newLocation) {
        // A missing old fix always loses, even to a null new one.
        if (oldLocation == null) return true;

        if (newLocation == null) return false;


        // Check whether the new location fix is newer or older (two minute threshold)
        long timeDelta = newLocation.getTime() - oldLocation.getTime();
        // Example: an old fix at time 0 and a new one at 150000 ms give a delta of 150000, which
        // is above 120000, so the new fix wins whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use
        // the new location
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - oldLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: new 250 against old 20 gives 230, which is significantly worse, so the new fix
        // loses even when it is newer and from the same provider. New 100 against old 20 gives 80,
        // and that newer same-provider fix still wins.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), oldLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }


    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null provider names count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public Place getLocation() {
        // Uses only cached fixes and starts no new request.
        Location location = getLastKnownLocation();

        return toPlace(location);
    }

    public Location getLastKnownLocation(){
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // If the cached GPS fix is null, the network fix is taken, even when that is null too.
        boolean betterLocation = isBetterLocation(lastLocation, networkLocation);
        if (betterLocation) {
            lastLocation = networkLocation;
        }
        return lastLocation;
    }

    @Override
    public boolean isAnyProviderEnabled(){
        // True when at least one of the network or GPS providers is enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onResumed() {
        // Called from LocationActivity.onResume. It hides the spinner even if a request is still
        // open.
        activity.hideProgress();
    }

}
