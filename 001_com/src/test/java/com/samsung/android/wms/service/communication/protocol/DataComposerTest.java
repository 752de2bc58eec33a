/*
 * Writes values with DataComposer, reads them back with DataDecomposer, and pins the byte rules
 * the two share. Multi-byte numbers are little-endian, a one-byte-length string is its length
 * followed by its content with the length capped at 255, and a null string is a single zero byte.
 * The second part checks that a fixed composer holds exactly its capacity, throws
 * BufferOverflowException past it, and returns only the bytes written.
 */
package com.samsung.android.wms.service.communication.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.nio.BufferOverflowException;
import java.util.Arrays;

public class DataComposerTest {

    @Test
    public void decomposerReadsWhatComposerWrites() {
        // Non-ASCII text checks that the length byte matches what readString consumes.
        String text = "Gear \u00e9\u4e2d";
        char[] longText = new char[300];
        Arrays.fill(longText, 'x');

        DataComposer composer = DataComposer.newVariableDataComposer();
        // Written as 4, 3, 2, 1, which the first four bytes are checked against below.
        composer.writeInt(0x01020304);
        DataComposer.writeStringWithOneByteLength(composer, text);
        // writeTimeInfo's output reads back as one long equal to the input.
        DataComposer.writeTimeInfo(composer, 1400000000123L);
        composer.writeBoolean(true);
        composer.writeShort((short) -2);
        composer.writeFloat(1.5f);
        composer.writeDouble(-0.25);
        // 300 characters is more than a length byte can hold, so the composer writes length 255
        // and the first 255 characters.
        DataComposer.writeStringWithOneByteLength(composer, new String(longText));
        // null is written as length 0 with no content.
        DataComposer.writeStringWithOneByteLength(composer, null);
        byte[] bytes = composer.toByteArray();

        assertArrayEquals(new byte[] {4, 3, 2, 1}, Arrays.copyOf(bytes, 4));
        DataDecomposer decomposer = DataDecomposer.newDataDecomposer(bytes);
        assertEquals(0x01020304, decomposer.readInt());
        // The length byte is masked with 0xFF so that lengths above 127 read as positive.
        assertEquals(text, decomposer.readString(decomposer.readByte() & 0xFF));
        assertEquals(1400000000123L, decomposer.readLong());
        assertTrue(decomposer.readBoolean());
        assertEquals(-2, decomposer.readShort());
        assertEquals(1.5f, decomposer.readFloat(), 0f);
        assertEquals(-0.25, decomposer.readDouble(), 0);
        assertEquals(255, decomposer.readByte() & 0xFF);
        assertEquals(new String(longText, 0, 255), decomposer.readString(255));
        assertEquals(0, decomposer.readByte());
        // The position equals the array length, so every written byte was consumed and no extra
        // bytes exist.
        assertEquals(bytes.length, decomposer.getPosition());

        // A fixed composer holds exactly its capacity; reset starts it over.
        DataComposer fixed = DataComposer.newFixedDataComposer(5);
        fixed.writeByte((byte) 7);
        fixed.writeBoolean(false);
        // toByteArray returns only the 2 bytes written, not the capacity of 5.
        assertArrayEquals(new byte[] {7, 0}, fixed.toByteArray());
        // reset empties the composer, so the next writes start at offset 0.
        fixed.reset();
        fixed.writeInt(-1);
        // The 4 bytes of the int plus this 1 byte fill all 5.
        fixed.writeByte((byte) 1);
        try {
            // The sixth byte overflows and must throw.
            fixed.writeByte((byte) 2);
            fail();
        } catch (BufferOverflowException expected) {
        }
        DataDecomposer five = DataDecomposer.newDataDecomposer(fixed.toByteArray());
        assertEquals(-1, five.readInt());
        // The byte 1 reads as true, and the rejected byte 2 left no trace.
        assertTrue(five.readBoolean());
    }
}
