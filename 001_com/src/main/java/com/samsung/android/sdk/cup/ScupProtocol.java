/*
 * Fixed layout, command codes and keys for the byte packets exchanged with a connected peer; the
 * class holds no state, only package-private constants for other classes of this package. Every
 * packet starts with a 5-byte header: a 2-byte data length at offset 0, a 1-byte command at offset
 * 2 and a 2-byte app id at offsets 3 and 4. The fields of a given message follow at offset 5, so
 * message offsets and total sizes are written as the header size plus field widths. Wire commands
 * are single bytes in request and response pairs, while control commands are separate int values.
 */
package com.samsung.android.sdk.cup;

/**
 * The Class ScupProtocol.<br>
 * Defines protocol header, commands, or other variables.
 */
public final class ScupProtocol {
    /** The default header size for package. */
    static final int PROTOCOL_DEFAULT_HEADER_SIZE = 5;

    /** The Constant PROTOCOL_DATA_LENGTH_POS. */
    static final int PROTOCOL_DATA_LENGTH_POS = 0;

    /** The Constant PROTOCOL_COMMAND_POS. */
    static final int PROTOCOL_COMMAND_POS = 2;

    /** The Constant PROTOCOL_RESULT_POS. */
    static final int PROTOCOL_RESULT_POS = 5; // for res(result value exist)

    /** The Constant PROTOCOL_APP_ID_POS. */
    static final int PROTOCOL_APP_ID_POS = 3; // For Not Res
    /** The Constant PROTOCOL_APP_SIZE. */
    static final int PROTOCOL_APP_SIZE = 2;

    /** The Constant PROTOCOL_COMMAND_SIZE. */
    static final int PROTOCOL_COMMAND_SIZE = 1;

    /** The Constant PROTOCOL_RESULT_SIZE. */
    static final int PROTOCOL_RESULT_SIZE = 1;

    /** The Constant PROTOCOL_APP_ID_SIZE. */
    static final int PROTOCOL_APP_ID_SIZE = 2;

    /**
     * Width in bytes of the length field at offset 0; its two bytes are why the command sits at
     * offset 2.
     */
    static final int PROTOCOL_PAYLOAD_SIZE = 2;

    /**
     * Width of the one-byte app name field; the three icon field widths that follow are single
     * bytes as well.
     */
    static final int PROTOCOL_APPNAME_SIZE = 1;

    static final int PROTOCOL_ICONSEQ_SIZE = 1;

    static final int PROTOCOL_ICONLENGTH_SIZE = 1;

    static final int PROTOCOL_ICONTYPE_SIZE = 1;

    /**
     * The icon width field starts right after the 5-byte header, and the height starts two bytes
     * later at 7, so the width takes two bytes.
     */
    static final int PROTOCOL_ICON_WIDTH_POS = 5;

    static final int PROTOCOL_ICON_HEIGHT_POS = 7;

    /**
     * Header of a first icon packet; the continuation header below is two bytes shorter.
     */
    static final int PROTOCOL_APP_ICON_HEADER_SIZE = 8;

    static final int PROTOCOL_APP_ICON_CONT_HEADER_SIZE = 6;

    static final int PROTOCL_APP_INFORMATION_HEADER_SIZE = 7;

    /**
     * The request header sizes here are all 5, the common header alone.
     */
    static final int PROTOCOL_REQ_REGISTER_HEADER_SIZE = 5;

    /**
     * A total equal to the header size means nothing follows offset 4, so a register request is
     * exactly its header; the same holds for unregister below.
     */
    static final int PROTOCOL_REQ_REGISTER_TOTAL_SIZE = PROTOCOL_REQ_REGISTER_HEADER_SIZE;

    static final int PROTOCOL_REQ_UNREGISTER_HEADER_SIZE = 5;

    static final int PROTOCOL_REQ_UNREGISTER_TOTAL_SIZE = PROTOCOL_REQ_UNREGISTER_HEADER_SIZE;

    static final int PROTOCOL_REQ_APP_DESTROYED_HEADER_SIZE = 5;

    /**
     * One byte follows the header, so the whole request is 5 + 1 = 6 bytes.
     */
    static final int PROTOCOL_REQ_APP_DESTROYED_TOTAL_SIZE = PROTOCOL_REQ_APP_DESTROYED_HEADER_SIZE + 1;

    static final int PROTOCOL_REQ_DEVICE_FEATURE_HEADER_SIZE = 5;

    static final int PROTOCOL_RES_DEVICE_FEATURE_TOTOL_SIZE = 5;

    static final int PROTOCOL_RES_HANDSHAKE_HEADER_SIZE = 5;

    /**
     * Header, a two-byte app field and nine more bytes: 5 + 2 + 9 = 16.
     */
    static final int PROTOCOL_RES_HANDSHAKE_TOTAL_SIZE = PROTOCOL_RES_HANDSHAKE_HEADER_SIZE + PROTOCOL_APP_SIZE + 9;

