package com.samsung.android.wms.service.communication.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Writes a payload in the layout that {@link DataDecomposer} reads: numbers in
 * {@link DataProtocolConstants#BYTE_ORDER}, text in {@link DataProtocolConstants#DEFAULT_ENCODING_CHARSET}.
 * A fixed composer holds exactly the capacity it was made with; a variable one grows as it is written.
 */
public final class DataComposer {

  private static final int INITIAL_VARIABLE_CAPACITY = 64;

  private final boolean mVariable;
  private ByteBuffer mByteBuffer;

  private DataComposer(final int capacity, final boolean variable) {
    mVariable = variable;
    mByteBuffer = ByteBuffer.allocate(capacity).order(DataProtocolConstants.BYTE_ORDER);
  }

  public static DataComposer newFixedDataComposer(final int capacity) {
    return new DataComposer(capacity, false);
  }

  public static DataComposer newVariableDataComposer() {
    return new DataComposer(INITIAL_VARIABLE_CAPACITY, true);
  }

  private void ensureRemaining(final int count) {
    if (!mVariable || mByteBuffer.remaining() >= count) {
      return;
    }
    final int needed = mByteBuffer.position() + count;
    final ByteBuffer grown = ByteBuffer.allocate(Math.max(needed, mByteBuffer.capacity() * 2))
        .order(DataProtocolConstants.BYTE_ORDER);
    mByteBuffer.flip();
    grown.put(mByteBuffer);
    mByteBuffer = grown;
  }

  public void writeByte(final byte value) {
    ensureRemaining(1);
    mByteBuffer.put(value);
  }

  public void writeBytes(final byte[] values) {
    ensureRemaining(values.length);
    mByteBuffer.put(values);
  }

  /** One byte: 1 for true, 0 for false. */
  public void writeBoolean(final boolean value) {
    writeByte((byte) (value ? 1 : 0));
  }

  public void writeShort(final short value) {
    ensureRemaining(2);
    mByteBuffer.putShort(value);
  }

  public void writeInt(final int value) {
    ensureRemaining(4);
    mByteBuffer.putInt(value);
  }

  public void writeLong(final long value) {
    ensureRemaining(8);
    mByteBuffer.putLong(value);
  }

  public void writeFloat(final float value) {
    ensureRemaining(4);
    mByteBuffer.putFloat(value);
  }

  public void writeDouble(final double value) {
    ensureRemaining(8);
    mByteBuffer.putDouble(value);
  }

  /** The bytes written so far. */
  public byte[] toByteArray() {
    return Arrays.copyOf(mByteBuffer.array(), mByteBuffer.position());
  }

  public void reset() {
    mByteBuffer.clear();
  }

  public static byte[] convertToByteArray(final String value) {
    if (value == null) {
      return new byte[0];
    }
    return value.getBytes(DataProtocolConstants.DEFAULT_ENCODING_CHARSET);
  }

  /** A length byte, then the encoded text; text longer than 255 bytes is cut to 255. */
  public static void writeStringWithOneByteLength(final DataComposer composer, final String value) {
    byte[] bytes = convertToByteArray(value);
    if (bytes.length > 0xFF) {
      bytes = Arrays.copyOf(bytes, 0xFF);
    }
    composer.writeByte((byte) bytes.length);
    composer.writeBytes(bytes);
  }

  /** Time info: milliseconds since the epoch (UTC) as a long; the zone is sent on its own. */
  public static void writeTimeInfo(final DataComposer composer, final long timeInMillis) {
    composer.writeLong(timeInMillis);
  }

  public static void writeCurrentTimeInfo(final DataComposer composer) {
    writeTimeInfo(composer, System.currentTimeMillis());
  }
}
