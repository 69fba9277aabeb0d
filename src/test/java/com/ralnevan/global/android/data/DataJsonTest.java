/*
 * Turns a shared sample response into its tunnel string and its JSON, then reads the JSON back.
 * Score and GameLeaderboard are built from JSON that leaves out a number and written out again, to
 * check that every field still appears.
 */
package com.ralnevan.global.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data classes' JSON and tunnel forms, on what the server or the tunnel sends. */
@RunWith(RobolectricTestRunner.class)
public class DataJsonTest {

    /**
     * The shared sample has id r1, a payload with a message and one extra, and a timestamp string.
     */
    private static RemoteNotificationResponse response() {
        RemoteNotificationPayload payload = new RemoteNotificationPayload();
        payload.setMessage("Your car is built");
        payload.putExtra("car", "gt");
        return new RemoteNotificationResponse("r1", payload, "2014-05-01T10:00:00Z");
    }

    @Test
    public void aResponseGoesThroughTheTunnelUnderItsOwnType() {
        assertTrue(response().toJsonStringForTunnel().startsWith("RemoteNotificationResponseFactory_delayed("));
    }

    @Test
    public void aResponseKeepsItsPayloadThroughItsJson() {
        RemoteNotificationResponse back = new RemoteNotificationResponse();
        // The output of toJson is read back by the tunnel reader, so the two forms must agree on
        // the payload's message and extras.
        back.updateWithJsonObjectFromTunnel(response().toJson());
        assertEquals("Your car is built", back.getPayload().getMessage());
        assertEquals("gt", back.getPayload().getExtras().get("car"));
    }

    @Test
    public void aScoreWithoutValueStillWritesEveryField() throws Exception {
        JSONObject json = new Score(new JSONObject().put("uid", "s1").put("rank", 3)).toJson();
        // A missing value is written as 0.0 rather than left out, and rank keeps the 3 it was
        // given.
        assertEquals(0.0, json.getDouble("value"), 0);
        assertEquals(3, json.getInt("rank"));
    }

    @Test
    public void aLeaderboardWithoutDefaultScoreStillWritesEveryField() throws Exception {
        JSONObject json = new GameLeaderboard(new JSONObject().put("id", "lb-cars").put("updated", "2014-05-01")).toJson();
        // Likewise, a missing defaultScore is written as 0.0, while updated keeps its string.
        assertEquals(0.0, json.getDouble("defaultScore"), 0);
        assertEquals("2014-05-01", json.getString("updated"));
    }
}
