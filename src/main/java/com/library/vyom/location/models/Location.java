/*
 * Holds one fix in plain mutable fields with no checks. Until they are set, the coordinates and
 * time are 0 and the additional data is null.
 */
package com.library.vyom.location.models;

/**
 * A fix as the library hands it out: where, when (milliseconds since the epoch), and the rest of
 * what the fix and the device tell in AdditionalLocationData.
 */
public class Location {
    private double latitude;
    private double longitude;
    private long time;
    /**
     * Null until it is set. MapperUtils always fills it.
     */
    private AdditionalLocationData additionalLocationData;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public AdditionalLocationData getAdditionalLocationData() {
        return additionalLocationData;
    }

    public void setAdditionalLocationData(AdditionalLocationData additionalLocationData) {
        this.additionalLocationData = additionalLocationData;
    }
}
