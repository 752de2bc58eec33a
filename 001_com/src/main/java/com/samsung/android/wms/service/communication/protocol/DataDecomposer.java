/*
 * Reads typed values one after another from a byte array through a ByteBuffer set to the protocol
 * byte order, with each read advancing one shared position. The newDataDecomposer factories copy
 * the input first, so later changes to the caller's array do not affect reads. The
 * newWrappingDecomposer factories read the caller's array directly.
 */
package com.samsung.android.wms.service.communication.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class DataDecomposer {

  private final ByteBuffer mByteBuffer;

  DataDecomposer(final ByteBuffer byteBuffer) {
    mByteBuffer = byteBuffer;
    // Set once here so that every multi-byte read below decodes with the protocol byte order.
    mByteBuffer.order(DataProtocolConstants.BYTE_ORDER);
  }

  public static DataDecomposer newDataDecomposer(final byte[] src) {
    final byte[] copiedDataBytes = Arrays.copyOf(src, src.length);
    return newWrappingDecomposer(copiedDataBytes);
  }

  public static DataDecomposer newDataDecomposer(final byte[] src, final int srcOffset,
      final int count) {
    // Rejects a range that runs past the end of the array or starts before it; for example, length
    // 10, offset 8 and count 4 gives 12 > 10 and throws.
    if (src.length < srcOffset + count || srcOffset < 0) {
      throw new IndexOutOfBoundsException();
    }

    final byte[] copiedDataBytes = Arrays.copyOfRange(src, srcOffset, srcOffset + count);
    return newWrappingDecomposer(copiedDataBytes);
  }

  public static DataDecomposer newWrappingDecomposer(final byte[] src) {
    return new DataDecomposer(ByteBuffer.wrap(src));
  }

  public static DataDecomposer newWrappingDecomposer(
      final byte[] src, final int srcOffset, final int count) {
    // The position starts at srcOffset, so getPosition reports indexes into the whole of src.
    return new DataDecomposer(ByteBuffer.wrap(src, srcOffset, count));
  }

  public int getLimit() {
    return mByteBuffer.limit();
  }

  public int getPosition() {
    return mByteBuffer.position();
  }

  public byte readByte() {
    return mByteBuffer.get();
  }

  public byte[] readBytes(final int count) {
    final byte[] readBytes = new byte[count];
    // Throws BufferUnderflowException if fewer than count bytes remain, and the position does not
    // move.
    mByteBuffer.get(readBytes);
    return readBytes;
  }

  // Boolean
  public boolean readBoolean() {
    // Any nonzero byte reads as true.
    return mByteBuffer.get() != 0;
  }

  // Numeric
  public short readShort() {
    return mByteBuffer.getShort();
  }

  public int readInt() {
    return mByteBuffer.getInt();
  }

  public long readLong() {
    return mByteBuffer.getLong();
  }

  public float readFloat() {
    return mByteBuffer.getFloat();
  }

  public double readDouble() {
    return mByteBuffer.getDouble();
  }

  // String
  public String readString(final int length) {
    // The length counts bytes, not characters.
    final byte[] readBytes = readBytes(length);
    return new String(readBytes, DataProtocolConstants.DEFAULT_DECODING_CHARSET);
  }

  public String readString(final int length, final Charset charset) {
    final byte[] readBytes = readBytes(length);
    return new String(readBytes, charset);
  }
}
