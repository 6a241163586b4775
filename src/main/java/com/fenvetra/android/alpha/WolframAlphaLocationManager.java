package com.fenvetra.android.alpha;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.ListIterator;

/**
 * This class manages the updating of the device's location.  Updates can either run
 * continuously, or be driven by a handler loop that alternates between a search period
 * and a sleep period.
 */
public class WolframAlphaLocationManager implements Runnable, LocationListener {

    /**
     * Eager singleton behind a private constructor. Its Handler is created at class load, so it
     * runs on the looper of the thread that first touches this class.
     */
    private static WolframAlphaLocationManager instance = new WolframAlphaLocationManager();
    private boolean mPauseLocationUpdates;

    public static WolframAlphaLocationManager getInstance() {
        return instance;
    }

    // Update types.
    public final int UPDATE_ONCE = 2;
    /**
     * Every type except continuous runs the handler loop in run().
     */
    private final int UPDATE_CONTINUOUSLY = 0;

    private final int UPDATE_OCCASIONALLY = 1;

    // Sleep interval between searches, in milliseconds.
    private final int OCCASIONAL_INTERVAL = 600000;

    // Length of a search period, in milliseconds; afterwards updates are removed and a new sleep is scheduled.
    private final int OCCASIONAL_SEARCH_TIMEOUT = 30000;
    // Whether to fetch the location from the location provider or not.
    private boolean useLocation = false;

    /**
     * In the loop, true means the next run() starts a search. False means it ends the search and
     * sleeps.
     */
    private boolean mFindLocationInHandler = true;

    // The criteria for getting a geographical location from a provider.
    private Criteria mLocationProviderCriteria = null;

    // The handler that drives the periodic search/sleep loop in run().
    private Handler mHandler = new Handler();

    // Whether to update the location once, occasionally or continuously.
    private int mUpdateType = -1;

    private int DEFAULT_LOCATION_INTERVAL = 1;

    // The LocationManager to handle the location updates of the device (must be initialized before use).
    private LocationManager mLocationManager = null;

