/*
 * Static facade over LocationStreamerEntryPoint. initialise must run first to build the location
 * source from an application context, and after that getOneTimeLocation and getLocationUpdates
 * forward their arguments unchanged. Calling either method before initialise throws at once
 * instead of returning an error stream.
 */
package com.library.vyom.location.entrypoint;

import android.annotation.SuppressLint;
import android.content.Context;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

public class LocationStreamer {

    /**
     * The field is static, so one entry point serves the whole process. It stays null until
     * initialise runs and is replaced on every later call.
     */
    @SuppressLint("StaticFieldLeak")
    @NonNull
    private static LocationStreamerEntryPoint locationStreamerEntryPoint;

    public LocationStreamer() {
    }

    /**
     * Passes the application context on, and calling this again rebuilds the data source and
     * repository.
     */
    public static void initialise(@NonNull Context context) {
        locationStreamerEntryPoint = LocationStreamerEntryPoint.getInstance();
        locationStreamerEntryPoint.setContext(context.getApplicationContext());
    }

    public static Single<Location> getOneTimeLocation(LocationDataSource.LocationType locationType) {
        checkInitialisationOrThrow();
        return locationStreamerEntryPoint.getOneTimeLocation(locationType);
    }


    public static Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds,
                                              long fastestUpdateIntervalInMilliSeconds,
                                              int priority, int smallestDisplacement, long maxWaitTime) {
        checkInitialisationOrThrow();
        return locationStreamerEntryPoint.getLocationUpdates(desiredUpdateIntervalInMilliSeconds,
                fastestUpdateIntervalInMilliSeconds, priority, smallestDisplacement, maxWaitTime);
    }

    /**
     * Throws synchronously at the call site, so this error is not delivered through any returned
     * stream.
     */
    private static void checkInitialisationOrThrow()  {
        if (locationStreamerEntryPoint == null) {
            throw new RuntimeException("You must initialize LocationStreamer before using it ! Please call LocationStreamer.initialise( Context context) " +
                    "to initialise.");
        }
    }

}
