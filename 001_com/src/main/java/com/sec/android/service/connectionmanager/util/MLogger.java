package com.sec.android.service.connectionmanager.util;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Double-buffered file logger. info() appends into one of two arrays while the other is written to
 * dumpState-WTCM.log under external storage "/log/". A flush runs from the DLog timer or once
 * buffered bytes exceed MAX_FILE_BUFF.
 */
class MLogger
{
	/**
	 * Used both as the slot count of each array and as the byte threshold for an early flush.
	 * 512000 = 500 * 1024.
	 */
	private static int MAX_FILE_BUFF = 512000;   // 500 KB
	/**
	 * 3145728 = 3 * 1024 * 1024.
	 */
	private static long MAX_FILE_SIZE = 3145728; // 3MB 
	
	/* MLOG file */
	private static File logfile = null;
	static int mbSize = 0;
	
	/* for storing log msgs in buffer */
	private static int mbCounter = 0;
	private static int mbNewCounter = 0;	
	private static byte[][] mMsgLog = null;
	private static byte[][] mMsgNewLog = null;	
	
	/*To identify timer is set for file writing or not*/
	static boolean mTimer = false;
	
	/*switch between buffers*/
	static boolean mSwitchBuffer = false;
	
	/**
	 * Runs once, when the class is first used. DLog.FILE_WRITE must already be true at that point,
	 * or no buffers are allocated and the timer is not started.
	 */
	static
	{
		init();
	}
		
	private static void init()
	{
		if(DLog.FILE_WRITE)
		{
			DLog.sysLogging();
			initializeBuff(); /* Initialize buffers to hold data given by app*/            
			createDirandFile(); /* Create dir and files to dump the data*/
		}
	}
		
	/* Initialize buffers to hold the log msgs given by app*/
	private static void initializeBuff()
	{
		mMsgLog = new byte[MAX_FILE_BUFF][];
		mMsgNewLog = new byte[MAX_FILE_BUFF][];
	}

	

