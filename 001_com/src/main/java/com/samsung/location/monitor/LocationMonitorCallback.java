package com.samsung.location.monitor;

/**
 * It is an API providing callback for Location Monitor 
 *
 */
public interface LocationMonitorCallback {
    /**
     * Called when Location Monitor starts to work
     */
    public void onStartMonitoring();

    /**
     * Called when Location Monitor stops
     */
    public void onStopMonitoring();

    /**
     * Called when Location Monitor has exercise data
     * 
     * <p>
     * Restriction
     * </p>
     * <ul>
     * <li>Exercise Data may be partial or empty.</li>
     * </ul>
     * 
     * @param result the {@link com.samsung.location.monitor.LocationMonitorResult
     *        LocationMonitorResult} containing exercise data
     */
    public void onDataChanged(LocationMonitorResult result);

    /**
     * Called when Location Monitor resumes to work
     */
    public void onResumeMonitoring();
}
