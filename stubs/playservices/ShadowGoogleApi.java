/*
 * Stand-in for Google Play services, for Robolectric runs only: the service app on a phone is
 * absent here. It is no part of the library's jar. This shadow keeps GoogleApi's constructor from
 * binding to that service and only keeps the context for the clients' stand-ins.
 */
package playservices;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApi.class)
public class ShadowGoogleApi {

    protected Context context;

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
        this.context = context;
    }

    /** The device's receiver, which Robolectric simulates. */
    protected LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
