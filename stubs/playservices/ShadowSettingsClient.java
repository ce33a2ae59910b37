/*
 * Stand-in for Google Play services' settings client, for Robolectric runs only: the service app
 * on a phone is absent here, so the check is answered from Android's LocationManager. It is no
 * part of the library's jar.
 */
package playservices;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SettingsClient.class)
public class ShadowSettingsClient extends ShadowGoogleApi {

    /** Succeeds while the device's location is on; the stand-in has no dialog that could turn it on. */
    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored and only whether location is on counts, whereas the real client
        // checks what the request's priorities need.
        if (locationManager().isLocationEnabled())
            return Tasks.forResult(new LocationSettingsResponse());
        return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
    }
}
