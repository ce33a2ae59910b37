/*
 * Implements LocationDataSource on the fused location provider and turns its task and callback
 * results into RxJava streams of the app's Location model. Both public request methods first check
 * that fine or coarse permission is granted. If neither is granted they return an error stream
 * carrying a SecurityException. Continuous updates and fresh one-time fixes share
 * getLocationUpdatesObservable, which builds a LocationRequest, registers a callback that feeds a
 * PublishSubject, and removes that callback when the subscriber disposes. Last-known lookups and
 * the settings check instead bridge a single Task to a subject and convert it with singleOrError.
 * Every platform location is converted through MapperUtils using the stored application context.
 */
package com.library.vyom.location.datasource;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.utils.MapperUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class LocationGooglePlayServicesDataSource implements LocationDataSource {

    /**
     * Created once in the constructor and shared by every request, so the client that registers a
     * callback is the same one that later removes it.
     */
    @NonNull
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Holds the application context, which is used for the permission checks, the settings client
     * and every MapperUtils conversion.
     */
    @NonNull
    private Context context;

    public LocationGooglePlayServicesDataSource(@NonNull Context context) {
        this.context = context.getApplicationContext();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Resolves to one Location. LAST_KNOWN reads the provider's cached fix, and any other value
     * starts a single-update high-accuracy request and waits for its first result.
     */
    @Override
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public Single<Location> getOneTimeLocation(final LocationType locationType) {
        // One of the two permissions is enough, so the call fails only when both fine and coarse
        // are denied.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The denial is returned as an error Single instead of being thrown, so it reaches the
            // subscriber's error handler.
            return Single.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }

        // locationType must be non-null, because a null value throws a NullPointerException here
        // before any request starts.
        if (locationType.equals(LocationType.LAST_KNOWN)) {
            return getLastKnownLocationSingle();
        } else {
            // The request uses a 1000 ms interval and fastest interval, zero displacement, a 1000
            // ms maximum wait and one update. take(1) completes after the first item and disposes
            // upstream, which triggers removeLocationUpdates, and singleOrError turns that item
            // into the Single's value.
            return getLocationUpdatesOnce(1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000)
                    .take(1)
                    .singleOrError();
        }
    }

    /**
     * Arguments go straight into the LocationRequest with no cap on the number of updates, so the
     * stream runs until the subscriber disposes or the request fails.
     */
    @Override
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds,
                                                   long fastestUpdateIntervalInMilliSeconds,
                                                   int priority, int smallestDisplacement, long maxWaitTime) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Observable.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }
        return getLocationUpdatesObservable(desiredUpdateIntervalInMilliSeconds,
                fastestUpdateIntervalInMilliSeconds,
                priority,
                smallestDisplacement,
                maxWaitTime,
                false);
    }

    /**
     * Takes the same path as getLocationUpdates but passes onlyOnce=true, which caps the request
     * at one update. The returned Observable still does not complete after that update, which is
     * why getOneTimeLocation adds take(1).
     */
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private Observable<Location> getLocationUpdatesOnce(long desiredUpdateIntervalInMilliSeconds,
                                                        long fastestUpdateIntervalInMilliSeconds,
                                                        int priority, int smallestDisplacement, long maxWaitTime) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Observable.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }
        return getLocationUpdatesObservable(desiredUpdateIntervalInMilliSeconds,
                fastestUpdateIntervalInMilliSeconds,
                priority,
                smallestDisplacement,
                maxWaitTime,
                true);
    }

    @SuppressLint("MissingPermission")
    private Observable<Location> getLocationUpdatesObservable(long desiredUpdateIntervalInMilliSeconds,
                                                             long fastestUpdateIntervalInMilliSeconds,
                                                             int priority,
                                                             int smallestDisplacement,
                                                             long maxWaitTime,
                                                             boolean onlyOnce) {
        LocationRequest locationRequest = createLocationRequest(desiredUpdateIntervalInMilliSeconds,
                fastestUpdateIntervalInMilliSeconds,
                priority,
                smallestDisplacement,
                maxWaitTime,
                onlyOnce);

        // A new subject per call keeps each request's updates and errors separate. Being a
        // PublishSubject, it forwards only items that arrive after a subscriber has attached.
        PublishSubject<Location> locationUpdatesPublishSubject = PublishSubject.create();

        LocationCallback locationCallback = getLocationCallback(locationUpdatesPublishSubject);

        // The request is registered when this method runs, not on subscription, and a registration
        // failure is forwarded to the subject as onError.
        fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null)
                .addOnFailureListener(locationUpdatesPublishSubject::onError);

        // The subject never completes by itself, so this stream ends only when the request fails
        // or the subscriber disposes, and disposing is the one place the callback is removed.
        return locationUpdatesPublishSubject
                .doOnDispose(() -> fusedLocationProviderClient.removeLocationUpdates(locationCallback));
    }

    private LocationSettingsRequest createLocationSettingsRequest(LocationRequest locationRequest) {
        return new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
    }

    /**
     * Uses a LocationRequest with library defaults, so isLocationSettingOn() checks the settings
     * without any caller-specific priority or interval.
     */
    private LocationSettingsRequest createSimpleLocationSettingsRequest() {
        return new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest())
                .build();
    }

    /**
     * Copies each argument unchanged onto a new LocationRequest. For example, a FRESH fix passes
     * 1000, 1000, PRIORITY_HIGH_ACCURACY, 0, 1000 and true.
     */
    private LocationRequest createLocationRequest(long desiredUpdateIntervalInMilliSeconds,
                                                  long fastestUpdateIntervalInMilliSeconds,
                                                  int priority,
                                                  int smallestDisplacement,
                                                  long maxWaitTime,
                                                  boolean onlyOnce) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(desiredUpdateIntervalInMilliSeconds);
        locationRequest.setFastestInterval(fastestUpdateIntervalInMilliSeconds);
        locationRequest.setPriority(priority);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
        locationRequest.setMaxWaitTime(maxWaitTime);
        // Without onlyOnce the number of updates is left unset, so updates keep arriving until the
        // callback is removed.
        if (onlyOnce)
            locationRequest.setNumUpdates(1);
        return locationRequest;
    }

    /**
     * Bridges the getLastLocation task to a Single. A non-null fix becomes onNext followed by
     * onComplete, and a null fix or a task failure becomes an error.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private Single<Location> getLastKnownLocationSingle() {
        final PublishSubject<Location> singleLocationPublishSubject = PublishSubject.create();
        Task<android.location.Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<android.location.Location>() {
            @Override
            public void onSuccess(android.location.Location location) {
                // The provider can report no cached fix, and RxJava 2 forbids null emissions, so
                // null is turned into an error.
                if(location!=null){
                    singleLocationPublishSubject.onNext(MapperUtils.convertGoogleLocationObjectToAppLocationObject(
                            context,
                            location));
                    // onComplete is required, because singleOrError emits its value only once the
                    // source completes.
                    singleLocationPublishSubject.onComplete();
                }else{
                    singleLocationPublishSubject.onError(new RuntimeException("location returned was null"));
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@android.support.annotation.NonNull Exception e) {
                singleLocationPublishSubject.onError(e);
            }
        });
        return singleLocationPublishSubject.singleOrError();
    }

    /**
     * Resolves to true when the settings check succeeds, otherwise to an error carrying the task's
     * exception, so false is never emitted.
     */
    private Single<Boolean> isLocationSettingOn(LocationSettingsRequest locationSettingsRequest) {
        final BehaviorSubject<Boolean> locationSettingSubject = BehaviorSubject.create();
        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(locationSettingsResponse -> {
            locationSettingSubject.onNext(true);
            locationSettingSubject.onComplete();
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@android.support.annotation.NonNull Exception e) {
                locationSettingSubject.onError(e);
            }
        });
        return locationSettingSubject.singleOrError();
    }

    /**
     * Checks settings against default request parameters, and any failure arrives as an error, not
     * as false.
     */
    public Single<Boolean> isLocationSettingOn() {
        return isLocationSettingOn(createSimpleLocationSettingsRequest());
    }

    /**
     * A single result can hold several locations, and each one is mapped and emitted to the given
     * subject in list order.
     */
    private LocationCallback getLocationCallback(PublishSubject<Location> locationUpdatesPublishSubject) {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                for (android.location.Location location : locationResult.getLocations()) {
                    locationUpdatesPublishSubject.onNext(MapperUtils.convertGoogleLocationObjectToAppLocationObject(context, location));
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Availability changes are only logged and never reach the stream.
                Log.d("googleplay",""+locationAvailability.isLocationAvailable());
            }
        };
    }



}
