/*
 * Encodes a weather notification as a type byte, the id, a length-prefixed city name, the weather
 * type ordinal, and the current time. The constructor stores the fields. createWeatherProtocol
 * builds the bytes and caches them for getByteArray.
 */
package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.service.communication.protocol.DataComposer;

public class NotificationWeatherProtocol extends AbstractNotificationProtocol {
	String mLocation;
	EWeatherType wType = EWeatherType.WEATHER_TYPE_RESERVED;
	private byte[] dataByteArray;

	public NotificationWeatherProtocol(long id, String city, EWeatherType wType) {
		// Cuts the name to 50 characters, not bytes. A null city throws here, before the null
		// check further down is reached.
		if (city.length() > 50) {
			city = city.substring(0, 50);
		}
		mIndex = id;
		mLocation = city;
		this.wType = wType;
	}

	public void createWeatherProtocol() {
		int msgType = EDataType.DATA_TYPE_WEATHER.ordinal();

		byte[] data = createWeatherNotificationProtocol(msgType, mIndex, mLocation, wType.ordinal());

		dataByteArray = data;
	}

	public byte[] getByteArray() {
		if (dataByteArray != null) {
			return dataByteArray;
		}

		return new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}
 
	/**
	 * Uses only its arguments, not the fields. The time written is taken when the message is
	 * built, not when the object was made.
	 */
	public byte[] createWeatherNotificationProtocol(int msgType, long id, String city, int wType) {
		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) msgType);
		dc.writeLong(id);

		String location = city;
		if (location == null) {
			location = "";
		}
		byte[] byteLocation = DataComposer.convertToByteArray(location);
		dc.writeByte((byte) byteLocation.length);
		dc.writeBytes(byteLocation);

		dc.writeInt(wType);

		DataComposer.writeCurrentTimeInfo(dc);

		byte[] result = dc.toByteArray();

		return result;
	}
}
