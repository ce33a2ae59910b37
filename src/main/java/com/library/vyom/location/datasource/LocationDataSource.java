/*
 * Defines the contract for location sources: one fix chosen by LocationType, or a continuing
 * stream of updates shaped by interval, priority, minimum displacement and maximum wait arguments.
 */
package com.library.vyom.location.datasource;

import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface LocationDataSource {

    enum LocationType {
        LAST_KNOWN, FRESH
    }

    Single<Location> getOneTimeLocation(final LocationType locationType);

    Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds,
                                                   long fastestUpdateIntervalInMilliSeconds,
                                                   int priority, int smallestDisplacement, long maxWaitTime);

}
