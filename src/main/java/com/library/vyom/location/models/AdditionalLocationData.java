/*
 * Mutable holder for optional details that can accompany a location reading, plus two device
 * fields. Each field has a plain getter and setter that store or return the value unchanged, with
 * no validation, conversion or defaults. All fields are boxed types, so a freshly built object
 * returns null from every getter until a setter is called, and null means the value was never
 * supplied.
 */
package com.library.vyom.location.models;

import android.support.annotation.Nullable;

/**
 * Fields are independent of each other; setting one never changes or checks another.
 */
public class AdditionalLocationData {
    @Nullable
    private Float accuracy;
    @Nullable
    private Double altitude;
    @Nullable
    private Float bearing;
    @Nullable
    private Float bearingAccuracyDegrees;
    /**
     * Boxed Long rather than long so an unset value stays null instead of reading as zero.
     */
    @Nullable
    private Long elapsedRealtimeNanos;
    @Nullable
    private String provider;
    @Nullable
    private Float speed;
    @Nullable
    private Float speedAccuracyMetersPerSecond;
    @Nullable
    private Float verticalAccuracyMeters;

    /**
     * Accessed through getMock and setMock; null, true and false are three distinct states.
     */
    @Nullable
    private Boolean isMock;
    private String deviceString;
    private Float batteryPercentage;

    @Nullable
    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(@Nullable Float accuracy) {
        this.accuracy = accuracy;
    }

    @Nullable
    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(@Nullable Double altitude) {
        this.altitude = altitude;
    }

    @Nullable
    public Float getBearing() {
        return bearing;
    }

    public void setBearing(@Nullable Float bearing) {
        this.bearing = bearing;
    }

    @Nullable
    public Float getBearingAccuracyDegrees() {
        return bearingAccuracyDegrees;
    }

    public void setBearingAccuracyDegrees(@Nullable Float bearingAccuracyDegrees) {
        this.bearingAccuracyDegrees = bearingAccuracyDegrees;
    }

    @Nullable
    public Long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public void setElapsedRealtimeNanos(@Nullable Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    @Nullable
    public String getProvider() {
        return provider;
    }

    public void setProvider(@Nullable String provider) {
        this.provider = provider;
    }

    @Nullable
    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(@Nullable Float speed) {
        this.speed = speed;
    }

    @Nullable
    public Float getSpeedAccuracyMetersPerSecond() {
        return speedAccuracyMetersPerSecond;
    }

    public void setSpeedAccuracyMetersPerSecond(@Nullable Float speedAccuracyMetersPerSecond) {
        this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
    }

    @Nullable
    public Float getVerticalAccuracyMeters() {
        return verticalAccuracyMeters;
    }

    public void setVerticalAccuracyMeters(@Nullable Float verticalAccuracyMeters) {
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

    /**
     * Returns the boxed Boolean as stored, so callers unboxing it to boolean get a
     * NullPointerException when it was never set.
     */
    public Boolean getMock() {
        return isMock;
    }

    public void setMock(Boolean mock) {
        isMock = mock;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public Float getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(Float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }
}
