package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a score.
 */
@PublicAPI
public class Score implements Parcelable, TunnelTransmittable {

	/**
	 * Each key is used both to read a score in setFromJson and to write it in toJson, so renaming
	 * a key changes the JSON in both directions.
	 */
	public static enum Field {
		UID("uid"), USER_ID("userId"), SCORE_VALUE("value"), DISPLAY_VALUE(
				"displayValue"), RANK("rank");

		private String mKey;

		Field(String key) {
			mKey = key;
		}

		public final String getKey() {
			return mKey;
		}
	}

	/**
	 * Rebuilds a score through the private Parcel constructor, which must read fields in the same
	 * order that writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
		@Override
		public final Score createFromParcel(Parcel in) {
			return new Score(in);
		}

		@Override
		public final Score[] newArray(int size) {
			return new Score[size];
		}
	};

	/**
	 * The score identifier.
	 */
	private String uid = "";

	/**
	 * The user identifier.
	 */
	private String userId = "";

	/**
	 * The numeric score value. Could be any whole or fractional number.
	 */
	private double scoreValue = 0.0;

	/**
	 * The score value as humanly read.
	 */
	private String displayValue = "";

	/**
	 * The ranking of the score.
	 */
	private int rank = 0;

	/**
	 * Empty constructor.
	 */
	public Score() {
	}

	/**
	 * Reads uid, userId, scoreValue, displayValue and rank in exactly the order writeToParcel
	 * writes them. Reordering either side shifts every later value.
	 */
	private Score(Parcel in) {
		this.uid = in.readString();
		this.userId = in.readString();
		this.scoreValue = in.readDouble();
		this.displayValue = in.readString();
		this.rank = in.readInt();
	}

	/**
	 * Constructor that takes in a score as a JSON object.
	 * 
	 * @param jsonObject The JSON representation of the score.
	 */
	public Score(JSONObject jsonObject) {
		this.setFromJson(jsonObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the score value as humanly read.
	 * 
	 * @return The score value as humanly read.
	 */
	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * Returns the score identifier.
	 * 
	 * @return The score identifier.
	 */
	public String getId() {
		return uid;
	}

	/**
	 * Returns the ranking of the score.
	 * 
	 * @return The ranking of the score.
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * Returns the numeric score value. Could be any whole or fractional number.
	 * 
	 * @return The numeric score value. Could be any whole or fractional number.
	 */
	public double getScoreValue() {
		return scoreValue;
	}

	/**
	 * Returns the score identifier.
	 * 
	 * @return The score identifier.
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Returns the user identifier.
	 * 
	 * @return The user identifier.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets the score value as humanly read.
	 * 
	 * @param displayValue The score value as humanly read.
	 */
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	/**
	 * Sets this score with field values from the JSON representation of the
	 * score.
	 * 
	 * @param jsonObject The JSON representation of a score.
	 */
	public void setFromJson(JSONObject jsonObject) {
		// Every field is overwritten, including ones absent from the JSON. Missing strings become
		// "", and a missing rank or a missing or non-numeric value becomes 0.
		uid = jsonObject.optString(Score.Field.UID.getKey());
		userId = jsonObject.optString(Score.Field.USER_ID.getKey());
		scoreValue = jsonObject.optDouble(Score.Field.SCORE_VALUE.getKey(), 0.0);
		displayValue = jsonObject.optString(Score.Field.DISPLAY_VALUE.getKey());
		rank = jsonObject.optInt(Score.Field.RANK.getKey());
	}

	/**
	 * Sets the score identifier.
	 * 
	 * @param id The score identifier.
	 */
	public void setId(String id) {
		this.uid = id;
	}

	/**
	 * Sets the ranking of the score.
	 * 
	 * @param rank The ranking of the score.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Sets the numeric score value. Could be any whole or fractional number.
	 * 
	 * @param scoreValue The numeric score value. Could be any whole or
	 *            fractional number.
	 */
	public void setScoreValue(double scoreValue) {
		this.scoreValue = scoreValue;
	}

	/**
	 * Sets the score identifier.
	 * 
	 * @param uid The score identifier.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Sets the user identifier.
	 * 
	 * @param userId The user identifier.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the JSON representation of this score.
	 * 
	 * @return The JSON representation of this score.
	 */
	public JSONObject toJson() {
		JSONObject response = new JSONObject();
		try {
			response.put(Score.Field.UID.getKey(), this.uid);
			response.put(Score.Field.USER_ID.getKey(), this.userId);
			// A NaN or infinite scoreValue makes put throw. The catch only prints it, so the
			// returned object holds uid and userId but no value, displayValue or rank.
			response.put(Score.Field.SCORE_VALUE.getKey(), this.scoreValue);
			response.put(Score.Field.DISPLAY_VALUE.getKey(), this.displayValue);
			response.put(Score.Field.RANK.getKey(), this.rank);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	public String toJsonStringForTunnel() {
		// The tunnel call is named "Score" and carries the same JSON as toJson.
		return TunnelJson.toTunnelCallFromJson("Score", this.toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		this.setFromJson(jsonObject);
	}

	/**
	 * Order must match the Parcel constructor: three strings and a double, then a string and an
	 * int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.userId);
		dest.writeDouble(this.scoreValue);
		dest.writeString(this.displayValue);
		dest.writeInt(this.rank);
	}
}
