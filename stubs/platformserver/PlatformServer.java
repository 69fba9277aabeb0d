/*
 * Stand-in for the game platform's servers (session, social, bank, analytics): a game's server,
 * not rebuilt. It runs in memory on loopback, seeded from seed.json beside this file, and answers
 * the paths the SDK builds from what it was sent and from its store. Every request is kept so a
 * run can read it back. Routes are registered by path pattern; see the *Routes classes here.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=platformserver.PlatformServer -Dexec.args=PORT
 * and point the SDK at it with -Dralnevan.server=http://127.0.0.1:PORT.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    public static final String SEED = "stubs/platformserver/seed.json";

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final String body;
        /** The seed user the request's token belongs to, or null. */
        public JSONObject user;
        /** The groups of the route's pattern. */
        public List<String> groups = new ArrayList<String>();

        Request(String method, String path, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            parseForm(rawQuery, query);
        }

        /** The body's fields, when it is form-encoded. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<String, String>();
            parseForm(body, form);
            return form;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }

        public String group(int i) {
            return groups.get(i - 1);
        }
    }

    /** An answer: status, JSON body and an optional Set-Cookie. */
    public static final class Response {
        final int status;
        final String body;
        String cookie;

        public Response(int status, Object body) {
            this.status = status;
            this.body = String.valueOf(body);
        }

        public Response cookie(String cookie) {
            this.cookie = cookie;
            return this;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final boolean needsUser;
        final Route route;

        Entry(String method, String pattern, boolean needsUser, Route route) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.needsUser = needsUser;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<Entry>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final JSONObject store;
    private HttpServer server;
    private int tokenCounter;

    public PlatformServer(JSONObject seed) {
        this.store = seed;
        SessionRoutes.register(this);
        SocialRoutes.register(this);
        BankRoutes.register(this);
        AnalyticsRoutes.register(this);
    }

    /** A server seeded from seed.json. */
    public static PlatformServer fromSeed() throws IOException, JSONException {
        return new PlatformServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
    }

    /** The store: the seed as the requests so far have changed it. */
    public JSONObject store() {
        return store;
    }

    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<Request>(received);
        }
    }

    /** The last request whose path matches the pattern, or null. */
    public Request lastReceived(String pathPattern) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.matches(pathPattern)) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * Registers a route. With needsUser, a request whose token belongs to no user is answered 401
     * with {"error":401} and does not reach the route.
     */
    public void route(String method, String pathPattern, boolean needsUser, Route route) {
        routes.add(new Entry(method, pathPattern, needsUser, route));
    }

    public synchronized PlatformServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The URL the SDK's ralnevan.server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JSONArray users() throws JSONException {
        return store.getJSONArray("users");
    }

    public JSONObject user(String id) throws JSONException {
        JSONArray users = users();
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Gives the user new OAuth 1 and 2 tokens; the old ones stop working. */
    public synchronized void rotateTokens(JSONObject user) throws JSONException {
        tokenCounter++;
        user.put("oauth_token", "ot-" + user.getString("id") + "-" + tokenCounter);
        user.put("oauth_secret", "os-" + user.getString("id") + "-" + tokenCounter);
        user.put("oauth2_token", "bt-" + user.getString("id") + "-" + tokenCounter);
    }

    private JSONObject userForToken(Map<String, String> headers) throws Exception {
        String auth = headers.get("authorization");
        if (auth == null) {
            return null;
        }
        String key;
        String token;
        if (auth.toLowerCase().startsWith("bearer")) {
            key = "oauth2_token";
            token = auth.substring(auth.indexOf(' ') + 1).trim();
        } else {
            Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth);
            if (!m.find()) {
                return null;
            }
            key = "oauth_token";
            token = URLDecoder.decode(m.group(1), "UTF-8");
        }
        JSONArray users = users();
        for (int i = 0; i < users.length(); i++) {
            if (token.equals(users.getJSONObject(i).optString(key, null))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()));
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            received.add(request);
            response = dispatch(request);
        } catch (Exception e) {
            response = new Response(500, error(500, String.valueOf(e)));
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (response.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", response.cookie + "; Path=/");
        }
        exchange.sendResponseHeaders(response.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Response dispatch(Request request) throws Exception {
        synchronized (this) {
            request.user = userForToken(request.headers);
        }
        for (Entry entry : routes) {
            Matcher m = entry.pattern.matcher(request.path);
            if (entry.method.equals(request.method) && m.matches()) {
                if (entry.needsUser && request.user == null) {
                    return new Response(401, error(401, "Unauthorized"));
                }
                for (int i = 1; i <= m.groupCount(); i++) {
                    request.groups.add(m.group(i));
                }
                synchronized (this) {
                    return entry.route.handle(request);
                }
            }
        }
        return new Response(404, error(404, "No route for " + request.method + " " + request.path));
    }

    /** The error body the SDK reads: {"error": code, "error_msg": message}. */
    public static JSONObject error(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", code);
            error.put("error_msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.length() == 0) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = fromSeed().start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("platform server stand-in at " + server.url()
                + " (run the SDK with -D" + "ralnevan.server=" + server.url() + ")");
        Thread.currentThread().join();
    }
}
