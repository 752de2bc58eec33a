/*
 * Adapts a ByteBuffer to an InputStream. Each read consumes bytes from the buffer's own position,
 * and the buffer is held by reference, so the stream and any other holder of that buffer share one
 * position.
 */
package com.samsung.android.wms.gallery3d.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
	
    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read () {
        // Masks with 0xFF so a negative byte is returned as 0 to 255, leaving -1 to mean end of
        // stream.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        // Limits the request to the bytes that remain, so a final short read returns fewer bytes
        // than asked instead of the buffer throwing BufferUnderflowException.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
