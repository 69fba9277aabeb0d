package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the user information.
 */
@PublicAPI
public class User implements Parcelable, TunnelTransmittable {

	/**
	 * Index constants for the three-slot boolean array in the parcel and for the four default
	 * query fields.
	 */
	@PrivateAPI
	public static class __private {
		public static final int ZERO = 0;
		public static final int ONE = 1;
		public static final int TWO = 2;
		public static final int THREE = 3;
	}

	/**
	 * Keys used when building query field lists. setFromJson, toJson and toJsonForUnity read and
	 * write only a subset of them.
	 */
	public static enum Field {
		ID("id"), USER_ID("user_id"), DISPLAY_NAME("displayName"), NICKNAME(
				"nickname"), THUMBNAIL_URL("thumbnailUrl"), ABOUT_ME("aboutMe"), HAS_APP(
				"hasApp"), AGE_RESTRICTED("ageRestricted"), IS_FAMOUS(
				"isFamous"), AGE("age"), MUTUAL_FRIENDS("mutualFriends"), PENDING_FRIEND_REQUESTS(
				"pendingFriendRequests"), ADDRESSES("addresses"), BIRTHDAY(
				"birthday"), GAMERTAG("gamertag"), BADGE_ID("badge_id"), OAUTH2_TOKEN(
				"oauth2_token"), OAUTH_TOKEN("oauth_token"), AUTH_TOKEN(
				"auth_token"), OAUTH_SECRET("oauth_secret"), RECORDID(
				"recordId"), FIRST_NAME("first_name"), LAST_NAME("last_name"), DESCRIPTION(
				"description"), MESSAGES("messages"), VALIDATED("validated"), UUID(
				"uuid"), OPTIN("optin"), PHOTO_URL("photo_url"), EMAIL("email"),
		GRADE("grade"), GENDER("gender"), JOB_TYPE("jobType"), BLOOD_TYPE(
				"bloodType"), IS_VERIFIED("isVerified");

		private String mKey;

		Field(String key) {
			mKey = key;
		}

		public final String getKey() {
			return mKey;
		}
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public final User createFromParcel(Parcel in) {
			return new User(in);
		};

		@Override
		public final User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * Keeps the source object so toString returns that JSON as given rather than the output of
	 * toJson.
	 */
	public static User createFromJson(final JSONObject json) {
		User user = new User();
		user.setFromJson(json);
		user.setJsonObject(json);
		return user;
	}

	/**
	 * A null argument yields ["id","displayName","hasApp","thumbnailUrl"]. An empty array yields
	 * an empty JSONArray, with no defaults. A null element throws NullPointerException.
	 */
	public static JSONArray fieldsToJsonArray(final Field[] fields) {
		JSONArray array = new JSONArray();
		Field[] queryOptions = fields;

		// Default fields when none are given
		if (fields == null) {
			queryOptions = new Field[4];
			queryOptions[__private.ZERO] = Field.ID;
			queryOptions[__private.ONE] = Field.DISPLAY_NAME;
			queryOptions[__private.TWO] = Field.HAS_APP;
			queryOptions[__private.THREE] = Field.THUMBNAIL_URL;
		}

		for (Field field : queryOptions) {
			array.put(field.getKey());
		}

		return array;
	}
	/**
	 * The user's ID.
	 */
	private String id = "";

	/**
	 * Not carried by the parcel or by either JSON form.
	 */
	private String password = "";

	/**
	 * The user's display name.
	 */
	private String displayName = "";

	/**
	 * The user's nickname.
	 */
	private String nickname = "";

	/**
	 * The user's thumbnail URL.
	 */
	private String thumbnailUrl = "";

	/**
	 * The user's self-introduction.
	 */
	private String aboutMe = "";

	/**
	 * Flag showing whether the user has the requesting app.
	 */
	private boolean hasApp = false;

	/**
	 * Flag showing whether the user is age-restricted.
	 */
	private boolean ageRestricted = false;

