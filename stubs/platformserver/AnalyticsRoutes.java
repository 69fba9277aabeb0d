/*
 * Part of the stand-in for the game platform's servers: the analytics path. POST /events takes a
 * batch of events, one JSON object per line, keeps them in the store's "events" and answers
 * {"success":true}; a batch with a line that is not a JSON object answers {"success":false}.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsRoutes {
    private AnalyticsRoutes() {
    }

    static void register(final PlatformServer server) {
        server.route("POST", "/events", false, request -> {
            JSONArray events = server.store().optJSONArray("events");
            if (events == null) {
                events = new JSONArray();
                server.store().put("events", events);
            }
            JSONArray batch = new JSONArray();
            try {
                for (String line : request.body.split("\r?\n")) {
                    if (!line.trim().isEmpty()) {
                        batch.put(new JSONObject(line));
                    }
                }
            } catch (JSONException e) {
                return new PlatformServer.Response(200, new JSONObject().put("success", false));
            }
            for (int i = 0; i < batch.length(); i++) {
                events.put(batch.get(i));
            }
            return new PlatformServer.Response(200, new JSONObject().put("success", true));
        });
    }
}
