/*
 * Parses a zip of PNG images into a lazily decoding image set. Each entry name is lowercased and
 * matched against the protocol's fixed names and prefixes, the number after a prefix becomes the
 * entry's key, and the raw bytes are stored per category in SparseArrays. ZipImageLoader keeps
 * those bytes and decodes a Bitmap only when a getter asks for one, so a corrupt image surfaces at
 * that call, not during loading. A thumbnail and a background are required, and any entry over the
 * protocol size limit aborts the load.
 */
package com.samsung.android.wms.service.styleclock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ZipDataLoader {
    /**
     * Logs under StyleClockManager's class name rather than this one.
     */
    private static final String TAG = StyleClockManager.class.getSimpleName();

    private ZipDataLoader() {}

    /**
     * Parses the file through the stream overload and closes the file stream in finally, whether
     * parsing returns a loader, returns null or throws. A missing file surfaces as
     * FileNotFoundException from the constructor.
     */
    public static IDelayedImageLoader load(File file) throws FileNotFoundException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return load(fis);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Reads the zip in one forward pass. An IOException is logged and yields null. A
     * ProtocolException is unchecked, since AssetLoader throws it without a throws clause, so it
     * reaches the caller after the zip stream is closed.
     */
    public static IDelayedImageLoader load(InputStream is) {
        IDelayedImageLoader loader = null;
        try {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            try {
                // Each SparseArray maps the number parsed from an entry name to that entry's
                // bytes. If a number repeats, the later entry replaces the earlier one.
                byte[] thumbnail = null, bg = null;
                SparseArray<byte[]> hours = new SparseArray<>();
                SparseArray<byte[]> mins = new SparseArray<>();
                SparseArray<byte[]> ampm = new SparseArray<>();
                SparseArray<byte[]> hour_d10 = new SparseArray<>();
                SparseArray<byte[]> hour_d1 = new SparseArray<>();
                SparseArray<byte[]> min_d10 = new SparseArray<>();
                SparseArray<byte[]> min_d1 = new SparseArray<>();

                for (;;) {
                    // Moving to the next entry also skips the unread bytes of the current one,
                    // which is how unmatched or rejected entries are passed over.
                    ZipEntry ze = zis.getNextEntry();
                    if (ze == null) {
                        break;
                    }

                    // A fixed locale keeps matching case-insensitive on any device locale, so
                    // "H05.PNG" is treated as "h05.png".
                    String filename = ze.getName().toLowerCase(Locale.ENGLISH);
                    if (StyleClockProtocol.THUMBNAIL_FILE_NAME.equals(filename)) {
                        thumbnail = readEntry(zis);
                    } else if (StyleClockProtocol.BACKGROUND_FILE_NAME.equals(filename)) {
                        bg = readEntry(zis);
                    } else if (filename.startsWith(StyleClockProtocol.HOUR_DIGIT10_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.HOUR_DIGIT10_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted hourDigi10t num : " + num);
                        // A negative number means the name lacked ".png" or held no parsable
                        // non-negative number. Such an entry is never read.
                        if (num >= 0) {
                            hour_d10.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.HOUR_DIGIT1_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.HOUR_DIGIT1_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted hourDigit1 num : " + num);
                        if (num >= 0) {
                            hour_d1.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.HOUR_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.HOUR_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted hour num : " + num);
                        if (num >= 0) {
                            hours.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.MIN_DIGIT10_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.MIN_DIGIT10_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted minDigit10 num : " + num);
                        if (num >= 0) {
                            min_d10.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.MIN_DIGIT1_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.MIN_DIGIT1_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted minDigit1 num : " + num);
                        if (num >= 0) {
                            min_d1.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.MIN_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.MIN_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted min num : " + num);
                        if (num >= 0) {
                            mins.put(num, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.AM_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.AM_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted am num : " + num);
                        if (num >= 0) {
                            ampm.put(num - 1, readEntry(zis));
                        }
                    } else if (filename.startsWith(StyleClockProtocol.PM_FILE_PREFIX)) {
                        int num = extractNumber(
                                StyleClockProtocol.PM_FILE_PREFIX.length(), filename);
                        Log.i(TAG, "extracted pm num : " + num);
                        if (num >= 0) {
                            ampm.put(num + 1, readEntry(zis));
                        }
                    }
                    Log.i(TAG, filename);
                }

                // Only these two images are mandatory here. The hour, minute and am/pm arrays may
                // be empty, and this class checks no counts.
                if (thumbnail == null) {
                    throw new StyleClockManager.ProtocolException(
                            StyleClockProtocol.RESPONSE_ERROR_INSUFFICIENT_PARAMS, "no thumbnail data");
                }

                if (bg == null) {
                    throw new StyleClockManager.ProtocolException(
                            StyleClockProtocol.RESPONSE_ERROR_INSUFFICIENT_PARAMS, "no bg data");
                }

                loader = new ZipImageLoader(thumbnail, bg, hours, hour_d10, hour_d1, mins, min_d10, min_d1, ampm);
            } finally {
                // Closing the ZipInputStream also closes the caller's wrapped stream, including
                // when a ProtocolException is propagating.
                zis.close();
            }
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return loader;
    }

    /**
     * Copies a stream to its end in 1024-byte chunks with no size limit, unlike readEntry, and
     * leaves the stream open.
     */
    static byte[] toByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len;
        byte[] buf = new byte[1024];

        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }

        return baos.toByteArray();
    }

    /**
     * Reads the current entry until read reports its end. It keeps a running total, so an entry
     * over 312,320 bytes fails with RESPONSE_ERROR_SIZE_EXCEED before the crossing chunk is
     * stored. A total of exactly the limit is accepted.
     */
    private static byte[] readEntry(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len;
        byte[] buf = new byte[1024];

        while ((len = is.read(buf)) != -1) {
            if (baos.size() + len > StyleClockProtocol.ENCODED_SIZE_LIMIT_IN_BYTE) {
                throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_SIZE_EXCEED,
                        "zip entry exceeds size limit.");
            }
            baos.write(buf, 0, len);
        }

        return baos.toByteArray();
    }

    /**
     * Parses the text between the prefix and the last ".png" as an int, or returns -1. For
     * example, start index 3 on "md_12.png" takes substring(3, 5), which is "12". For "h.png", the
     * empty substring throws NumberFormatException, which is logged, and the result is -1.
     */
    private static int extractNumber(int startIndex, final String filename) {
        int number = -1;
        try {
            final int lastIndex = filename.lastIndexOf(StyleClockProtocol.FILE_SUFFIX);

            if (lastIndex != -1) {
                number = Integer.parseInt(filename.substring(startIndex, lastIndex));
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, e.getMessage(), e);
        }

        return number;
    }

    /**
     * Keeps the PNG bytes undecoded and runs BitmapFactory on every getter call. Nothing is
     * cached, so repeated calls repeat the decoding.
     */
    static class ZipImageLoader implements IDelayedImageLoader {
        private final byte[] mThumbnail;
        private final byte[] mBackground;
        private final SparseArray<byte[]> mHours;
        private final SparseArray<byte[]> mHourDigit10;
        private final SparseArray<byte[]> mHourDigit1;
        private final SparseArray<byte[]> mMins;
        private final SparseArray<byte[]> mMinDigit10;
        private final SparseArray<byte[]> mMinDigit1;
        private final SparseArray<byte[]> mAmpm;

        public ZipImageLoader(final byte[] thumbnail, final byte[] bg,
                              final SparseArray<byte[]> hours, final SparseArray<byte[]> hourDigit10,
                              final SparseArray<byte[]> hourDigit1, final SparseArray<byte[]> mins,
                              final SparseArray<byte[]> minDigit10, final SparseArray<byte[]> minDigit1,
                              final SparseArray<byte[]> ampm) {
            mThumbnail = thumbnail;
            mBackground = bg;
            mHours = hours;
            mHourDigit10 = hourDigit10;
            mHourDigit1 = hourDigit1;
            mMins = mins;
            mMinDigit10 = minDigit10;
            mMinDigit1 = minDigit1;
            mAmpm = ampm;
        }

        @Override
        public Bitmap getThumbnail() {
			return decodeByteArray(mThumbnail, "thumbnail");
        }
		
        @Override
        public Bitmap getBackground() {
            return decodeByteArray(mBackground, "bg");
        }
		
        /**
         * Counts are the number of stored entries, not the largest key plus one. With h1 to h12
         * the count is 12, yet getHour(0) has no data.
         */
        @Override
        public int getHourCount() {
            return mHours.size();
        }

        /**
         * The index is the number taken from the entry name. A key with no entry makes
         * decodeByteArray throw with the message "no data for 5th hour" when the index is 5.
         */
        @Override
        public Bitmap getHour(final int index) {
            return decodeByteArray(mHours.get(index), String.format("%dth hour", index));
        }

        @Override
        public int getHourDigit10Count() {
            return mHourDigit10.size();
        }

        @Override
        public Bitmap getHourDigit10(final int index) {
            return decodeByteArray(mHourDigit10.get(index), String.format("%dth hour for digit_10", index));
        }

        @Override
        public int getHourDigit1Count() {
            return mHourDigit1.size();
        }

        @Override
        public Bitmap getHourDigit1(final int index) {
            return decodeByteArray(mHourDigit1.get(index), String.format("%dth hour for digit_1", index));
        }

        @Override
        public int getMinuteCount() {
            return mMins.size();
        }

        @Override
        public Bitmap getMin(final int index) {
            return decodeByteArray(mMins.get(index), String.format("%dth min", index));
        }

        @Override
        public int getMinuteDigit10Count() {
            return mMinDigit10.size();
        }

        @Override
        public Bitmap getMinDigit10(final int index) {
            return decodeByteArray(mMinDigit10.get(index), String.format("%dth min for digit_10", index));
        }

        @Override
        public int getMinuteDigit1Count() {
            return mMinDigit1.size();
        }

        @Override
        public Bitmap getMinDigit1(final int index) {
            return decodeByteArray(mMinDigit1.get(index), String.format("%dth min for digit_1", index));
        }

        @Override
        public int getAmPmCount() {
            return mAmpm.size();
        }

        /**
         * Because of the shift applied at load time, index 0 returns the image from am1 and index
         * 2 the image from pm1.
         */
        @Override
		public Bitmap getAmPm(final int index) {
			return decodeByteArray(mAmpm.get(index), String.format("%dth ampm", index));
		}

        /**
         * Turns both missing bytes and bytes that BitmapFactory cannot decode into a
         * ProtocolException with RESPONSE_ERROR_ILLEGAL_PARAMS. The message uses the label the
         * caller passes in.
         */
        private Bitmap decodeByteArray(final byte[] byteArray, final String name) {
            if (byteArray == null) {
                throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_ILLEGAL_PARAMS,
                        String.format("no data for %s", name));
            }

            final Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            if (bitmap == null) {
                throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_ILLEGAL_PARAMS,
                        String.format("%s can not decode.", name));
            }

            return bitmap;
        }
	}
}
