/*
 * Asks SHealthDownloadManager for download metadata about a package and caches the result in the
 * one static mSHealthSupportInfo, which each storing call replaces. The call stores the caller's
 * info and the server's versionCode, and returns true, only when the app id matches and the result
 * code is "1". Every other path returns false.
 */
package com.samsung.android.wms.util;

import android.util.Log;

import com.samsung.android.wms.service.health.SHealthDownloadManager;

public class SHealthStoreAccessCheckingUtil {

	private static final String TAG = SHealthStoreAccessCheckingUtil.class.getSimpleName();
	public static final int SHEALTH_NOT_SUPPORTED = 0;
    public static final int SHEALTH_FOR_GEAR = 1;
    public static final int FITNESS_WITH_GEAR = 2;	
    /**
     * Shared by all callers and holding only the latest stored result. It stays null until some
     * call stores a value.
     */
    private static SHealthInfo mSHealthSupportInfo = null;
	
	public static boolean setSHealthAvailabilityInfo(String packageName, int info, boolean isUpdateCheck){
		Logger.d(TAG, " setSHealthAvailabilityInfo() packageName:"+packageName+" info:"+info+ " isUpdateCheck:"+isUpdateCheck);

		SHealthDownloadManager.DownloadCheckResponse downloadMetaData;
		String mCheckServerURL = SHealthDownloadManager.getDownloadCheckServerURL(packageName);
		if(mCheckServerURL!=null) {
			downloadMetaData = SHealthDownloadManager.getDownloadMetaData(mCheckServerURL);
			
			Log.d(TAG, " setSHealthAvailabilityInfo() downloadMetaData:"+downloadMetaData);
			
			// On a mismatch or a null response the cached value is left as it was, and control
			// falls through to return false.
			if(downloadMetaData!=null && packageName.equals(downloadMetaData.appId)
					&& downloadMetaData.resultCode.equals("1")) {
				mSHealthSupportInfo = new SHealthInfo(info, downloadMetaData.versionCode);
				Log.d(TAG, "setSHealthAvailabilityInfo() PackageName:"+packageName+" mSHealthSupportInfo :"+mSHealthSupportInfo);
				return true;
			}
		} else {
		// With no check URL, a first check records SHEALTH_NOT_SUPPORTED with version 0. An update
		// check keeps whatever was cached before.
		if(!isUpdateCheck)
			mSHealthSupportInfo = new SHealthInfo(SHEALTH_NOT_SUPPORTED, 0);
		}
		Log.d(TAG, "setSHealthAvailabilityInfo() mSHealthSupportInfo:"+mSHealthSupportInfo);
		
		return false; 
		
	}

	
	/**
	 * Pairs the caller's availability type with a version code. It is used as the cached value and
	 * in log text.
	 */
	public static class SHealthInfo
	{
		int AvailabilityPackageType;
		int versionCode;
		public SHealthInfo(int AvailabilityPackageType, int versionCode)
		{
			this.AvailabilityPackageType = AvailabilityPackageType;
			this.versionCode = versionCode;
		}
		public String toString(){
			return " AvailabilityPackageType :"+AvailabilityPackageType+" versionCode :"+versionCode;
		}
	}

}
