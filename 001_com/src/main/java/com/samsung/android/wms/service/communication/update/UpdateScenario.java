/*
 * Drives a firmware download as a state machine that handle steps once per reply from the device.
 * init indexes the archive and sends a handshake. Each successful handle sends the next request
 * and then advances mStatus by one; an early return false leaves the state unchanged, and an early
 * return true repeats the same state. The path runs through the init requests and a read of the
 * device's partition table, then for each tar entry a download request, 4 MiB chunks of
 * PACKET_SIZE packets with an Adler-32 checksum, and a completion report, ending with close and
 * reboot.
 */
package com.samsung.android.wms.service.communication.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.wms.service.communication.DataExchangeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class UpdateScenario {
	/**
	 * Current state: 0-12 form the download sequence and 101-103 the cancel sequence; handle sets
	 * -1 so its final increment returns to 0.
	 */
	int mStatus = 0;
	/**
	 * Counts PIT chunks while the table is read, then holds the index of the tar entry being sent.
	 */
	int mCount;
	/**
	 * mTxSize is the exact byte count of the current chunk; mCrcSize counts how many of those
	 * bytes have yet to enter the checksum.
	 */
	int mTxSize;
	int mCrcSize;
	/**
	 * Bytes of partition table still expected; each PIT reply counts as 500 bytes.
	 */
	int mPitSize;

	private UpdateInfo mUpdateInfo;
	private Context mContext;

	UpdateProtocol.ReqBox req = new UpdateProtocol.ReqBox();
	UpdateProtocol.ResBox response = new UpdateProtocol.ResBox();
	Checksum mChecksum = null;

	PitInfo mPitInfo = new PitInfo();

	final static String TAG = "UpdateScenario";
	static final int CRCCHECK = 2;

	/**
	 * States of 12 or more survive, so a cancel sequence already under way is not restarted. The
	 * four ASCII bytes O, D, I, N are the handshake whose reply state 0 checks.
	 */
	public void init(DataExchangeManager mConMan, Context context) {
		if (mStatus < 12)
			mStatus = 0;

		mPitSize = 0;
		mCount = 0;

		mUpdateInfo = new UpdateInfo(context);
		mContext = context;

		ByteBuffer reqBuff = ByteBuffer.allocate(4);

		reqBuff.order(ByteOrder.LITTLE_ENDIAN);

		reqBuff.put((byte) 'O');
		reqBuff.put((byte) 'D');
		reqBuff.put((byte) 'I');
		reqBuff.put((byte) 'N');

		mConMan.sendFotaData(reqBuff);
		reqBuff.clear();

		Log.d(TAG, "Query update mode");
		mChecksum = new Adler32();
	}

	/**
	 * Cancelling works only before the packet size is sent; later states ignore it.
	 */
	public void cancel() {
		if (mStatus <= 1)
			mStatus = 101;
	}

	public boolean handle(DataExchangeManager conman, byte[] inBuff) {
		Intent intent;

		switch (this.mStatus) {
		case 0:
			// With no indexed archive, or a reply whose bytes 1-4 are not L, O, K, E, the state
			// stays 0.
			if (mUpdateInfo.getUpdateFileSize() == 0)
				return false;

			if (inBuff[1] != 'L' || inBuff[2] != 'O' || inBuff[3] != 'K'
					|| inBuff[4] != 'E')
				return false;
			
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_INIT,
					UpdateProtocol.RQT_INIT_DATA_TARGET))
				return false;

			intent = new Intent();
			intent.setClass(mContext, PopupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("status", "progress");
			mContext.startActivity(intent);
			
			break;
		case 1:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_INIT,
					UpdateProtocol.RQT_INIT_DATA_PACKETSIZE,
					UpdateProtocol.PACKET_SIZE))
				return false;
			break;
		case 2:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_INIT,
					UpdateProtocol.RQT_INIT_DATA_TOTALSIZE,
					mUpdateInfo.getUpdateFileSize()))
				return false;
			break;
		case 3:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_PIT,
					UpdateProtocol.RQT_PIT_DATA_GET))
				return false;
			break;
		case 4:
			// The acknowledgement integer of the PIT size reply is the table length in bytes.
			response.parse(inBuff);
			mPitSize = response.nAck;
			mCount = 0;

			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_PIT,
					UpdateProtocol.RQT_PIT_DATA_START, mCount))
				return false;

			break;
		case 5:
			mPitInfo.set(inBuff);
			mCount++;
			// Returns before the increment, so state 5 repeats until the length is used up: 1200
			// bytes takes chunks leaving 700, 200 and -300, then parsing and PIT complete.
			mPitSize -= 500;

			if (mPitSize > 0) {
				if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_PIT,
						UpdateProtocol.RQT_PIT_DATA_START, mCount))
					return false;

				Log.d(TAG, "mPitSIze:" + mPitSize);
				return true;
			}

			mPitInfo.parse();
			mCount = 0;
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_PIT,
					UpdateProtocol.RQT_PIT_DATA_COMPLETE))
				return false;

			break;
		case 6:
			// Entered at the start of each entry and again after each 4 MiB chunk of a longer one;
			// mid-entry, getTarFileName returns the same name, so the same partition is looked up
			// again.
			byte[] fileName = mUpdateInfo.getTarFileName(mCount);

			if (!mPitInfo.findPartition(fileName))
				return false;

			mTxSize = 0;
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_XMIT,
					UpdateProtocol.RQT_XMIT_DATA_DOWNLOAD))
				return false;
			break;
		case 7:
			int size = mUpdateInfo.mSizes.get(mCount);
			int offset = mUpdateInfo.mOffsets.get(mCount);

			// Bytes left in the entry, data end minus stream position, capped at 4 MiB to match
			// readFile's chunk boundaries.
			mTxSize = size + offset + 512 - mUpdateInfo.getOffset();

			if (mTxSize > 4194304) {
				mTxSize = 4194304;

				req.init();
				req.nRqt = UpdateProtocol.RQT_XMIT;
				req.nRqtData = UpdateProtocol.RQT_XMIT_DATA_START;
				req.nData0 = mTxSize;
				req.nData1 = mPitInfo.getPartitionID();

				if (!UpdateProtocol.request(conman, req))
					return false;
			} else {
				req.init();
				req.nRqt = UpdateProtocol.RQT_XMIT;
				req.nRqtData = UpdateProtocol.RQT_XMIT_DATA_START;
				// The announced size is rounded up to whole packets while mTxSize stays exact:
				// 100000 remaining bytes announce (99999 / 63488 + 1) * 63488 = 126976.
				req.nData0 = ((mTxSize - 1) / UpdateProtocol.PACKET_SIZE + 1) * UpdateProtocol.PACKET_SIZE;
				req.nData1 = mPitInfo.getPartitionID();

				if (!UpdateProtocol.request(conman, req))
					return false;
			}

			this.mCrcSize = mTxSize;
			if (mChecksum != null)
				mChecksum.reset();

			Log.d(TAG, "mTXSIZE:" + mTxSize);
			break;
		case 8:
			byte[] txBuff = new byte[UpdateProtocol.PACKET_SIZE];
			Intent intentProgress;

			// False means the chunk is not done, so the packet is sent and the early return keeps
			// the state at 8; true sends the last packet and moves on to 9. A fresh buffer each
			// call pads a short final read with zeros up to PACKET_SIZE.
			if (!mUpdateInfo.readFile(mCount, txBuff)) {
				conman.sendFotaData(ByteBuffer.wrap(txBuff).order(
						ByteOrder.LITTLE_ENDIAN));
				intentProgress = new Intent(
						"com.samsung.android.wms.service.DOWNLOADING_STATE");
				intentProgress.setPackage(mContext.getPackageName());
				Bundle bundle = new Bundle();

				bundle.putLong("CURRENT_SIZE", mUpdateInfo.getCurrentPst(mCount));
				bundle.putLong("TOTAL_SIZE", 0);
				intentProgress.putExtras(bundle);
				mContext.sendBroadcast(intentProgress);

				// The checksum covers only the chunk's real bytes: a final 4096-byte piece adds
				// 4096, not the whole padded packet.
				if (mChecksum != null) {
					if (this.mCrcSize < UpdateProtocol.PACKET_SIZE) {
						mChecksum.update(txBuff, 0, mCrcSize);
						mCrcSize = 0;
					} else {
						mChecksum.update(txBuff, 0, UpdateProtocol.PACKET_SIZE);
						mCrcSize -= UpdateProtocol.PACKET_SIZE;
					}
				}

				return true;
			}

			conman.sendFotaData(ByteBuffer.wrap(txBuff).order(ByteOrder.LITTLE_ENDIAN));
			intentProgress = new Intent("com.samsung.android.wms.service.DOWNLOADING_STATE");
			intentProgress.setPackage(mContext.getPackageName());
			Bundle bundle = new Bundle();

			bundle.putLong("CURRENT_SIZE", mUpdateInfo.getCurrentPst(mCount));
			bundle.putLong("TOTAL_SIZE", 0);
			intentProgress.putExtras(bundle);
			mContext.sendBroadcast(intentProgress);

			if (mChecksum != null) {
				if (this.mCrcSize < UpdateProtocol.PACKET_SIZE) {
					mChecksum.update(txBuff, 0, mCrcSize);
					mCrcSize = 0;

				} else {
					mChecksum.update(txBuff, 0, UpdateProtocol.PACKET_SIZE);
					mCrcSize -= UpdateProtocol.PACKET_SIZE;
				}
			}
			
			break;
		case 9:
			intentProgress = new Intent(
					"com.samsung.android.wms.service.DOWNLOADING_STATE");
			intentProgress.setPackage(mContext.getPackageName());
			Bundle bundle1 = new Bundle();

			// CURRENT_SIZE carries the entry-level percentage and TOTAL_SIZE the overall one;
			// during packets TOTAL_SIZE is sent as 0.
			bundle1.putLong("CURRENT_SIZE", mUpdateInfo.getCurrentPst(mCount));

			bundle1.putLong("TOTAL_SIZE", mUpdateInfo.getCurrentPst());
			intentProgress.putExtras(bundle1);
			mContext.sendBroadcast(intentProgress);

			req.init();
			req.nRqt = UpdateProtocol.RQT_XMIT;
			req.nRqtData = UpdateProtocol.RQT_XMIT_DATA_COMPLETE;

			req.nData0 = 0;
			req.nData1 = mTxSize;
			req.nData2 = mPitInfo.getImageType();
			req.nData3 = mPitInfo.getDeviceType();
			req.nData4 = mPitInfo.getPartitionID();

			// Setting 5 makes the increment below resume at state 6, either for the next entry
			// after a finished one or for the next chunk of the same entry. After the last entry
			// the state goes on to 10 and the close.
			if (mUpdateInfo.isEndOfImage(mCount)) {
				req.nData5 = 1;
				if (mCount + 1 < mUpdateInfo.getImageCount()) {
					mCount++;
					this.mStatus = 5;
				}
			} else {
				req.nData5 = 0;
				this.mStatus = 5;
			}

			req.nData6 = 2;

			if (mChecksum != null) {
				// The Adler-32 value fits in 32 bits; the int cast may show it as negative but
				// keeps every bit.
				req.nData7 = (int) mChecksum.getValue();
			}

			Log.i(TAG, "XMIT_DATA_COMPLETE" + req.nData1 + " " + req.nData2
					+ " " + req.nData7 + " " + req.nData4);
			
			if (!UpdateProtocol.request(conman, req))
				return false;
			break;
		case 10:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_CLOSE,
					UpdateProtocol.RQT_CLOSE_DATA_END))
				return false;
			Log.i(TAG, "Download FINISH");

			intent = new Intent();
			intent.setClass(mContext, PopupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("status", "finish");
			mContext.startActivity(intent);
			break;
		case 11:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_CLOSE,
					UpdateProtocol.RQT_CLOSE_DATA_REBOOT))
				return false;
			
			Log.i(TAG, "Update SUCCESS");

			intent = new Intent();
			intent.setClass(mContext, PopupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("status", "reboot");
			mContext.startActivity(intent);

			break;
		case 12:
			// -1 plus the increment below returns the machine to state 0.
			this.mStatus = -1;
			break;
		// Cancel path: INIT, close, then close with reboot, one per reply, ending back at state 0.
		case 101:	/* Cancel sequence */
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_INIT,
					UpdateProtocol.RQT_INIT_DATA_TARGET))
				return false;
			break;
		case 102:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_CLOSE,
					UpdateProtocol.RQT_CLOSE_DATA_END))
				return false;
			break;
		case 103:
			if (!UpdateProtocol.request(conman, UpdateProtocol.RQT_CLOSE,
					UpdateProtocol.RQT_CLOSE_DATA_REBOOT)) /* Reboot */
				return false;
			this.mStatus = -1;
			break;
		default:
			// Unknown states also reset to 0 through -1 and the increment.
			Log.i(TAG, "status wrong : " + this.mStatus);
			this.mStatus = -1;
			break;
		}

		Log.i(TAG, "Update status :" + this.mStatus);

		this.mStatus += 1;
		return true;
	}
}
