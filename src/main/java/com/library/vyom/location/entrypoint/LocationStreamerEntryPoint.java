/*
 * Builds the location stack and forwards requests to it. setContext creates a
 * LocationGooglePlayServicesDataSource and wraps it in a LocationRepository, and both request
 * methods delegate to that repository after confirming setup. The request methods are
 * package-private, so they are reached only from this package, for example through
 * LocationStreamer.
 */
package com.library.vyom.location.entrypoint;

import android.content.Context;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.datasource.LocationGooglePlayServicesDataSource;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.repository.LocationRepository;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

/**
 * getInstance returns a new object on every call, but mContext and locationRepository are static,
 * so the most recent setContext wins for all instances.
 */
public class LocationStreamerEntryPoint {

    /**
     * Assigned only in setContext, together with locationRepository, so a non-null value also
     * means the repository exists.
     */
    @NonNull
    private static Context mContext;
    @NonNull
    private static LocationRepository locationRepository;

    private LocationStreamerEntryPoint() {
    }

    /**
     * Each call replaces the data source and repository seen by every instance, so later requests
     * use the newest context.
     */
    public void setContext(@NonNull Context context) {
        mContext = context;
        LocationDataSource locationDataSource = new LocationGooglePlayServicesDataSource(context);
        locationRepository = new LocationRepository(locationDataSource);
    }

    public static LocationStreamerEntryPoint getInstance() {
        return new LocationStreamerEntryPoint();
    }

    Single<Location> getOneTimeLocation(LocationDataSource.LocationType locationType) {
        checkInitialisationOrThrow();
        return locationRepository.getOneTimeLocation(locationType);
    }


    Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds,
                                            long fastestUpdateIntervalInMilliSeconds,
                                            int priority, int smallestDisplacement, long maxWaitTime) {
        checkInitialisationOrThrow();
        return locationRepository.getLocationUpdates(desiredUpdateIntervalInMilliSeconds,
                fastestUpdateIntervalInMilliSeconds, priority, smallestDisplacement, maxWaitTime);
    }

    /**
     * Checks only mContext and relies on setContext assigning both static fields together.
     */
    private void checkInitialisationOrThrow()  {
        if (mContext == null) {
            throw new RuntimeException("You must initialize LocationStreamer before using it ! Please call LocationStreamer.initialise( Context context) " +
                    "to initialise.");
        }
    }

}
