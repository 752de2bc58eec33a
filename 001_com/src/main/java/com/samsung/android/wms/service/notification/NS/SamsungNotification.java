/*
 * Holds one notification's data as plain fields behind getters and setters: source package, post
 * time, notification id and tag, the database sequence number, up to three text lines, extras,
 * thumbnail bytes, launch strings and a popup flag. The listener service fills it from a posted
 * notification, stores it through the database provider and copies its fields into broadcast
 * extras.
 */
package com.samsung.android.wms.service.notification.NS;

/**
 * Keeps all info about the notification.
 */
public class SamsungNotification {

	/**
	 * thumbNailSize mirrors thumbNail.length after setThumbnail, but setThumbnailSize can set it
	 * independently.
	 */
	private byte[] thumbNail;
	private int thumbNailSize;

	private String applicationPackage;
	private long time;
	private int notificationId;
	private int sequenceNumber;
	private String line1;
	private String line2;
	private String line3;
	private String tag;
	private String thumbnailUrl;
        private String extraName;
        private String extraContent; 
        private int resolutionWidth;
        private int resolutionHeight;
	/**
	 * Start as empty strings, not null, so callers can test length() without a null check unless a
	 * setter stores null.
	 */
	private String launchApplication = "";
	private String launchAccApplication = "";
	/**
	 * Compared against NotificationSource constants; constructors that don't set it leave 0, which
	 * equals NOTIFICATION_SOURCE_PANEL.
	 */
	private int source;

	private boolean bShouldPopUP;

	public SamsungNotification() {
		bShouldPopUP = false;
	}

	/**
	 * Also sets the sequence number and source; line3, extras, thumbnail, resolution and launch
	 * strings keep their defaults.
	 */
	public SamsungNotification(int seqNum, int notificationId, String applicationPackage, long time, String line1,
			String line2, String thumbnailUrl, String tag, int source) {
		this.sequenceNumber = seqNum;
		this.notificationId = notificationId;
		this.applicationPackage = applicationPackage;
		this.time = time;
		this.line1 = line1;
		this.line2 = line2;
		this.thumbnailUrl = thumbnailUrl;
		this.tag = tag;
		this.source = source;
		bShouldPopUP = false;
	}

	/**
	 * Used by the listener service; sequenceNumber and source stay 0 until set.
	 */
	public SamsungNotification(String _package, long _time, int _nID, String _tag) {
		this.applicationPackage = _package;
		this.time = _time;
		this.notificationId = _nID;
		this.tag = _tag;
		bShouldPopUP = false;
	}

        public String getExtraName(){
		return this.extraName;
	}

        public void setExtraName(String name) {
                this.extraName = name;
        }

	public String getLaunchApplication() {
		return this.launchApplication;
	}

	public void setLaunchApplication(String launchApplication) {
		this.launchApplication = launchApplication;
	}

	public String getLaunchAccApplication() {
		return this.launchAccApplication;
	}

	public void setLaunchAccApplication(String launchAccApplication) {
		this.launchAccApplication = launchAccApplication;
	}

        public String getExtraContent(){
                return this.extraContent;
        }

        public void setExtraContent(String content) {
                this.extraContent = content;
        }

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
        	this.tag = tag;
	}

        public int getResolutionWidth() {
                return resolutionWidth;
        }
        public void setResolutionWidth(int resolutionWidth) {
                this.resolutionWidth = resolutionWidth;
        }
        public int getResolutionHeight() {
                return resolutionHeight;
        }
        public void setResolutionHeight(int resolutionHeight) {
                this.resolutionHeight = resolutionHeight;
        }


	/**
	 * Pairs with setPackageName; the constructors set the same field.
	 */
	public String getPackage() {
		return applicationPackage;
	}

	public long getTime() {
		return time;
	}

	public void setLine1(String l1) {
		this.line1 = l1;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine2(String l2) {
		this.line2 = l2;
	}

	public void setLine3(String l3) {
		this.line3 = l3;
	}
	
	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public void setNotificationID(int id) {
		notificationId = id;
	}

	public int getNotificationID() {
		return notificationId;
	}

	public void setSequenceNumber(int num) {
		this.sequenceNumber = num;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setPackageName(String name) {
		this.applicationPackage = name;
	}

	public void setTime(long _time) {
		this.time = _time;
	}
	
	/**
	 * Returns the stored array itself, not a copy, or null when none was set.
	 */
	public byte[] getThumbnail() {
		return thumbNail!=null ? thumbNail : null;
	}
	
	/**
	 * Precondition: the array must not be null, since its length is read to set thumbNailSize.
	 */
	public void setThumbnail(byte[] thumbNailbyte) {
		this.thumbNail = thumbNailbyte;
		this.thumbNailSize = thumbNailbyte.length;
	}
	
	public int getThumbnailSize() {
		return thumbNailSize;
	}
	
	public void setThumbnailSize(int value) {
		this.thumbNailSize = value;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * False from every constructor; only setIsPopUp changes it.
	 */
	public boolean getIsPopUp() {
		return bShouldPopUP; 
	}

	public void setIsPopUp(boolean value){
		bShouldPopUP = value; 
	}

}
