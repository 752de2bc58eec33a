/*
 * Mutable value class for one notification. It carries the source package, two text lines, a
 * timestamp, and a thumbnail as raw bytes or as a URL with a width and height. It also holds
 * sequence and notification ids, a tag, a source code, a pop-up flag, extra name and content
 * strings, and launch target strings. The three constructors fill different subsets, and unfilled
 * fields keep their Java defaults. The exceptions are the two launch strings, which start empty
 * rather than null, and the pop-up flag, which each constructor sets to false.
 */
package com.samsung.android.wms.service.notification.NS.structure;

public class SamsungNotification {

	private String applicationPackage;
	private String line1;
	private String line2;
	private long time;
	private byte[] thumbNail;
	private int thumbNailSize;
	private int sequenceNumber;
	private int notificationId;
	private int source;
	private boolean bShouldPopUP;
	private String extraName;
	private String extraContent;
	private String thumbnailUrl;
	private int resolutionWidth;
	private int resolutionHeight;
	/**
	 * Because these start as empty strings, both launch getters return non-null values until a
	 * setter stores null.
	 */
	private String launchApplication = "";
	private String launchAccApplication = "";

	public String getExtraName() {
		return extraName;
	}

	public void setExtraName(String extraName) {
		this.extraName = extraName;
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

	public String getExtraContent() {
		return this.extraContent;
	}

	public void setExtraContent(String extraContent) {
		this.extraContent = extraContent;
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getResolutionWidth() {
		return this.resolutionWidth;
	}

	public void setResolutionWidth(int resolutionWidth) {
		this.resolutionWidth = resolutionWidth;
	}

	public int getResolutionHeight() {
		return this.resolutionHeight;
	}

	public void setResolutionHeight(int resolutionHeight) {
		this.resolutionHeight = resolutionHeight;
	}

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public SamsungNotification() {
		bShouldPopUP = false;
	}

	/**
	 * The sequence number and notification id come first, then package, time, both lines,
	 * thumbnail URL, tag and source. The byte thumbnail and its size are left unset.
	 */
	public SamsungNotification(int sequenceNumber, int notificationid, String pkg_name, long time, String l1, String l2,
			String thumbnailUrl, String tag, int source) {
		this.sequenceNumber = sequenceNumber;
		this.notificationId = notificationid;
		this.applicationPackage = pkg_name;
		this.time = time;
		this.line1 = l1;
		this.line2 = l2;
		this.thumbnailUrl = thumbnailUrl;
		this.tag = tag;
		this.source = source;
		bShouldPopUP = false;
	}

	/**
	 * Lighter constructor: the lines, thumbnail URL, source and sequence number stay null or 0.
	 */
	public SamsungNotification(String packageName, long time, int id, String tag) {
		this.applicationPackage = packageName;
		this.time = time;
		this.notificationId = id;
		this.tag = tag;
		bShouldPopUP = false;
	}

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
		return this.line1;
	}

	public void setLine2(String l2) {
		line2 = l2;
	}

	public String getLine2() {
		return this.line2;
	}

	public void setNotificationID(int id) {
		notificationId = id;
	}

	public int getNotificationID() {
		return notificationId;
	}

	public void setSequenceNumber(int num) {
		sequenceNumber = num;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setPackageName(String name) {
		applicationPackage = name;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Both branches give the same result: the stored array itself, not a copy, or null when none
	 * was set.
	 */
	public byte[] getThumbnail() {
		if (thumbNail != null)
			return thumbNail;
		else
			return null;
	}

	public void setThumbnail(byte thumbNailbyte[]) {
		// The caller's array is kept and its length recorded, so the size matches after this call.
		// A null argument throws NullPointerException at the length read, with the field already
		// set to null.
		thumbNail = thumbNailbyte;
		thumbNailSize = thumbNailbyte.length;
	}

	public int getThumbnailSize() {
		return thumbNailSize;
	}

	public void setThumbnailSize(int value) {
		// This overwrites the size independently of the array, so afterwards getThumbnailSize may
		// differ from getThumbnail().length.
		thumbNailSize = value;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public boolean getIsPopUp() {
		return bShouldPopUP;
	}

	public void setIsPopUp(boolean bIsPopUP) {
		this.bShouldPopUP = bIsPopUP;
	}

}
