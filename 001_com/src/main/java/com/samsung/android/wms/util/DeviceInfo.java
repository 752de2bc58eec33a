/*
 * Reports device traits from resources, a system property, telephony and the sensor service. The
 * tablet flag and the size type are computed on first use and kept in static fields, so later
 * calls return the stored value, and the Context given to useTabletConfiguration matters only on
 * its first call. isSupportedSmartRelay combines the sensor checks, the sysfs accelerometer name,
 * the tablet flag and the SysInfo device check into one yes-or-no answer.
 */
package com.samsung.android.wms.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.wms.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public final class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    private static final String DEVICE_SIZE_SHORT_VALUE = "short";
    private static final String DEVICE_SIZE_TALL_VALUE = "tall";
    private static final String DEVICE_SIZE_GRANDE_VALUE = "grande";

    /**
     * Codes returned by getDeviceSizeType; UNKNOWN covers a missing or unrecognised property value
     * and a read that throws.
     */
    public static final int DEVICE_SIZE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_SIZE_TYPE_SHORT = 1;
    public static final int DEVICE_SIZE_TYPE_TALL = 2;
    public static final int DEVICE_SIZE_TYPE_GRANDE = 3;

    /**
     * Null means not yet computed; the boxed types let null mark that state.
     */
    private static Boolean sUseTabletConfiguration;
    private static Integer sDeviceSize;

    private DeviceInfo() {
    }

    /**
     * @return true if using tablet configuration, else false.
     */
    public static boolean useTabletConfiguration(Context context) {
        if (sUseTabletConfiguration == null) {
            boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
            sUseTabletConfiguration = Boolean.valueOf(isTablet);
        }
        return sUseTabletConfiguration.booleanValue();
    }

    public static int getDeviceSizeType() {
        if (sDeviceSize == null) {
            int result = DEVICE_SIZE_TYPE_UNKNOWN;
            try {
                // The value is compared with the three size strings; any other value, including an
                // empty one, leaves the result at UNKNOWN.
                String sizeValue = SystemProperties.get("ro.build.scafe.size");
                if (DEVICE_SIZE_SHORT_VALUE.equals(sizeValue)) {
                    result = DEVICE_SIZE_TYPE_SHORT;
                } else if (DEVICE_SIZE_TALL_VALUE.equals(sizeValue)) {
                    result = DEVICE_SIZE_TYPE_TALL;
                } else if (DEVICE_SIZE_GRANDE_VALUE.equals(sizeValue)) {
                    result = DEVICE_SIZE_TYPE_GRANDE;
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }

            // Stored even when the read threw, so a failure yields UNKNOWN for the rest of the
            // process.
            sDeviceSize = Integer.valueOf(result);
        }

        return sDeviceSize.intValue();
    }

    public static int getSimCardState(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns one of the TelephonyManager SIM_STATE constants, which isSimCardAbsent compares
        // with SIM_STATE_ABSENT.
        return telMgr.getSimState();
    }

    public static boolean isSimCardAbsent(Context context) {
        int simState = getSimCardState(context);
        return simState == TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * @return If the device is phone type, returns "true".
     */
    public static boolean isPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than NONE, such as GSM or CDMA, counts as a phone.
        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks the gyroscope, accelerometer and proximity sensors and the
     * accelerometer sensor name.
     */
    public static boolean isSupportedSmartRelay(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If any of the three sensors is missing, the method returns false before the name file is
        // read.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null
                || sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null
                || sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            Log.i(TAG, "SmartRelay : one of three sensor is null");

            return false;
        }
        boolean isMPUsensor = false;
        String accelerometerSensorName = null;
        String MPUsensorName = "MPU-6050";
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            accelerometerSensorName = accelerometerSensor.getName();
        } else {
            Log.i(TAG, "accelerometerSensor is null");
        }
        String accelerometerSensorNameInFile = readSensorNameInFile();

        // A missing or empty name file leaves isMPUsensor false, so it does not block support.
        if (accelerometerSensorNameInFile != null) {
            isMPUsensor = accelerometerSensorNameInFile.contains(MPUsensorName);
        }
        Log.d(TAG, "accelerometerSensor.getName() = " + accelerometerSensorName);

        // All three must hold: the sysfs name lacks the MPUsensorName string, the device is not in
        // tablet configuration, and the SysInfo device check passes.
        if (!isMPUsensor && !DeviceInfo.useTabletConfiguration(context) && SysInfo.isSamsungDevice()) {
            Log.d(TAG, "EnableSmartRelay!!");
            return true;
        } else
            return false;

    }

    /**
     * Returns the first line of the sysfs accelerometer name file, or null when the file is
     * missing or empty. A missing file prints a stack trace instead of throwing.
     */
    private static String readSensorNameInFile() {
        String accelerometerSensorNameInFile = null;
        Scanner sc = null;
        File file = new File("/sys/class/sensors/accelerometer_sensor/", "name");
        try {
            sc = new Scanner(file);
            if (sc.hasNextLine()) {
                accelerometerSensorNameInFile = sc.nextLine();
                Log.d(TAG, "/accelerometer_sensor/name = " + accelerometerSensorNameInFile);
            }
            sc.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return accelerometerSensorNameInFile;
    }

}