    static final int PROTOCOL_RES_IDLIST_HEADER_SIZE = 5;

    static final int PROTOCOL_RES_CHANGE_ENABLE_OPTION_HEADER_SIZE = 5;

    static final int PROTOCOL_RES_CHANGE_ENABLE_OPTION_TOTAL_SIZE = PROTOCOL_RES_CHANGE_ENABLE_OPTION_HEADER_SIZE + 1;

    static final int PROTOCOL_RES_INVOKEREMOTE_HEADER_SIZE = 5;

    /**
     * One result byte at offset 5 follows the header: 5 + 1 = 6.
     */
    static final int PROTOCOL_RES_INVOKEREMOTE_TOTAL_SIZE = PROTOCOL_RES_INVOKEREMOTE_HEADER_SIZE + PROTOCOL_RESULT_SIZE;

    /**
     * The device-feature offsets chain from offset 5, each adding the width of the field before
     * it: a 4-byte version code puts major at 9, then minor at 11, patch at 13 and the width in
     * points at 15.
     */
    static final int PROTOCOL_DEVICE_FEATURE_VERSION_CODE = 5;

    static final int PROTOCOL_DEVICE_FEATURE_VERSION_MAJOR = PROTOCOL_DEVICE_FEATURE_VERSION_CODE + 4;

    static final int PROTOCOL_DEVICE_FEATURE_VERSION_MINOR = PROTOCOL_DEVICE_FEATURE_VERSION_MAJOR + 2;

    static final int PROTOCOL_DEVICE_FEATURE_VERSION_PATCH = PROTOCOL_DEVICE_FEATURE_VERSION_MINOR + 2;

    static final int PROTOCOL_DEVICE_FEATURE_WIDTH_POINT = PROTOCOL_DEVICE_FEATURE_VERSION_PATCH + 2;

    /**
     * Offset 15 + 8 = 23 skips the height in points, which sits at 15 + 4 = 19, so the bytes run
     * width points 15, height points 19, width pixels 23, height pixels 27, unlike the declaration
     * order.
     */
    static final int PROTOCOL_DEVICE_FEATURE_WIDTH_PIXEL = PROTOCOL_DEVICE_FEATURE_WIDTH_POINT + 8;

    static final int PROTOCOL_DEVICE_FEATURE_HEIGHT_POINT = PROTOCOL_DEVICE_FEATURE_WIDTH_POINT + 4;

    static final int PROTOCOL_DEVICE_FEATURE_HEIGHT_PIXEL = PROTOCOL_DEVICE_FEATURE_HEIGHT_POINT + 8;

    /**
     * DPI follows the height in pixels at 27 + 4 = 31, and the dialog size limit comes at 31 + 4 =
     * 35.
     */
    static final int PROTOCOL_DEVICE_FEATURE_DPI = PROTOCOL_DEVICE_FEATURE_HEIGHT_PIXEL + 4;

    static final int PROTOCOL_DEVICE_FEATURE_DIALOGSIZELIMIT = PROTOCOL_DEVICE_FEATURE_DPI + 4;

    /** The Constant COMMAND_DATA. */
    static final byte COMMAND_DATA = (byte) 0x00;

    /** The Constant COMMAND_REQ_REGISTER_APP. */
    static final byte COMMAND_REQ_REGISTER_APP = (byte) 0x02;

    /** The Constant COMMAND_RES_REGISTER_APP. */
    static final byte COMMAND_RES_REGISTER_APP = (byte) 0x03;

    /** The Constant COMMAND_REQ_UNREGISTER_APP. */
    static final byte COMMAND_REQ_UNREGISTER_APP = (byte) 0x04;

    /** The Constant COMMAND_RES_UNREGISTER_APP. */
    static final byte COMMAND_RES_UNREGISTER_APP = (byte) 0x05;

    /** The Constant COMMAND_REQ_APP_DESTROYED. */
    static final byte COMMAND_REQ_APP_DESTROYED = (byte) 0x06;

    /** The Constant COMMAND_RES_APP_DESTROYED. */
    static final byte COMMAND_RES_APP_DESTROYED = (byte) 0x07;

    /** The Constant COMMAND_REQ_DEVICE_FEATURE. */
    static final byte COMMAND_REQ_DEVICE_FEATURE = (byte) 0x08;

    /** The Constant COMMAND_RES_DEVICE_FEATURE. */
    static final byte COMMAND_RES_DEVICE_FEATURE = (byte) 0x09;

    /** The Constant COMMAND_REQ_ISREGISTERED_APP. */
    static final byte COMMAND_REQ_ISREGISTERED_APP = (byte) 0x0A;

    /** The Constant COMMAND_RES_ISREGISTERED_APP. */
    static final byte COMMAND_RES_ISREGISTERED_APP = (byte) 0x0B;

    /** The Constant COMMAND_REQ_HANDSHAKE. */
    static final byte COMMAND_REQ_HANDSHAKE = (byte) 0x10;

