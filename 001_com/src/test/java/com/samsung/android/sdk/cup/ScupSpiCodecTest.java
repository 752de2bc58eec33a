/*
 * Encodes small ARGB bitmaps with ScupSpiCodec and reads the bytes back with u16 and pixels: width
 * at 0, height at 2, format at 4, the key at 6, RGB565 pixels from offset 8, and, for the alpha
 * format, one alpha byte per pixel after them. One test covers the alpha and plain formats, the
 * other the two key formats, whose cut-offs for transparency differ.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encodes with ScupSpiCodec and reads the result back by the layout its class comment gives. */
@RunWith(RobolectricTestRunner.class)
public class ScupSpiCodecTest {

    /**
     * RGB565 keeps the top 5 bits of red, 6 of green and 5 of blue, so full red 255 becomes 0xF800
     * and full green 0x07E0.
     */
    private static final int RED = 0xF800, GREEN = 0x07E0, BLUE = 0x001F, WHITE = 0xFFFF;

    /** 4x1: opaque red, half-transparent green, fully transparent blue, opaque near-black 0x0001. */
    private static Bitmap sample() {
        Bitmap bitmap = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.argb(255, 255, 0, 0));
        bitmap.setPixel(1, 0, Color.argb(100, 0, 255, 0));
        bitmap.setPixel(2, 0, Color.argb(0, 0, 0, 255));
        // Blue 8 keeps 8 >> 3 = 1 in its 5 bits, so this opaque pixel encodes to 0x0001, the same
        // value as the key 1 used below.
        bitmap.setPixel(3, 0, Color.argb(255, 0, 0, 8));
        return bitmap;
    }

    private static int u16(byte[] b, int offset) {
        // Little-endian and unsigned: bytes 0x02, 0x00 give 2.
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static int[] pixels(byte[] b) {
        int count = u16(b, 0) * u16(b, 2);
        int[] out = new int[count];
        // Pixel i sits at 8 + 2i, after the 8-byte header.
        for (int i = 0; i < count; i++) out[i] = u16(b, 8 + 2 * i);
        return out;
    }

    @Test
    public void encodeKeepsPixelsAndAlphaPlane() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.argb(255, 255, 0, 0));
        bitmap.setPixel(1, 0, Color.argb(128, 0, 255, 0));
        bitmap.setPixel(0, 1, Color.argb(0, 0, 0, 255));
        bitmap.setPixel(1, 1, Color.argb(255, 255, 255, 255));

        byte[] out = ScupSpiCodec.encode(bitmap);
        // 8 header bytes + 2 bytes for each of 4 pixels + 4 alpha bytes = 20, so the alpha plane
        // spans offsets 16 to 19.
        assertEquals(8 + 2 * 4 + 4, out.length);
        assertEquals(2, u16(out, 0));
        assertEquals(2, u16(out, 2));
        assertEquals(ScupSpiCodec.FORMAT_RGB565_ALPHA, out[4]);
        assertArrayEquals(new int[] { RED, GREEN, BLUE, WHITE }, pixels(out));
        // Alpha goes into its own plane unchanged, while the RGB plane keeps even the colour of
        // the transparent blue pixel.
        assertArrayEquals(new byte[] { (byte) 255, (byte) 128, 0, (byte) 255 },
                java.util.Arrays.copyOfRange(out, 16, 20));

        byte[] opaque = ScupSpiCodec.encodeWithoutAlpha(bitmap);
        assertEquals(8 + 2 * 4, opaque.length);
        assertEquals(ScupSpiCodec.FORMAT_RGB565, opaque[4]);
        assertArrayEquals(new int[] { RED, GREEN, BLUE, WHITE }, pixels(opaque));

        // A null bitmap gives null rather than an exception.
        assertNull(ScupSpiCodec.encode(null));
    }

    @Test
    public void transparentVariantsMarkTransparentPixelsWithTheKeyOnly() {
        // Key 1: pixels that count as transparent are written as 1, with no alpha plane.
        byte[] glyph = ScupSpiCodec.encodeWithoutTransparent(sample(), 1);
        assertEquals(8 + 2 * 4, glyph.length);
        assertEquals(ScupSpiCodec.FORMAT_RGB565_KEY, glyph[4]);
        assertEquals(1, u16(glyph, 6));
        // Below half opaque becomes the key; an opaque pixel equal to the key is moved off it.
        assertArrayEquals(new int[] { RED, 1, 1, 0 }, pixels(glyph));

        // The glyph encoding turned the alpha-100 green into the key, while this encoding keeps
        // it.
        byte[] background = ScupSpiCodec.encodeWithoutTransparentBg(sample(), 1);
        assertEquals(1, u16(background, 6));
        // Only the fully transparent pixel becomes the key.
        assertArrayEquals(new int[] { RED, GREEN, 1, 0 }, pixels(background));
    }
}
