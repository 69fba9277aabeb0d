/*
 * Holds one leaderboard's settings and converts them among three forms: a JSON object keyed by the
 * Field names, an Android Parcel, and the tunnel string. setFromJson is the one JSON reader, used
 * by the JSON constructor and by tunnel updates, and toJson is the one writer, used directly and
 * for the tunnel string. Parcel writing and reading are two separate, hand-matched field sequences
 * that must stay in the same order. Field defaults match the values setFromJson gives for missing
 * keys, so a new object and one read from an empty JSON object are equal field by field.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class GameLeaderboard implements Parcelable, TunnelTransmittable {

  /**
   * Each constant's key is used both when reading and when writing JSON, so changing a key changes
   * both directions and any stored or tunneled data.
   */
  public enum Field {
    UID("uid"),
    APP_ID("appId"),
    TITLE("title"),
    SCORE_FORMAT("scoreFormat"),
    SCORE_PRECISION("scorePrecision"),
    ICON_URL("iconUrl"),
    ALLOW_LOWER_SCORE("allowLowerScore"),
    REVERSE("reverse"),
    ARCHIVED("archived"),
    DEFAULT_SCORE("defaultScore"),
    PUBLISHED("published"),
    UPDATED("updated");

    private String mKey;

    private Field(String key) {
      this.mKey = key;
    }

    public String getKey() {
      return this.mKey;
    }
  }

  private String uid = "";

  private String appId = "";

  private String title = "";

  private String scoreFormat = "";

  private int scorePrecision = 0;

  private String iconUrl = "";

  private boolean allowLowerScore = false;

  private boolean reverse = false;

  private boolean archived = false;

  private double defaultScore = 0.0;

  private String published= "";

  private String updated = "";

  public GameLeaderboard() {
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  /**
   * getId and setId alias uid; no separate id field is kept, and toJson writes it only under
   * "uid".
   */
  public String getId() {
    return uid;
  }

  public void setId(String uid) {
    this.uid = uid;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getScoreFormat() {
    return scoreFormat;
  }

  public void setScoreFormat(String scoreFormat) {
    this.scoreFormat = scoreFormat;
  }

  public int getScorePrecision() {
    return scorePrecision;
  }

  public void setScorePrecision(int scorePrecision) {
    this.scorePrecision = scorePrecision;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public boolean getAllowLowerScore() {
    return allowLowerScore;
  }

  public void setAllowLowerScore(boolean allowLowerScore) {
    this.allowLowerScore = allowLowerScore;
  }

  public boolean getReverse() {
    return reverse;
  }

  public void setReverse(boolean reverse) {
    this.reverse = reverse;
  }

  public boolean getArchived() {
    return archived;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public double getDefaultScore() {
    return defaultScore;
  }

  public void setDefaultScore(double defaultScore) {
    this.defaultScore = defaultScore;
  }

  public String getPublished() {
    return published;
  }

  public void setPublished(String published) {
    this.published = published;
  }

  public String getUpdated() {
    return updated;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  public GameLeaderboard(JSONObject json) {
    setFromJson(json);
  }

  /**
   * Must read in exactly the order writeToParcel writes: six values, three single-element boolean
   * arrays, the double, then the two strings. Reusing temp is fine because each read overwrites
   * temp[0] before it is copied.
   */
  private GameLeaderboard(Parcel source) {
    boolean [] temp = new boolean[1];
    this.uid = source.readString();
    this.appId = source.readString();
    this.title = source.readString();
    this.scoreFormat = source.readString();
    this.scorePrecision = source.readInt();
    this.iconUrl = source.readString();
    source.readBooleanArray(temp);
    this.allowLowerScore = temp[0];
    source.readBooleanArray(temp);
    this.reverse = temp[0];
    source.readBooleanArray(temp);
    this.archived = temp[0];
    this.defaultScore = source.readDouble();
    this.published = source.readString();
    this.updated = source.readString();
  }

  @Override
  public int describeContents() {
    // 0 because no field carries a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each boolean is written as a one-element array, which is why the reader passes a one-element
    // array back to readBooleanArray.
    boolean [] temp = new boolean[1];
    dest.writeString(uid);
    dest.writeString(appId);
    dest.writeString(title);
    dest.writeString(scoreFormat);
    dest.writeInt(scorePrecision);
    dest.writeString(iconUrl);
    temp[0] = allowLowerScore;
    dest.writeBooleanArray(temp);
    temp[0] = reverse;
    dest.writeBooleanArray(temp);
    temp[0] = archived;
    dest.writeBooleanArray(temp);
    dest.writeDouble(defaultScore);
    dest.writeString(published);
    dest.writeString(updated);
  }

  /**
   * Android looks up this field by the name CREATOR to rebuild objects from a Parcel, so it must
   * stay public, static and keep its name.
   */
  public static final Parcelable.Creator<GameLeaderboard> CREATOR = new Parcelable.Creator<GameLeaderboard>() {
    @Override
    public GameLeaderboard createFromParcel(Parcel source) {
      return new GameLeaderboard(source);
    }

    @Override
    public GameLeaderboard [] newArray(int size) {
      return new GameLeaderboard[size];
    }
  };


  /**
   * Every field is overwritten. Missing keys reset strings to "", numbers to 0 and booleans to
   * false. uid falls back to "id" when "uid" is absent, and to "" when both are.
   */
  public void setFromJson(JSONObject json)
  {
    // optInt and optDouble also coerce numeric strings, so "2" gives 2 and "12.5" gives 12.5;
    // non-numeric values give 0.
    this.uid = json.optString(Field.UID.getKey(), json.optString("id"));
    this.appId = json.optString(Field.APP_ID.getKey());
    this.title = json.optString(Field.TITLE.getKey());
    this.scoreFormat = json.optString(Field.SCORE_FORMAT.getKey());
    this.scorePrecision = json.optInt(Field.SCORE_PRECISION.getKey());
    this.iconUrl = json.optString(Field.ICON_URL.getKey());
    this.allowLowerScore = json.optBoolean(Field.ALLOW_LOWER_SCORE.getKey());
    this.reverse = json.optBoolean(Field.REVERSE.getKey());
    this.archived = json.optBoolean(Field.ARCHIVED.getKey());
    this.defaultScore = json.optDouble(Field.DEFAULT_SCORE.getKey(), 0.0);
    this.published = json.optString(Field.PUBLISHED.getKey());
    this.updated = json.optString(Field.UPDATED.getKey());
  }

  /**
   * Writes every field under its Field key; a null string set through a setter leaves its key out,
   * so reading this JSON back gives "". A NaN or infinite defaultScore makes its put throw, the
   * error is only printed, and the keys after it are missing from the result.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(Field.UID.getKey(), uid);
      json.put(Field.APP_ID.getKey(), appId);
      json.put(Field.TITLE.getKey(), title);
      json.put(Field.SCORE_FORMAT.getKey(), scoreFormat);
      json.put(Field.SCORE_PRECISION.getKey(), scorePrecision);
      json.put(Field.ICON_URL.getKey(), iconUrl);
      json.put(Field.ALLOW_LOWER_SCORE.getKey(), allowLowerScore);
      json.put(Field.REVERSE.getKey(), reverse);
      json.put(Field.ARCHIVED.getKey(), archived);
      json.put(Field.DEFAULT_SCORE.getKey(), defaultScore);
      json.put(Field.PUBLISHED.getKey(), published);
      json.put(Field.UPDATED.getKey(), updated);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  @Override
  public String toJsonStringForTunnel() {
    // Wraps the toJson object under the type name "GameLeaderboard";
    // updateWithJsonObjectFromTunnel reads it back through the same setFromJson rules.
    return TunnelJson.toTunnelCallFromJson("GameLeaderboard", toJson());
  }

  @Override
  public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
    // Every field is replaced, not merged, so keys missing from the tunnel object reset their
    // fields to the defaults.
    setFromJson(jsonObject);
  }

}
