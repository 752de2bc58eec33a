/*
 * Checks the byte layout of notification payloads by decoding getByteArray() with DataDecomposer
 * field by field: a type byte equal to the EDataType ordinal, a long id, a flag byte,
 * length-prefixed strings, then a trailing long. Ending with position equal to limit shows that no
 * bytes follow the last field.
 */
package com.samsung.android.wms.dataprotocol;

import static org.junit.Assert.assertEquals;

import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;

import org.junit.Test;

/** Reads the notification payloads back field by field, as the band does. */
public class NotificationProtocolLayoutTest {

    /**
     * Masking with 0xFF reads lengths 128 to 255 as positive; a length byte of 0xC8 gives 200
     * rather than -56.
     */
    private static String byteLengthString(DataDecomposer d) {
        return d.readString(d.readByte() & 0xFF);
    }

    /**
     * The longer text field carries a two-byte length, read with readShort.
     */
    private static String shortLengthString(DataDecomposer d) {
        return d.readString(d.readShort());
    }

    @Test
    public void mmsMessageCarriesPartsFlagThenSenderAddressTitleBodyAndTime() {
        NotificationMessageProtocol protocol = new NotificationMessageProtocol(1205L, "Kim", "+4912345", null, "See you", 777L);
        // (2 << 1) + 1 is 4 + 1 = 5, the byte read back right after the id.
        protocol.createMessageProtocol((2 << 1) + 1);

        DataDecomposer d = DataDecomposer.newDataDecomposer(protocol.getByteArray());
        assertEquals(EDataType.DATA_TYPE_MESSAGE.ordinal(), d.readByte());
        assertEquals(1205L, d.readLong());
        assertEquals(5, d.readByte());
        assertEquals("Kim", byteLengthString(d));
        assertEquals("+4912345", byteLengthString(d));
        // The null argument in this position is written as an empty string with length byte 0.
        assertEquals("", byteLengthString(d));
        assertEquals("See you", shortLengthString(d));
        assertEquals(777L, d.readLong());
        // Position equal to limit: every byte has been consumed.
        assertEquals(d.getLimit(), d.getPosition());
    }

    @Test
    public void generalNotificationCarriesLaunchableFlagThenItsSixStrings() {
        NotificationGeneralProtocol protocol = new NotificationGeneralProtocol(3312L, "org.example.chat", "Chat", "Lee",
                "room 4", "New message", "Lunch?", false, 99L);
        protocol.createGeneralProtocol();

        DataDecomposer d = DataDecomposer.newDataDecomposer(protocol.getByteArray());
        assertEquals(EDataType.DATA_TYPE_GENERAL.ordinal(), d.readByte());
        assertEquals(3312L, d.readLong());
        // The launchable flag is a single boolean byte ahead of the strings.
        assertEquals(false, d.readBoolean());
        assertEquals("org.example.chat", byteLengthString(d));
        assertEquals("Chat", byteLengthString(d));
        assertEquals("Lee", byteLengthString(d));
        assertEquals("room 4", byteLengthString(d));
        assertEquals("New message", byteLengthString(d));
        // Only the sixth string has a two-byte length; the five before it use one byte.
        assertEquals("Lunch?", shortLengthString(d));
        assertEquals(99L, d.readLong());
        assertEquals(d.getLimit(), d.getPosition());
    }
}