    /**
     * Initialize the provider criteria.
     */
    private WolframAlphaLocationManager() {

        mLocationProviderCriteria = new Criteria();
        // Used by both getLocation and requestLocationUpdates. Altitude, bearing and speed are not
        // needed.
        mLocationProviderCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mLocationProviderCriteria.setAltitudeRequired(false);
        mLocationProviderCriteria.setBearingRequired(false);
        mLocationProviderCriteria.setSpeedRequired(false);
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(int updateType) {
        // Setting the current type again is a no-op, so the loop is not restarted.
        if (mUpdateType != updateType) {
            mUpdateType = updateType;
            if (updateType == UPDATE_CONTINUOUSLY) {

                mFindLocationInHandler = false;

                // Turn off updates before turning them back on on the next line.
                requestLocationUpdates(false);
                requestLocationUpdates(true);
            } else {
                // Reset the pause flag and restart the handler loop with a search.
                mPauseLocationUpdates = false;
                mFindLocationInHandler = true;
                // Drops any pending callback before starting, so only one chain of posts drives
                // the loop.
                mHandler.removeCallbacks(this);
                run();
            }
        }
    }

    /**
     * requestLocationUpdates does nothing while this is unset.
     */
    public void initialize(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    /**
     * Whether to use the current location or not.
     * @return
     */
    public boolean isLocationEnabled() {
        return useLocation;
    }

    /**
     * Whether to use the current location or not.
     *
     * Enabling it turns on the provider location updates.
     */
    public void setLocationEnabled(boolean useLoc) {
        // Disabling only clears the flag. Registered updates stay until the next
        // requestLocationUpdates call, which removes them because the flag is off.
        if (useLocation != useLoc) {
            if (useLoc == true) {
                // Restart updates immediately when continuous, otherwise let the handler loop search next time.
                if (mUpdateType == UPDATE_CONTINUOUSLY) {
                    requestLocationUpdates(false);
                    requestLocationUpdates(true);
                }
                else {
                    // In loop modes the search waits for the next scheduled run(), which can be up
                    // to 600 000 ms away.
                    mFindLocationInHandler = true;
                }
            }
        }
        useLocation = useLoc;
    }

    /**
     * Returns the last known location of the best provider, or, if it has none,
     * of the first provider (searching from the end of the list) that has one.
     * Returns null if location is disabled or no location is known.
     */
    public Location getLocation() {

        Location loc = null;

        if (useLocation) {
            List<String> providers = mLocationManager.getAllProviders();

            String provider = mLocationManager.getBestProvider(mLocationProviderCriteria, true);
            // If no enabled provider matches, null is returned and there is no fallback.
            if (provider != null) {
                loc = mLocationManager.getLastKnownLocation(provider);
                if (loc == null) {
                    // If the best provider does not have anything, start from the last provider.
                    ListIterator<String> reverseIter = providers.listIterator(providers.size());

                    while (reverseIter.hasPrevious()) {
                        loc = mLocationManager.getLastKnownLocation(reverseIter.previous());
                        if (loc != null) {
                            break;
                        }
                    }
                }
            }
        }
        return loc;
    }

    /**
     * Handler loop for non-continuous update types: alternates between a search period,
     * during which location updates are requested, and a sleep period, during which they
     * are removed.
     */
    @Override
    public void run() {

        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            return;
        }

        // While paused, no search starts. The loop still removes updates and sleeps, ticking every
        // 600 000 ms.
        if (mFindLocationInHandler && !mPauseLocationUpdates) {

            // Start looking to get a geo fix from the provider.
            requestLocationUpdates(true);

            // Switch from search to sleep mode after the search timeout.
            mFindLocationInHandler = false;

            // Occasional cycle: a 30 000 ms search plus a 600 000 ms sleep gives one search every
            // 630 s.
            mHandler.postDelayed(this, OCCASIONAL_SEARCH_TIMEOUT);

            return;
        }

        // Stop looking to get a geo fix from the provider.
        requestLocationUpdates(false);

        // In occasional mode, search again after the sleep interval.
        if (mUpdateType == UPDATE_OCCASIONALLY) {
            mFindLocationInHandler = true;
        }

        mHandler.postDelayed(this, OCCASIONAL_INTERVAL);
    }

    /**
     * Request location updates from the best enabled provider, or remove location updates.
     */
    private void requestLocationUpdates(boolean aquireLocation) {
        if (mLocationManager != null) {
            // When location is disabled, a request to acquire also removes updates.
            if (isLocationEnabled() && aquireLocation) {
                String providerName =
                        mLocationManager.getBestProvider(mLocationProviderCriteria, true);

                // With no enabled provider, nothing new is requested.
                if (providerName != null) {
                    // Minimum interval 10 seconds, minimum distance of 10 meters.
                    mLocationManager.requestLocationUpdates(providerName, 10000, 10, this);
                }
            } else {
                mLocationManager.removeUpdates(this);
            }
        }
    }

    public void startLocationUpdates() {
        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            requestLocationUpdates(true);
        }
        else {
            mHandler.removeCallbacks(this);
            run();
        }
    }

    public void pauseLocationUpdates() {
        // In loop modes the pause is only checked at the next run(), so a search in progress lasts
        // until its timeout.
        mPauseLocationUpdates = true;
        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            requestLocationUpdates(false);
        }
    }

    public void resumeLocationUpdates() {
        // In loop modes resuming doesn't search at once. The next run() does, if a search is due.
        mPauseLocationUpdates = false;
        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            requestLocationUpdates(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Nothing for now.
    }

    @Override
    public void onProviderDisabled(String provider) {
        // In continuous mode, a provider change re-registers with whichever provider is best now.
        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            requestLocationUpdates(true);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (mUpdateType == UPDATE_CONTINUOUSLY) {
            requestLocationUpdates(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Doesn't do anything at the moment.
    }

    public int getDefaultLocationInterval() {
        return DEFAULT_LOCATION_INTERVAL;
    }
}
