/*
 * Part of the stand-in for the game platform's servers: the social paths under /social/api.
 * People (@me or a comma list of ids), leaderboards and their scores (count/startIndex paging,
 * startIndex counting from 1), remote notifications (sent ones are kept in the store's
 * "remote_notifications"; the enabled flag per user in "remote_notifications_enabled"), appdata per
 * user in "appdata", the profanity check against the seed's words, and token authorization
 * (the verifier is a hash of the token and the authorizing user, kept in "authorized_tokens").
 */
package platformserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialRoutes {
    private static final String API = "/social/api";

    private SocialRoutes() {
    }

    static void register(final PlatformServer server) {
        server.route("POST", API + "/oauth/authorize/@app", true, request -> {
            String token = request.query.get("oauth_token");
            if (!"1".equals(request.query.get("authorize")) || token == null || token.isEmpty()) {
                return ok(PlatformServer.error(400, "authorize=1 and an oauth_token are needed").put("success", false));
            }
            String userId = request.user.getString("id");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder verifier = new StringBuilder();
            for (byte b : sha1.digest((token + ":" + userId).getBytes("UTF-8"))) {
                verifier.append(String.format("%02x", b));
            }
            section(server, "authorized_tokens").put(token,
                    new JSONObject().put("user", userId).put("oauth_verifier", verifier.toString()));
            return ok(new JSONObject().put("success", true).put("oauth_verifier", verifier.toString()));
        });

        server.route("GET", API + "/people/@me/@self", true,
                request -> ok(person(request.user, request.query.get("fields"))));
        server.route("GET", API + "/people/([^/@]+)/@self", true, request -> {
            String[] ids = request.group(1).split(",");
            JSONArray found = new JSONArray();
            for (String id : ids) {
                JSONObject user = server.user(id);
                if (user != null) {
                    found.put(person(user, request.query.get("fields")));
                }
            }
            return oneOrPage(ids, found, "user");
        });

        server.route("GET", API + "/leaderboards/@app", false, request -> {
            JSONArray all = new JSONArray();
            JSONArray leaderboards = server.store().getJSONArray("leaderboards");
            for (int i = 0; i < leaderboards.length(); i++) {
                all.put(leaderboard(leaderboards.getJSONObject(i), request.query.get("fields")));
            }
            return ok(page(all, 1, all.length()));
        });
        server.route("GET", API + "/leaderboards/@app/([^/]+)", false, request -> {
            String[] ids = request.group(1).split(",");
            JSONArray found = new JSONArray();
            for (String id : ids) {
                JSONObject leaderboard = leaderboard(server, id);
                if (leaderboard != null) {
                    found.put(leaderboard(leaderboard, request.query.get("fields")));
                }
            }
            return oneOrPage(ids, found, "leaderboard");
        });

        server.route("GET", API + "/scores/@app/([^/]+)/@all", false, request -> {
            JSONObject leaderboard = leaderboard(server, request.group(1));
            if (leaderboard == null) {
                return notFound("No leaderboard " + request.group(1));
            }
            List<JSONObject> ranked = ranked(leaderboard);
            int start = Math.max(1, parseInt(request.query.get("startIndex"), 1));
            int count = Math.max(0, parseInt(request.query.get("count"), ranked.size()));
            JSONArray entry = new JSONArray();
            for (int i = start - 1; i < ranked.size() && entry.length() < count; i++) {
                entry.put(filter(ranked.get(i), request.query.get("fields")));
            }
            return ok(page(entry, start, ranked.size()));
        });
        server.route("GET", API + "/scores/@app/([^/]+)/([^/@]+)", false, request -> {
            JSONObject leaderboard = leaderboard(server, request.group(1));
            if (leaderboard == null) {
                return notFound("No leaderboard " + request.group(1));
            }
            JSONObject score = scoreOf(leaderboard, request.group(2), request.query.get("fields"));
            return score != null ? ok(score) : notFound("No score for " + request.group(2));
        });
        server.route("PUT", API + "/scores/@app/([^/]+)/@me", true, request -> {
            JSONObject leaderboard = leaderboard(server, request.group(1));
            if (leaderboard == null) {
                return notFound("No leaderboard " + request.group(1));
            }
            String userId = request.user.getString("id");
            double value = request.json().getDouble("value");
            JSONObject scores = leaderboard.getJSONObject("scores");
            boolean worse = scores.has(userId) && (leaderboard.optBoolean("reverse")
                    ? value > scores.getDouble(userId) : value < scores.getDouble(userId));
            if (!worse || leaderboard.optBoolean("allowLowerScore")) {
                scores.put(userId, value);
            }
            return ok(scoreOf(leaderboard, userId, null));
        });
        server.route("DELETE", API + "/scores/@app/([^/]+)/@me", true, request -> {
            JSONObject leaderboard = leaderboard(server, request.group(1));
            String userId = request.user.getString("id");
            if (leaderboard == null || leaderboard.getJSONObject("scores").remove(userId) == null) {
                return notFound("No score for " + userId);
            }
            return ok(new JSONObject().put("success", true));
        });

        server.route("POST", API + "/remote_notification/@app/@all/([^/]+)", true, request -> {
            if (server.user(request.group(1)) == null) {
                return notFound("No user " + request.group(1));
            }
            JSONArray sent = server.store().optJSONArray("remote_notifications");
            if (sent == null) {
                sent = new JSONArray();
                server.store().put("remote_notifications", sent);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject notification = new JSONObject().put("id", "rn-" + (sent.length() + 1))
                    .put("from", request.user.getString("id")).put("to", request.group(1))
                    .put("payload", new JSONObject(request.form().get("payload")))
                    .put("published", format.format(new Date()));
            sent.put(notification);
            return ok(notification);
        });
        server.route("GET", API + "/remote_notification/@me/@self/@app", true, request -> ok(new JSONObject()
                .put("enabled", section(server, "remote_notifications_enabled").optBoolean(request.user.getString("id"), true))));
        for (final String method : new String[] { "PUT", "DELETE" }) {
            server.route(method, API + "/remote_notification/@me/@self/@app", true, request -> {
                section(server, "remote_notifications_enabled").put(request.user.getString("id"), method.equals("PUT"));
                return ok(new JSONObject().put("enabled", method.equals("PUT")));
            });
        }

        server.route("GET", API + "/appdata/@me/@self/@app", true, request -> {
            String userId = request.user.getString("id");
            JSONObject mine = section(server, "appdata").optJSONObject(userId);
            JSONObject entry = new JSONObject();
            if (mine != null) {
                entry.put(userId, filter(mine, request.query.get("fields")));
            }
            return ok(new JSONObject().put("entry", entry));
        });
        server.route("POST", API + "/appdata/@me/@self/@app", true, request -> {
            String userId = request.user.getString("id");
            JSONObject mine = section(server, "appdata").optJSONObject(userId);
            if (mine == null) {
                mine = new JSONObject();
                section(server, "appdata").put(userId, mine);
            }
            JSONObject body = request.json();
            for (Iterator<String> keys = body.keys(); keys.hasNext();) {
                String key = keys.next();
                mine.put(key, body.getString(key));
            }
            return ok(new JSONObject().put("entry", new JSONObject().put(userId, mine)));
        });
        server.route("DELETE", API + "/appdata/@me/@self/@app", true, request -> {
            String userId = request.user.getString("id");
            JSONObject mine = section(server, "appdata").optJSONObject(userId);
            if (mine != null) {
                for (String key : asList(request.query.get("fields"))) {
                    mine.remove(key);
                }
            }
            return ok(new JSONObject().put("entry", new JSONObject().put(userId, mine == null ? new JSONObject() : mine)));
        });

        server.route("GET", API + "/profanity/@app", false, request -> {
            String text = request.query.get("data");
            if (text == null || text.isEmpty()) {
                return new PlatformServer.Response(400, PlatformServer.error(400, "No data to check"));
            }
            JSONArray words = server.store().getJSONArray("profanity");
            boolean valid = true;
            for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
                for (int i = 0; i < words.length(); i++) {
                    valid &= !word.equals(words.getString(i).toLowerCase(Locale.US));
                }
            }
            return ok(new JSONObject().put("valid", valid));
        });
    }

    private static PlatformServer.Response ok(Object body) {
        return new PlatformServer.Response(200, body);
    }

    private static PlatformServer.Response notFound(String message) {
        return new PlatformServer.Response(404, PlatformServer.error(404, message));
    }

    /** One id answers that one, or 404 when it is not found; a comma list answers a page of those found. */
    private static PlatformServer.Response oneOrPage(String[] ids, JSONArray found, String what) throws JSONException {
        if (ids.length == 1) {
            return found.length() == 1 ? ok(found.get(0)) : notFound("No " + what + " " + ids[0]);
        }
        return ok(page(found, 1, found.length()));
    }

    /** The store's object of that name, made when missing. */
    private static JSONObject section(PlatformServer server, String name) throws JSONException {
        JSONObject section = server.store().optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            server.store().put(name, section);
        }
        return section;
    }

    private static List<String> asList(String commaList) {
        List<String> list = new ArrayList<String>();
        for (String item : (commaList == null ? "" : commaList).split(",")) {
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A page of a collection: startIndex counts from 1. */
    private static JSONObject page(JSONArray entry, int startIndex, int total) throws JSONException {
        return new JSONObject().put("startIndex", startIndex).put("itemsPerPage", entry.length())
                .put("totalResults", total).put("entry", entry);
    }

    /** The fields of all that are asked for (a comma list), or all when none are. */
    private static JSONObject filter(JSONObject all, String fields) throws JSONException {
        JSONObject some = new JSONObject();
        for (Iterator<String> keys = all.keys(); keys.hasNext();) {
            String key = keys.next();
            if (fields == null || asList(fields).contains(key)) {
                some.put(key, all.get(key));
            }
        }
        return some;
    }

    /** Only the fields asked for (id, displayName, hasApp and thumbnailUrl when none are), never a secret. */
    private static JSONObject person(JSONObject user, String fields) throws JSONException {
        JSONObject all = new JSONObject().put("id", user.getString("id")).put("nickname", user.getString("nickname"))
                .put("displayName", user.optString("displayName", user.getString("nickname")))
                .put("thumbnailUrl", user.optString("thumbnailUrl")).put("hasApp", user.optBoolean("has_app"))
                .put("age", user.optInt("age")).put("ageRestricted", user.optInt("age") < 18)
                .put("grade", user.optInt("grade"));
        return filter(all, fields == null ? "id,displayName,hasApp,thumbnailUrl" : fields);
    }

    private static JSONObject leaderboard(PlatformServer server, String id) throws JSONException {
        JSONArray leaderboards = server.store().getJSONArray("leaderboards");
        for (int i = 0; i < leaderboards.length(); i++) {
            if (leaderboards.getJSONObject(i).getString("id").equals(id)) {
                return leaderboards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject leaderboard(JSONObject leaderboard, String fields) throws JSONException {
        JSONObject answer = filter(leaderboard, fields);
        answer.remove("scores");
        return answer;
    }

    /** The scores best first (lowest first for a reverse leaderboard), each with its rank. */
    private static List<JSONObject> ranked(JSONObject leaderboard) throws JSONException {
        final JSONObject scores = leaderboard.getJSONObject("scores");
        final int sign = leaderboard.optBoolean("reverse") ? 1 : -1;
        List<String> users = new ArrayList<String>();
        for (Iterator<String> keys = scores.keys(); keys.hasNext();) {
            users.add(keys.next());
        }
        users.sort((a, b) -> {
            int byValue = Double.compare(sign * scores.optDouble(a), sign * scores.optDouble(b));
            return byValue != 0 ? byValue : a.compareTo(b);
        });
        List<JSONObject> ranked = new ArrayList<JSONObject>();
        for (int i = 0; i < users.size(); i++) {
            double value = scores.getDouble(users.get(i));
            ranked.add(new JSONObject().put("userId", users.get(i)).put("value", value)
                    .put("displayValue", String.format(Locale.US, "%." + leaderboard.optInt("scorePrecision") + "f", value))
                    .put("rank", i + 1));
        }
        return ranked;
    }

    private static JSONObject scoreOf(JSONObject leaderboard, String userId, String fields) throws JSONException {
        for (JSONObject score : ranked(leaderboard)) {
            if (score.getString("userId").equals(userId)) {
                return filter(score, fields);
            }
        }
        return null;
    }
}
