/*
 * An InputFilter that keeps the edited text within one SMS page. Each edit is spliced into the
 * current text in a reused StringBuffer and measured with SmsMessage.calculateLength, and the
 * inserted range is cut from its end until the result fits. The protected helpers plusMaxLength
 * and calculateMaxLength instead measure strings in the constructor's charset against mMaxByte,
 * through getByteLength.
 */
package com.samsung.android.wms.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class ByteLengthFilter implements InputFilter {

    private final StringBuffer mSb = new StringBuffer();
    private final String mCharset;
    private final Context mContext;
    private Toast mToast;
    private final int KITKAT = 19; // 4.4
    protected int mMaxByte;

    public ByteLengthFilter(Context context, int maxByte, String charset) {
        this.mMaxByte = maxByte;
        this.mCharset = charset;
        this.mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // True when source is longer than the range [start, end) being inserted. In that case the
        // final return always yields source.subSequence(start, fitEnd) rather than null.
        boolean isSubsequence = source.length() > (end - start) ? true : false;

        if (!isSubsequence) {
            // Below API 19 the local scan of surrogate pairs and the U+2600 block is used instead
            // of MessageUtils.hasEmojiString.
            if (Build.VERSION.SDK_INT >= KITKAT) {
                MessageUtils.hasEmojiString(source);
            } else {
                hasEmojiText(source);
            }
        }

        // One page holds at most MAX_USER_DATA_SEPTETS chars, so the inserted range is first cut
        // to what can fit beside the kept text.
        int fitEnd = Math.min(end, start + SmsMessage.MAX_USER_DATA_SEPTETS - (dest.length() - (dend - dstart)));
        CharSequence result = buildText(source, start, fitEnd, dest, dstart, dend);

        // If the edited text would need more than one page, drop the last char of the inserted
        // range, repeating until it fits. Returning null tells the framework to accept the source
        // unchanged.
        while (isExceedSmsPage(result)) {
            result = buildText(source, start, --fitEnd, dest, dstart, dend);
        }
        // Example: the kept text is 150 chars, nothing is replaced, and 20 chars are inserted with
        // start 0. Then fitEnd = min(20, 0 + 160 - 150) = 10. If that 160-char text fits one page,
        // 10 < 20, so source.subSequence(0, 10) is returned.
        return fitEnd < end || isSubsequence ? source.subSequence(start, fitEnd) : null;
    }

    /**
     * calculateLength puts the number of messages needed in element 0, so one or fewer means the
     * text fits. A null result is also treated as fitting.
     */
    private boolean isExceedSmsPage(CharSequence text) {
        boolean ret = true;
        int[] params = SmsMessage.calculateLength(text, false);
        if (params != null) {
            if (params[0] <= 1) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Clears the shared buffer first so every call starts from dest alone, then replaces dest's
     * [dstart, dend) with source's [start, end). toString returns a new String, so reusing mSb
     * later does not change an earlier result.
     */
    private CharSequence buildText(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        mSb.setLength(0);
        mSb.append(dest.toString());
        mSb.replace(dstart, dend, source.toString().substring(start, end));
        return mSb.toString();
    }

    /**
     * True for a UTF-16 low (trailing) surrogate.
     */
    private boolean isEmojiLatter(char temp) {
        return (temp >= 0xDC00 && temp <= 0xDFFF);
    }

    /**
     * True for a UTF-16 high (leading) surrogate.
     */
    private boolean isEmojiFormer(char temp) {
        return (temp >= 0xD800 && temp <= 0xDBFF);
    }

    /**
     * True for any char in U+2600 to U+26FF except the eight code points listed.
     */
    private boolean isEmojiText(char c) {
        if (c >= 0x2600 && c <= 0x26ff) {
            switch (c) {
                case 0x2663:
                case 0x2665:
                case 0x2661:
                case 0x2667:
                case 0x2662:
                case 0x2664:
                case 0x2605:
                case 0x2606:
                    return false;
                default:
                    return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns at the first high surrogate followed by a low one, or at the first char isEmojiText
     * accepts. The i < count - 1 check keeps charAt(i + 1) in range. Example: for "a" followed by
     * a surrogate pair, the pair is found at i = 1.
     */
    private boolean hasEmojiText(CharSequence s) {
        int count = s.length();
        for (int i = 0; i < count; i++) {
            char temp = s.charAt(i);
            if ((i < count - 1) && isEmojiFormer(temp) && isEmojiLatter(s.charAt(i + 1))) {
                return true;
            } else if (isEmojiText(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts with every char after position and drops one from the end until the bytes fit what
     * mMaxByte leaves after dest. Example: mMaxByte 10, dest 6 bytes, source "abcde" at position 0
     * in a one-byte charset gives 4 bytes free, so retLength goes from 5 to 4.
     */
    protected int plusMaxLength(String dest, String source, int position) {
        int retLength = source.length() - position;
        int byteLength = mMaxByte - getByteLength(dest.toString());
        while (getByteLength(source.subSequence(position, position + retLength).toString()) > byteLength) {
            retLength--;
        }
        return retLength;
    }

    /**
     * Subtracts the bytes beyond one per char. Example: mMaxByte 20 and a 4-char source taking 10
     * bytes gives 20 - (10 - 4) = 14. An empty source, or any source when getByteLength returns 0,
     * gives 0.
     */
    protected int calculateMaxLength(String source) {
        int oldByteLength = getByteLength(source);
        if (oldByteLength != 0) {
            return mMaxByte - (getByteLength(source) - source.length());
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when mCharset is not supported, because the exception is caught and rtn keeps its
     * initial value.
     */
    private int getByteLength(String fileName) {
        int rtn = 0;
        try {
            rtn = fileName.getBytes(mCharset).length;
        } catch (UnsupportedEncodingException e) {
        }

        return rtn;
    }

    /**
     * Creates one Toast on the first call and reuses it, setting the text each time so a new
     * message replaces the shown one.
     */
    private void showToast(int strID) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, strID, Toast.LENGTH_SHORT);
        }
        mToast.setText(strID);
        mToast.show();
    }
}
