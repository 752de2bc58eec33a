/*
 * Static logging front end: each level method, when DEV_MODE is on, writes "version +
 * class.message" to the Android log under tag "WTCM", and when FILE_WRITE is on also queues the
 * same text in MLogger's buffers. Warning variants insert a catch marker. sysLogging starts a
 * 10-second periodic timer that switches MLogger's active buffer and flushes the other one on a
 * new thread.
 */
package com.sec.android.service.connectionmanager.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class DLog 
{
	private static final String MAIN_TAG = "WTCM";
	private static final String CATCH_TAG = "* catched :: * ";
	
	private static boolean DEV_MODE = true;
	/**
	 * Read by MLogger's static initializer; when true it starts sysLogging and sets up the buffers
	 * and file.
	 */
	public static boolean FILE_WRITE = false;
	
	/**
	 * Prefix on every line; "Unknown" until setVersion sets it to "[CMv1.0.3]".
	 */
	private static String mVersion = "Unknown";
	private static Timer timer = new Timer();
	
	public static void setVersion(String version)
	{
		mVersion = "[CMv" + "1.0.3" +  "]";
	}
	
    public static final void v_service( String className, String logMessage )
    {
        if ( DEV_MODE ) 
        {
        	Log.v( MAIN_TAG, mVersion + className + "." + logMessage );
        	if (FILE_WRITE)
        		MLogger.info( MAIN_TAG, mVersion + className + "." + logMessage );
        }
    }

    public static final void d_service( String className, String logMessage )
    {
        if ( DEV_MODE ) 
        {
        	Log.d( MAIN_TAG, mVersion + className + "." + logMessage );
        	if (FILE_WRITE)
        	MLogger.info( MAIN_TAG, mVersion + className + "." + logMessage );
        }
    }
    
    public static final void i_service( String className, String logMessage )
    {
        if ( DEV_MODE ) 
        {
        	Log.i( MAIN_TAG, mVersion + className + "." + logMessage );
        	if (FILE_WRITE)
        	MLogger.info( MAIN_TAG, mVersion + className + "." + logMessage );
        }
    }
    
    public static final void w_service( String className, String logMessage )
    {
        if ( DEV_MODE ) 
        {
        	Log.w( MAIN_TAG, mVersion + CATCH_TAG + className + "." + logMessage );
        	if (FILE_WRITE)
        	MLogger.info( MAIN_TAG, mVersion + CATCH_TAG + className + "." + logMessage );
        }
    }
    
    public static final void w_service( String className, String logMessage, Exception e )
    {
        if ( DEV_MODE ) 
        {
        	// Exception message is appended after a colon in the Android log only.
        	Log.w( MAIN_TAG, mVersion + CATCH_TAG + className + "." + logMessage + ":" + e.getMessage() );
        	if (FILE_WRITE)
            MLogger.info( MAIN_TAG, mVersion + CATCH_TAG + className + "." + logMessage );
        }
    }
    
    public static final void w_service( String className, String logMessage, Error e )
    {
        if ( DEV_MODE ) 
        {
        	Log.w( MAIN_TAG, mVersion + CATCH_TAG + className + "." + logMessage + ":" + e.getMessage() );
        	if (FILE_WRITE)
        	MLogger.info( MAIN_TAG, mVersion + className + "." + logMessage );
        }
    }
    
    public static final void sysLogging()
    {
         // First run 10 s after scheduling, then every 10 s.
         timer.scheduleAtFixedRate(new TimerTask() 
         {
           @Override
           public void run() {
           	// MLogger.mTimer marks a flush in progress, so a tick arriving during one does
           	// nothing.
           	if(MLogger.mTimer)
           		{
           		return;
           		}
           	MLogger.mbSize = 0;
           	// Flips the fill buffer; e.g. false becomes true, new messages go to mMsgNewLog while
           	// startFileWrite(true) writes mMsgLog.
           	MLogger.mSwitchBuffer = !MLogger.mSwitchBuffer ? true: false;
           	
               new Thread() 
               {
                   public void run() 
                   {
                   	// Set before writing because startFileWrite writes only while mTimer is true.
                   	MLogger.mTimer = true;
                   	MLogger.startFileWrite(MLogger.mSwitchBuffer);
                   }
               }.start();
           }
         }, 10000,10000);
    }
}
