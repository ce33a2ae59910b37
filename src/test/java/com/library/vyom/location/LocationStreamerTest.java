/*
 * Drives LocationStreamer's static calls end to end under Robolectric. setUp grants fine location
 * and initialises the streamer before every test. Tests feed fixes into the shadowed
 * LocationManager, and the playservices stub clients turn them into task results and callbacks.
 * Each stream is subscribed through a TestObserver, and the main looper is idled so that queued
 * results are delivered before the assertions. One test swaps in a client whose tasks always fail,
 * to check that those failures reach the streams as errors.
 */
package com.library.vyom.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.library.vyom.location.datasource.LocationDataSource.LocationType;
import com.library.vyom.location.datasource.LocationGooglePlayServicesDataSource;
import com.library.vyom.location.entrypoint.LocationStreamer;
import com.library.vyom.location.entrypoint.LocationStreamerEntryPoint;
import com.library.vyom.location.models.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import playservices.ShadowGoogleApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import io.reactivex.observers.TestObserver;

/** Each public call of the library as an app makes it, with Robolectric's LocationManager as the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationStreamerTest {

    private Application app;
    /**
     * Robolectric's shadow of the system LocationManager. Tests use it to seed cached fixes,
     * simulate new ones, switch location off and inspect the registered listeners.
     */
    private ShadowLocationManager device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine permission is granted up front, so only the permission test runs into a
        // SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationStreamer.initialise(app);
    }

    @Test
    public void callsBeforeInitialiseThrowAndWorkAfterIt() throws Exception {
        // Clearing the private static field by reflection returns the streamer to its
        // uninitialised state, since setUp has already initialised it.
        Field entryPoint = LocationStreamer.class.getDeclaredField("locationStreamerEntryPoint");
        entryPoint.setAccessible(true);
        entryPoint.set(null, null);
        // assertThrows wraps the call itself, not a subscription, so the missing-initialise error
        // is thrown when the call is made rather than delivered through the stream.
        assertTrue(assertThrows(RuntimeException.class,
                () -> LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN))
                .getMessage().startsWith("You must initialize LocationStreamer"));
        assertTrue(assertThrows(RuntimeException.class,
                () -> LocationStreamer.getLocationUpdates(1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000))
                .getMessage().startsWith("You must initialize LocationStreamer"));
        LocationStreamer.initialise(app);
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, MapperUtilsTest.fix(LocationManager.GPS_PROVIDER, 1, 2, 1000));
        assertLocation(1, 2, lastKnown().assertComplete().values().get(0));

        // Every entry point instance sees an initialisation made through another.
        Method oneTime = LocationStreamerEntryPoint.class.getDeclaredMethod("getOneTimeLocation", LocationType.class);
        // The method is private, hence setAccessible. invoke wraps any exception in
        // InvocationTargetException, which fails the test, so the test passes only if the call
        // does not throw.
        oneTime.setAccessible(true);
        LocationStreamerEntryPoint.getInstance().setContext(app);
        oneTime.invoke(LocationStreamerEntryPoint.getInstance(), LocationType.LAST_KNOWN);
    }

    @Test
    public void lastKnownGivesTheDevicesNewestCachedFix() {
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MapperUtilsTest.fix(LocationManager.NETWORK_PROVIDER, 10, 20, 5000));
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, MapperUtilsTest.fix(LocationManager.GPS_PROVIDER, 11, 21, 3000));
        TestObserver<Location> observer = lastKnown();
        observer.assertComplete();
        assertLocation(10, 20, observer.values().get(0));
        assertEquals(5000, observer.values().get(0).getTime());
    }

    @Test
    public void freshWaitsForOneNewFixThenRemovesTheRequest() {
        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.FRESH).test();
        // Idling before any fix exists shows that the fresh request waits instead of completing
        // empty.
        idle();
        observer.assertNoValues();
        device.simulateLocation(MapperUtilsTest.fix(LocationManager.GPS_PROVIDER, 30, 40, 1000));
        idle();
        observer.assertComplete();
        assertLocation(30, 40, observer.values().get(0));
        // An empty listener list proves the one-shot request was removed after its single fix and
        // was not left running.
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void updatesStreamEveryFixUntilDisposed() {
        TestObserver<Location> observer = LocationStreamer.getLocationUpdates(
                1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000).test();
        // Both fixes arrive before the looper is idled. The stream must still emit each one, in
        // order, and stay open.
        device.simulateLocation(MapperUtilsTest.fix(LocationManager.GPS_PROVIDER, 1, 1, 1000));
        device.simulateLocation(MapperUtilsTest.fix(LocationManager.GPS_PROVIDER, 2, 2, 2000));
        idle();
        observer.assertValueCount(2).assertNotComplete();
        assertLocation(2, 2, observer.values().get(1));
        // Disposing the subscription, with nothing else, must unregister the device listener.
        observer.dispose();
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void settingsCheckIsTrueWhenLocationIsOnAndFailsWhenOff() {
        LocationGooglePlayServicesDataSource dataSource = new LocationGooglePlayServicesDataSource(app);
        // Robolectric's location starts enabled, so the stub's settings check succeeds.
        TestObserver<Boolean> on = dataSource.isLocationSettingOn().test();
        idle();
        on.assertValue(true);
        device.setLocationEnabled(false);
        TestObserver<Boolean> off = dataSource.isLocationSettingOn().test();
        idle();
        // With location off, the settings task fails, and the stream passes that ApiException on
        // instead of emitting false.
        off.assertError(ApiException.class);
    }

    @Test
    public void permissionAndCachedFixErrorsComeThroughTheStream() {
        // No cached fix is set in this test, so the stub's last-location task succeeds with null,
        // and the stream ends with this error.
        lastKnown().assertError(e -> "location returned was null".equals(e.getMessage()));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine permission is denied and coarse is not granted, so both the one-time call and the
        // update call end with SecurityException.
        lastKnown().assertError(SecurityException.class);
        // No idle is needed here: the failure reaches the observer when it subscribes.
        LocationStreamer.getLocationUpdates(1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000)
                .test().assertError(SecurityException.class);

        // Coarse alone is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MapperUtilsTest.fix(LocationManager.NETWORK_PROVIDER, 5, 6, 1000));
        assertLocation(5, 6, lastKnown().assertComplete().values().get(0));
    }

    @Test
    @Config(shadows = UnavailablePlayServices.class)
    public void playServicesFailuresEndTheStreamsWithTheirError() {
        // Under this shadow every task fails with API_NOT_CONNECTED, so the stream ends in
        // ApiException rather than with a null fix.
        lastKnown().assertError(ApiException.class);
        TestObserver<Location> fresh = LocationStreamer.getOneTimeLocation(LocationType.FRESH).test();
        TestObserver<Location> updates = LocationStreamer.getLocationUpdates(
                1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000).test();
        idle();
        // Fresh and update requests also fail, which shows that a failed registration task
        // surfaces as the stream's error.
        fresh.assertError(ApiException.class);
        updates.assertError(ApiException.class);
    }

    /** Play services that cannot serve this device: the tasks that the library awaits fail. */
    @Implements(FusedLocationProviderClient.class)
    public static class UnavailablePlayServices extends ShadowGoogleApi {
        /**
         * Tasks.forException gives a task that has already failed, so the failure is ready as soon
         * as listeners are added.
         */
        @Implementation
        protected Task<android.location.Location> getLastLocation() {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }
    }

    private TestObserver<Location> lastKnown() {
        // test() subscribes at once. Idling then lets work posted to the main looper, such as task
        // callbacks, run before the result is checked.
        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN).test();
        idle();
        return observer;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLocation(double latitude, double longitude, Location location) {
        // A delta of 0 works because coordinates pass through the mapping unchanged, so they must
        // compare exactly equal.
        assertEquals(latitude, location.getLatitude(), 0);
        assertEquals(longitude, location.getLongitude(), 0);
    }
}
