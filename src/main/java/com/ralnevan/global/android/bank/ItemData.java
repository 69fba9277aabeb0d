/*
 * Describes an item for sale and converts it to and from JSON. setFromJson reads only id, name,
 * description, imageUrl and an integer price, and toJson writes those same five fields. Origin
 * price, origin price label, origin currency label, currency and the cash flag therefore live in
 * memory only and do not survive a JSON round trip. The tunnel methods reuse the same conversion,
 * with the tunnel form carrying the id under "itemId".
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes an item for sale.
 */
public final class ItemData implements TunnelTransmittable, Serializable {

    private static final long serialVersionUID = 1L;

    public static ItemData createFromJson(JSONObject json) throws JSONException {
        ItemData item = new ItemData();
        item.setFromJson(json);
        return item;
    }

    /**
     * String fields start as empty strings, so a freshly constructed item returns "" rather than
     * null until a setter changes it.
     */
    String mId = "";

    String mName = "";

    String mOriginPriceLabel = "";

    double mOriginPrice = 0.0;

    int mPrice = 0;

    String mOriginCurrencyLabel = "";

    String mLongDescription = "";

    String mImageUrl = "";

    boolean mItemForCash = false;

    String mCurrency = "";

    public final String getCurrency() {
        return mCurrency;
    }

    public final String getId() {
        return mId;
    }

    public final String getImageUrl() {
        return mImageUrl;
    }

    public final boolean getItemForCash() {
        return mItemForCash;
    }

    /**
     * Reads the same field as getId; setItemId and setId likewise write the same field.
     */
    public final String getItemId() {
        return mId;
    }

    public final String getLongDescription() {
        return mLongDescription;
    }

    /**
     * @return Item name.
     */
    public final String getName() {
        return mName;
    }

    public final String getOriginCurrencyLabel() {
        return mOriginCurrencyLabel;
    }

    public final double getOriginPrice() {
        return mOriginPrice;
    }

    /**
     * @return origin price label.
     */
    public final String getOriginPriceLabel() {
        return mOriginPriceLabel;
    }

    public final int getPrice() {
        return mPrice;
    }

    public final void setCurrency(String currency) {
        mCurrency = currency;
    }
    
	public final void setFromJson(JSONObject json) throws JSONException {

		mId = json.getString("id");
		// Only id is required; the other text fields fall back to "" when absent.
		mName = json.optString("name", "");
		mLongDescription = json.optString("description", "");
		mImageUrl = json.optString("imageUrl", "");
		// "value" wins over "price" when both are present: for {"value": "5", "price": 7} the
		// price becomes 5.
		String priceFieldName = json.has("value")?"value":json.has("price")?"price":"NOT_FOUND";
		Object priceItem = json.opt(priceFieldName);
		// A string price is parsed as a decimal integer, so "12" gives 12 and a non-numeric string
		// throws NumberFormatException; any other value is cast to Integer.
		if (priceItem != null && priceItem instanceof String){
			mPrice = Integer.parseInt((String)priceItem);
		} else {
			mPrice = (Integer)priceItem;
		}
	}

    public final void setId(String id) {
        mId = id;
    }

    public final void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public final void setItemForCash(boolean value) {
        mItemForCash = value;
    }

    public final void setItemId(String value) {
        mId = value;
    }

    public final void setLongDescription(String longDescription) {
        mLongDescription = longDescription;
    }

    public final void setName(String name) {
        mName = name;
    }

    public final void setOriginCurrencyLabel(String originCurrencyLabel) {
        mOriginCurrencyLabel = originCurrencyLabel;
    }

    public final void setOriginPrice(double originPrice) {
        mOriginPrice = originPrice;
    }

    public final void setOriginPriceLabel(String originPriceLabel) {
        mOriginPriceLabel = originPriceLabel;
    }

    public final void setPrice(int price) {
        mPrice = price;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("name", getName());
            json.put("price", getPrice());
            json.put("description", getLongDescription());
            json.put("imageUrl", getImageUrl());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    @Override
    public final String toJsonStringForTunnel() {
        return TunnelJson.toTunnelCallFromJson("ItemData", toJson());
    }

    @Override
    public final void updateWithJsonObjectFromTunnel(JSONObject json) {
        try {
            // Mutates the caller's object: the "itemId" value, or "" if absent, is written under
            // the key that User.Field.ID names before setFromJson reads the fields.
            json.put(User.Field.ID.getKey(), json.optString("itemId"));
            setFromJson(json);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
