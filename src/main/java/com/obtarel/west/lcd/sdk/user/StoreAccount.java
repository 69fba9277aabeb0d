package com.obtarel.west.lcd.sdk.user;

/**
 * Store account structure.<br/>
 *
 * The storeType enumeration definition.<br/>
 * StoreType types are google play(Android) and amazon appStore.
 */
public class StoreAccount {
	/**
	 * Store type.
	 */
	public static enum StoreType {
		GOOGLE,
		AMAZON,
		/** Unity Editor pretends as a store */
		UNITY_EDITOR,
	};

	/**
	 * The constructor is protected, so these fields are filled by subclasses or same-package code.
	 * Any field never set stays null.
	 */
	protected StoreType storeType;
	protected String storeUserId;
	protected String advertisingId;
	protected String deviceToken;

	/**
	 * Default Constructor
	 */
	protected StoreAccount() {
	}

	/**
	 * Gets AdvertisingId
	 * @return String
	 */
	public String getAdvertisingId() {
		return advertisingId;
	}

	/**
	 * Gets deviceToken
	 * @return String
	 */
	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * Gets storeType
	 * @return StoreType Store Type
	 */
	public StoreType getStoreType() {
		return storeType;
	}

	/**
	 * Gets storeUserId
	 * @return String User Id of store account.
	 */
	public String getStoreUserId() {
		return storeUserId;
	}

}
