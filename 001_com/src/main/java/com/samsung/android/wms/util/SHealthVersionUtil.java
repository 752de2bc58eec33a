/*
 * Chooses a health package name from the installed version code of INTERGRAED_HEALTH_PACKAGENAME.
 */
package com.samsung.android.wms.util;

import android.content.pm.PackageManager;

public class SHealthVersionUtil {
	
	private static final String TAG = SHealthVersionUtil.class.getSimpleName();
	private static final String INTERGRAED_HEALTH_PACKAGENAME = "com.sec.android.app.shealth";
	private static final String HEALTH_PACKAGENAME = "com.sec.android.service.health";
	private static final String SHEALTH_PACKAGENAME = "com.sec.android.app.shealth";
	private static final int INTERGRAED_VERSION_CODE = 3500000;
	
	private SHealthVersionUtil(){}
	
	public static String returnPackageName(PackageManager pm){
		Logger.i(TAG, "returnPackageName()");
		String mPkgName = null;
        int versionCode = 0;       
        try {
             versionCode = pm.getPackageInfo(INTERGRAED_HEALTH_PACKAGENAME, PackageManager.GET_SIGNATURES).versionCode;    
            // Queries the package manager a second time just for the log. If the first query
            // throws, this line is skipped and versionCode stays 0.
            Logger.d(TAG, "S Health app versionCode : "+pm.getPackageInfo(INTERGRAED_HEALTH_PACKAGENAME, PackageManager.GET_SIGNATURES).versionCode);          
        } catch (PackageManager.NameNotFoundException e) {
			Logger.w(TAG, e.getMessage());
            e.printStackTrace();
            Logger.d(TAG, "Cannot find a package name"); 
        }
        // A code above zero but below 3500000 selects HEALTH_PACKAGENAME. Zero, which is also the
        // result when the package is missing, selects SHEALTH_PACKAGENAME, as does any code at or
        // above the threshold. For example, 3400000 gives HEALTH_PACKAGENAME and 3500000 gives
        // SHEALTH_PACKAGENAME.
        if(versionCode < INTERGRAED_VERSION_CODE && versionCode != 0){
            mPkgName = HEALTH_PACKAGENAME;
            Logger.d(TAG, "versionCode Old : "+versionCode);          
        } else{
            mPkgName = SHEALTH_PACKAGENAME;
            Logger.d(TAG, "versionCode New : "+versionCode);           
        }
        Logger.d(TAG, "SHealth Util : PackageName : "+mPkgName);
        return mPkgName;   		
	}
}
