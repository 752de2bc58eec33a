package com.samsung.location.monitor;

import android.location.Location;

/**
 * It is a class for providing Location data
 *
 */
public class LocationMonitorResult {
    /**
     * {@link android.location.Location Location} class object containing Geo-location data
     */
    public Location location = null;

    /**
     * Total moving distance
     */
    public float totalDistance = 0;

    /**
     * Moving distance when device is moving up hill.
     */
    public float inclineDistance = 0;

    /**
     * Moving distance when device is moving down hill.
     */
    public float declineDistance = 0;

    /**
     * Moving distance excluding {@link #inclineDistance inclineDistance} and 
     * {@link #declineDistance declineDistance}. It can be zero.
     */
    public float flatDistance = 0;

    /**
     * Elapsed time of {@link #inclineDistance inclineDistance}
     */
    public long inclineTime = 0;

    /**
     * Elapsed time of {@link #declineDistance declineDistance}
     */
    public long declineTime = 0;

    /**
     * Elapsed time of {@link #flatDistance flatDistance}
     */
    public long flatTime = 0;

    /**
     * Elapsed time while user is standing still
     */
    public long standStillTime = 0;

    /**
     * Maximum altitude(m)
     */
    public float maxAltitude = 0;

    /**
     * Minimum altitude(m)
     */
    public float minAltitude = 0;

    /**
     * Maximum speed(m/s)
     */
    public float maxSpeed = 0;

    /**
     * Average speed(m/s)
     */
    public float averageSpeed = 0;

    /**
     * Pace(time per km)(min/km)
     */
    public float pace = 0;

    /**
     * Maximum pace(time per km)(min/km)
     */
    public float maxPace = 0;

    /**
     * Average pace(time per km)(min/km)
     */
    public float averagePace = 0;

    /**
     * Consumed Calorie
     */
    public float consumedCalorie = 0;

    /**
     * consumed step count
     */
    public int stepCount = 0;

    /**
     * Create LocationMonitorResult object
     * 
     * 
     * <p>
     * Restriction
     * </p>
     * <ul>
     * <li>Exercise Data may be partial or empty.</li>
     * </ul>
     * 
     * @see LocationMonitorResult#LocationMonitorResult(LocationMonitorResult)
     */
    public LocationMonitorResult() {
    }

    /**
     * Create LocationMonitorResult with parameter
     * 
     * @param lmr : A copied {@link LocationMonitorResult LocationMonitorResult} object
     * @see LocationMonitorResult#LocationMonitorResult()
     */
    public LocationMonitorResult(LocationMonitorResult lmr) {
        // The source must have a location set. It is copied into a new object so edits on the
        // copy, such as the smoothed speed or flatTime, do not reach the source. The remaining
        // fields are primitives copied by value.
        location = new Location(lmr.location);
        totalDistance = lmr.totalDistance;
        inclineDistance = lmr.inclineDistance;
        declineDistance = lmr.declineDistance;
        flatDistance = lmr.flatDistance;
        inclineTime = lmr.inclineTime;
        declineTime = lmr.declineTime;
        flatTime = lmr.flatTime;
        standStillTime = lmr.standStillTime;
        maxAltitude = lmr.maxAltitude;
        minAltitude = lmr.minAltitude;
        maxSpeed = lmr.maxSpeed;
        averageSpeed = lmr.averageSpeed;
        pace = lmr.pace;
        maxPace = lmr.maxPace;
        averagePace = lmr.averagePace;
        consumedCalorie = lmr.consumedCalorie;
        stepCount = lmr.stepCount;
    }
}
