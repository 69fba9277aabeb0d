/*
 * Part of the stand-in for the game platform's servers: the session path. POST /session with an
 * auth token, or a gamertag and password, gives the user new tokens and a visit id.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class SessionRoutes {
    private static int visits;

    private SessionRoutes() {
    }

    static void register(final PlatformServer server) {
        server.route("POST", "/session", false, request -> {
            JSONObject params = request.body.isEmpty() ? new JSONObject() : request.json();
            JSONArray users = server.users();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                boolean byToken = params.has("auth_token") && params.getString("auth_token").equals(user.optString("auth_token"));
                boolean byPassword = params.has("gamertag") && params.getString("gamertag").equals(user.optString("nickname"))
                        && params.optString("password").equals(user.optString("password"));
                if (byToken || byPassword) {
                    server.rotateTokens(user);
                    JSONObject answer = new JSONObject();
                    for (String key : new String[] { "auth_token", "oauth_token", "oauth_secret", "oauth2_token" }) {
                        answer.put(key, user.getString(key));
                    }
                    return new PlatformServer.Response(200, answer).cookie("_gserver_session=visit-" + (++visits));
                }
            }
            return new PlatformServer.Response(401, PlatformServer.error(401, "No such session"));
        });
    }
}
