/*
 * Converts a user to and from an Android Parcel. writeToParcel writes seven strings, one
 * 14-element boolean array, then a mix of strings and ints. The private Parcel constructor reads
 * them back in the same order, so any field added or moved must change on both sides together.
 * Android uses CREATOR to rebuild instances from a parcel.
 */
package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable representation of a user object.
 * 
 */
public class MBUParcelableUser extends MBUUser {
  /**
   * Builds MBUParcelableUser objects but exposes them as MBUUser, so callers get the base type.
   */
  public static final Parcelable.Creator<MBUUser> CREATOR = new Parcelable.Creator<MBUUser>() {
    @Override
    public MBUUser createFromParcel(Parcel in) {
      return new MBUParcelableUser(in);
    }

    @Override
    public MBUUser[] newArray(int size) {
      return new MBUUser[size];
    }
  };

  private MBUParcelableUser() {
  }

  @Override
  public int describeContents() {
    // Returning 0 declares that the parcel holds no special objects such as file descriptors.
    return 0;
  }

  private MBUParcelableUser(Parcel in) {
    setId(in.readString());
    setDisplayName(in.readString());
    setNickname(in.readString());
    setAltName(in.readString());
    setAltId(in.readString());
    setThumbnailUrl(in.readString());
    setGender(in.readString());

    // Parcel.readBooleanArray needs this length to match the written array, so adding a flag means
    // changing both this size and the array in writeToParcel.
    boolean[] tempBool = new boolean[14];
    in.readBooleanArray(tempBool);
    // Indices follow the writer's array order: 0 is verified and 13 is admin.
    setVerified(tempBool[0]);
    setHasApp(tempBool[1]);
    setAgeRestricted(tempBool[2]);
    setFamous(tempBool[3]);
    setOptin(tempBool[4]);
    setValidated(tempBool[5]);
    setUnlisted(tempBool[6]);
    setBlocked(tempBool[7]);
    setFriend(tempBool[8]);
    setPending(tempBool[9]);
    setMuted(tempBool[10]);
    setOnline(tempBool[11]);
    setVip(tempBool[12]);
    setAdmin(tempBool[13]);

    // Later reads depend on matching the writer's string/int sequence exactly. One mismatched read
    // shifts every value after it.
    setOauth2Token(in.readString());
    setAboutMe(in.readString());
    setAge(in.readInt());
    setOauthToken(in.readString());
    setAuthToken(in.readString());
    setOauthSecret(in.readString());
    setLocation(in.readString());
    setJobType(in.readString());
    setBloodType(in.readString());
    setFollowers(in.readInt());
    setFollowing(in.readInt());
    setRank(in.readInt());
    setHometown(in.readString());
    setLevel(in.readInt());
    setPoints(in.readInt());
    setScore(in.readInt());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(getId());
    out.writeString(getDisplayName());
    out.writeString(getNickname());
    out.writeString(getAltName());
    out.writeString(getAltId());
    out.writeString(getThumbnailUrl());
    out.writeString(getGender());

    // The position of each flag here sets the index the constructor reads it back from.
    boolean[] tempBool =
        { isVerified(), isHasApp(), getIsAgeRestricted(), isFamous(), isOptin(), isValidated(), isUnlisted(),
            isBlocked(), isFriend(), isPending(), isMuted(), isOnline(), isVip(), isAdmin() };
    out.writeBooleanArray(tempBool);

    out.writeString(getOauth2Token());
    out.writeString(getAboutMe());
    out.writeInt(getAge());
    out.writeString(getOauthToken());
    out.writeString(getAuthToken());
    out.writeString(getOauthSecret());
    out.writeString(getLocation());
    out.writeString(getJobType());
    out.writeString(getBloodType());
    out.writeInt(getFollowers());
    out.writeInt(getFollowing());
    out.writeInt(getRank());
    out.writeString(getHometown());
    out.writeInt(getLevel());
    out.writeInt(getPoints());
    out.writeInt(getScore());
  }

}
