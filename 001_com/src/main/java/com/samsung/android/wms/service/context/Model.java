package com.samsung.android.wms.service.context;

/**
 * Messages, answer codes and names shared by the context manager, the motion listener and the
 * activity handler.
 */
public class Model {

	/** Called back with the application (or peer) name and what happened, e.g. "APP_LAUNCHED". */
	public interface ResponseCallbackListner {
		void onResponse(String appName, String viewType);
	}

	/** The answer to one request: who asked, the answer message and its code. */
	public static class MessageStruct {
		public String mPeerId;
		public ProfileMessage mPfMsg;
		public ProfileRspCode mCode;
	}

	public enum ProfileMessage {
		CONTEXT_LAUNCHAPPLICATION_REQ,
		CONTEXT_LAUNCHAPPLICATION_RSP,
		CONTEXT_REGISTERMOTION_REQ,
		CONTEXT_REGISTERMOTION_RSP,
		CONTEXT_UNREGISTERMOTION_REQ,
		CONTEXT_UNREGISTERMOTION_RSP,
		UNKNOWN
	}

	public enum ProfileRspCode {
		SUCCESS,
		ERROR_UNKNOWN,
		ERROR_ILLEGAL_MESSAGE,
		ERROR_NO_MATCHING
	}

	/** The view asked for, by its name, e.g. "DETAIL_VIEW". */
	public enum RequestType {
		HISTORY,
		DETAIL_VIEW,
		DETAIL_VIEW_EVENT,
		DETAIL_VIEW_TASK,
		FAVORITES;

		/** Null for a null or unknown name: no view type then matches. */
		public static RequestType getType(String name) {
			for (RequestType type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}
			return null;
		}
	}

	/** The applications the band can open on the phone, by name, e.g. "SMS". */
	public enum Applications {
		PHONE,
		SMS,
		MMS,
		CMAS,
		CB_MSG,
		WAP_PUSH,
		DIRECTDISPLAYMESSAGE,
		EMAIL,
		CALENDAR,
		CONTACTS,
		SVOICE,
		ACCUWEATHER,
		MOBILEMYSINGLE,
		WALLET,
		FACEBOOK,
		UNKNOWN;

		/** Never null: a null or unknown name gives UNKNOWN, as the callers switch on it. */
		public static Applications getName(String name) {
			for (Applications application : values()) {
				if (application.name().equals(name)) {
					return application;
				}
			}
			return UNKNOWN;
		}
	}
}
