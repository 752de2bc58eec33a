/*
 * Static helpers that report the platform level, device kind and installed packages, and that
 * install bundled APKs from the app's assets. installGearFitInstaller and installWeatherProvider
 * each ask FunctionChecker whether their package exists and then compare versions: an exact match
 * for the installer, and a date-and-count comparison for the weather provider. When an install is
 * wanted they call doInstall, which copies the asset into app-private storage and calls the hidden
 * PackageManager.installPackage through reflection. sDeviceType caches the build characteristics
 * property for isTablet.
 */
package com.samsung.android.wms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.samsung.android.wms.service.support.FunctionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SysInfo {
    private static final String TAG = SysInfo.class.getSimpleName();
    // OS Version
    public static final int OS_VER_NOT_SUPPORTED = 16;
    public static final int OS_VER_4_2_2 = 17;
    public static final int OS_VER_4_3 = 18;
    public static final int OS_VER_4_4 = 19;
    public static final int OS_VER_5_0 = 21;
    private static final String MANU_SAMSUNG = "samsung";
	public static final String PACKAGE_NAME_UNIFIED_HOST_MANAGER_STUB = "com.samsung.android.app.watchmanagerstub";
	public static final String PACKAGE_NAME_PLAY_STORE = "com.android.vending";

	private static String WEATHER_PROVIDER = "SAWeatherProvider_signed.apk";
	private static String WEATHER_PROVIDER_VER = "140403.02_2.0.11";	
	public static String WEATHER_PROVIDER_PKG = "com.sec.android.weatherprovider";

	private static String GEAR_FIT_INSTALLER = "GearFitInstaller_signed.apk";
	private static String GEAR_FIT_INSTALLER_VER = "2.8";
	public static String GEAR_FIT_INSTALLER_PKG = "com.samsung.android.gearfitinstaller";
	/**
	 * Filled lazily by isTablet. A null or empty stored value makes the next call read the
	 * property again.
	 */
	private static String sDeviceType;

    public static int getOSAPIVersion() {
    	int iOSVer;
        // The SDK level itself is returned only for 17, 18, 19 and 21.
        if (Build.VERSION.SDK_INT == OS_VER_4_4)
            iOSVer = OS_VER_4_4;
        else if (Build.VERSION.SDK_INT == OS_VER_4_3)
            iOSVer = OS_VER_4_3;
        else if (Build.VERSION.SDK_INT == OS_VER_4_2_2)
            iOSVer = OS_VER_4_2_2;
        else if (Build.VERSION.SDK_INT == OS_VER_5_0)
            iOSVer = OS_VER_5_0;
        else
            iOSVer = OS_VER_NOT_SUPPORTED;

        return iOSVer;
    }

    /**
     * Registers a receiver for broadcasts that only this app sends: not exported on API 33 and
     * later. Earlier levels take no flag.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isSamsungDevice() {
    	Log.d(TAG, "isSamsungDevice()");
        Boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
		String bootloader = Build.BOOTLOADER;
		String fingerprint = Build.FINGERPRINT;
		// A build whose bootloader contains G900FGUEU and whose fingerprint contains kged is
		// reported as false even when MANUFACTURER matches.
		if(bootloader != null && bootloader.contains("G900FGUEU") && fingerprint != null && fingerprint.contains("kged")) {
			isSamsung = false;
		}
        return isSamsung;
    }

	public static boolean isTablet() {
		// Only a null or empty cache triggers the SystemProperties read, and a null value read
		// there counts as not a tablet.
		if (sDeviceType == null || sDeviceType.length() <= 0) {
			sDeviceType = SystemProperties.get("ro.build.characteristics");
			return (sDeviceType != null && sDeviceType.contains("tablet"));
		} else {
			return sDeviceType.contains("tablet");
		}
	}

	public static boolean isManagerAvailable(Context ctx) {
		boolean isAvailable = true;
		// Only a device that passes isSamsungDevice, is not a tablet and runs API 17 needs the
		// stub package. Every other device is reported as available.
		if(isSamsungDevice() && !isTablet() && getOSAPIVersion() == OS_VER_4_2_2) {
			if(isPkgAvailable(ctx, PACKAGE_NAME_UNIFIED_HOST_MANAGER_STUB)){
				return isAvailable;
			}else {
				Log.d(TAG, "This Device is not supported for connecting Gear.");
				isAvailable = false;
			}
        }
		return isAvailable;
	}

    public static boolean isPlayStoreAvailable(Context ctx) {
    	return isPkgAvailable(ctx, PACKAGE_NAME_PLAY_STORE);
    }
    
    /**
     * Only NameNotFoundException turns the answer to false. Any installed version counts as
     * present.
     */
    public static boolean isPkgAvailable(Context ctx, String pkgName) {
    	PackageManager pm=ctx.getPackageManager();
        boolean isAvailable=true;

        try {
            pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isAvailable=false;
        }
    	return isAvailable;
    }
       
    public static boolean isFeatureExist(Context context, String feature) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
    }

	public static void installGearFitInstaller(Context context) {
		// isPackageExist must return exactly 1 for the package to count as present. Any other
		// value leads to an install.
		if (!((FunctionChecker.isPackageExist(context, GEAR_FIT_INSTALLER_PKG)) == 1)) {
			doInstall(context, GEAR_FIT_INSTALLER);
		} else if (!isSameVersion(context, GEAR_FIT_INSTALLER_VER, GEAR_FIT_INSTALLER_PKG)) {
			doInstall(context, GEAR_FIT_INSTALLER);
		} else {
			Log.d(TAG, "Gear Fit Installer already installed ~!!!");
		}
	}

	public static void installWeatherProvider(Context context) {
		if (!((FunctionChecker.isPackageExist(context, WEATHER_PROVIDER_PKG)) == 1)) {
			doInstall(context, WEATHER_PROVIDER);
		} else if (validateUpdate(context, WEATHER_PROVIDER_VER, WEATHER_PROVIDER_PKG)) {
			doInstall(context, WEATHER_PROVIDER);
		} else {
			Log.d(TAG, "Weather Provider already installed ~!!!");
		}
	}
	
    /**
     * Returns false when the package is missing or has no versionName, which makes the caller
     * install.
     */
    private static boolean isSameVersion(Context context, String newVersion, String pkgName) {
    	boolean res = false;
    	String version;
    	try {
			version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
			Log.d(TAG, "Installed Version : "+version+" New Version : "+newVersion);
			if(version != null) {
				if(newVersion.equals(version)){
					res = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
        	Log.d(TAG, pkgName+" Version not found");
		}
	    return res;
	}
		
	private static boolean validateUpdate(Context context, String newVersion, String pkgName) {
		// Starting at true means a missing package or a null versionName both count as needing an
		// update. Only compareVersion can set it to false.
		boolean res = true;
		String version;
		
		try {
			if( (version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName) != null) {
				if(compareVersion(version, newVersion))
					res = true;
				else
					res = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, pkgName+" Version not found");
		}
		return res;
        
	}

	// Versions look like "<date>.<count>_<suffix>"; the new one wins on a later date or a higher count
	private static boolean compareVersion(String iVersion, String nVersion) {
		boolean res = false;
		Log.d(TAG, "Installed Version : "+iVersion+" New Version : "+nVersion);
		
		// Equal strings, ignoring case, mean no update.
		if(iVersion.toLowerCase().equals(nVersion.toLowerCase())){
			return res;
		}
		
		String[] iv = iVersion.split("\\.");
		String[] nv = nVersion.split("\\.");
		
		// Unless both strings contain a dot, they are not compared and the result is false. For
		// example, "140403.02_2.0.11" splits into 140403, 02_2, 0 and 11, so the date is 140403
		// and the second part is 02_2.
		if(iv.length > 1 && nv.length > 1) {
			try { 
				int iDate = Integer.parseInt(iv[0]);
				int nDate = Integer.parseInt(nv[0]);
				if(nDate > iDate)
					return true;
				else if(nDate == iDate) {
					String[] tempIv = iv[1].split("_");
					String[] tempNv = nv[1].split("_");
					// A later bundled date has already returned true, and an earlier one falls
					// through to false. Counts are compared only when both second parts split on
					// underscore into the same number of pieces, at least two. For example,
					// installed 140403.01_2.0.11 against bundled 140403.02_2.0.11 compares 1 with
					// 2 and returns true.
					if(tempIv.length == tempNv.length && tempIv.length > 1 && tempNv.length > 1) {
						int iCnt = Integer.parseInt(tempIv[0]);
						int nCnt = Integer.parseInt(tempNv[0]);
						if(nCnt > iCnt) {
							return true;
						}
					}
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "Unkown Weather Provider version type --> overwrite it " );
				return true;
			}
		}
		
       return res;
    }
	
	/**
	 * Copies the asset under the same name into app files and then calls installPackage with the
	 * file URI, no observer, flag argument 2 and the installer package name. Any failure in the
	 * copy or the reflective call is only printed, and the streams are closed afterwards either
	 * way.
	 */
	private static void doInstall(Context context, String file) {		
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			Log.d(TAG, "Installing : "+file);
			is = context.getAssets().open(file);
			fos = context.openFileOutput(file, Context.MODE_WORLD_READABLE);
			
			byte[] buffer = new byte[1024];
			int byteRead;
			// read returns -1 at the end of the asset. Each chunk of up to 1024 bytes is written
			// with its real length, so a short last read adds no stale bytes.
			while ((byteRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteRead);
			}
			
			File apk = context.getFileStreamPath(file);
            Uri uri = Uri.fromFile(apk);
			Class[] types = new Class[] {Uri.class, IPackageInstallObserver.class, int.class,
                    String.class};
            PackageManager pm = context.getPackageManager();
			Method method = pm.getClass().getMethod("installPackage", types);
            
			method.invoke(pm, uri, null, 2, "com.samsung.android.wms");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Logger.w(TAG, e.getMessage());
			}
		}
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				Logger.w(TAG, e.getMessage());
			}
		}
	}
}
