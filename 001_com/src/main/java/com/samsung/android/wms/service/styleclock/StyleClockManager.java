/*
 * Drives a two-way exchange that puts a "style clock" face on a connected device: it either loads
 * a bundled clock from app assets by id or asks a plug-in package to broadcast its clock images
 * back. setStyleClock and setCustomClock each send an opening message through IDataSender and arm
 * a 20-second timeout on the main looper. An AsyncTask then encodes the images and sends one
 * packed message. Completion arrives through onResultReceived, which reports back by broadcast and
 * resets the shared request fields (mIsRequestedForCustom, mRequestedName, mIsSettingInProgress).
 * Every failure path also ends in clearState.
 */
package com.samsung.android.wms.service.styleclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupSpiCodec;
import com.samsung.android.wms.service.IDeviceObserver;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StyleClockManager implements IDeviceObserver {
	private static final String TAG = StyleClockManager.class.getSimpleName();

	/**
	 * Shared by both request paths. If neither a device result nor a task failure clears the state
	 * within this delay, mTimeoutTask reports failure internally, aborts and resets.
	 */
	private static final int TIMEOUT_IN_MILLIS = 20000;

	private final IDataSender mDataSender;
	private final WeakReference<Context> mContextRef;
	private final Handler mHandler;

	/**
	 * True only while the current request came from setCustomClock. sendResponseBroadcast uses it
	 * to decide whether the plug-in gets a RESPONSE broadcast in addition to the internal one.
	 */
	private boolean mIsRequestedForCustom;
	/**
	 * Holds a package name for custom requests or a clock id for predefined ones.
	 * mSetClockReceiver accepts a SET_CLOCK broadcast only when its packageName extra equals this
	 * value, so null means nothing is accepted.
	 */
	private String mRequestedName;
	/**
	 * Guards against a second transfer while one runs. It is reset only by clearState.
	 */
	private boolean mIsSettingInProgress;

	/**
	 * Runs on the main looper. It reports result 1 on the internal channel, then calls sendAbort
	 * and clearState. clearState also removes any pending copy of this task.
	 */
	private final Runnable mTimeoutTask = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "time out!");
			sendInternalBroadcast(-1);
			sendAbort();
			clearState();
		}
	};

	public StyleClockManager(Context context, IDataSender dataSender) {
		mDataSender = dataSender;
		mContextRef = new WeakReference<>(context);
		// Bound to the main looper, so the timeout and its removal in clearState run on the main
		// thread whatever thread posts them.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onDevicePrepared(Context context) {
		IntentFilter filter = new IntentFilter("com.samsung.android.gearfit.styleclock.SET_CLOCK");
		// Only plug-ins that hold the style-clock permission can set a clock.
		context.registerReceiver(mSetClockReceiver, filter, StyleClockProtocol.PERMISSION, null);
	}

	@Override
	public void onDeviceLost(Context context) {
		// Only mRequestedName is reset here. Later SET_CLOCK broadcasts are refused, but the other
		// request flags and any pending timeout are left as they were.
		context.unregisterReceiver(mSetClockReceiver);
		mRequestedName = null;
	}

	/**
	 * Begins a plug-in request. Unlike setStyleClock, it does not check or set
	 * mIsSettingInProgress. That flag is set only when the plug-in answers and handleSetClock
	 * starts a ClockTransferTask.
	 */
	public void setCustomClock(String packageName) {
		Log.i(TAG, "requested package name : " + packageName);
		sendInit();
		mIsRequestedForCustom = true;
		mRequestedName = packageName;
		Context context = mContextRef.get();
		Intent intent = new Intent("com.samsung.android.gearfit.styleclock.REQUEST_DATA");
		intent.setPackage(packageName);
		// Lets the REQUEST_DATA broadcast reach the target package even if it is in the stopped
		// state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		mHandler.postDelayed(mTimeoutTask, TIMEOUT_IN_MILLIS);
	}

	public void setStyleClock(String id) {
		Log.i(TAG, "setStyleClock : " + id);
		// A second request while a transfer runs is refused with internal result 1. The running
		// request's state and timeout are kept.
		if (mIsSettingInProgress) {
			Log.w(TAG, "There is running task");
			sendInternalBroadcast(1);
		} else {
			sendInit();
			mIsRequestedForCustom = false;
			mRequestedName = id;
			mIsSettingInProgress = true;
			// The task starts before the timeout is posted, and both happen on the caller's
			// thread. A quick task failure calls clearState from onPostExecute on the main thread,
			// and that could run before this postDelayed call.
			new PredefinedClockTransferTask(id).execute(mContextRef.get());
			mHandler.postDelayed(mTimeoutTask, TIMEOUT_IN_MILLIS);
		}
	}

	private void sendInit() {
		mDataSender.send(WingtipApp.HOME, new byte[]{15});
	}

	private void sendAbort() {
		mDataSender.send(WingtipApp.HOME, new byte[]{16});
	}

	/**
	 * Sends internal result 0 only for responseCode 100 and 1 for any other code. For predefined
	 * clocks no package broadcast is sent, because mIsRequestedForCustom is false.
	 */
	private void sendResponseBroadcast(Context context, String packageName, int responseCode,
			String responseDescription) {
		if (context == null) {
			Log.e(TAG, "sendResponseBroadcast : context is null");
		} else {
			Log.i(TAG, String.format("sendResponseBroadcast - response code : %d, description :%s", responseCode,
					responseDescription));
			if (mIsRequestedForCustom) {
				Intent intent = new Intent("com.samsung.android.gearfit.styleclock.RESPONSE");
				intent.setPackage(packageName);
				intent.putExtra("responseCode", responseCode);
				if (responseDescription != null) {
					intent.putExtra("responseDescription", responseDescription);
				}
				context.sendBroadcast(intent);
			}
			sendInternalBroadcast((responseCode == 100) ? 0 : 1);
		}
	}

	/**
	 * Runs on the main thread and compares the packageName extra with mRequestedName before any
	 * work starts. Null extras, no pending request and mismatched names are logged and ignored.
	 */
	private final BroadcastReceiver mSetClockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, intent.getAction());
			String packageName = intent.getStringExtra("packageName");
			if (packageName == null) {
				Log.e(TAG, "packageName is null.");
			} else if (mRequestedName == null) {
				Log.e(TAG, "no requested info.");
			} else if (!mRequestedName.equals(packageName)) {
				Log.e(TAG, "not requested package name.");
			} else {
				handleSetClock(context.getApplicationContext(), packageName, intent);
			}
		}
	};

	/**
	 * A duplicate SET_CLOCK while a transfer runs gets code -9. In that case the flag, timeout and
	 * current request stay untouched.
	 */
	private void handleSetClock(Context context, String senderPackageName, Intent intent) {
		if (mIsSettingInProgress) {
			Log.w(TAG, "There is running task");
			sendResponseBroadcast(context, senderPackageName, -9, "Service is setting other clock");
		} else {
			mIsSettingInProgress = true;
			Log.i(TAG, "handleSetClock : " + senderPackageName);
			ClockTransferTask task = new ClockTransferTask(senderPackageName, intent.getExtras());
			task.execute(context);
		}
	}

	/**
	 * Carries a protocol code and text from validation inside the transfer. ClockTransferTask
	 * reads mErrorCode and mErrorDescription directly and forwards them in the response broadcast.
	 */
	static class ProtocolException extends RuntimeException {

		private static final long serialVersionUID = -665723202880356915L;

		private final int mErrorCode;
		private final String mErrorDescription;

		public ProtocolException(int errorCode, String errorDescription) {
			mErrorCode = errorCode;
			mErrorDescription = errorDescription;
		}

		@Override
		public String getMessage() {
			return String.format("code : %d, description : %s", mErrorCode, mErrorDescription);
		}
	}

	/**
	 * Both helpers recycle the bitmap after encoding. The bitmap must not be used after either
	 * call.
	 */
	private static byte[] encodeAndRecycle(Bitmap bitmap) {
		byte[] result = ScupSpiCodec.encodeWithoutTransparent(bitmap, 1);
		bitmap.recycle();
		return result;
	}

	private static byte[] encodeAndRecycleBG(Bitmap bitmap) {
		byte[] result = ScupSpiCodec.encodeWithoutTransparentBg(bitmap, 1);
		bitmap.recycle();
		return result;
	}

	/**
	 * Sends already-encoded predefined data in the same layout as the loader version: type byte,
	 * length-prefixed thumbnail, length-prefixed image set, orientation byte. A missing part or a
	 * combined size above 312320 returns false without sending anything, and the caller then
	 * reports failure.
	 */
	private boolean sendClockInformation(byte[] thumbnail, byte[] imageSet, boolean isVertical) {
		if (thumbnail == null || imageSet == null) {
			Log.w(TAG, "sendClockInformation : data is null.");
			return false;
		} else {
			Log.d(TAG, "isVertical : " + isVertical);
			DataComposer composer = DataComposer.newVariableDataComposer();
			composer.writeByte((byte) 13);
			composer.writeInt(thumbnail.length);
			composer.writeBytes(thumbnail);
			composer.writeInt(imageSet.length);
			composer.writeBytes(imageSet);
			Log.d(TAG,
					String.format("send style clock info total data size : %d, %d", thumbnail.length, imageSet.length));
			if (thumbnail.length + imageSet.length > 312320) {
				Log.w(TAG, String.format("encoded data size exceeds %d bytes. (%d)",
						312320, thumbnail.length + imageSet.length));
				return false;
			} else {
				if (isVertical) {
					composer.writeByte((byte) 1);
				} else {
					composer.writeByte((byte) 0);
				}
				mDataSender.send(WingtipApp.HOME, composer.toByteArray());
				return true;
			}
		}
	}

	/**
	 * Builds the full message from a plug-in loader. The order is the type byte, the
	 * length-prefixed thumbnail, totalLength, the image blobs (background, hours, minutes,
	 * optional am/pm), an offset/length pair per blob, five trailer ints and the orientation byte.
	 * Invalid image counts or an oversize result throw ProtocolException, which ClockTransferTask
	 * turns into a response code.
	 */
	private void sendClockInformation(IDelayedImageLoader loader, boolean isVertical) {
		DataComposer composer = DataComposer.newVariableDataComposer();
		composer.writeByte((byte) 13);
		Log.i(TAG, "isVertical : " + isVertical);
		Bitmap resizedBitmap;
		final Bitmap rawThumbnailBitmap = loader.getThumbnail();
		if (isVertical) {
			resizedBitmap = Bitmap.createScaledBitmap(rawThumbnailBitmap, 96, 324, true);
		} else {
			resizedBitmap = Bitmap.createScaledBitmap(rawThumbnailBitmap, 324, 96, true);
		}
		// createScaledBitmap can return its source when the size already matches. Recycling only a
		// distinct source keeps resizedBitmap usable for encoding.
		if (rawThumbnailBitmap != resizedBitmap) {
			rawThumbnailBitmap.recycle();
		}
		final byte[] thumbnailBytes = encodeAndRecycle(resizedBitmap);
		composer.writeInt(thumbnailBytes.length);
		composer.writeBytes(thumbnailBytes);
		final byte[] bgBytes = encodeAndRecycleBG(loader.getBackground());
		Log.i(TAG, String.format("hour count : %d, min count : %d", loader.getHourCount(), loader.getMinuteCount()));
		Log.i(TAG,
				String.format("encoded background size : %d, encoded thumbnail size : %d", bgBytes.length,
						thumbnailBytes.length));
		// totalLength covers the background, every image and the table, but not the thumbnail.
		// That thumbnail was already written with its own length prefix.
		int totalLength = bgBytes.length;
		int hourDataNum;
		int minuteDataNum;
		int clockType;
		byte[][] hourBytes;
		byte[][] minuteBytes;
		// A positive hour count selects the analog layout, which needs exactly 60 minute images.
		// The hour count picks clockType: 12 gives 1, 24 gives 2 and 60 gives 0.
		if (loader.getHourCount() > 0) {
			hourDataNum = loader.getHourCount();
			minuteDataNum = loader.getMinuteCount();
			if (minuteDataNum != 60) {
				throw new ProtocolException(-6, "The number of hour image has to be 60 for analog clock.");
			}
			if (hourDataNum == 12) {
				clockType = 1;
			} else if (hourDataNum == 24) {
				clockType = 2;
			} else if (hourDataNum == 60) {
				clockType = 0;
			} else {
				throw new ProtocolException(-6,
						"The number of hour image has to be one of " + Arrays.toString(
								StyleClockProtocol.AVAILABLE_HOUR_DATA_NUMS_FOR_ANALOG)
								+ " for analog clock.");
			}
			hourBytes = new byte[hourDataNum][];
			minuteBytes = new byte[minuteDataNum][];
			for (int i = 0; i < hourDataNum; i++) {
				hourBytes[i] = encodeAndRecycle(loader.getHour(i));
				totalLength += hourBytes[i].length;
				Log.i(TAG, String.format("encoded hour(%d) : %d", i, hourBytes[i].length));
			}
			for (int i = 0; i < minuteDataNum; i++) {
				minuteBytes[i] = encodeAndRecycle(loader.getMin(i));
				totalLength += minuteBytes[i].length;
				Log.i(TAG, String.format("encoded min(%d) : %d", i, minuteBytes[i].length));
			}
		} else {
			// The digital layout counts tens and units images together. Hours must total 12 (type
			// 3) or 13 (type 4), and minutes must total 16.
			hourDataNum = loader.getHourDigit10Count() + loader.getHourDigit1Count();
			minuteDataNum = loader.getMinuteDigit10Count() + loader.getMinuteDigit1Count();
			if (hourDataNum == 12) {
				clockType = 3;
			} else if (hourDataNum == 13) {
				clockType = 4;
			} else {
				throw new ProtocolException(-6,
						"The number of hour image has to be one of " + Arrays.toString(
								StyleClockProtocol.AVAILABLE_HOUR_DATA_NUMS_FOR_DIGITAL)
								+ " for digital clock.");
			}
			if (minuteDataNum != 16) {
				throw new ProtocolException(-6, "The number of hour image has to be 16 for digital clock.");
			}
			hourBytes = new byte[hourDataNum][];
			minuteBytes = new byte[minuteDataNum][];
			// num walks one shared array. Tens images fill the first slots and units follow: with
			// 2 tens and 10 units, hourBytes[0..1] hold tens and [2..11] hold units.
			int num = 0;
			for (int i = 0; i < loader.getHourDigit10Count(); i++) {
				hourBytes[num] = encodeAndRecycle(loader.getHourDigit10(i));
				totalLength += hourBytes[num].length;
				Log.i(TAG, String.format("encoded hourDigit10(%d) : %d", i, hourBytes[num].length));
				num++;
			}
			for (int i = 0; i < loader.getHourDigit1Count(); i++) {
				hourBytes[num] = encodeAndRecycle(loader.getHourDigit1(i));
				totalLength += hourBytes[num].length;
				Log.i(TAG, String.format("encoded hourDigit1(%d) : %d", i, hourBytes[num].length));
				num++;
			}
			num = 0;
			for (int i = 0; i < loader.getMinuteDigit10Count(); i++) {
				minuteBytes[num] = encodeAndRecycle(loader.getMinDigit10(i));
				totalLength += minuteBytes[num].length;
				Log.i(TAG, String.format("encoded minDigit10(%d) : %d", i, minuteBytes[num].length));
				num++;
			}
			for (int i = 0; i < loader.getMinuteDigit1Count(); i++) {
				minuteBytes[num] = encodeAndRecycle(loader.getMinDigit1(i));
				totalLength += minuteBytes[num].length;
				Log.i(TAG, String.format("encoded minDigit1(%d) : %d", i, minuteBytes[num].length));
				num++;
			}
		}
		byte[][] ampmBytes;
		if (loader.getAmPmCount() > 0) {
			ampmBytes = new byte[loader.getAmPmCount()][];
			for (int i = 0; i < loader.getAmPmCount(); i++) {
				ampmBytes[i] = encodeAndRecycle(loader.getAmPm(i));
				totalLength += ampmBytes[i].length;
				Log.i(TAG, String.format("encoded ampm(%d) : %d", i, ampmBytes[i].length));
			}
		} else {
			ampmBytes = null;
		}
		// Offset/length table (8 bytes per image, background included) plus 20 bytes of trailer fields.
		totalLength += (((hourDataNum + minuteDataNum) + 1) + loader.getAmPmCount()) * 8 + 20;
		composer.writeInt(totalLength);
		composer.writeBytes(bgBytes);
		for (byte[] hourByte : hourBytes) {
			composer.writeBytes(hourByte);
		}
		for (byte[] minuteByte : minuteBytes) {
			composer.writeBytes(minuteByte);
		}
		if (ampmBytes != null) {
			for (byte[] ampByte : ampmBytes) {
				composer.writeBytes(ampByte);
			}
		}
		// Offsets are relative to the start of the background blob, and each entry begins where
		// the previous ended. A 1000-byte background and a first hour of 200 bytes give hour
		// offsets 1000 and 1200.
		int offset = 0;
		composer.writeInt(offset);
		composer.writeInt(bgBytes.length);
		offset += bgBytes.length;
		for (byte[] hourByte : hourBytes) {
			composer.writeInt(offset);
			composer.writeInt(hourByte.length);
			offset += hourByte.length;
		}
		for (byte[] minuteByte : minuteBytes) {
			composer.writeInt(offset);
			composer.writeInt(minuteByte.length);
			offset += minuteByte.length;
		}
		if (ampmBytes != null) {
			for (byte[] ampByte : ampmBytes) {
				composer.writeInt(offset);
				composer.writeInt(ampByte.length);
				offset += ampByte.length;
			}
		}
		composer.writeInt(loader.getAmPmCount());
		composer.writeInt(minuteDataNum);
		composer.writeInt(hourDataNum);
		if (!isVertical) {
			// Horizontal faces set the top bit, so a horizontal type 1 is written as 0x80000001, a
			// negative int.
			clockType |= 0x80000000;
		}
		composer.writeInt(clockType);
		composer.writeInt(2);
		Log.w(TAG, String.format("style clock info total data size : %d", totalLength));
		// The check runs after the whole message is built, so no data is sent when it fails. The
		// thrown code -3 reaches the plug-in through ClockTransferTask.
		if (totalLength > 312320) {
			Log.e(TAG, String.format("exceed limit %f", totalLength / 1024f));
			throw new ProtocolException(-3,
					String.format("encoded data size exceeds %d bytes. (%d)",
							312320, thumbnailBytes.length + totalLength));
		} else {
			if (isVertical) {
				composer.writeByte((byte) 1);
			} else {
				composer.writeByte((byte) 0);
			}
			Log.w(TAG, String.format("send style clock info total data size : %d", totalLength));
			mDataSender.send(WingtipApp.HOME, composer.toByteArray());
		}
	}

	/**
	 * Loads a bundled clock from assets/clocks/<id>/imageSet.zip. Only the zip entries named
	 * thumbnail and imageSet are read, and an id ending in "-v" is sent as vertical.
	 */
	private class PredefinedClockTransferTask extends AsyncTask<Context, Void, Boolean> {

		private final String mId;

		public PredefinedClockTransferTask(String id) {
			mId = id;
		}

		@Override
		protected Boolean doInBackground(Context... contexts) {
			ZipInputStream zin = null;
			InputStream assetIn = null;
			byte[] thumbnail = null;
			byte[] imageSet = null;

			try {
				assetIn = contexts[0].getAssets().open(String.format("clocks/%s/imageSet.zip", mId));
				zin = new ZipInputStream(new BufferedInputStream(assetIn));

				ZipEntry ze;

				while (null != (ze = zin.getNextEntry())) {
					String filename = ze.getName();
					if ("thumbnail".equals(filename)) {
						thumbnail = ZipDataLoader.toByteArray(zin);
					} else if ("imageSet".equals(filename)) {
						imageSet = ZipDataLoader.toByteArray(zin);
					}
				}
				if (sendClockInformation(thumbnail, imageSet, mId.endsWith("-v"))) {
					return true;
				}
				// A missing entry or an oversize set ends here with code -1. Because
				// mIsRequestedForCustom is false, only internal result 1 is broadcast.
				sendResponseBroadcast(mContextRef.get(), mRequestedName, -1, null);
				return false;
			} catch (Exception e) {
				sendInternalBroadcast(1);
				Log.w(TAG, e.getMessage(), e);
				return false;
			} finally {
				try {
					if (zin != null) {
						zin.close();
					}
					if (assetIn != null) {
						assetIn.close();
					}
				} catch (IOException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		}

		/**
		 * Only failure resets here. On success the state and timeout stay armed until
		 * onResultReceived or the timeout clears them.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result != true) {
				sendAbort();
				clearState();
			}
		}
	}

	/**
	 * Handles a plug-in's SET_CLOCK extras. Exactly one image source is picked in the order
	 * zipData, zipAssetPath, zipUri. An orientation string of horizontal or vertical
	 * (case-insensitive) is required. The encoded clock is sent, and any error becomes a response
	 * code for that plug-in.
	 */
	private class ClockTransferTask extends AsyncTask<Context, Void, Boolean> {

		private final String mSenderPackageName;
		private final Bundle mExtra;

		public ClockTransferTask(String senderPackageName, Bundle extra) {
			mSenderPackageName = senderPackageName;
			mExtra = extra;
		}

		@Override
		protected Boolean doInBackground(Context... contexts) {
			// Set only for the zipUri source when deleteZip is not false. The outer finally
			// disposes it after success or failure.
			Disposers.IDisposer disposer = null;
			try {
				IDelayedImageLoader loader;
				try {
					if (mExtra.containsKey("zipData")) {
						// Load from raw data.
						loader = RawDataLoader.load(contexts[0], mSenderPackageName, mExtra);
					} else if (mExtra.containsKey("zipAssetPath")) {
						// Load from asset.
						loader = AssetLoader.load(contexts[0], mSenderPackageName, mExtra);
					} else if (mExtra.containsKey("zipUri")) {
						// getPath is used directly, so the URI is treated as a file path, and a
						// null zipUri falls into the generic -1 handler. The comparison uses
						// canonical paths with a trailing separator: any path that resolves inside
						// this app's own data directory is rejected with -6.
						Uri zipUri = mExtra.getParcelable("zipUri");
						boolean deleteSource = mExtra.getBoolean("deleteZip", true);
						Log.d(TAG, "URI : " + zipUri.toString() + ", PATH : " + zipUri.getPath());
						File zipFile = new File(zipUri.getPath());
						String dataDir = new File(contexts[0].getApplicationInfo().dataDir).getCanonicalPath();
						if (zipFile.getCanonicalPath().startsWith(dataDir + File.separator)) {
							throw new ProtocolException(-6, "zipUri is not valid.");
						}
						if (deleteSource) {
							disposer = Disposers.newFileDisposer(zipFile);
						}

						loader = ZipDataLoader.load(zipFile);
					} else {
						throw new ProtocolException(-7, "no data included.");
					}

					boolean isVertical;
					if (mExtra.containsKey("orientation")) {
						String orientation = mExtra.getString("orientation");
						if ("horizontal".equalsIgnoreCase(orientation)) {
							isVertical = false;
						} else if ("vertical".equalsIgnoreCase(orientation)) {
							isVertical = true;
						} else {
							throw new ProtocolException(-6, orientation + " is not valid for orientation.");
						}
					} else {
						throw new ProtocolException(-7, "no orientation info.");
					}

					// A null loader or a cancelled task returns false without a response
					// broadcast. onPostExecute still aborts and clears state.
					if (loader == null || isCancelled()) {
						return false;
					} else {
						sendClockInformation(loader, isVertical);
						return true;
					}
				} catch (ProtocolException e) {
					sendResponseBroadcast(contexts[0], mSenderPackageName, e.mErrorCode, e.mErrorDescription);
					Log.w(TAG, e.getMessage(), e);
					return false;
				} catch (Exception e) {
					sendResponseBroadcast(contexts[0], mSenderPackageName, -1, null);
					Log.w(TAG, e.getMessage(), e);
					return false;
				}
			} finally {
				if (disposer != null) {
					try {
						disposer.dispose();
					} catch (Exception e) {
						Log.w(TAG, e.getMessage(), e);
					}
				}
			}
		}

		/**
		 * As in the predefined task, success leaves the request armed for the device result.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result != true) {
				sendAbort();
				clearState();
			}
		}
	}

	/**
	 * The single reset point for the request fields and the pending timeout. Task failures, the
	 * timeout itself and onResultReceived all call it.
	 */
	private void clearState() {
		Log.i(TAG, "clear state!");
		mIsRequestedForCustom = false;
		mRequestedName = null;
		mIsSettingInProgress = false;
		mHandler.removeCallbacks(mTimeoutTask);
	}

	/**
	 * Maps a device result to the requester. 0 reports code 100 and returns the requested name,
	 * and 1 reports -1. Other codes, or no pending request, send nothing and return null. State is
	 * cleared in every case.
	 */
	public String onResultReceived(int resultCode) {
		String packageName = null;
		if (mRequestedName != null) {
			switch (resultCode) {
			case 0:
				packageName = mRequestedName;
				sendResponseBroadcast(mContextRef.get(), mRequestedName, 100, null);
				break;
			case 1:
				sendResponseBroadcast(mContextRef.get(), mRequestedName, -1, null);
				break;
			default:
				break;
			}
		}
		clearState();
		return packageName;
	}

	/**
	 * Package-restricted to this app. It is skipped silently if the context has been collected.
	 */
	private void sendInternalBroadcast(int resultCode) {
		Context context = mContextRef.get();
		if (context != null) {
			Intent intent = new Intent("com.samsung.android.wms.service.HOMEDATA");
			intent.setPackage(context.getPackageName());
			intent.putExtra("SET_STYLE_CLOCK_RESULT", resultCode);
			context.sendBroadcast(intent);
		}
	}
}
