/*
 * Builds a library Location from an android.location.Location in one static pass. Each optional
 * reading is copied only when the fix's has-flag reports it, and readings added in later Android
 * versions are gated on the running SDK. The device text and battery level come from the phone at
 * mapping time, not from the fix, and the context is used only for the battery lookup.
 */
package com.library.vyom.location.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.library.vyom.location.models.AdditionalLocationData;
import com.library.vyom.location.models.Location;

/**
 * Turns Android's fix into the library's Location. A value that the fix lacks, or that the
 * device's Android version can't give, stays null.
 */
public class MapperUtils {

    private MapperUtils() {
    }

    /**
     * The location must be non-null, since every step dereferences it. The result is always a new
     * object with its AdditionalLocationData set.
     */
    public static Location convertGoogleLocationObjectToAppLocationObject(Context context, android.location.Location location) {
        AdditionalLocationData data = new AdditionalLocationData();
        if (location.hasAccuracy())
            data.setAccuracy(location.getAccuracy());
        if (location.hasAltitude())
            data.setAltitude(location.getAltitude());
        if (location.hasBearing())
            data.setBearing(location.getBearing());
        if (location.hasSpeed())
            data.setSpeed(location.getSpeed());
        // The accessors for bearing, speed and vertical accuracy exist only from API 26, so on
        // older devices these three values stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (location.hasBearingAccuracy())
                data.setBearingAccuracyDegrees(location.getBearingAccuracyDegrees());
            if (location.hasSpeedAccuracy())
                data.setSpeedAccuracyMetersPerSecond(location.getSpeedAccuracyMetersPerSecond());
            if (location.hasVerticalAccuracy())
                data.setVerticalAccuracyMeters(location.getVerticalAccuracyMeters());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            data.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            data.setMock(location.isFromMockProvider());
        data.setProvider(location.getProvider());
        data.setDeviceString(Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")");
        data.setBatteryPercentage(getBatteryPercentage(context));

        Location appLocation = new Location();
        appLocation.setLatitude(location.getLatitude());
        appLocation.setLongitude(location.getLongitude());
        appLocation.setTime(location.getTime());
        appLocation.setAdditionalLocationData(data);
        return appLocation;
    }

    /**
     * Reads the sticky battery broadcast; null when the device has sent none or gives no level.
     */
    @Nullable
    private static Float getBatteryPercentage(Context context) {
        // A null receiver registers nothing; the call only returns the last sticky battery intent,
        // or null if none was sent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return null;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // When an extra is missing, getIntExtra gives the default of -1. A zero scale is also
        // rejected, because it would divide by zero.
        if (level < 0 || scale <= 0)
            return null;
        // Multiplying by 100f first keeps the fraction: a level of 30 on a scale of 60 gives 30 *
        // 100f / 60 = 50.0.
        return level * 100f / scale;
    }
}
