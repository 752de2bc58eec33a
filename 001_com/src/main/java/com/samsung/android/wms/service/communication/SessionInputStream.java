package com.samsung.android.wms.service.communication;

import com.samsung.android.wms.service.communication.protocol.DataProtocolConstants;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the frames the band writes to the RFCOMM socket: [port][int32 payload length][payload],
 * the length in {@link DataProtocolConstants#BYTE_ORDER}.
 */
class SessionInputStream extends FilterInputStream {

    SessionInputStream(InputStream in) {
        super(in);
    }

    /**
     * Blocks for the next whole frame and returns it as [port][payload], the length dropped.
     * Throws EOFException when the band closes the link mid-frame or between frames.
     */
    byte[] readFrame() throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        byte[] header = new byte[5];
        dataIn.readFully(header);
        int length = ByteBuffer.wrap(header, 1, 4).order(DataProtocolConstants.BYTE_ORDER).getInt();
        if (length < 0) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[1 + length];
        frame[0] = header[0];
        dataIn.readFully(frame, 1, length);
        return frame;
    }
}
