package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * An object that TunnelJson writes by its own rules instead of quoting it as a string.
 */
public interface TunnelTransmittable {
    String toJsonStringForTunnel();

    void updateWithJsonObjectFromTunnel(JSONObject json);
}
