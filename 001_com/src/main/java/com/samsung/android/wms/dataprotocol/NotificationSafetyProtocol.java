/*
 * Packs one safety alert into a byte message. The constructor stores the id, time and warning
 * flag, keeps the title and description as a two-entry list, and turns the numeric disaster code
 * into an ESafetyType once, logging each value. createSafetyProtocol writes these into a fresh
 * DataComposer and returns the bytes: message type, id, icon type, flag, the two length-prefixed
 * strings, then the time. It keeps no state between calls. getByteArray answers from dataByteArray
 * and falls back to a one-byte reserved marker while that field is null.
 */
package com.samsung.android.wms.dataprotocol;

import android.os.SystemProperties;
import android.util.Log;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationSafetyProtocol extends AbstractNotificationProtocol {
	private final String TAG = NotificationSafetyProtocol.class.getSimpleName();
	/**
	 * Title first, then description; the DataType of each entry picks a one-byte or two-byte
	 * length prefix when the message is written.
	 */
	private final List<DataTypeAndString> mDataList;
	private final ESafetyType mType;
	private final long mTime;
	private byte[] dataByteArray;
	private final boolean bIsWarning;

	public NotificationSafetyProtocol(long id, int type, String title,
			String desc, long time, boolean bIsWarning) {
		mIndex = id;
		mDataList = new ArrayList<DataTypeAndString>();
		mDataList.add(new DataTypeAndString(DataType.BYTE, title));
		mDataList.add(new DataTypeAndString(DataType.SHORT, desc));
		mTime = time;
		// The icon type is fixed here, so a later change to the country property does not affect
		// this instance.
		mType = getSafetyIconType(type);
		this.bIsWarning = bIsWarning;

		Log.i(TAG, "title : " + title);
		Log.i(TAG, "body : " + desc);
		Log.i(TAG, "type : " + mType);
		Log.i(TAG, "bIsWarning : " + bIsWarning);
	}

	/**
	 * Maps a disaster code to an icon type through the switch below; a code with no case, such as
	 * 999, stays SAFETY_TYPE_RESERVED. Several codes share one type: for example 106, 304 and 403
	 * all give SAFETY_TYPE_EXTREAM_COLD.
	 */
	private ESafetyType getSafetyIconType(int type) {
		Log.i(TAG, "disasterType : " + type);
		ESafetyType safetyType = ESafetyType.SAFETY_TYPE_RESERVED;

		// The property is read on every call, whatever the code, but only case 111 uses it.
		boolean isJP = "JP".equalsIgnoreCase(SystemProperties.get("ro.csc.country_code"));
		Log.i(TAG, "isJapanProduct : " + isJP);

		switch (type) {
		case 101:
			safetyType = ESafetyType.SAFETY_TYPE_WILDFIRE;
			break;
		case 407:
			safetyType = ESafetyType.SAFETY_TYPE_STORMSURGE;
			break;
		case 102:
		case 104:
		case 115:
		case 306:
		case 311:
		case 316:
		case 402:
			safetyType = ESafetyType.SAFETY_TYPE_AIRPOLLUTION;
			break;
		case 103:
			safetyType = ESafetyType.SAFETY_TYPE_AVALANCHE;
			break;
		case 105:
			safetyType = ESafetyType.SAFETY_TYPE_EARTHQUAKE;
			break;
		case 106:
		case 304:
		case 403:
		case 404:
		case 406:
			safetyType = ESafetyType.SAFETY_TYPE_EXTREAM_COLD;
			break;
		// Code 111 depends on region: with country code JP it becomes SAFETY_TYPE_HEAVY_SNOW,
		// otherwise SAFETY_TYPE_EXTREAM_COLD.
		case 111:
			safetyType = ESafetyType.SAFETY_TYPE_EXTREAM_COLD;
			if(isJP) {
				safetyType = ESafetyType.SAFETY_TYPE_HEAVY_SNOW;
			}
			break;
		case 315:
		case 319:
			safetyType = ESafetyType.SAFETY_TYPE_COLD;
			break;
		case 107:
		case 307:
			safetyType = ESafetyType.SAFETY_TYPE_EXCESSIVE_HEAT;
			break;
		case 108:
		case 405:
			safetyType = ESafetyType.SAFETY_TYPE_FLOOD;
			break;
		case 109:
		case 112:
		case 305:
		case 401:
			safetyType = ESafetyType.SAFETY_TYPE_EXCESSIVE_WIND;
			break;
		case 110:
		case 205:
		case 312:
			safetyType = ESafetyType.SAFETY_TYPE_THUNDERSTORM;
			break;
		case 113:
		case 117:
		case 206:
		case 301:
			safetyType = ESafetyType.SAFETY_TYPE_TYPHOON;
			break;
		case 114:
			safetyType = ESafetyType.SAFETY_TYPE_TSUNAMI;
			break;
		case 116:
			safetyType = ESafetyType.SAFETY_TYPE_VOLCANO;
			break;
		case 201:
			safetyType = ESafetyType.SAFETY_TYPE_DROUGHT;
			break;
		case 202:
			safetyType = ESafetyType.SAFETY_TYPE_HEAVY_RAIN;
			break;
		case 203:
			safetyType = ESafetyType.SAFETY_TYPE_HEAVY_SNOW;
			break;
		case 303:
			safetyType = ESafetyType.SAFETY_TYPE_SNOW_STORMS;
			break;
		case 320:
			safetyType = ESafetyType.SAFETY_TYPE_ROAD_SNOW;
			break;
		case 204:
			safetyType = ESafetyType.SAFETY_TYPE_HIGH_SEAS;
			break;
		case 302:
			safetyType = ESafetyType.SAFETY_TYPE_RAIN_STORM;
			break;
		case 308:
			safetyType = ESafetyType.SAFETY_TYPE_CHN_DROUGHT;
			break;
		case 309:
			safetyType = ESafetyType.SAFETY_TYPE_FROST;
			break;
		case 310:
			safetyType = ESafetyType.SAFETY_TYPE_HEAVY_FOG;
			break;
		case 313:
			safetyType = ESafetyType.SAFETY_TYPE_HAIL;
			break;
		case 314:
			safetyType = ESafetyType.SAFETY_TYPE_ROAD_ICING;
			break;
		case 317:
			safetyType = ESafetyType.SAFETY_TYPE_LIGHTING;
			break;
		case 318:
			safetyType = ESafetyType.SAFETY_TYPE_FOREST_FIRE;
			break;
		case 321:
			safetyType = ESafetyType.SAFETY_TYPE_OTHERS;
			break;
		default:
			break;
		}
		Log.i(TAG, "safetyIconType : " + safetyType.toString());

		return safetyType;
	}

	public byte[] createSafetyProtocol() {
		// Enum ordinals are the values sent, so reordering EDataType or ESafetyType changes what
		// the receiver decodes.
		int msgType = EDataType.DATA_TYPE_SAFETY.ordinal();

		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) msgType);
		dc.writeLong(mIndex);
		dc.writeInt(mType.ordinal());

		// The flag is inverted on the wire: a warning is sent as 0 and anything else as 1.
		if(bIsWarning) {
			dc.writeByte((byte) 0);
		} else {
			dc.writeByte((byte) 1);
		}

		StringBuilder sb = new StringBuilder();
		byte[] temp = null;
		Iterator<DataTypeAndString> itr = mDataList.iterator();
		while (itr.hasNext()) {
			DataTypeAndString data = itr.next();
			temp = DataComposer.convertToByteArray(data.getData());
			// The prefix keeps only the low 8 bits of the length for BYTE entries and the low 16
			// bits for SHORT ones. For example, a 300-byte title is prefixed with 44 while all 300
			// bytes still follow.
			if (data.getDataType() == DataType.BYTE) {
				dc.writeByte((byte) (temp.length));
			} else if (data.getDataType() == DataType.SHORT) {
				dc.writeShort((short) (temp.length));
			}
			// Only the lengths are collected here, for the log line after the loop.
			sb.append(temp.length).append(" ");
			dc.writeBytes(temp);
		}
		Log.i("jjs", sb.toString());

		// The time goes last, after both strings.
		DataComposer.writeTimeInfo(dc, mTime);

		byte[] result = dc.toByteArray();

		return result;
	}

	@Override
	public byte[] getByteArray() {
		if (dataByteArray != null) {
			return dataByteArray;
		}

		return new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}
}
