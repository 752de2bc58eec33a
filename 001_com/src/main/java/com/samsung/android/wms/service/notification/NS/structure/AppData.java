/*
 * Plain mutable holder that pairs an app id with a package name, a thumbnail string, a protocol
 * version and a device id. No method checks or transforms its input, so any value, including null,
 * is stored and returned exactly as given.
 */
package com.samsung.android.wms.service.notification.NS.structure;

/**
 * Holds an app id together with its package name, thumbnail, protocol version and device id.
 **/

public class AppData { 
	private String appId;
	private String packageName;
	private String thumbnail;
	private int protocolVersion;
	private String deviceID;
	/**
	 * Leaves every field at its Java default (null strings, protocol version 0), so callers must
	 * fill it through the setters.
	 */
	public AppData(){    
		
	}
	/**
	 * Copies the five arguments into the fields in the order they are passed.
	 */
	public AppData(String appId, String pkg_name,String th, int pcolVer, String devID) {
	         this.appId = appId;
	         this.packageName=pkg_name;
	         this.thumbnail=th;
	         this.protocolVersion=pcolVer;
	         this.deviceID=devID;
	            }
	
	public String getAppId() {
	         return appId;
	         }
	        
	public void setAppId(String appId) {
	        	 this.appId = appId;
	         }
	
	public String getpackageName() {
	         return packageName;
	         }
	        
	public void setPackageName(String packageName) {
	        	 this.packageName = packageName;
	         }
	
	public String getThumbnail() {
	         return thumbnail;
	         }
	        
	public void setThumbnail(String thumbnail) {
	        	 this.thumbnail = thumbnail;
	         }              

    public int getProtocolVersion() {
     	 return protocolVersion;
    }
          
	public void setProtocolVersion(int protocolVersion) {
    	 this.protocolVersion = protocolVersion;
     }	
	
	public String getDeviceID() {
	     return deviceID;
	}
	      
	public void setDeviceID(String devID) {
	    	 this.deviceID = devID;
	     }

}
