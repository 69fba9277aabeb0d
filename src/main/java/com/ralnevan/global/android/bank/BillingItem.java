/*
 * Pairs an ItemData with a purchase quantity and moves it through JSON shaped as {"item": {...},
 * "quantity": n}, both directly and as a tunnel call string. createFromJson and
 * updateWithJsonObjectFromTunnel both go through setFromJson.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingItem implements TunnelTransmittable, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ItemData mItem;

    /**
     * Quantity starts at 1, and setFromJson also falls back to 1 when "quantity" is absent.
     */
    private int mQuantity = 1;

    public static BillingItem createFromJson(JSONObject json) throws JSONException {
        BillingItem b = new BillingItem();
        b.setFromJson(json);
        return b;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone and the original share the same
            // ItemData instance.
            return super.clone();
        }
        catch (Exception e) {
            return null;
        }
    }

    public ItemData getItem() {
        return mItem;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setFromJson(JSONObject json) throws JSONException {
        this.setItem(ItemData.createFromJson(json.getJSONObject("item")));
        this.setQuantity(json.optInt("quantity", 1));
    }

    public void setItem(ItemData item) {
        mItem = item;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("item", getItem().toJson());
            json.put("quantity", getQuantity());
        }
        catch (JSONException e) {
            // A put failure is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toJsonStringForTunnel() {
        return TunnelJson.toTunnelCallFromJson("BillingItem", toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject json) {
        try {
            setFromJson(json);
        }
        catch (JSONException e) {
            // Parse failures surface as unchecked exceptions because this method declares no
            // checked ones.
            throw new RuntimeException(e);
        }
    }
}
