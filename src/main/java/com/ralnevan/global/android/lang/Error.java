/*
 * Exception that carries an integer code, a description and a localized description, and can
 * travel three ways: through an Android Parcel, as a tunnel call string, or be built from an
 * ErrorMap constant. The cause is kept in its own field, which getCause returns. setCause stores
 * it in a form that writeToParcel can pass to writeSerializable. The Parcel constructor and
 * writeToParcel share one field order: code, description, localized description, stack trace,
 * cause.
 */
package com.ralnevan.global.android.lang;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class Error extends Exception implements Parcelable, TunnelTransmittable{

	private static final long serialVersionUID = 8080274150881311178L;

	@PublicAPI
	public class ErrorEnum{
	}
	
	/**
	 * Rebuilds an Error through the private Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };	
	// ------------------------------------------------------------------------
	// Member Variables ..
	// ------------------------------------------------------------------------
	private int code;
	private String description;
	private String localizedDescription;
	private Throwable cause;
	// ------------------------------------------------------------------------
	// Constructors ..
	// ------------------------------------------------------------------------
	public Error(int code, String description) {
		this.code = code;
		this.description = description;
		// The localized text starts out equal to the description until setLocalizedDescription or
		// a tunnel update replaces it.
		this.localizedDescription = description;
	}

	protected Error(int code, String description, Throwable cause) {
		this.code = code;
		this.description = description;
		this.localizedDescription = description;
		setCause(cause);
	}

	// ------------------------------------------------------------------------
	// Public APIs ..
	// ------------------------------------------------------------------------

	public Error(){
		
	}
	/**
	 * The localized text is null if ErrorMap.Init has not loaded this code, and
	 * getLocalizedDescription then falls back to the description.
	 */
	public Error(ErrorMap e){
		this.code = e.getCode();
		this.description = e.getDescription();
		this.localizedDescription = e.getLocalizedDescription();
	}
	
	public Error(ErrorMap e, Throwable cause){
		this.code = e.getCode();
		this.description = e.getDescription();
		this.localizedDescription = e.getLocalizedDescription();
		setCause(cause);
	}
	
	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getLocalizedDescription() {
		return localizedDescription != null ? localizedDescription
				: this.description;
	}
	
	
	public Throwable getCause(){
		return cause;
	}


	/**
	 * Causes that SurrogateSerializableThrowable.isSerializable accepts are stored as they are.
	 * Any other cause is wrapped in a SurrogateSerializableThrowable first, so the stored cause
	 * can be written to a Parcel with writeSerializable.
	 */
	public void setCause(Throwable cause){
		if(SurrogateSerializableThrowable.isSerializable(cause))
			this.cause = cause;
		else
			this.cause = new SurrogateSerializableThrowable(cause);
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocalizedDescription(String localizedDescription) {
		this.localizedDescription = localizedDescription;
	}
	public String getDomain(){
		return "AndroidNDK";
	}
	
	/**
	 * The localizedDescription key is filled through the getter, so it carries the description
	 * when no localized text is set. A JSONException is only printed, and the object filled so far
	 * is returned.
	 */
	public JSONObject toJson()  {
		JSONObject errorJson = new JSONObject();
		try{
			errorJson.put("code", this.getCode());
			errorJson.put("description", this.getDescription());
			errorJson.put("localizedDescription", this.getLocalizedDescription());
		}catch(JSONException e){
			e.printStackTrace();
		}
		return errorJson;
	}
	
	@Override
	public String getMessage() {
		return getDescription();
	}

	@Override
	public String toString() {
		// For example, code 404 with "Record Not Found" gives "404:Record Not Found".
		return Integer.toString(getCode()) + ":" + getDescription();
	}
	
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject obj) {
		// A missing code becomes 0 and a missing description becomes "". A missing
		// localizedDescription takes the description that was just set.
		this.setCode(obj.optInt("code"));
		this.setDescription(obj.optString("description"));
		this.setLocalizedDescription(obj.optString("localizedDescription", this.description));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Error(Parcel in){
    	this.code = in.readInt();
    	this.description = in.readString();
    	this.localizedDescription = in.readString();
    	// The stack trace comes back as an Object array and each element is cast to
    	// StackTraceElement.
    	Object[] envelopes = in.readArray(ClassLoader.getSystemClassLoader());
    	StackTraceElement[] stackTraces = new StackTraceElement[envelopes.length];
    	for(int i = 0; i < envelopes.length; i++){
    		stackTraces[i] = (StackTraceElement) envelopes[i];
    	}
    	setStackTrace(stackTraces);
    	setCause((Throwable)in.readSerializable());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the private Parcel constructor, or fields
		// are read back wrongly.
		dest.writeInt(this.code);
		dest.writeString(this.description);
		dest.writeString(this.localizedDescription);
		dest.writeArray(getStackTrace());
		dest.writeSerializable(getCause());
	}

	@Override
	public String toJsonStringForTunnel() {
		// Wraps the toJson object as "ErrorFactory_delayed({...})".
		return TunnelJson.toTunnelCallFromJson("Error", toJson());
	}
}
