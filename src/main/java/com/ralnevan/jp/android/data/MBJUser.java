package com.ralnevan.jp.android.data;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User object which represents basic user information for a JP user.
 * 
 */
public class MBJUser extends User {
  /**
   * The overridden accessors below read and write these fields. The empty-string defaults mean the
   * getters return "" rather than null until they are set.
   */
  private String id = "";
  private boolean verified = false;
  private String oauth2Token = "";
  private String oauthToken = "";
  private String authToken = "";
  private String oauthSecret = "";
  private String displayName = "";
  private String nickname = "";
  private String aboutMe = "";
  private int age = 0;
  private String birthday = "";
  private String gender = "";
  private boolean hasApp = false;
  private String thumbnailUrl = "";
  private String jobType = "";
  private String bloodType = "";
  private boolean ageRestricted = false;

  /**
   * Used to describe the user's bio.
   * 
   * @return The user's description.
   */
  @Override
  public String getAboutMe() {
    return aboutMe;
  }

  /**
   * Gets the years since the user's birth year.
   * 
   * @return <code>int</code> representing the user's age.
   */
  @Override
  public int getAge() {
    return age;
  }

  /**
   * The user's birthday.
   * 
   * @return The user's birthday.
   */
  @Override
  public String getBirthday() {
    return birthday;
  }

  /**
   * The user's display name.
   * 
   * @return The user's display name.
   */
  @Override
  public String getDisplayName() {
    return displayName;
  }

  /**
   * The user's ID.
   * 
   * @return The user's ID.
   */
  @Override
  public String getId() {
    return id;
  }

  /**
   * The user's nickname.
   * 
   * @return The user's nickname.
   */
  @Override
  public String getNickname() {
    return nickname;
  }

  /**
   * The user's avatar icon URL.
   * 
   * @return The user's avatar icon URL.
   */
  @Override
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  /**
   * Does this user use this application.
   * 
   * @return True if this user uses this application.
   */
  @Override
  public boolean isHasApp() {
    return hasApp;
  }

  /**
   * Set the description of this user.
   * 
   * @param aboutMe The description.
   */
  @Override
  public void setAboutMe(String aboutMe) {
    this.aboutMe = aboutMe;
  }

  /**
   * Set the age of this user.
   * 
   * @param age The age.
   */
  @Override
  public void setAge(int age) {
    this.age = age;
  }

  /**
   * Set the ageRestriction of this user.
   * 
   * @param ageRestricted The ageRestriction.
   */
  @Override
  public void setAgeRestricted(boolean ageRestricted) {
    this.ageRestricted = ageRestricted;
  }

  /**
   * Set the birthday of this user.
   * 
   * @param birthday The birthday.
   */
  @Override
  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  /**
   * Set the display name of this user.
   * 
   * @param displayName The display name.
   */
  @Override
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Set all of the fields of this object using a JSON object.
   * 
   * @param jsonObject A JSON object.
   */
  @Override
  public void setFromJson(JSONObject jsonObject) {
    // "user_id" takes precedence. optString returns "" for a missing key, so the length check
    // falls back to "id" when "user_id" is absent or empty.
    setId(jsonObject.optString(Field.USER_ID.getKey()));
    if (getId() == null || getId().length() == 0) {
      setId(jsonObject.optString(Field.ID.getKey()));
    }
    // Every field below is overwritten, so an absent key resets it to "", 0 or false instead of
    // keeping the previous value. ageRestricted is not read here and keeps its current value.
    setDisplayName(jsonObject.optString(Field.DISPLAY_NAME.getKey()));
    setNickname(jsonObject.optString(Field.NICKNAME.getKey()));
    setThumbnailUrl(jsonObject.optString(Field.THUMBNAIL_URL.getKey()));
    // These fields have no setters in this class and are assigned directly.
    verified = jsonObject.optBoolean(Field.IS_VERIFIED.getKey());
    oauth2Token = jsonObject.optString(Field.OAUTH2_TOKEN.getKey());
    oauthToken = jsonObject.optString(Field.OAUTH_TOKEN.getKey());
    authToken = jsonObject.optString(Field.AUTH_TOKEN.getKey());
    oauthSecret = jsonObject.optString(Field.OAUTH_SECRET.getKey());
    setAboutMe(jsonObject.optString(Field.ABOUT_ME.getKey()));
    setAge(jsonObject.optInt(Field.AGE.getKey()));
    setBirthday(jsonObject.optString(Field.BIRTHDAY.getKey()));
    gender = jsonObject.optString(Field.GENDER.getKey());
    setHasApp(jsonObject.optBoolean(Field.HAS_APP.getKey()));
    jobType = jsonObject.optString(Field.JOB_TYPE.getKey());
    bloodType = jsonObject.optString(Field.BLOOD_TYPE.getKey());
  }

  /**
   * Set the hasApp flag of this user.
   * 
   * @param hasApp The hasApp flag.
   */
  @Override
  public void setHasApp(boolean hasApp) {
    this.hasApp = hasApp;
  }

