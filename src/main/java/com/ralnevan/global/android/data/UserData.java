package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder of five strings. It has no JSON-reading constructor, and its parcel order is uid,
 * username, name, email, picture.
 */
@PublicAPI
public class UserData implements Parcelable {
	/**
	 * Parcelable creator for the class.
	 */
	public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
		@Override
		public final UserData createFromParcel(Parcel in) {
			return new UserData(in);
		}

		@Override
		public final UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	/**
	 * The user UID.
	 */
	private String uid = "";

	/**
	 * The username.
	 */
	private String username = "";

	/**
	 * The full name.
	 */
	private String name = "";

	/**
	 * The user's email address.
	 */
	private String email = "";

	/**
	 * The picture URL.
	 */
	private String picture = "";

	/**
	 * Empty constructor.
	 */
	public UserData() {
	}

	/**
	 * Parcelable constructor.
	 */
	private UserData(Parcel in) {
		// Same order as writeToParcel. A null written there is read back as null.
		this.uid = in.readString();
		this.username = in.readString();
		this.name = in.readString();
		this.email = in.readString();
		this.picture = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Flat key/value list of ten entries, with each key at an even index and its value right after
	 * it. The keys differ from toJson: uid goes out as "id", name as "fullname", username as
	 * "gamertag" and picture as "photo_url".
	 */
	public List<String> getDataStringArray() {
		List<String> list = new ArrayList<String>();
		list.add("id");
		list.add(this.uid);
		list.add("fullname");
		list.add(this.name);
		list.add("gamertag");
		list.add(this.username);
		list.add("photo_url");
		list.add(this.picture);
		list.add("email");
		list.add(this.email);
		return list;
	}

	/**
	 * Returns the user's email.
	 * 
	 * @return The user's email.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Returns the user's full name.
	 * 
	 * @return The user's full name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the user's picture.
	 * 
	 * @return The user's picture.
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * Returns the user UID.
	 * 
	 * @return The user UID.
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Returns the username.
	 * 
	 * @return The username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets the user's email.
	 * 
	 * @param email The user's email.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the user's full name.
	 * 
	 * @param name The user's full name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the user's picture URL.
	 * 
	 * @param picture The user's picture URL.
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Sets the user UID.
	 * 
	 * @param uid The user UID.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Sets the username.
	 * 
	 * @param username The username.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Convert this object to JSON.
	 * 
	 * @return This object as a JSONObject.
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Keys here are the field names, not the keys used by getDataStringArray. With org.json, a
		// null value omits the key instead of writing JSON null.
		json.put("uid", this.uid);
		json.put("username", this.username);
		json.put("name", this.name);
		json.put("email", this.email);
		json.put("picture", this.picture);
		return json;
	}

	/**
	 * Unquoted, so the result is not valid JSON. It includes the email.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("{uid:");
		sb.append(this.uid);
		sb.append(", username:");
		sb.append(this.username);
		sb.append(", name:");
		sb.append(this.name);
		sb.append(", email:");
		sb.append(this.email);
		sb.append(", picture:");
		sb.append(this.picture);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.username);
		dest.writeString(this.name);
		dest.writeString(this.email);
		dest.writeString(this.picture);
	}
}
