package com.samsung.android.wms.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusProtocol {

	/**
	 * A contact the safety assistance message goes to. It travels between the screens and the
	 * service as a Parcelable and is stored as JSON.
	 */
	public static class SafetyAssistanceContact implements Parcelable {
		private static final String KEY_ID = "id";
		private static final String KEY_NAME = "name";
		private static final String KEY_PHONE = "phone";

		private final String mId;
		private final String mName;
		private final String mPhone;

		public SafetyAssistanceContact(String id, String name, String phone) {
			mId = id;
			mName = name;
			mPhone = phone;
		}

		/** Throws JSONException when the id is missing; the name and phone may be absent. */
		public SafetyAssistanceContact(JSONObject json) throws JSONException {
			this(json.getString(KEY_ID), json.optString(KEY_NAME, null), json.optString(KEY_PHONE, null));
		}

		public String getId() {
			return mId;
		}

		public JSONObject toJSONObject() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_ID, mId);
			json.put(KEY_NAME, mName);
			json.put(KEY_PHONE, mPhone);
			return json;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mId);
			dest.writeString(mName);
			dest.writeString(mPhone);
		}

		public static final Parcelable.Creator<SafetyAssistanceContact> CREATOR = new Parcelable.Creator<SafetyAssistanceContact>() {
			@Override
			public SafetyAssistanceContact createFromParcel(Parcel source) {
				return new SafetyAssistanceContact(source.readString(), source.readString(), source.readString());
			}

			@Override
			public SafetyAssistanceContact[] newArray(int size) {
				return new SafetyAssistanceContact[size];
			}
		};
	}

	private StatusProtocol() {
		// no-op
	}
}
