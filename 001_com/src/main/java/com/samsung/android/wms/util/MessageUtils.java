/*
 * Detects emoji in text with one regex built from EmoticonList's code-point strings, each
 * converted to UTF-16 and quoted as one alternative inside a single group. getEmojiPattern
 * compiles this pattern on first use and keeps it in a static field. hasEmojiString matches
 * against that pattern and reports false when any exception occurs. unicodeToUTF16 turns a numeric
 * code-point string into a single char or a surrogate pair.
 */
package com.samsung.android.wms.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageUtils {
    @SuppressWarnings("unused")
    private static final String TAG = MessageUtils.class.getSimpleName();

    /**
     * Null until the first call to getEmojiPattern, which stores the compiled pattern here.
     */
    private static Pattern EMOJI_PATTERN = null;


    /**
     * Return true If text needs to be emoji filter.
     */
    public static boolean hasEmojiString(CharSequence inputText) {
        boolean hasEmoji = false;
        // Any exception from building or matching the pattern, such as a null input, is swallowed
        // and gives false.
        try {
            Pattern ptn = getEmojiPattern();
            if (ptn != null) {
                Matcher match = ptn.matcher(inputText);
                hasEmoji = match.find();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return hasEmoji;
    }

    /**
     * Make pattern for emoticon.
     */
    public static Pattern getPattern() {
        final String[][] EmoList = EmoticonList.getEmoticonList();
        StringBuilder emojiPattern = new StringBuilder();
        emojiPattern.append('(');
        // Each string in every row becomes one quoted alternative followed by '|'; the last '|' is
        // then replaced by the closing ')'.
        for (int i = 0; i < EmoList.length; i++) {
            for (int j = 0; j < EmoList[i].length; j++) {
                emojiPattern.append(Pattern.quote(unicodeToUTF16(EmoList[i][j])));
                emojiPattern.append('|');
            }
        }
        emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");
        Pattern p = Pattern.compile(emojiPattern.toString());
        return p;
    }

    /**
     * unicode(String) converted to utf16(String).
     */
    public static String unicodeToUTF16(String unicodeTmp) {
        String convertedUTF16Str = "";
        // Integer.decode accepts the "0x" prefix; the length test below assumes a two-character
        // prefix, so more than four digits marks a code point above 0xFFFF.
        int unicodeInteger = Integer.decode(unicodeTmp);

        if ((unicodeTmp.length() - 2) > 4) {
            String rear2byteString = "";
            String former2byteString = "";

            // calculate to surrogate pair
            int rear2byte = 0xDC00 | (unicodeInteger & 0x03FF);
            rear2byteString = "0x" + Integer.toHexString(rear2byte);

            int former2byte = 0xD800 | ((unicodeInteger & 0x0FC00) >> 10);
            int zzzzz = (unicodeInteger & 0x1F0000) >> 16;
            int yyyy = zzzzz - 1;
            former2byte |= (yyyy << 6);
            former2byteString = "0x" + Integer.toHexString(former2byte);

            int rear2byteInt = Integer.decode(rear2byteString);
            int former2byteInt = Integer.decode(former2byteString);

            convertedUTF16Str = "" + (char) (former2byteInt) + (char) (rear2byteInt);
        } else {
            // With four digits or fewer the value fits in one char; for example, "0x263A" becomes
            // the single char 0x263A.
            convertedUTF16Str = "" + (char) (unicodeInteger);
        }

        return convertedUTF16Str;
    }

    public static Pattern getEmojiPattern() {
        if(EMOJI_PATTERN == null) {
            EMOJI_PATTERN = getPattern();
        }
        return EMOJI_PATTERN;
    }
}
