package com.samsung.android.wms.service.communication.protocol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Wire constants shared by {@link DataComposer} (phone to band) and {@link DataDecomposer} (band to
 * phone): little-endian numbers, as the firmware-update protocol uses, and UTF-8 text.
 */
public final class DataProtocolConstants {

  public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

  public static final Charset DEFAULT_ENCODING_CHARSET = Charset.forName("UTF-8");

  public static final Charset DEFAULT_DECODING_CHARSET = DEFAULT_ENCODING_CHARSET;

  private DataProtocolConstants() {
  }
}
