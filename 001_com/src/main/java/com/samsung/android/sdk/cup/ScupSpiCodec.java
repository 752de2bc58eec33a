package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

/**
 * Encodes a Bitmap into the image format the band draws ("SPI"). All numbers are little-endian.
 * <pre>
 * offset  size    field
 * 0       2       width in pixels (unsigned)
 * 2       2       height in pixels (unsigned)
 * 4       1       format: 0 = RGB565 + alpha plane, 1 = RGB565 only (opaque),
 *                         2 = RGB565 where the key colour marks a transparent pixel
 * 5       1       0 (reserved)
 * 6       2       key colour as RGB565 (format 2), else 0
 * 8       2*w*h   pixels row by row from the top left, RGB565: red in bits 15-11, green 10-5,
 *                 blue 4-0 (the top bits of each 8-bit channel, not premultiplied)
 * 8+2*w*h w*h     format 0 only: alpha, one byte per pixel in the same order (0 = transparent)
 * </pre>
 * In format 2 an opaque pixel whose colour equals the key is sent as key ^ 1 (its lowest blue
 * bit flipped), so only transparent pixels carry the key. Every method returns null for a null or
 * recycled bitmap or one wider or higher than 65535.
 */
public class ScupSpiCodec
{
    public static final int HEADER_SIZE = 8;
    public static final int FORMAT_RGB565_ALPHA = 0;
    public static final int FORMAT_RGB565 = 1;
    public static final int FORMAT_RGB565_KEY = 2;

    /** RGB565 plus the alpha plane (format 0). */
    public static byte[] encode(Bitmap bitmap)
    {
        return encode(bitmap, FORMAT_RGB565_ALPHA, 0, 0);
    }

    /** RGB565 only (format 1): alpha is dropped and every pixel is drawn opaque. */
    public static byte[] encodeWithoutAlpha(Bitmap bitmap)
    {
        return encode(bitmap, FORMAT_RGB565, 0, 0);
    }

    /**
     * Format 2 for glyphs drawn over a background: a pixel less than half opaque (alpha < 128)
     * becomes the key colour transparentColor (RGB565), the others are drawn opaque.
     */
    public static byte[] encodeWithoutTransparent(Bitmap bitmap, int transparentColor)
    {
        return encode(bitmap, FORMAT_RGB565_KEY, transparentColor, 128);
    }

    /**
     * Format 2 for a background: only fully transparent pixels (alpha 0) become the key colour
     * transparentColor (RGB565); every pixel with any coverage is drawn opaque.
     */
    public static byte[] encodeWithoutTransparentBg(Bitmap bitmap, int transparentColor)
    {
        return encode(bitmap, FORMAT_RGB565_KEY, transparentColor, 1);
    }

    /** A pixel whose alpha is below alphaThreshold is written as key (format 2 only). */
    private static byte[] encode(Bitmap bitmap, int format, int key, int alphaThreshold)
    {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0xFFFF || height > 0xFFFF)
            return null;
        key &= 0xFFFF;

        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] out = new byte[HEADER_SIZE + count * 2 + (format == FORMAT_RGB565_ALPHA ? count : 0)];
        putShort(out, 0, width);
        putShort(out, 2, height);
        out[4] = (byte) format;
        putShort(out, 6, format == FORMAT_RGB565_KEY ? key : 0);

        for (int i = 0; i < count; i++)
        {
            int argb = pixels[i];
            int alpha = argb >>> 24;
            int rgb565 = ((argb >> 8) & 0xF800) | ((argb >> 5) & 0x07E0) | ((argb >> 3) & 0x001F);
            if (format == FORMAT_RGB565_KEY)
            {
                if (alpha < alphaThreshold)
                    rgb565 = key;
                else if (rgb565 == key)
                    rgb565 = key ^ 1;
            }
            else if (format == FORMAT_RGB565_ALPHA)
            {
                out[HEADER_SIZE + count * 2 + i] = (byte) alpha;
            }
            putShort(out, HEADER_SIZE + i * 2, rgb565);
        }
        return out;
    }

    private static void putShort(byte[] out, int offset, int value)
    {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
    }
}
