/*
 * Checks the mapping from Android's Location to the library's, once on a fully filled fix and once
 * on a bare one. It runs under Robolectric so that Build, the sticky battery broadcast and the API
 * 26 setters are available. The helper fix() is shared with LocationStreamerTest. It ties
 * elapsed-realtime nanos to wall-clock time, so "newest by nanos" and "newest by time" agree.
 */
package com.library.vyom.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;

import com.library.vyom.location.models.AdditionalLocationData;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.utils.MapperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapperUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fullFixFillsEveryFieldAndTheBatteryLevel() {
        // MapperUtils reads this sticky broadcast back. Level 30 on scale 60 is expected below as
        // 30 * 100 / 60 = 50 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        android.location.Location fix = fix(LocationManager.GPS_PROVIDER, 1.5, 2.5, 7000);
        fix.setAccuracy(3f);
        fix.setAltitude(4d);
        fix.setBearing(5f);
        // These three setters, and the checks on them, hold only where the running SDK is API 26
        // or newer, because MapperUtils skips them below that.
        fix.setBearingAccuracyDegrees(6f);
        fix.setSpeed(7f);
        fix.setSpeedAccuracyMetersPerSecond(8f);
        fix.setVerticalAccuracyMeters(9f);
        fix.setMock(true);

        Location location = MapperUtils.convertGoogleLocationObjectToAppLocationObject(app, fix);

        assertEquals(1.5, location.getLatitude(), 0);
        assertEquals(2.5, location.getLongitude(), 0);
        assertEquals(7000, location.getTime());
        AdditionalLocationData data = location.getAdditionalLocationData();
        assertEquals(3f, data.getAccuracy(), 0);
        assertEquals(4d, data.getAltitude(), 0);
        assertEquals(5f, data.getBearing(), 0);
        assertEquals(6f, data.getBearingAccuracyDegrees(), 0);
        assertEquals(7f, data.getSpeed(), 0);
        assertEquals(8f, data.getSpeedAccuracyMetersPerSecond(), 0);
        assertEquals(9f, data.getVerticalAccuracyMeters(), 0);
        // fix() was given 7000 ms and stored it as 7000 * 1,000,000 = 7,000,000,000 ns.
        assertEquals(Long.valueOf(7_000_000_000L), data.getElapsedRealtimeNanos());
        assertEquals(LocationManager.GPS_PROVIDER, data.getProvider());
        assertTrue(data.getMock());
        // Only the model is checked, because the full string also holds the manufacturer and the
        // release.
        assertTrue(data.getDeviceString().contains(Build.MODEL));
        assertEquals(50f, data.getBatteryPercentage(), 0);
    }

    @Test
    public void valuesTheFixOrDeviceLacksStayNull() {
        // A bare Location has no has-flags set and is not a mock. No battery broadcast is sent in
        // this test, so the battery level is null too.
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);

        AdditionalLocationData data = MapperUtils.convertGoogleLocationObjectToAppLocationObject(app, fix)
                .getAdditionalLocationData();

        assertNull(data.getAccuracy());
        assertNull(data.getAltitude());
        assertNull(data.getBearing());
        assertNull(data.getBearingAccuracyDegrees());
        assertNull(data.getSpeed());
        assertNull(data.getSpeedAccuracyMetersPerSecond());
        assertNull(data.getVerticalAccuracyMeters());
        assertFalse(data.getMock());
        assertNull(data.getBatteryPercentage());
    }

    /**
     * Package-private so that LocationStreamerTest can build device fixes with it. Nanos are
     * derived from millis, so 1000 ms gives 1,000,000,000 ns.
     */
    static android.location.Location fix(String provider, double latitude, double longitude, long millis) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(millis);
        location.setElapsedRealtimeNanos(millis * 1_000_000L);
        return location;
    }
}