	/* Create Dir, create and delete old logs files if exceeding size*/
	private static void createDirandFile()
	{			      
		String fileLogDir = Environment.getExternalStorageDirectory().toString() + "/log/";				                         
		File fileDir = new File(fileLogDir);					
		fileDir.mkdirs();
		String filePath = fileLogDir + "dumpState-WTCM" + ".log";
		logfile = new File(filePath);

		// Past 3 MB every dumpState-WTCM file is deleted and an empty one is created, so the log
		// restarts rather than rotating.
		if (logfile.length() > MAX_FILE_SIZE)
		{
			deletePreviousFiles();
			try
			{
				logfile.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Clearing mTimer here lets the next timer tick or size check start another flush.
	 */
	private static void initializeCounter(boolean bBuffer)
	{
		if(bBuffer)
		{
			mbCounter = 0;			
			mMsgLog[mbCounter] =null;			
		}
		else
		{
			mbNewCounter = 0;			
			mMsgNewLog[mbNewCounter] = null;
		}
		mTimer = false;
	}
	
	/**
	 * Returns 0 when slot 0 is empty, and clears mTimer so an empty buffer does not block later
	 * flushes.
	 */
	private static int getCounter(boolean buffer)	
	{
		int counter = 0;
		/*timer set is false when logs is wrote to files*/
		if(buffer)
		{
			if(mMsgLog[0] == null)
			{
				mTimer = false;				
			}
			else
			{
				counter = mbCounter;
			}
		}
		else
		{
			if(mMsgNewLog[0] == null)
			{
				mTimer = false;				
			}
			else
			{
				counter = mbNewCounter;
	    	}
		}
		return counter;
	}
	
	public static void startFileWrite(boolean bBuffer)
	{
		FileChannel mChannel = null;
		ByteBuffer memBuf = null;

		// write message msg into Log when the timer is set to true
		if(mTimer)
		{
			int iCounter = getCounter(bBuffer);
			
			if(iCounter != 0)
			{			  
				if (logfile.length() > MAX_FILE_SIZE) // delete prv files logfile and create a new one
				{
					deletePreviousFiles();
					createDirandFile();
				}
				
				try
				{
				// Opened in append mode, so each flush adds to the existing file.
				mChannel = new FileOutputStream(logfile, true).getChannel();
				for (int iTer = 0; iTer < (iCounter); iTer++)
				{
					if(bBuffer && (mMsgLog[iTer] != null))
					{
						memBuf = ByteBuffer.wrap(mMsgLog[iTer]);
					}
					else if (mMsgNewLog[iTer] != null)
					{
						memBuf = ByteBuffer.wrap(mMsgNewLog[iTer]);
					}                      
					mChannel.write(memBuf);                     
				}

				initializeCounter(bBuffer);
				
				} catch (IOException e)
				{
						e.printStackTrace();
						initializeCounter(bBuffer);
				} finally
				{
					if (mChannel != null)
					{
						try
						{
							mChannel.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
			}
		}
	}
	
   /*
    * Puts only the String msg (obtained from user app ) inside temporary buffers,
    *  which are written to Actual files using FileWrite thread on getting triggered by Timer in 10 sec
    */
	private static void fillBuff(String LogMsg) 
	{
		long curTime = System.currentTimeMillis();
		Date date = new Date(curTime);	
		// Locale.US keeps the timestamp digits and separators fixed whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        String s = sdf.format(date) + "\t" + LogMsg;
        try
		{
			byte[] msgBuff = s.getBytes("UTF-8");            
			
			if (!mSwitchBuffer)
			{
				mMsgLog[mbCounter] = msgBuff;
				if (mMsgLog[mbCounter] != null)
				{
					mbSize += mMsgLog[mbCounter].length;
				}
			}
			else
			{
				mMsgNewLog[mbNewCounter] = msgBuff;			
				if (mMsgNewLog[mbNewCounter] != null)
				{
					mbSize += mMsgNewLog[mbNewCounter].length;
				}
			}
		} 
        catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
	}
	
	/*
	 * This is the method user has to call to see logs in the File
	 */
	public static final void info( String mLogTag, String mStringToWrite )
	{
		// if buffered data exceeds 500KB write the data in buffer to MLOG File	        
		if (mbSize > MAX_FILE_BUFF && !mTimer)
		{
			// A size-triggered flush starts only when no write is running. The buffer flips
			// immediately so that logging continues into the other array.
			mbSize=0;
			mSwitchBuffer = !mSwitchBuffer ? true: false;
			new Thread() 
              {
                  public void run() 
                  {
                  	mTimer = true;
                  	startFileWrite(mSwitchBuffer);
                  }
              }.start();
		}
		
		// Stored entry: timestamp, tab, tag, "-", message, newline.
		mStringToWrite = mLogTag + "-" + mStringToWrite + "\n";	
					
		fillBuff(mStringToWrite);
		// fillBuff stores at the current index and the counter is raised afterwards. The counter
		// therefore equals the number of stored entries.
		if(!mSwitchBuffer)
		{
			mbCounter++;			
		}
		else
		{
			mbNewCounter++;			
		}
	}
	
	private static String[] getListOfFiles()
	{
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/log/";
		File file2 = new File(path);
		file2.mkdirs();

		String[] list_names = file2.list(new FilenameFilter() 
		{
			public boolean accept(File mfile, String filename)
			{
				// Matches any name containing "dumpState-WTCM", not only the .log file.
				if (filename.contains("dumpState-WTCM"))
					return true;
				else
					return false;
			}
		});	
		return list_names;

	}
	
	private static File lastFileModified()
	{	
		String path = Environment.getExternalStorageDirectory().toString() + "/log/";						
		File newFile = new File(path);                                       
		
		File[] files = newFile.listFiles(new FileFilter() 
		{          
		    public boolean accept(File file) 
		    {
		        return file.isFile();
		    }
		});		
		
		long lastMod = Long.MIN_VALUE;
		File latestFile = null;
				                               
		if(files == null || files.length == 0)
		{
			return latestFile=null;
		}
		                                                                
		for (File file: files) 
		{   
			if(file.lastModified() > lastMod) 
			{
		         latestFile = file;
		         lastMod = file.lastModified();
		    }			
		}
		
		return latestFile;
	}


	private static void deletePreviousFiles()
	{
		String[] fileListstr = getListOfFiles();
		// list() returns null when the directory cannot be read; nothing is deleted then.
		if (fileListstr != null)
		{
			for (String logFiles : fileListstr)
			{
				File file = new File(Environment.getExternalStorageDirectory().toString()+ "/log/"+ logFiles);
				if (file != null && file.exists())
					file.delete();
			}
		}

	}
	
}