    /** The Constant COMMAND_RES_HANDSHAKE. */
    static final byte COMMAND_RES_HANDSHAKE = (byte) 0x11;

    /** The Constant COMMAND_REQ_IDLIST. */
    static final byte COMMAND_REQ_IDLIST = (byte) 0x12;

    /** The Constant COMMAND_RES_IDLIST. */
    static final byte COMMAND_RES_IDLIST = (byte) 0x13;

    /**
     * Each response code is its request code plus one, as in every pair of this list, so 0x14
     * pairs with 0x15.
     */
    static final byte COMMAND_REQ_APPINFORMATION = (byte) 0x14;

    static final byte COMMAND_RES_APPINFORMATION = (byte) 0x15;

    static final byte COMMAND_REQ_APPICON = (byte) 0x16;

    static final byte COMMAND_RES_APPICON = (byte) 0x17;

    static final byte COMMAND_REQ_ALIVELIST = (byte) 0x18;

    static final byte COMMAND_RES_ALIVELIST = (byte) 0x19;

    static final byte COMMAND_REQ_DIALOGLIST = (byte) 0x1A;

    static final byte COMMAND_RES_DIALOGLIST = (byte) 0x1B;

    /**
     * Change-enable-option (0x32, 0x33) is declared before invoke-remote (0x30, 0x31), so numeric
     * order differs from declaration order here.
     */
    static final byte COMMAND_REQ_CHANGE_ENABLE_OPTION = (byte) 0x32;

    static final byte COMMAND_RES_CHANGE_ENABLE_OPTION = (byte) 0x33;

    static final byte COMMAND_REQ_INVOKEREMOTE = (byte) 0x30;

    static final byte COMMAND_RES_INVOKEREMOTE = (byte) 0x31;

    /** The Constant COMMAND_REQ_CHECK_QUEUE. */
    static final byte COMMAND_REQ_CHECK_QUEUE = (byte) 0x34;

    /** The Constant COMMAND_RES_CHECK_QUEUE. */
    static final byte COMMAND_RES_CHECK_QUEUE = (byte) 0x35;

    /** The Constant CTRLCMD_CONNECTED_SPP. */
    static final int CTRLCMD_CONNECTED_SPP = 0x80000001;

    /** The Constant CTRLCMD_DISCONNECTED_SPP. */
    static final int CTRLCMD_DISCONNECTED_SPP = 0x80000002;

    /**
     * Control commands have the top bit set, so as Java ints they are negative and never equal a
     * byte command above widened to int, since 0x00 to 0x35 stay positive. Each request here is
     * odd and its response the next even value.
     */
    static final int CTRLCMD_REQ_DIALOG_ID_LIST = 0x80000003;

    static final int CTRLCMD_RES_DIALOG_ID_LIST = 0x80000004;

    static final int CTRLCMD_REQ_ECHO = 0x80000005;

    static final int CTRLCMD_RES_ECHO = 0x80000006;

    /** The Constant CTRLCMD_REQ_DEVICE_FEATURE. */
    static final int CTRLCMD_REQ_DEVICE_FEATURE = 0x80000007;

    /** The Constant CTRLCMD_RES_DEVICE_FEATURE. */
    static final int CTRLCMD_RES_DEVICE_FEATURE = 0x80000008;

    /** The Constant DEVICEFEATURE_VERSIONCODE. */
    static final String DEVICEFEATURE_VERSIONCODE = "VERSIONCODE";

    /** The Constant DEVICEFEATURE_MAJORVERSION. */
    static final String DEVICEFEATURE_MAJORVERSION = "MAJORVERSION";

    /** The Constant DEVICEFEATURE_MINORVERSION. */
    static final String DEVICEFEATURE_MINORVERSION = "MINORVERSION";

    /** The Constant DEVICEFEATURE_PATCHVERSION. */
    static final String DEVICEFEATURE_PATCHVERSION = "PATCHVERSION";

    /** The Constant DEVICEFEATURE_WIDTH. */
    static final String DEVICEFEATURE_WIDTH = "WIDTH";

    /** The Constant DEVICEFEATURE_HEIGHT. */
    static final String DEVICEFEATURE_HEIGHT = "HEIGHT";

    /** The Constant DEVICEFEATURE_WIDTH_PIXEL. */
    static final String DEVICEFEATURE_WIDTH_PIXEL = "WIDTHPIXEL";

    /** The Constant DEVICEFEATURE_HEIGHT_PIXEL. */
    static final String DEVICEFEATURE_HEIGHT_PIXEL = "HEIGHTPIXEL";

    /** The Constant DEVICEFEATURE_DPI. */
    static final String DEVICEFEATURE_DPI = "DPI";

    /** The Constant DEVICEFEATURE_DIALOGSIZELIMIT. */
    static final String DEVICEFEATURE_DIALOGSIZELIMIT = "DIALOGSIZELIMIT";
}
