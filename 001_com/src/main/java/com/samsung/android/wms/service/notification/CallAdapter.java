/*
 * Turns phone call events into incoming-call, call-end and missed-call notifications for the
 * Wingtip device, sent through NotificationController or the IDataSender. Three sources feed it: a
 * PhoneStateListener for call state, a BroadcastReceiver for caller names, and a ContentObserver
 * on the call log. onCreate registers all three, starts a handler thread and pushes every unread
 * missed call; onDestroy undoes the registrations, so onCreate must run first. The ringing path
 * sets bCalling, callIndex, messageTime and isVideoCall, which the receiver and the later OFFHOOK
 * or IDLE handling read back. Call-log changes run on the handler thread and resync read state
 * once no unread missed call is left.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.Phone;
import com.samsung.android.wms.data.IncomingPhoneNumber;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.dataprotocol.NotificationCallProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.util.ContactInfo;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Adapter for the call feature; the device-prepared, device-lost and block callbacks do nothing,
 * so all work starts in onCreate.
 */
public class CallAdapter implements IAppAdapter {

	private static final String TAG = "[WINGTIP_NOTI]" + CallAdapter.class.getSimpleName();

	private BroadcastReceiver mBroadcastReceiver;
	private WeakReference<Context> mContextRef;
	/**
	 * Looper of the handler thread made in onCreate; it stays null until then, which is why the
	 * observer checks it before posting.
	 */
	Handler mContextHandler;
	private final IDataSender mDataSender;
	/**
	 * True from a detected ring until the call is answered (OFFHOOK), ends (IDLE) or the ringing
	 * path throws; it tells IDLE apart from a missed call and gates the caller-name receiver.
	 */
	private boolean bCalling;
	/**
	 * Wall-clock time in milliseconds taken when ringing is detected; it is the notification index
	 * for both the incoming-call and the matching call-end message, so the watch can pair them.
	 */
	private long callIndex;
	
