/*
 * Singleton that wraps Android's LocationManager and registers itself as the listener for location
 * updates from the best enabled provider. initialize must supply the LocationManager before any
 * request can take effect. In UPDATE_CONTINUOUSLY mode it stays registered until location is
 * disabled or paused. In other modes run() reposts itself on mHandler, switching between a short
 * search and a long idle period. The mode, useLocation, mFindLocationInHandler and
 * mPauseLocationUpdates are shared state that decide what each run() does, and getLocation reads
 * cached last-known fixes.
 */
package com.fenvetra.android.alpha.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.ListIterator;

/**
 * WolframAlphaLocationManager is used to obtain location updates from GPS or network.
 *
 *
 */

public class WolframAlphaLocationManager implements Runnable, LocationListener {
    public final int UPDATE_ONCE = 2;

    private final int UPDATE_CONTINUOUSLY = 0;
    private final int UPDATE_OCCASIONALLY = 1;
    /**
     * 600000 ms, so the idle period between searches is ten minutes.
     */
    private final int OCCASIONAL_INTERVAL = 10*60*1000;
    /**
     * 30000 ms, so a search stays registered for thirty seconds before run() removes it.
     */
    private final int OCCASIONAL_SEARCH_TIMEOUT = 30*1000;

    /**
     * Created eagerly; the no-argument Handler binds to the Looper of the thread that loads this
     * class.
     */
    private static WolframAlphaLocationManager instance = new WolframAlphaLocationManager();
    private boolean useLocation = false;
    /**
     * When true the next run() starts a search; when false it ends one.
     */
    private boolean mFindLocationInHandler = true; //Should the handler method look for a new location

    private Criteria mLocationProviderCriteria = null;
    private Handler mHandler = new Handler();

    /**
     * -1 matches no mode constant, so until a type is set the handler path behaves like
     * UPDATE_ONCE.
     */
    private int mUpdateType = -1;
    private boolean mPauseLocationUpdates;
    private int DEFAULT_LOCATION_INTERVAL = 1;
    private LocationManager mLocationManager = null;

    private WolframAlphaLocationManager()
    {
        // Set the criteria for location use
        mLocationProviderCriteria = new Criteria();
        mLocationProviderCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mLocationProviderCriteria.setAltitudeRequired(false);
        mLocationProviderCriteria.setBearingRequired(false);
        mLocationProviderCriteria.setSpeedRequired(false);
    }
    public static WolframAlphaLocationManager getInstance() {
        return instance;
    }


    public int getUpdateType()
    {
        return mUpdateType;
    }

    public void setUpdateType(int newUpdateType)
    {
        // Setting the current type again does nothing, so no second handler cycle is started.
        if (mUpdateType != newUpdateType)
        {
            mUpdateType = newUpdateType;

            if (mUpdateType == UPDATE_CONTINUOUSLY)
            {
                // Removing before registering leaves one registration, on whichever provider is
                // best now.
                mFindLocationInHandler = false;
                requestLocationUpdates(false);
                requestLocationUpdates(true);
            }
            else
            {
                mPauseLocationUpdates = false;
                mFindLocationInHandler = true;
                // Cancelling the pending run() before calling it directly keeps only one cycle
                // queued.
                mHandler.removeCallbacks(this);
                run();
            }

        }
    }


    /**
     * requestLocationUpdates silently returns while this is null, and getLocation dereferences it
     * whenever location is enabled.
     */
    public void initialize(LocationManager milocationManager)
    {
        mLocationManager = milocationManager;
    }

    public boolean isLocationEnabled()
    {
        return useLocation;
    }

    public void setLocationEnabled(boolean enabled)
    {
        if (useLocation != enabled)
        {
            useLocation = enabled;
            if (enabled)
            {
                if (mUpdateType == UPDATE_CONTINUOUSLY)
                {
                    requestLocationUpdates(false);
                    requestLocationUpdates(true);
                }
                else
                {
                    // In handler modes, enabling only arms the next run(); it does not start a
                    // search itself.
                    mFindLocationInHandler = true;
                }
            }
            else
            {
                requestLocationUpdates(false);
            }
        }
    }


    /**
     * Retrieves user's current location, using Android's LocationManager
     *
     * @return null if no provider is enabled
     */
    public Location getLocation() {

        Location location = null;

        if (useLocation)
        {
            List<String> matchingProviders = mLocationManager.getAllProviders();
            String rv = mLocationManager.getBestProvider(mLocationProviderCriteria, true);


            if (rv != null) {
                location = mLocationManager.getLastKnownLocation(rv);

                // If the best provider failed, try going through them in the reverse order, until a successful get occurs
                if (location == null) {
                    // Fallback walks all providers from last to first, so the best provider may be
                    // queried a second time.
                    ListIterator<String> it = matchingProviders.listIterator(matchingProviders.size());
                    while (location == null && it.hasPrevious())
                        location = mLocationManager.getLastKnownLocation(it.previous());
                }
            }
        }


        return location;
    }

    @Override
    public void onLocationChanged(Location location){
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            // Re-registering recomputes the best provider after its availability changed.
            requestLocationUpdates(true);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            requestLocationUpdates(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Registers only when location is enabled and newUpdate is true; every other case removes all
     * updates for this listener.
     */
    private void requestLocationUpdates(boolean newUpdate)
    {
        if (mLocationManager == null)
        {
            return;
        }

        if (isLocationEnabled() && newUpdate)
        {
            String rv = mLocationManager.getBestProvider(mLocationProviderCriteria, true);

            if (rv != null) {
                // Minimum of 10000 ms and 10 m between updates.
                mLocationManager.requestLocationUpdates(rv, 10000L, 10.0F, this);
            }
        }
        else
        {
            mLocationManager.removeUpdates(this);
        }

    }


    public void startLocationUpdates()
    {
        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            requestLocationUpdates(true);
        }
        else
        {
            // Cancelling first keeps run() from being queued twice.
            mHandler.removeCallbacks(this);
            run();
        }
    }

    @Override
    public void run() {
        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            // Continuous mode relies on the listener registration alone, so returning without
            // reposting ends the handler cycle.
            return;
        }


        // Occasional trace: at 0 s register and post 30 s; at 30 s remove, rearm and post 10 min;
        // at 10 min 30 s search again. In UPDATE_ONCE the flag is never rearmed, so later runs
        // only remove and repost.
        if (mFindLocationInHandler && !mPauseLocationUpdates)
        {
            requestLocationUpdates(true);
            mFindLocationInHandler = false;
            mHandler.postDelayed(this, OCCASIONAL_SEARCH_TIMEOUT);
        }
        else
        {
            requestLocationUpdates(false);

            if (mUpdateType == UPDATE_OCCASIONALLY)
            {
                mFindLocationInHandler = true;
            }

            mHandler.postDelayed(this, OCCASIONAL_INTERVAL);
        }

    }

    public void pauseLocationUpdates()
    {
        // In handler modes the pause takes effect at the next run(), which then takes the remove
        // branch.
        mPauseLocationUpdates = true;

        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            requestLocationUpdates(false);
        }
    }


    public void resumeLocationUpdates()
    {
        mPauseLocationUpdates = false;

        if (mUpdateType == UPDATE_CONTINUOUSLY)
        {
            requestLocationUpdates(true);
        }
    }


    public int getDefaultLocationInterval()
    {
        return DEFAULT_LOCATION_INTERVAL;
    }
}