	/**
	 * Flag showing whether the user is famous.
	 */
	private boolean isFamous = false;

	/**
	 * The user's age.
	 */
	private int age = 0;

	/**
	 * Birthday.
	 */
	private String birthday = "";

	/**
	 * Mutual friends.
	 */
	private String mutualFriends;

	/**
	 * Pending friend requests.
	 */
	private String pendingFriendRequests;

	/**
	 * The user's grade.
	 */
	private int grade;

	/**
	 * Used only by toString. It is not parceled, and setters do not update it.
	 */
	private JSONObject jsonObject;

	/**
	 * Empty constructor.
	 */
	public User() {
	}

	/**
	 * Order must match writeToParcel. Password, birthday, grade and the stored JSON are not
	 * carried, so after a round trip they read "", "", 0 and null.
	 */
	private User(Parcel in) {
		setId(in.readString());
		setDisplayName(in.readString());
		setNickname(in.readString());
		setThumbnailUrl(in.readString());
		setAboutMe(in.readString());
		// Length must equal the three slots writeToParcel writes.
		boolean[] arr = new boolean[__private.THREE];

		in.readBooleanArray(arr);
		setHasApp(arr[__private.ZERO]);
		setAgeRestricted(arr[__private.ONE]);
		setIsFamous(arr[__private.TWO]);
		setAge(in.readInt());
		setMutualFriends(in.readString());
		setPendingFriendRequests(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the user's self-introduction.
	 * 
	 * @return The user's self-introduction.
	 */
	public String getAboutMe() {
		return aboutMe;
	}

	/**
	 * Returns the user's age.
	 * 
	 * @return The user's age.
	 */
	public int getAge() {
		return age;
	}

	/**
	 * Returns the user's birthday.
	 * 
	 * @return The user's birthday.
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * Returns the user's display name.
	 * 
	 * @return The user's display name.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the user's grade.
	 * 
	 * @return The user's grade.
	 */
	public int getGrade() {
		return grade;
	}

	/**
	 * Returns whether the user has the requesting app.
	 * 
	 * @return Whether the user has the requesting app.
	 */
	public boolean getHasApp() {
		return hasApp;
	}

	/**
	 * Returns the user's ID.
	 * 
	 * @return The user's ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns whether the user is age-restricted.
	 * 
	 * @return Whether the user is age-restricted.
	 */
	public boolean getIsAgeRestricted() {
		return ageRestricted;
	}

	/**
	 * Returns whether the user is famous.
	 * 
	 * @return Whether the user is famous.
	 */
	public boolean getIsFamous() {
		return isFamous;
	}

	/**
	 * Returns the user's mutual friends.
	 * 
	 * @return The user's mutual friends.
	 */
	public String getMutualFriends() {
		return mutualFriends;
	}

	/**
	 * Returns the user's nickname.
	 * 
	 * @return The user's nickname.
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * Returns the user's password.
	 * 
	 * @return The user's password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the user's pending friend requests.
	 * 
	 * @return The user's pending friend requests.
	 */
	public String getPendingFriendRequests() {
		return pendingFriendRequests;
	}

	/**
	 * Returns the user's thumbnail URL.
	 * 
	 * @return The user's thumbnail URL.
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Returns the user's ID.
	 * 
	 * @return The user's ID.
	 */
	public String getUid() {
		return id;
	}

	/**
	 * Returns whether the user has the requesting app.
	 * 
	 * @return Whether the user has the requesting app.
	 */
	public boolean isHasApp() {
		return hasApp;
	}

	/**
	 * Sets the user's self-introduction.
	 * 
	 * @param aboutMe The user's self-introduction.
	 */
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * Sets the user's age.
	 * 
	 * @param age The user's age.
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Sets whether the user is age-restricted.
	 * 
	 * @param ageRestricted Whether the user is age-restricted.
	 */
	public void setAgeRestricted(boolean ageRestricted) {
		this.ageRestricted = ageRestricted;
	}

	/**
	 * Sets the user's birthday.
	 * 
	 * @param birthday The user's birthday.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Sets the user's display name.
	 * 
	 * @param displayName The user's display name.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Sets this user with the JSON representation of the user. All unknown
	 * fields will be discarded.
	 * 
	 * @param jsonObject The JSON representation of the user.
	 */
	public void setFromJson(JSONObject jsonObject) {
		// "user_id" wins over "id". For example, {"user_id":"7","id":"42"} gives "7", while
		// {"id":"42"} or {"user_id":null,"id":"42"} gives "42". optString returns "" for a missing
		// key, so id is not left null by this step.
		setId(jsonObject.optString(Field.USER_ID.getKey()));

		if (getId() == null || getId().length() == 0 || jsonObject.isNull(Field.USER_ID.getKey())) {
			setId(jsonObject.optString(Field.ID.getKey()));
		}

		setDisplayName(jsonObject.optString(Field.DISPLAY_NAME.getKey()));
		setNickname(jsonObject.optString(Field.NICKNAME.getKey()));
		setThumbnailUrl(jsonObject.optString(Field.THUMBNAIL_URL.getKey()));
		// Missing booleans become false and missing ints become 0. aboutMe, birthday and password
		// are not read here and keep their previous values.
		setHasApp(jsonObject.optBoolean(Field.HAS_APP.getKey()));
		setAgeRestricted(jsonObject
				.optBoolean(Field.AGE_RESTRICTED.getKey()));
		setIsFamous(jsonObject.optBoolean(Field.IS_FAMOUS.getKey(), false));
		setAge(jsonObject.optInt(Field.AGE.getKey()));
		setGrade(jsonObject.optInt(Field.GRADE.getKey()));
		// A missing key sets "" rather than null.
		setMutualFriends(jsonObject.optString(Field.MUTUAL_FRIENDS.getKey()));
		setPendingFriendRequests(jsonObject
				.optString(Field.PENDING_FRIEND_REQUESTS.getKey()));
	}

	/**
	 * Sets the user's grade.
	 * 
	 * @param grade The user's grade.
	 */
	public void setGrade(int grade) {
		this.grade = grade;
	}

	/**
	 * Sets whether the user has the requesting app.
	 * 
	 * @param hasApp Whether the user has the requesting app.
	 */
	public void setHasApp(boolean hasApp) {
		this.hasApp = hasApp;
	}

	/**
	 * Sets the user's ID.
	 * 
	 * @param id The user's ID.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets whether the user is famous.
	 * 
	 * @param isFamous Whether the user is famous.
	 */
	public void setIsFamous(boolean isFamous) {
		this.isFamous = isFamous;
	}

	/**
	 * Sets the original JSON.
	 * 
	 * @param jsonObject The original JSON of the user.
	 */
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Sets the mutual friends.
	 * 
	 * @param mutualFriends The mutual friends.
	 */
	public void setMutualFriends(String mutualFriends) {
		this.mutualFriends = mutualFriends;
	}

	/**
	 * Sets the user's nickname.
	 * 
	 * @param nickname The user's nickname.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Sets the user's password.
	 * 
	 * @param password The user's password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets the pending friend requests.
	 * 
	 * @param pendingFriendRequests The pending friend requests.
	 */
	public void setPendingFriendRequests(String pendingFriendRequests) {
		this.pendingFriendRequests = pendingFriendRequests;
	}

	/**
	 * Sets the user's thumbnail URL.
	 * 
	 * @param thumbnailUrl The user's thumbnail URL.
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Sets the user's ID.
	 * 
	 * @param uid The user's ID.
	 */
	public void setUid(String uid) {
		this.id = uid;
	}

	/**
	 * Returns the JSON representation of this user.
	 * 
	 * @return The JSON representation of this user.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			// The id is written under "user_id", while toJsonForUnity writes "id". setFromJson
			// accepts either key, so both forms read back the same id. aboutMe appears only in the
			// Unity form.
			jsonObject.put(Field.USER_ID.getKey(), this.getId());
			jsonObject.put(Field.DISPLAY_NAME.getKey(), this.getDisplayName());
			jsonObject.put(Field.NICKNAME.getKey(), this.getNickname());
			jsonObject.put(Field.THUMBNAIL_URL.getKey(),
					this.getThumbnailUrl());
			jsonObject.put(Field.HAS_APP.getKey(), this.isHasApp());
			jsonObject.put(Field.AGE_RESTRICTED.getKey(),
					this.getIsAgeRestricted());
			jsonObject.put(Field.IS_FAMOUS.getKey(), this.getIsFamous());
			jsonObject.put(Field.AGE.getKey(), this.getAge());
			jsonObject.put(Field.GRADE.getKey(), this.getGrade());
			jsonObject.put(Field.MUTUAL_FRIENDS.getKey(),
					this.getMutualFriends());
			jsonObject.put(Field.PENDING_FRIEND_REQUESTS.getKey(),
					this.getPendingFriendRequests());
		} catch (JSONException e) {
			// Unlike Score.toJson, a JSONException here surfaces to the caller as an unchecked
			// exception.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return jsonObject;
	}

	public JSONObject toJsonForUnity() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(Field.ID.getKey(), this.getId());
			jsonObject.put(Field.DISPLAY_NAME.getKey(), this.getDisplayName());
			jsonObject.put(Field.NICKNAME.getKey(), this.getNickname());
			jsonObject.put(Field.THUMBNAIL_URL.getKey(),
					this.getThumbnailUrl());
			jsonObject.put(Field.ABOUT_ME.getKey(), this.getAboutMe());
			jsonObject.put(Field.HAS_APP.getKey(), this.isHasApp());
			jsonObject.put(Field.AGE_RESTRICTED.getKey(),
					this.getIsAgeRestricted());
			jsonObject.put(Field.IS_FAMOUS.getKey(), this.getIsFamous());
			jsonObject.put(Field.AGE.getKey(), this.getAge());
			jsonObject.put(Field.GRADE.getKey(), this.getGrade());
			jsonObject.put(Field.MUTUAL_FRIENDS.getKey(),
					this.getMutualFriends());
			jsonObject.put(Field.PENDING_FRIEND_REQUESTS.getKey(),
					this.getPendingFriendRequests());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return jsonObject;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelJson.toTunnelCallFromJson("User", this.toJson());
	}

	@Override
	public String toString() {
		// Once an original JSON is stored, later setter changes do not show up here.
		if (jsonObject == null) {
			return toJson().toString();
		}
		return jsonObject.toString();
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		// Copy a tunnel "uid" onto the "id" key before parsing
		try {
			// Mutates the caller's object. Because setFromJson prefers "user_id", a tunnel "uid"
			// only takes effect when "user_id" is missing, empty or null. isNull is true for both
			// an absent key and a JSON null.
			if (!jsonObject.isNull("uid")) {
				jsonObject.put(Field.ID.getKey(), jsonObject.optString("uid"));
			}
		} catch (JSONException e) {

		}

		this.setFromJson(jsonObject);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getDisplayName());
		dest.writeString(getNickname());
		dest.writeString(getThumbnailUrl());
		dest.writeString(getAboutMe());
		// Slot indices must match those read in the Parcel constructor: hasApp, ageRestricted,
		// isFamous.
		boolean[] arr = new boolean[__private.THREE];
		arr[__private.ZERO] = isHasApp();
		arr[__private.ONE] = getIsAgeRestricted();
		arr[__private.TWO] = getIsFamous();
		dest.writeBooleanArray(arr);
		dest.writeInt(getAge());
		dest.writeString(getMutualFriends());
		dest.writeString(getPendingFriendRequests());
	}
}
