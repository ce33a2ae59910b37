/*
 * Stand-in for Google Play services' fused location provider, for Robolectric runs only: the
 * service app on a phone is absent here, so the calls that the library makes are answered from
 * Android's LocationManager. It is no part of the library's jar.
 */
package playservices;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient extends ShadowGoogleApi {

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    /** The newest fix of any provider, or a null result when the device has none. */
    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos()))
                newest = location;
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers on the provider that the request's priority names; LocationManager applies its
     * interval and smallest displacement, and this counts its number of updates.
     */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Priority alone picks a single LocationManager provider, so balanced and low-power
        // requests both use the network provider. The real fused client blends its sources
        // instead.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : request.getPriority() == LocationRequest.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            private int updatesLeft = request.getNumUpdates();

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (--updatesLeft == 0)
                    removeLocationUpdates(callback);
            }
        };
        listeners.put(callback, listener);
        // Only the interval and smallest displacement are passed on. The request's fastest
        // interval is ignored here, although the real client honours it.
        locationManager().requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                listener, looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
