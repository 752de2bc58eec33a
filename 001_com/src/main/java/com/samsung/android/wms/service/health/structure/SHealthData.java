/*
 * Holds one health-data message whose parts arrive as JSON: plain string fields plus three nested
 * value types. Profile, CurrentState and ReqParam each copy named keys out of a JSONObject in
 * their constructors. setProfile, setCurrentState and setReqParam build those objects from JSON,
 * while the setm-prefixed setters store objects or strings already built. A JSONException inside
 * any nested constructor is logged under the outer TAG and swallowed, so the object is still
 * created with some of its fields left null. Every field starts null and nothing here checks that
 * required parts were supplied.
 */
package com.samsung.android.wms.service.health.structure;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SHealthData {

	/**
	 * The nested static classes also use this as their log tag, since they can read the outer
	 * class's private static field.
	 */
	private final static String TAG = SHealthData.class.getSimpleName();

	private String mRequestCode;
	private String mStepGoal;
	private String mRequestMessage;
	private Profile mProfile;
	private CurrentState mCurrentState;
	private ReqParam mRequestParam;
	private String mGearMessageRevision;

	public String getmRequestCode() {
		return mRequestCode;
	}

	public String getmStepGoal() {
		return mStepGoal;
	}

	public String getmRequestMessage() {
		return mRequestMessage;
	}

	public Profile getmProfile() {
		return mProfile;
	}

	public CurrentState getmCurrentState() {
		return mCurrentState;
	}

	public ReqParam getmRequestParam() {
		return mRequestParam;
	}

	public String getmGearMessageRevision() {
		return mGearMessageRevision;
	}

	public void setmRequestCode(String mRequestCode) {
		this.mRequestCode = mRequestCode;
	}

	public void setmStepGoal(String mStepGoal) {
		this.mStepGoal = mStepGoal;
	}

	public void setmRequestMessage(String mRequestMessage) {
		this.mRequestMessage = mRequestMessage;
	}

	public void setmProfile(Profile mProfile) {
		this.mProfile = mProfile;
	}

	public void setmCurrentState(CurrentState mCurrentState) {
		this.mCurrentState = mCurrentState;
	}

	public void setmRequestParam(ReqParam mRequestParam) {
		this.mRequestParam = mRequestParam;
	}

	public void setmGearMessageRevision(String mGearMessageRevision) {
		this.mGearMessageRevision = mGearMessageRevision;
	}

	/**
	 * Leaves every field null, so each getter returns null until its matching setter runs and
	 * callers must check before use.
	 */
	public SHealthData() {
		mRequestCode = null;
		mStepGoal = null;
		mRequestMessage = null;
		mProfile = null;
		mCurrentState = null;
		mRequestParam = null;
		mGearMessageRevision = null;
	}

	/**
	 * Has the same effect as setmRequestCode, because both write mRequestCode; the same pairing
	 * holds for step goal, request message and gear message revision.
	 */
	public void setRequestCode(String requestCode) {
		mRequestCode = requestCode;
	}

	public void setStepGoal(String stepGoal) {
		mStepGoal = stepGoal;
	}

	public void setRequestMessage(String requestMessage) {
		mRequestMessage = requestMessage;
	}

	/**
	 * Parses instead of storing. The argument must be non-null: a null reference throws
	 * NullPointerException inside the Profile constructor, which catches only JSONException.
	 */
	public void setProfile(JSONObject profile) {
		this.mProfile = new Profile(profile);
	}

	public void setCurrentState(JSONObject currentState) {
		this.mCurrentState = new CurrentState(currentState);
	}

	public void setReqParam(JSONObject requestParam) {
		this.mRequestParam = new ReqParam(requestParam);
	}

	public void setGearMessageRevision(String gearMessageRevision) {
		this.mGearMessageRevision = gearMessageRevision;
	}

	/**
	 * Mirrors a JSON object with string weight, height and gender and a nested unit object. mUnit
	 * keeps the raw nested object alongside the distance, height and weight unit strings copied
	 * out of it.
	 */
	public static class Profile {
		private String mGender;
		private String mHeight;
		private String mWeight;
		private JSONObject mUnit;
		private String mUnit_distance;
		private String mUnit_height;
		private String mUnit_weight;

		public JSONObject getmUnit() {
			return mUnit;
		}

		public String getmWeight() {
			return mWeight;
		}

		public String getmHeight() {
			return mHeight;
		}

		public String getmGender() {
			return mGender;
		}

		public String getmUnit_distance() {
			return mUnit_distance;
		}

		public String getmUnit_height() {
			return mUnit_height;
		}

		public String getmUnit_weight() {
			return mUnit_weight;
		}

		public void setmUnit(JSONObject mUnit) {
			this.mUnit = mUnit;
		}

		public void setmWeight(String mWeight) {
			this.mWeight = mWeight;
		}

		public void setmHeight(String mHeight) {
			this.mHeight = mHeight;
		}

		public void setmGender(String mGender) {
			this.mGender = mGender;
		}

		public void setmUnit_distance(String mUnit_distance) {
			this.mUnit_distance = mUnit_distance;
		}

		public void setmUnit_height(String mUnit_height) {
			this.mUnit_height = mUnit_height;
		}

		public void setmUnit_weight(String mUnit_weight) {
			this.mUnit_weight = mUnit_weight;
		}

		Profile(JSONObject profile) {
			try {

				// Fields are filled in this order, and the first missing key jumps to the catch,
				// so every later field stays null. For example, if unit has distance and height
				// but no weight, then mUnit_weight, mWeight, mHeight and mGender remain null while
				// mUnit, mUnit_distance and mUnit_height are set.
				this.mUnit = profile.getJSONObject("unit");

				this.mUnit_distance = this.mUnit.getString("distance");
				this.mUnit_height = this.mUnit.getString("height");
				this.mUnit_weight = this.mUnit.getString("weight");

				this.mWeight = profile.getString("weight");
				this.mHeight = profile.getString("height");
				this.mGender = profile.getString("gender");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "exception ERROR", e);
			}
		}
	}

	/**
	 * Snapshot of activity totals read from the keys calorie, distance, totalStep and
	 * lastStepTimestamp, all kept as strings with no numeric parsing.
	 */
	public static class CurrentState {
		private String mCalorie;
		private String mDistance;
		private String mTotalStep;
		private String mLastStepTimestamp;

		public String getCalorie() {
			return mCalorie;
		}

		public String getmTotalStep() {
			return mTotalStep;
		}

		public String getmDistance() {
			return mDistance;
		}

		public String getmLastStepTimestamp() {
			return mLastStepTimestamp;
		}

		public void setCalorie(String calorie) {
			this.mCalorie = calorie;
		}

		public void setmTotalStep(String mTotalStep) {
			this.mTotalStep = mTotalStep;
		}

		public void setmDistance(String mDistance) {
			this.mDistance = mDistance;
		}

		public void setmLastStepTimestamp(String mLastStepTimestamp) {
			this.mLastStepTimestamp = mLastStepTimestamp;
		}

		/**
		 * Reads the keys in the listed order, and a missing key ends the sequence. For example, an
		 * absent distance leaves mDistance, mTotalStep and mLastStepTimestamp null while mCalorie
		 * is set.
		 */
		CurrentState(JSONObject currentState) {
			try {
				this.setCalorie(currentState.getString("calorie"));
				this.mDistance = currentState.getString("distance");
				this.mTotalStep = currentState.getString("totalStep");
				this.mLastStepTimestamp = currentState
						.getString("lastStepTimestamp");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "exception ERROR", e);
			}
		}

	}

	/**
	 * The start and end timestamps come from a nested duration object, not from the top level of
	 * the request parameter.
	 */
	public static class ReqParam {
		private JSONObject mDuration;
		private String mEndTimestamp;
		private String mStartTimestamp;

		public JSONObject getmDuration() {
			return mDuration;
		}

		public String getmEndTimestamp() {
			return mEndTimestamp;
		}

		public String getmStartTimestamp() {
			return mStartTimestamp;
		}

		public void setmDuration(JSONObject mDuration) {
			this.mDuration = mDuration;
		}

		public void setmEndTimestamp(String mEndTimestamp) {
			this.mEndTimestamp = mEndTimestamp;
		}

		public void setmStartTimestamp(String mStartTimestamp) {
			this.mStartTimestamp = mStartTimestamp;
		}

		public ReqParam(JSONObject requestParam) {
			try {
				// If duration is missing, all three fields stay null. If only endTimestamp is
				// missing, mDuration is set but both timestamps stay null, because startTimestamp
				// is read after it.
				this.mDuration = requestParam.getJSONObject("duration");

				this.mEndTimestamp = this.mDuration.getString("endTimestamp");
				this.mStartTimestamp = this.mDuration
						.getString("startTimestamp");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "exception ERROR", e);
			}
		}
	}
}
