/*
 * Records attribute component codes, the constants 0x00 to 0x06, in the order they are added, up
 * to a size fixed at construction. A slot's index serves as its priority level, and a lookup past
 * the array returns -1.
 */
package com.samsung.android.wms.service.notification.NS.structure;

public class NotificationAttributeComponent {
	public static final int CONTENTS_DB_IDENTIFIER=0x00;
	public static final int NOTIFICATION_COUNT=0x01; 
	public static final int NOTIFICATION_TITLE=0x02;
	public static final int NOTIFICATION_TIME=0x03;
	public static final int NOTIFICATION_SENDER=0x04;
	public static final int NOTIFICATION_BODY=0x05;
	public static final int NOTIFICATION_THUMBNAIL=0x06;

    
	int componentCount=0;
	int level;
	public int []  componentPriority;
	
	public NotificationAttributeComponent(int compCount)
	{
		componentPriority=new int[compCount];
	}
	
	//add a component into the list; ignored when the list is full
	public void addNotificationComponent(int component)
	{
		// componentCount is the next free slot. Once it reaches the array length, further codes
		// are dropped silently.
		if(componentCount<componentPriority.length)
		{
    	    componentPriority[componentCount]=component;
    	    componentCount++;
		}
	}
	public int getComponentCount()
	{
		return componentCount;
	}
	
	public void setComponentCount(int componentCount)
	{
		this.componentCount=componentCount;
	}

	//get the component at the given priority
	public int getComponentPriority(int level)
	{
		// A level inside the array that has not been filled yet returns 0, the array default, not
		// -1.
		if(level<componentPriority.length)
      	  return componentPriority[level];
		else{
		   //beyond the list
		   return -1;
		}
    }
 
}
