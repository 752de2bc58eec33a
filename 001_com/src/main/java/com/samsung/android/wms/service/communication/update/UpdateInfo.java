/*
 * Indexes and streams the first tar archive found under the app's firmware assets. The constructor
 * makes one pass over a random-access stream to record each entry's header offset and data size,
 * then opens a second streaming handle at the archive start for the real reads. The static mOffset
 * tracks that handle's position in archive bytes, and getTarFileName, readFile and isEndOfImage
 * all compare it with the recorded offsets, so entries must be read in order from the first.
 * Static helpers take a version from the asset's name and compare it with a device version.
 */
package com.samsung.android.wms.service.communication.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class UpdateInfo {

	/**
	 * Static, so shared by every instance and reset by each constructor: mSize ends as the archive
	 * length up to the first header whose first name byte is zero, and mOffset is the read
	 * position of mInputStream.
	 */
	public static int mSize = 0;
	public static int mOffset = 0;

	/**
	 * Holds the last 100-byte entry name read by getTarFileName; it keeps its old contents when no
	 * name is read.
	 */
	public byte[] mByte = new byte[100];

	/**
	 * Parallel lists indexed by entry number, holding data size in bytes and header offset; an
	 * entry's data starts 512 bytes after its offset.
	 */
	Vector<Integer> mSizes = new Vector<Integer>();
	Vector<Integer> mOffsets = new Vector<Integer>();

	InputStream mInputStream = null;

	public UpdateInfo(Context context) {
		InputStream inputStream = null;

		mSize = 0;
		mOffset = 0;

		try {
			AssetManager am = context.getAssets();
			String[] assets = am.list("firmware");
			if (assets.length > 0 && !assets[0].isEmpty()) {
				inputStream = context.getAssets().open(
						"firmware/" + assets[0],
						AssetManager.ACCESS_RANDOM);
				int cnt = 0;
				byte[] buffer = new byte[12];

				// Walk the tar headers, recording each entry's header offset and octal size
				while (true) {
					// A zero first name byte marks the end-of-archive block; an IOException also
					// ends the loop and is swallowed, leaving mSize at 0.
					inputStream.read(buffer, 0, 1);
					if (buffer[0] == 0) {
						mSize = cnt;
						break;
					}
					// Reading 1 byte and skipping 123 reaches the 12-byte size field at header
					// byte 124, and skipping 376 more finishes the 512-byte header.
					inputStream.skip(123);
					inputStream.read(buffer, 0, 12);
					inputStream.skip(376);

					mOffsets.add(Integer.valueOf(cnt));
					cnt += 512;

					int tmpSize = 0;

					// Parses the size field as octal ASCII, skipping NUL bytes: "00000001750" with
					// a trailing NUL gives 1*512 + 7*64 + 5*8 + 0 = 1000.
					for (int i = 0; i < 12; ++i) {
						if (buffer[i] == 0)
							continue;
						else {
							tmpSize *= 8;
							tmpSize += (buffer[i] - 0x30);
						}
					}

					mSizes.add(Integer.valueOf(tmpSize));

					// Data is padded to whole 512-byte blocks, so 1000 bytes occupy 1024 and the
					// next header sits at offset + 512 + 1024.
					tmpSize = ((tmpSize + 511) / 512) * 512;
					inputStream.skip(tmpSize);
					cnt += tmpSize;
				}
			}

		} catch (IOException e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		// A second, streaming handle is opened at archive byte 0 to match mOffset = 0, and it
		// stays open for later reads.
		try {
			AssetManager am = context.getAssets();
			String[] assets = am.list("firmware");
			
			if (assets.length > 0 && !assets[0].isEmpty()) {
				mInputStream = context.getAssets().open(
						"firmware/" + assets[0],
						AssetManager.ACCESS_STREAMING);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Reads the name only when the stream sits exactly at entry num's header; 100 name bytes plus
	 * the 412 skipped make one 512-byte header. Called mid-entry, it returns the previous name
	 * unchanged.
	 */
	public byte[] getTarFileName(int num) {
		if (mOffsets.get(num) == mOffset) {
			try {
				readFully(mByte, 100);
				mInputStream.skip(412);
			} catch (IOException e) {
			}

			mOffset += 512;
		}

		return mByte;
	}

	/**
	 * Reads the next piece of entry num into txBuf and reports whether a transfer unit ended: true
	 * at the entry's end or at each 4194304-byte (4 MiB) boundary counted from the entry's data
	 * start, false otherwise.
	 */
	public boolean readFile(int num, byte[] txBuf) {
		int offset = mOffsets.get(num) + 512;
		int eofOffset = mOffsets.get(num) + 512 + mSizes.get(num);
		int buffSize = UpdateProtocol.PACKET_SIZE;

		// Shrinks the read so it ends exactly on a 4 MiB boundary: after 66 full packets of 63488
		// bytes, 4190208 bytes have been read, (4190208 + 63488) % 4194304 = 59392, so this read
		// is 63488 - 59392 = 4096 bytes.
		if ((mOffset - offset + buffSize) % 4194304 < buffSize)
			buffSize = UpdateProtocol.PACKET_SIZE
					- (mOffset - offset + buffSize) % 4194304;

		// The last piece reads only the remaining bytes and leaves the rest of txBuf as passed in,
		// then skips block padding so mOffset lands on the next header for getTarFileName.
		if (mOffset + buffSize > eofOffset) {
			try {
				readFully(txBuf, eofOffset - mOffset);
				mOffset = eofOffset;

				if (num + 1 < mOffsets.size() && mOffsets.get(num + 1) > eofOffset) {
					mInputStream.skip(mOffsets.get(num + 1) - mOffset);
					mOffset = mOffsets.get(num + 1);
				}
			} catch (IOException e) {
				return false;
			}

			return true;
		} else {
			try {
				readFully(txBuf, buffSize);
				mOffset += buffSize;
			} catch (IOException e) {
				return false;
			}

			return ((mOffset - offset) % 4194304 == 0) ? true : false;

		}
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream before len bytes becomes
	 * an IOException.
	 */
	private void readFully(byte[] buf, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = mInputStream.read(buf, done, len - done);
			if (n < 0)
				throw new IOException("Unexpected end of stream");
			done += n;
		}
	}

	/**
	 * True once the stream position has passed all of entry num's data bytes.
	 */
	public boolean isEndOfImage(int num) {
		int eofOffset = mOffsets.get(num) + 512 + mSizes.get(num);

		if (eofOffset > mOffset)
			return false;
		else
			return true;
	}

	public int getImageCount() {
		return mOffsets.size();
	}

	/**
	 * Entry-level percentage: 50 times the sum of the entry's header offset and the stream
	 * position, divided by the archive length and capped at 100; it returns 0 when no archive was
	 * indexed, and the long multiply keeps the product from overflowing int.
	 */
	public int getCurrentPst(int num) {
		int result;

		if (mSize == 0)
			result = 0;
		else
			result = (int) (50L * (mOffsets.get(num) + mOffset) / mSize);

		if (result > 100) {
			result = 100;
		}

		return result;
	}

	/**
	 * Overall share of archive bytes read so far, e.g. mOffset 5000000 of mSize 20000000 gives 25.
	 */
	public int getCurrentPst() {
		int result;

		if (mSize == 0)
			result = 0;
		else
			result = (int) (100L * mOffset / mSize);

		if (result > 100) {
			result = 100;
		}

		return result;
	}

	public int getOffset() {
		return mOffset;
	}

	public int getUpdateFileSize() {
		return mSize;
	}

	public static String getUpdateFileName(Context context) {
		String filename = null;
		try {
			AssetManager am = context.getAssets();
			String[] assets = am.list("firmware");
			if (assets.length > 0 && !assets[0].isEmpty()) {
				filename = assets[0];
			}

		} catch (IOException e) {
			filename = null;
		}

		return filename;
	}

	/**
	 * Returns the four characters just before the last ".tar" in the first firmware asset's name,
	 * so "X1234.tar" gives "1234"; null when there is no asset, the name is too short or lacks
	 * ".tar", or listing fails.
	 */
	public static String getUpdateVersion(Context context) {
		String filename = null;
		String version = null;
		int index;

		try {
			AssetManager am = context.getAssets();
			String[] assets = am.list("firmware");
			if (assets.length > 0 && !assets[0].isEmpty()) {
				filename = assets[0];
				index = filename.lastIndexOf(".tar");
				if (index >= 4) {
					version = filename.substring(index - 4, index);
				}
			}
		} catch (IOException e) {
			version = null;
		}

		return version;
	}

	/**
	 * Same as getUpdateVersion but takes the five characters before ".tar".
	 */
	public static String getFirmwareVersion(Context context) {
		String filename = null;
		String version = null;
		int index;

		try {
			AssetManager am = context.getAssets();
			String[] assets = am.list("firmware");
			if (assets.length > 0 && !assets[0].isEmpty()) {
				filename = assets[0];
				index = filename.lastIndexOf(".tar");
				if (index >= 5) {
					version = filename.substring(index - 5, index);
				}
			}
		} catch (IOException e) {
			version = null;
		}

		return version;
	}

	/**
	 * Compares the update version with the last four characters of currentVersion one char code at
	 * a time, so "B100" beats "A999"; it returns true only when the update is strictly greater,
	 * and false for a null update version or a currentVersion shorter than four.
	 */
	public static boolean hasNewFirmware(Context context, String currentVersion) {
		int verLength;
		String updateVersion;

		updateVersion = getUpdateVersion(context);

		if (updateVersion == null)
			return false;

		verLength = currentVersion.length();

		if (verLength < 4)
			return false;

		for (int i = 0; i < 4; ++i) {
			if (updateVersion.charAt(i) > currentVersion.charAt(verLength - 4 + i))
				return true;

			if (updateVersion.charAt(i) < currentVersion.charAt(verLength - 4 + i))
				return false;
		}

		return false;
	}

	/**
	 * Returns 1 when the update version is newer, -1 when older and 0 when equal or unknown, using
	 * the same four-character comparison; if a file named emultest opens at the external storage
	 * root, the comparison is skipped and 0 is returned.
	 */
	public static int firmwareCompare(Context context, String currentVersion) {
		String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		try {
			FileInputStream inFile = new FileInputStream(
					rootdir + "/emultest");
			
			inFile.close();
		} catch (Exception e) {
			int verLength;
			String updateVersion;
			
			updateVersion = getUpdateVersion(context);

			if (updateVersion == null)
				return 0;

			verLength = currentVersion.length();

			if (verLength < 4)
				return 0;

			for (int i = 0; i < 4; ++i) {
				if (updateVersion.charAt(i) > currentVersion.charAt(verLength - 4 + i))
					return 1;

				if (updateVersion.charAt(i) < currentVersion.charAt(verLength - 4 + i))
					return -1;
			}
		}
		
		return 0;
	}

	public static boolean isNotSupportVersion(Context context,
			String currentVersion) {
		return false;
	}
}