  /**
   * Set the ID of this user.
   * 
   * @param id The ID.
   */
  @Override
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Set the nickname of this user.
   * 
   * @param nickname The nickname.
   */
  @Override
  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  /**
   * Set the thumbnail URL of this user.
   * 
   * @param thumbnailUrl The thumbnail URL.
   */
  @Override
  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  /**
   * Convert this object to the JSON object.
   * 
   * @return A JSON object.
   */
  @Override
  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      // The identifier is always written under "id", never "user_id". setFromJson reaches it
      // through its fallback, so output from this method can be read back in. The tokens and
      // secret are not written.
      object.put(Field.ID.getKey(), getId());
      object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
      object.put(Field.NICKNAME.getKey(), getNickname());
      object.put(Field.ABOUT_ME.getKey(), getAboutMe());
      object.put(Field.AGE.getKey(), getAge());
      object.put(Field.BIRTHDAY.getKey(), getBirthday());
      object.put(Field.GENDER.getKey(), gender);
      object.put(Field.HAS_APP.getKey(), isHasApp());
      object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
      object.put(Field.JOB_TYPE.getKey(), jobType);
      object.put(Field.BLOOD_TYPE.getKey(), bloodType);
      object.put(Field.IS_VERIFIED.getKey(), verified);
      // isFamous and grade come from inherited getters, which setFromJson here does not assign.
      object.put(Field.IS_FAMOUS.getKey(), getIsFamous());
      object.put(Field.GRADE.getKey(), getGrade());

    } catch (JSONException e) {
      // A failure stops at the failing key. Keys put before it remain, and the partial object is
      // still returned.
      e.printStackTrace();
    }

    return object;
  }

  /**
   * Returns a JSONObject representation of this <code>User</code> constructed using fields for this instance and all
   * available Unity fields which will be used by the Unity wrapper.
   * 
   * @return The JSONObject representation of this <code>User</code> constructed using fields for this instance and all
   *         available Unity fields.
   */
  @Override
  public JSONObject toJsonForUnity() {
    // This differs from toJson in two ways: it adds "ageRestricted" and it omits "grade".
    JSONObject unityObject = new JSONObject();

    try {
      unityObject.put(Field.ID.getKey(), getId());
      unityObject.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
      unityObject.put(Field.NICKNAME.getKey(), getNickname());
      unityObject.put(Field.ABOUT_ME.getKey(), getAboutMe());
      unityObject.put(Field.AGE.getKey(), getAge());
      unityObject.put(Field.BIRTHDAY.getKey(), getBirthday());
      unityObject.put(Field.GENDER.getKey(), gender);
      unityObject.put(Field.HAS_APP.getKey(), isHasApp());
      unityObject.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
      unityObject.put(Field.JOB_TYPE.getKey(), jobType);
      unityObject.put(Field.BLOOD_TYPE.getKey(), bloodType);
      unityObject.put(Field.AGE_RESTRICTED.getKey(), ageRestricted);

      unityObject.put(Field.IS_VERIFIED.getKey(), verified);
      unityObject.put(Field.IS_FAMOUS.getKey(), getIsFamous());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return unityObject;
  }

  /**
   * The properties that {@link User} has.
   * 
   */
  public enum Field {
    /**
     * Each constant's key is the JSON property name used by setFromJson, toJson and
     * toJsonForUnity. Changing a key changes what is read and written.
     */
    ID("id"),
    /**
     * player's description
     */
    ABOUT_ME("aboutMe"),
    ADDRESSES("addresses"),
    AGE("age"),
    AGE_RESTRICTED("ageRestricted"),
    BIRTHDAY("birthday"),
    USER_ID("user_id"),
    GAMERTAG("gamertag"),
    BADGE_ID("badge_id"),
    OAUTH2_TOKEN("oauth2_token"),
    OAUTH_TOKEN("oauth_token"),
    AUTH_TOKEN("auth_token"),
    OAUTH_SECRET("oauth_secret"),
    RECORDID("recordId"),
    FIRST_NAME("first_name"),
    LAST_NAME("last_name"),
    DESCRIPTION("description"),
    MESSAGES("messages"),
    VALIDATED("validated"),
    UUID("uuid"),
    OPTIN("optin"),
    PHOTO_URL("photo_url"),
    EMAIL("email"),
    DISPLAY_NAME("displayName"),
    NICKNAME("nickname"),
    GENDER("gender"),
    HAS_APP("hasApp"),
    THUMBNAIL_URL("thumbnailUrl"),
    JOB_TYPE("jobType"),
    BLOOD_TYPE("bloodType"),
    IS_VERIFIED("isVerified"),
    IS_FAMOUS("isFamous"),
    GRADE("grade");

    private String mKey = null;

    private Field(String key) {
      mKey = key;
    }

    public final String getKey() {
      return mKey;
    }
  }

}