	Phone phone;
	ITelephony mTelephony;
	ITelephony mTelephony2;
	/**
	 * Time of the current ring, reused when the caller-name broadcast resends the incoming-call
	 * notification.
	 */
	long messageTime;
	/**
	 * Result of isShowingIncomingPopup at ring time; its negation is passed on as the voice-call
	 * flag.
	 */
	private boolean isVideoCall;
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * adapter must be constructed on a thread that has one; onChange then only forwards the work
	 * to the background handler.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes that arrive before onCreate has made the handler thread are dropped.
			if(mContextHandler!=null){
				mContextHandler.post(new Runnable() {
					
					@Override
					public void run() {
						checkContentInfo(); 
					}
				});
			}
		}
	};
	
	//check for removed calllog
	private void checkContentInfo() {
		Logger.i(TAG, "checkContentInfo()");
		// The sync DB manager compares its stored missed calls with the call log before the unread
		// check below.
		NotificationSyncDBManager.getInstance(mContextRef.get())
				.checkModifiedContentInfo("MISSED_CALL");
		Logger.i(TAG, "clear Callog()");
		// A resync is sent only once the call log has no unread missed call left, for example
		// after the user has read them all on the phone.
		if (!hasMissedCall()) {
			syncMissedCallToWingtip();
		}
	}
	
	/**
	 * Returns true only on a device where Config.isSamsungDevice holds and the phone extension
	 * service reports a video call; every other case, including any reflection failure, returns
	 * false.
	 */
	public boolean isShowingIncomingPopup(){
		boolean isShowingIncomingPopup = false;
		if (Config.isSamsungDevice()) {
			Boolean isVideo = false;
			try {
				// The flag is set before the lookups, so a lookup that fails is not retried; later
				// calls then fail inside the try and keep isVideo false.
				if (!sReflectionCached) {
					sReflectionCached = true;
					sTelephonyExtService = getTelephonyExtService();
					sIsVideoCallMethod = getIsVideoCall();
				}
				if (sTelephonyExtService == null) {
					Logger.w(TAG, "Failed to get TelephonyExtService.");
				}
				if (sIsVideoCallMethod == null) {
					Logger.w(TAG, "Failed to get isVideoCall.");
				}
				isVideo = (Boolean) sIsVideoCallMethod.invoke(sTelephonyExtService);
				Logger.i(TAG, "isVideo : " + isVideo);
			} catch (Exception t) {
				Logger.w(TAG, t.getMessage(), t);
			}
			// The null check covers an invoke that returns null as well as the default false.
			if (isVideo != null && isVideo) {
				isShowingIncomingPopup = true;
			}else{
				isShowingIncomingPopup = false;
			}
		}
		return isShowingIncomingPopup;
	}

	/**
	 * Process-wide cache shared by all instances for the reflected service and method.
	 */
	private static boolean sReflectionCached = false;

	private static Object sTelephonyExtService = null;

	private static Method sIsVideoCallMethod = null;

	/**
	 * Resolves the binder stub through reflection and wraps the "phoneext" service binder with
	 * asInterface.
	 */
	static Object getTelephonyExtService() throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		final Class<?> ITelephonyExtStubClass = Class.forName("com.android.internal.telephony.ITelephonyExt$Stub");
		final Method asInterfaceMethod = ITelephonyExtStubClass.getMethod("asInterface", IBinder.class);
		// checkService returns null when no such service is registered, and the result may then be
		// null too, which is only logged here.
		final Object telephonyExtService = asInterfaceMethod.invoke(null, ServiceManager.checkService("phoneext"));
		if (telephonyExtService == null) {
			Logger.w(TAG, "Unable to find ITelephony interface.");
		}
		return telephonyExtService;
	}

	/**
	 * Looks up the no-argument isVideoCall method on the interface; it is later invoked on the
	 * object from getTelephonyExtService.
	 */
	static Method getIsVideoCall() throws ClassNotFoundException, NoSuchMethodException {
		final Class<?> ITelephonyExtClass = Class.forName("com.android.internal.telephony.ITelephonyExt");
		return ITelephonyExtClass.getMethod("isVideoCall");
	}

	
	public CallAdapter(final IDataSender dataSender) {
		mDataSender = dataSender;
	}

	
	@Override
	public void onCreate(Context context) {
		// A new lifecycle starts with no tracked ringing call.
		bCalling = false;
		mContextRef = new WeakReference<Context>(context);
		mBroadcastReceiver = new CallBR(mDataSender);
		mContextRef = new WeakReference<Context>(context);

		IntentFilter intentFilter = new IntentFilter();
		// CallBR receives this action; the ringing path asks for it by broadcasting
		// GET_CALLER_NAME.
		intentFilter.addAction("com.android.phone.CALLER_NAME");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(mBroadcastReceiver, intentFilter);

		callIndex = 0;
		// The same listener instance is later passed to onDestroy to stop listening.
		incomingCallListener = new CallAdapter.MyPhoneStateListener();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(incomingCallListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		tm.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// The "phone2" service is optional; when it exists, it gets the same listener and a second
		// ITelephony handle below.
		TelephonyManager tm2 = (TelephonyManager) context.getSystemService("phone2");
		if (tm2 != null) {
			tm2.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
			
		TelephonyManager teleManager = (TelephonyManager) mContextRef.get().getSystemService(
				Context.TELEPHONY_SERVICE);
		// getITelephony is a hidden method reached by reflection. On any failure the handles stay
		// null, and the ringing check then cannot see a ringing state through that handle.
		try {
			Class<?> c = Class.forName(teleManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			mTelephony = (ITelephony) m.invoke(teleManager);
			
			if(tm2 != null){
				// The Method comes from the first manager's class, so this call assumes tm2 has
				// the same class.
				mTelephony2 = (ITelephony) m.invoke(tm2);
			}
		} catch (ClassNotFoundException e) {
			Logger.w(TAG, e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			Logger.w(TAG, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Logger.w(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Logger.w(TAG, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			Logger.w(TAG, e.getMessage(), e);
		}

		// The handler thread must exist before the observer is registered so that onChange has a
		// looper to post to.
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		mContextHandler = new Handler(handlerThread.getLooper());
		
		// notifyForDescendants is true, so changes to single call-log rows also reach the
		// observer.
		mContextRef.get()
		.getContentResolver()
		.registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, mObserver);
		isVideoCall = false;
		// Runs on the calling thread and pushes every unread missed call already in the log.
		loadInitialData();

	}

	private MyPhoneStateListener incomingCallListener;

	@Override
	public void onDestroy(Context context) {
		// Undoes the registrations from onCreate; calling it without onCreate fails on the null
		// handler.
		context.unregisterReceiver(mBroadcastReceiver);
		context.getContentResolver().unregisterContentObserver(mObserver);
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
		TelephonyManager tm2 = (TelephonyManager) context.getSystemService("phone2");
		if (tm2 != null) {
			tm2.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
		}
		// Quitting the looper ends the handler thread, and later observer posts no longer run.
		mContextHandler.getLooper().quit();
	}

	@Override
	public void onDevicePrepared(Context context) {
	}

	@Override
	public void onDeviceLost(Context context) {
	}

	public void block(String blockAppName) {
	}

	/**
	 * Unblocking always reports success and changes nothing.
	 */
	public boolean unblock(String blockAppName) {
		return true;
	}

	/**
	 * Builds one protocol message per event type and sends it: incoming calls go to CALL_APP
	 * through NotificationController, missed calls go to NOTIFICATION, and call ends go straight
	 * through mDataSender. Any other data type is ignored. A cleared context reference only logs.
	 */
	private void translate(EDataType dataType, long index, String value, String number, int msgId, long msgTime,
			boolean incomingCall_isVoIC) {
		
		final Context context = mContextRef.get();
		if (context == null) {
			Logger.e(TAG, "context == null");
		}
		else{	

			Logger.v(TAG, "translate()");
			Logger.v(TAG, "=================================================================");
			Logger.v(TAG, "EDataType :              " + dataType);		
			Logger.v(TAG, "Index :                  " + index);
			Logger.v(TAG, "Sender :                 " + ((value != null) ? value : "NULL"));
			Logger.v(TAG, "Number :                 " + ((number != null) ? number : "NULL"));
			Logger.v(TAG, "Message ID :             " + msgId);
			Logger.v(TAG, "Message Time :           " + msgTime);
			Logger.v(TAG, "Is Voice Call :          " + ((incomingCall_isVoIC) ? "TRUE" : "FALSE"));
			Logger.v(TAG, "=================================================================");
			
			// Each branch first checks the user setting for its notification type; call-end
			// messages use the incoming-call setting.
			if (dataType == EDataType.DATA_TYPE_INCOMING_CALL) {
				if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL)) {
					NotificationCallProtocol tNotiProto = new NotificationCallProtocol(index, value, number, msgTime);
					tNotiProto.createIncomingCallProtocol(incomingCall_isVoIC);
					

					boolean isIncomingCallBlocked = false;
					if(NotificationController.getInstance().isIncomingCallBlocked(context)){
						Logger.d(TAG, "isIncomingCallBlocked() == true");	
						isIncomingCallBlocked = true;			
					}
					
					// When calls are blocked, the incoming call is dropped, not sent silently, so
					// the flag passed below is always false.
					if(!isIncomingCallBlocked){
						if (NotificationController.getInstance().sendNotification(WingtipApp.CALL_APP, 
						        tNotiProto.getByteArray(), 
						        isIncomingCallBlocked)) {
						    Logger.v(TAG, "Call(Incoming_call) Data Send to Wingtip Succeed");
						} else {
						    Logger.e(TAG, "Call(Incoming_call) Data Send to Wingtip failed");	
						}
					} else {
						Logger.d(TAG, "isIncomingCallBlocked() == true, --> Skip this Noti.");
					}
					
				} else {
					Logger.v(TAG, "Call(Incoming_call) Notification Disabled");
				}

			} else if (dataType == EDataType.DATA_TYPE_MISSED_CALL) {	
				
				if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL)) {
					// While the watch is not connected or NotificationController reports its
					// limit, the missed call is kept in the wait-to-send table rather than lost.
					if(!NotificationController.getInstance().isConnected() || NotificationController.getInstance().isLimit()) {						
						Logger.v(TAG, "Call(MISSED_CALL) Notification Disabled1");
						NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, "", value, number, "", "", msgTime, "");
						 
					}else{
						NotificationCallProtocol tNotiProto = new NotificationCallProtocol(index, value, number, msgTime);
						tNotiProto.createMissedCallProtocol();
						
					  
						boolean isMissedCallBlocked = false;
						// Unlike incoming calls, a blocked missed call is still sent, with the
						// blocked flag set so it arrives silently.
						if(NotificationController.getInstance().isNotiBlocked(context)){
							Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
							isMissedCallBlocked = true;
						}
												
						if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, tNotiProto.getByteArray(), isMissedCallBlocked)) {
							Logger.v(TAG, "MissedCall Data Send to Wingtip Succeed");
						} else {
							Logger.e(TAG, "MissedCall Data Send to Wingtip failed");	
						}
						
						//For Debugging
						Logger.i(TAG, "MissedCall send to Wingtip;  index : " + index + " value(number) : " + number +" sender : "+value);
					}
				} else {
					Logger.v(TAG, "Call(MISSED_CALL) Notification Disabled2");
				}				
				
			} else if (dataType == EDataType.DATA_TYPE_NOTI_END) {
				if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL)) {
					NotificationCallProtocol tNotiProto = new NotificationCallProtocol(index, value, number, msgTime);
					tNotiProto.createCallEndProtocol();
					// The call end goes out without the connection or limit checks used for missed
					// calls.
					mDataSender.send(WingtipApp.CALL_APP, tNotiProto.getByteArray());
					Logger.v(TAG, "Call(CALL_END) Data Send to Wingtip");
				} else {
					Logger.v(TAG, "Call(CALL_END) Notification Disabled");
				}
			}	
		}
	}
	
	/**
	 * Called on IDLE after an unanswered ring. It closes the incoming-call screen, waits, then
	 * reads only the newest unread missed call and forwards it.
	 */
	public void checkMissedCall(){

		
		long msgTime = System.currentTimeMillis();
		Logger.d(TAG, "CALL_END, From checkMissedCall()");
		// The call end uses the current time as its index, not callIndex.
		translate(EDataType.DATA_TYPE_NOTI_END, msgTime, "", "", 0, msgTime, false);
		
		
		// Wait before reading the call log
		
		try {
			// Blocks the calling thread for two seconds so the call log has time to hold the new
			// missed-call row.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		//For MISSED_CALL
		String cnapStr = "";
		String[] strFields = {
			      android.provider.CallLog.Calls.NUMBER,
			      android.provider.CallLog.Calls.TYPE,
			      android.provider.CallLog.Calls.DURATION,
			      android.provider.CallLog.Calls._ID,
			      android.provider.CallLog.Calls.DATE,
			      android.provider.CallLog.Calls.IS_READ,
			};
		// Sorting by _ID descending puts the most recently inserted missed call first, and only
		// that row is read.
		String strOrder = android.provider.CallLog.Calls._ID + " DESC";
		String strWhere = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.MISSED_TYPE + " and " + android.provider.CallLog.Calls.IS_READ + " = " + 0;

		Cursor mCallCursor = null;	
		
		try {
			if(NotificationController.getInstance().isSamsungPhone()){
				ContentResolver contentResolver = mContextRef.get().getContentResolver();			     
				
				Uri uri = Uri.parse("content://logs/historys/");
				strFields = null;
				mCallCursor = contentResolver.query(uri, strFields, strWhere , null, strOrder);
			}
			else{
				mCallCursor = mContextRef.get().getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, strWhere, null, strOrder);
			}			
			
	        if(mCallCursor == null) {
	            return;
	        }
	        else {  
	            
	        	if(mCallCursor.moveToFirst()) {
	        		int id = mCallCursor.getInt(mCallCursor.getColumnIndex(CallLog.Calls._ID));				
		        	String number = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.NUMBER));
		        	msgTime = mCallCursor.getLong(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
		        	
		        	//For CNAP Info
		        	if(NotificationController.getInstance().isSamsungPhone()){
		        		// Only cnapStr is passed on below; it becomes the fallback name when the
		        		// contact lookup gives nothing useful.
		        		cnapStr = mCallCursor.getString(mCallCursor.getColumnIndex("cnap_name"));
		        		String fname = mCallCursor.getString(mCallCursor.getColumnIndex("fname"));
		        		String lname = mCallCursor.getString(mCallCursor.getColumnIndex("lname"));
		        		String bname = mCallCursor.getString(mCallCursor.getColumnIndex("bname"));
		        		String Name = "";
		        		
		        		if(fname != null && fname.length() != 0 || lname != null && lname.length() != 0){
		        			if(fname != null && lname == null){
		        				Name = fname;
		        			}
		        			else if(fname == null && lname != null){
		        				Name = lname;
		        			}
		        			else if(fname != null && lname != null){
		        				Name = fname + " " + lname;
		        			}
		        		}
		        		else if(bname != null && bname.length() != 0 || cnapStr != null && cnapStr.length() != 0){
		        			if(bname == null){
		        				Name = cnapStr;
		        			}
		        			else{
		        				Name = bname;
		        			}
		        		}
		        		
		        		Logger.d(TAG, "cnapStr : " + cnapStr + " fname : " + fname + " lname : "+lname + " bname : " + bname );
		        	}
		        	
		        	//Exception
		        	if(number == null || number.equals("-1") || number.equals("-2") || number.equals("-3")){
		        		number = "";
		        	}
		        	sendMissedCallToWingtip(id, "MISSED_CALL", number, cnapStr, msgTime);  
	        	}
	        	else {
	        		Logger.d(TAG, "mCallCursor size is 0");
				}
	        	
	        	
	        }			
		}
		catch (NullPointerException e) {
			Logger.w(TAG, e.getMessage(), e);
	 	}
		catch (IllegalArgumentException e) {
			Logger.w(TAG, e.getMessage(), e);
	 	}
		catch (Exception e) {
			Logger.w(TAG, e.getMessage(), e);
		}		

		// The cursor is closed after every path except the null-cursor return, where there is
		// nothing to close.
		if(mCallCursor != null){
			mCallCursor.close();
		}
	}
	
	/**
	 * Returns true when the standard call log has at least one missed call not yet read; a null
	 * cursor or any exception yields false.
	 */
	private boolean hasMissedCall(){
		boolean rvalue = false;
		Logger.d(TAG, "Call data Changed, From HasMissedCall()");
		//For MISSED_CALL
		String[] strFields = {
			      android.provider.CallLog.Calls.TYPE,
			      android.provider.CallLog.Calls.IS_READ,
			};
		String strWhere = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.MISSED_TYPE
				+ " and " + android.provider.CallLog.Calls.IS_READ + " = " + 0;

		Cursor mCallCursor = null;			
		
		try {
			mCallCursor = mContextRef.get().getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, strWhere, null, null);
			
	        if(mCallCursor == null) {
	            return false;
	        }
	        else {  
	        	if(mCallCursor.moveToFirst()) {
	        		rvalue = true;
	 			}
	        	else {
	        		rvalue = false;
				}
	        	
	        	
	        }			
		}
		catch (NullPointerException e) {
			Logger.w(TAG, e.getMessage(), e);
	 	}
		catch (IllegalArgumentException e) {
			Logger.w(TAG, e.getMessage(), e);
	 	}
		catch (Exception e) {
			Logger.w(TAG, e.getMessage(), e);
		}		
		
		if(mCallCursor != null){
			mCallCursor.close();
		}
		
		return rvalue;
	}
	
	/**
	 * For each stored unread missed call, updates its read state and either sends a sync message
	 * to the watch or marks it in the wait DB. An exception stops the rest of the loop.
	 */
	private void syncMissedCallToWingtip(){
		Logger.i(TAG, "syncMissedCallToWingtip");

		try{
			// Keys are the stored indices used to build notification indices; values are the ids
			// passed to setReadMessage.
			Map<Long, Integer> unreadMissedCallsMap = NotificationSyncDBManager.getInstance(mContextRef.get()).getUnreadMissedCallMessage();
			
			if(unreadMissedCallsMap != null){
				Iterator<Entry<Long, Integer>> callsIt = unreadMissedCallsMap.entrySet().iterator();
				
				while(callsIt.hasNext()){
					Map.Entry<Long, Integer> entry = callsIt.next();
					
					Logger.i(TAG, "callKEY : " + entry.getKey());
					NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 2);
					
					// With a stored key of 42, the index is 4200 plus the ordinal of
					// NOTI_MISSEDCALL_ID, the same index the missed-call notification was sent
					// with.
					long index = (entry.getKey())* 100 + NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal();
					
					// Send the sync only when connected and not waiting; otherwise keep it in the wait DB
					if(NotificationController.getInstance().isConnected() && NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL) && ! NotificationSyncDBManager.getInstance(mContextRef.get()).getReadWAITTOSEND(index)){		
						AbstractDataProtocol notiProto = new NotificationSyncProtocol(index);
						((NotificationSyncProtocol) notiProto).createSyncProtocol();
						
						mDataSender.send(WingtipApp.NOTIFICATION, notiProto.getByteArray());
						Logger.v(TAG, "MissedCall Sync Data Send to Wingtip , index : " + index);				
					}else{
						// The entry first gets state 3 and is moved back to state 2 only when
						// setReadWAITTOSEND reports success for this index.
						NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 3);
						if(NotificationSyncDBManager.getInstance(mContextRef.get()).setReadWAITTOSEND(index)){
							NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 2);
						}
						Logger.v(TAG, "MissedCall Data in WAIT DB" + index);
					}
				}
			}
		}catch(Exception e){
			Logger.i(TAG, "Exception syncMissedCallToWingtip ");
			e.printStackTrace();
		}
	}
	
	// The notification index is the stored index times 100 plus the missed-call id
	void sendMissedCallToWingtip(int msgId, String table, String number, String mCNAPStr, long msgTime) {
		Logger.v(TAG, "sendMissedCallToWingtip()");
		Logger.v(TAG, "=================================================================");
		Logger.v(TAG, "Message ID :             " + msgId);		
		Logger.v(TAG, "Table :                  " + ((table != null) ? table : "NULL"));
		Logger.v(TAG, "Number :                 " + ((number != null) ? number : "NULL"));
		Logger.v(TAG, "CNAP String :            " + ((mCNAPStr!= null) ? mCNAPStr : "NULL"));
		Logger.v(TAG, "Message Time :           " + msgTime);
		Logger.v(TAG, "=================================================================");
		
		// Setup the caller name
		String mCNAPname = "";
		// Empty numbers skip the contact lookup; the name can then only come from the CNAP string.
		if(number == null || number.equals("")){
			mCNAPname = "";
		}
		else{
			mCNAPname = ContactInfo.getCallerNameFromContact(mContextRef.get(), number);
		}
		
		if(mCNAPname == null){
			mCNAPname = "";
		}
		
		// The CNAP string is used only when the contact lookup gave nothing or just echoed the
		// number, for example number "5551234" with lookup result "5551234" and CNAP "Front Desk"
		// yields "Front Desk".
		if(mCNAPname.equals("") || mCNAPname.equals(number)){
			if(mCNAPStr != null && !mCNAPStr.equals("")){
				mCNAPname = mCNAPStr;
			}
		}
		
			// putMissedCallData returns the stored row's index; the value 1 is passed as given.
			long index = NotificationSyncDBManager.getInstance(mContextRef.get()).putMissedCallData(msgId, number, mCNAPname, 1);

			// A result of zero or below means nothing was stored, so nothing is sent.
			if(index > 0){
				index = (index)*100 + NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal();
			
				translate(EDataType.DATA_TYPE_MISSED_CALL, index, mCNAPname, number, msgId, msgTime, false);
			}
			else{
				Logger.i(TAG, "index < 0 : " + index);
			}
	}
	
	/**
	 * Unlike checkMissedCall, this walks every unread missed call, not just the newest one.
	 */
	public void loadInitialData(){
		
		// Time for read CallLog
				long msgTime = System.currentTimeMillis();
				
				
				String cnapStr = "";
				//For MISSED_CALL
				String[] strFields = new String[] {
						      android.provider.CallLog.Calls.NUMBER,
						      android.provider.CallLog.Calls.TYPE,
						      android.provider.CallLog.Calls.DURATION,
						      android.provider.CallLog.Calls._ID,
						      android.provider.CallLog.Calls.DATE,
						      android.provider.CallLog.Calls.IS_READ,
						};

				
				// Oldest first, so the watch receives missed calls in the order they happened.
				String strOrder = android.provider.CallLog.Calls.DATE + " ASC";
				
				String strWhere = android.provider.CallLog.Calls.TYPE + " = "
						+ android.provider.CallLog.Calls.MISSED_TYPE + " and "
						+ android.provider.CallLog.Calls.IS_READ + " = " + 0;

				Cursor mCallCursor = null;			
				
				try {
					if(NotificationController.getInstance().isSamsungPhone()){
						ContentResolver contentResolver = mContextRef.get().getContentResolver();			     
						
						Uri uri = Uri.parse("content://logs/historys/");
						// Same provider switch as in checkMissedCall: a null projection returns
						// every column, including the extra name columns.
						strFields = null;
						mCallCursor = contentResolver.query(uri, strFields, strWhere , null, strOrder);
					}
					else{
						mCallCursor = mContextRef.get().getContentResolver()
								.query(CallLog.Calls.CONTENT_URI, strFields, strWhere, null, strOrder);
					}			
					
			        if(mCallCursor == null) {
			            return;
			        }
			        else {  
			            
			        	if(mCallCursor.moveToFirst()) {
			        		// Each row is stored and sent on its own; a failure aborts the
			        		// remaining rows through the outer catch.
			        		do{
				        		int id = mCallCursor.getInt(mCallCursor.getColumnIndex(CallLog.Calls._ID));
								
					        	String number = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls.NUMBER));
					        	
					        	msgTime = mCallCursor.getLong(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
					        	
					        	
					        	//For CNAP Info
					        	if(NotificationController.getInstance().isSamsungPhone()){
					        		cnapStr = mCallCursor.getString(mCallCursor.getColumnIndex("cnap_name"));
					        		String fname = mCallCursor.getString(mCallCursor.getColumnIndex("fname"));
					        		String lname = mCallCursor.getString(mCallCursor.getColumnIndex("lname"));
					        		String bname = mCallCursor.getString(mCallCursor.getColumnIndex("bname"));
					        		String Name = "";
					        		if(fname != null && fname.length() != 0 || lname != null && lname.length() != 0){
					        			if(fname != null && lname == null){
					        				Name = fname;
					        			}
					        			else if(fname == null && lname != null){
					        				Name = lname;
					        			}
					        			else if(fname != null && lname != null){
					        				Name = fname + " " + lname;
					        			}
					        		}
					        		else if(bname != null && bname.length() != 0 || cnapStr != null && cnapStr.length() != 0){
					        			if(bname == null){
					        				Name = cnapStr;
					        			}
					        			else{
					        				Name = bname;
					        			}						        			
					        		}
					        		Logger.d(TAG, "cnapStr : " + cnapStr + " fname : " + fname + " lname : "+lname + " bname : " + bname );
					        	}
					        	
					        	//Exception
					        	if(number == null || number.equals("-1") || number.equals("-2") || number.equals("-3")){
					        		number = "";
					        	}
					        	// cnapStr is reassigned for each row only on phones flagged by
					        	// isSamsungPhone; elsewhere it stays empty.
					        	sendMissedCallToWingtip(id, "MISSED_CALL", number, cnapStr, msgTime);
			        		}while( mCallCursor.moveToNext() );
			        	}
			        	else {
			        		Logger.d(TAG, "mCallCursor size is 0");
						}
			        }			
				}
				catch (NullPointerException e) {
					Logger.w(TAG, e.getMessage(), e);
			 	}
				catch (IllegalArgumentException e) {
					Logger.w(TAG, e.getMessage(), e);
			 	}
				catch (Exception e) {
					Logger.w(TAG, e.getMessage(), e);
				}		

				if(mCallCursor != null){
					mCallCursor.close();
				}
	}
	
	
	// BroadcastReceiver
	private class CallBR extends BroadcastReceiver {

		/**
		 * The data sender argument is not kept; sends go through the outer adapter.
		 */
		public CallBR(final IDataSender dataSender) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only "incoming" drives behavior; the active and background extras are only logged.
			String strIncomingName = intent.getStringExtra("incoming");
			String active = intent.getStringExtra("active");
			String backgroundCall = intent.getStringExtra("background");

			Logger.i(TAG, "CNAP : incoming : " + strIncomingName + " / activeCAll : " + active + " / backgroundCall : " + backgroundCall);

			
			if (strIncomingName == null || strIncomingName.equals("")) {
				strIncomingName = "";
			}

			// A name is applied only while a ring is being tracked, so a late reply after answer
			// or hang-up is dropped.
			if (bCalling && !strIncomingName.equals("")) {				
				String phonenumber = IncomingPhoneNumber.incomingPhoneNumber;
				
				// Resends the incoming-call notification with the same callIndex and messageTime,
				// so the watch can update the existing entry with the name, using the number saved
				// by the ringing path.
				translate(EDataType.DATA_TYPE_INCOMING_CALL, callIndex, strIncomingName, phonenumber, 0, messageTime, !isVideoCall);
			}

		}

	}

	/**
	 * Maps call-state changes to notifications: a ring starts tracking, OFFHOOK during tracking
	 * means answered, and IDLE during tracking means missed.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// Callbacks with a null number are ignored for every state.
			if (incomingNumber != null) {

				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:

					// Reaching IDLE while still tracking means the ring ended without OFFHOOK, so
					// it is treated as a missed call.
					if (bCalling) {
						Logger.d(TAG, "MyPhoneStateListener CALL_STATE_IDLE");
						bCalling = false;
						checkMissedCall();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:

					// Incoming call
					if (bCalling) {
						bCalling = false;
						Logger.d(TAG, "MyPhoneStateListener (CALL_STATE_OFFHOOK) :" + incomingNumber);
						long msgTime = System.currentTimeMillis();
						translate(EDataType.DATA_TYPE_NOTI_END, callIndex, "", "", 0, msgTime, false);
					}
					
					Logger.i(TAG, "isShowingIncomingPopup() OFFHOOK: " + isShowingIncomingPopup());

					break;

				case TelephonyManager.CALL_STATE_RINGING:
					
					if(incomingNumber != null){
						// A "Restricted" number in any case is shown as an empty number.
						if(incomingNumber.equalsIgnoreCase("Restricted")){
							incomingNumber = "";
						}
					}

					Logger.i(TAG,"Limit Noti : "+NotificationController.getInstance().isLimit());
					
					// These two blocks only log the reflected call states; the decision is made
					// below.
					if (mTelephony != null) {
						try {					
							Logger.i(TAG,"mTelephony  is not null /  " + mTelephony.getCallState());	
						} catch (RemoteException e) {							
							e.printStackTrace();
						}
					} else {
						Logger.i(TAG,"mTelephony  is null");	
					}
					
					if (mTelephony2 != null) {
						try {					
							Logger.i(TAG,"mTelephony2  is not null" + mTelephony2.getCallState());
						} catch (RemoteException e) {							
							e.printStackTrace();
						}
					} else {
						Logger.i(TAG,"mTelephony2  is null");	
					}
					
					try {
						// Because && binds tighter than ||, this is true when either available
						// handle reports a ringing state.
						if (mTelephony != null && 
							mTelephony.getCallState() == TelephonyManager.CALL_STATE_RINGING || mTelephony2 != null && mTelephony2.getCallState() == TelephonyManager.CALL_STATE_RINGING )
							{	
							// A new index for each ring; the incoming-call, caller-name and
							// answered-call messages all reuse it.
							callIndex = System.currentTimeMillis();
							// Asks the phone app for the caller name; the answer arrives as
							// CALLER_NAME and is handled by CallBR.
							Intent intent2 = new Intent();
							intent2.setAction("com.android.phone.GET_CALLER_NAME");
							mContextRef.get().sendBroadcast(intent2);
							Logger.d(TAG, "sendBroadcast com.android.phone.GET_CALLER_NAME");

							// Stored in a shared static field so CallBR can send the same number
							// with the name.
							IncomingPhoneNumber.incomingPhoneNumber = incomingNumber;
							bCalling = true;

							Logger.d(TAG, "MyPhoneStateListener (CALL_STATE_RINGING) :" + incomingNumber);

							String incomingCall_value = "";
							String incomingCall_number = "";
							// Empty or "anonymous" numbers skip the contact lookup, leaving both
							// name and number empty.
							if (incomingNumber.equals("") || incomingNumber.equals("anonymous")) {
								incomingNumber = "";
								incomingCall_number = incomingNumber;
								IncomingPhoneNumber.incomingPhoneNumber = incomingCall_number;
							} else {
								incomingCall_value = ContactInfo.getCallerNameFromContact(mContextRef.get(),
										incomingNumber);
							}
							messageTime = System.currentTimeMillis();

								isVideoCall = isShowingIncomingPopup();
								
								// The voice-call flag is the negation of the video-call check.
								translate(EDataType.DATA_TYPE_INCOMING_CALL, callIndex, incomingCall_value,
										incomingNumber, 0, messageTime, !isVideoCall);
							}
						} catch (RemoteException e) {			
							e.printStackTrace();
							// Any failure in this block stops tracking, so a later IDLE is not
							// treated as a missed call.
							bCalling = false;
						} catch (Exception e) {			
							e.printStackTrace();
							bCalling = false;
					}
					
					Logger.i(TAG, "isShowingIncomingPopup() : " + isShowingIncomingPopup());		
					break;
				
				default:
					Logger.d(TAG, "other state");
					break;
				}
			}
		}
	}
}
