/*
 * Repository that passes location requests straight through to another LocationDataSource. Both
 * methods forward their arguments unchanged and return the delegate's Single or Observable as is,
 * so timing, threading and errors all come from the delegate. No state is kept beyond the one
 * delegate reference.
 */
package com.library.vyom.location.repository;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

public class LocationRepository implements LocationDataSource {

    @NonNull
    private LocationDataSource locationDataSource;

    /**
     * The annotation documents intent only; no null check happens here.
     */
    public LocationRepository(@NonNull LocationDataSource locationDataSource) {
        this.locationDataSource = locationDataSource;
    }

    @Override
    public Single<Location> getOneTimeLocation(LocationType locationType) {
        return locationDataSource.getOneTimeLocation(locationType);
    }

    /**
     * Arguments are forwarded in the same order, with no range checks or conversion.
     */
    @Override
    public Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int priority, int smallestDisplacement, long maxWaitTime) {
        return locationDataSource.getLocationUpdates(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, priority, smallestDisplacement, maxWaitTime);
    }
}
