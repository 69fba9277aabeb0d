/*
 * Part of the stand-in for the game platform's servers: the bank paths. Every route needs the
 * player's bearer token. The store's "items" are the catalogue (an item with a "credit" entry is a
 * coin bundle sold for money), "balance" holds each player's coins, "currency" the app's currency
 * and its gift codes; debit transactions are kept in "debits". A debit goes new -> authorized ->
 * open -> closed, or to canceled before it closes; an open debit holds its price (the balance
 * answered leaves it out) and closing it takes the price from the balance.
 */
package platformserver;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BankRoutes {
    private static int debits;

    private BankRoutes() {
    }

    static void register(final PlatformServer server) {
        server.route("GET", "/bank/items", true, request -> {
            JSONArray items = new JSONArray();
            for (JSONObject item : list(server.store(), "items")) {
                JSONObject credit = item.optJSONObject("credit");
                if (credit != null) {
                    items.put(new JSONObject().put("sku", item.getString("id")).put("value", item.getInt("value"))
                            .put("currency", server.store().getJSONObject("currency").getString("key"))
                            .put("display_name", item.getString("name")).put("display_message", item.optString("description"))
                            .put("origin_price", credit.getDouble("price")).put("origin_currency", credit.getString("currency"))
                            .put("display_origin_price", credit.getString("label"))
                            .putOpt("image_url", item.optString("imageUrl").isEmpty() ? null : item.getString("imageUrl")));
                }
            }
            return ok(new JSONObject().put("items", items));
        });

        server.route("GET", "/bank/inventory/@app/(.+)", true, request -> {
            JSONArray entry = new JSONArray();
            for (String id : request.group(1).split(",")) {
                JSONObject item = find(server.store(), "items", id);
                if (item != null) {
                    entry.put(pick(item, request.query.get("fields")));
                }
            }
            return entry.length() == 0 ? fail(404, "No item " + request.group(1)) : ok(new JSONObject().put("entry", entry));
        });

        // What the debit page sends when the player confirms an item: "id" and "quantity".
        server.route("POST", "/bank/debit/@app", true, request -> {
            String id = request.form().get("id");
            JSONObject item = id == null ? null : find(server.store(), "items", id);
            if (item == null) {
                return fail(404, "No item " + id);
            }
            String now = Instant.now().toString();
            JSONObject debit = new JSONObject().put("id", "tx-" + (++debits)).put("user", request.user.getString("id"))
                    .put("comment", "").put("state", "new").put("published", now).put("updated", now)
                    .put("items", new JSONArray().put(new JSONObject().put("item", pick(item, null))
                            .put("quantity", Integer.parseInt(request.form().getOrDefault("quantity", "1")))));
            if (!server.store().has("debits")) {
                server.store().put("debits", new JSONArray());
            }
            server.store().getJSONArray("debits").put(debit);
            return ok(pick(debit, null));
        });

        server.route("GET", "/bank/debit/@app/([^/]+)", true, request -> {
            JSONObject debit = debit(server, request);
            return debit == null ? fail(404, "No transaction " + request.group(1)) : ok(pick(debit, request.query.get("fields")));
        });

        // The states a PUT asks for, and those a debit must be in for it.
        server.route("PUT", "/bank/debit/@app/([^/]+)", true, request -> {
            JSONObject debit = debit(server, request);
            if (debit == null) {
                return fail(404, "No transaction " + request.group(1));
            }
            String asked = String.valueOf(request.query.get("state"));
            String from = debit.getString("state");
            String to;
            boolean allowed;
            if (asked.equals("authorized")) {
                to = "authorized";
                allowed = from.equals("new");
            } else if (asked.equals("open")) {
                to = "open";
                allowed = from.equals("authorized");
                if (allowed && available(server, request.user) < price(debit)) {
                    return fail(402, "Balance too low");
                }
            } else if (asked.equals("close")) {
                to = "closed";
                allowed = from.equals("open");
            } else if (asked.equals("cancel")) {
                to = "canceled";
                allowed = !from.equals("closed") && !from.equals("canceled");
            } else {
                return fail(400, "Unknown state " + asked);
            }
            if (!allowed) {
                return fail(409, "Cannot go from " + from + " to " + to);
            }
            if (to.equals("closed")) {
                JSONObject balance = server.store().getJSONObject("balance");
                String user = request.user.getString("id");
                balance.put(user, balance.getInt(user) - price(debit));
            }
            debit.put("state", to).put("updated", Instant.now().toString());
            return ok(pick(debit, null));
        });

        server.route("GET", "/bank/balance", true, request -> {
            JSONObject currency = server.store().getJSONObject("currency");
            if (!server.store().getJSONObject("balance").has(request.user.getString("id"))) {
                return ok(new JSONObject().put("success", false).put("error", 404).put("error_msg", "No wallet"));
            }
            return ok(new JSONObject().put("success", true).put("balance", available(server, request.user))
                    .put("currency", currency.getString("key")).put("currency_icon", currency.getString("label")));
        });

        // A gift code of the currency credits its amount once per player.
        server.route("PUT", "/bank/gift/@app/(.+)", true, request -> {
            JSONObject gifts = server.store().getJSONObject("currency").optJSONObject("gifts");
            String code = request.group(1);
            if (gifts == null || !gifts.has(code)) {
                return fail(404, "No gift code " + code);
            }
            JSONArray used = request.user.optJSONArray("gifts_used");
            if (used == null) {
                request.user.put("gifts_used", used = new JSONArray());
            }
            if (contains(used, code)) {
                return fail(409, "Gift code already used");
            }
            used.put(code);
            int amount = gifts.getInt(code);
            credit(server, request.user, amount);
            return ok(new JSONObject().put("amount", amount));
        });

        // A store receipt for a coin bundle: a purchase token (Amazon) or purchase data and its
        // signature (Play). Code 122: not a receipt; 121: a receipt already credited.
        server.route("POST", "/bank/credit", true, request -> {
            JSONObject body = request.json();
            JSONObject receipt = body.optJSONObject("receipt");
            String token = receipt == null ? "" : receipt.has("purchase_data")
                    ? (receipt.optString("signature").isEmpty() ? "" : new JSONObject(receipt.getString("purchase_data")).optString("purchaseToken"))
                    : receipt.optString("purchase_token");
            JSONObject item = find(server.store(), "items", body.getJSONObject("item").optString("sku"));
            if (token.isEmpty()) {
                return ok(new JSONObject().put("success", false).put("error", 122));
            }
            if (item == null || !item.has("credit")) {
                return ok(new JSONObject().put("success", false).put("error", 404));
            }
            if (!server.store().has("receipts")) {
                server.store().put("receipts", new JSONArray());
            }
            if (contains(server.store().getJSONArray("receipts"), token)) {
                return ok(new JSONObject().put("success", false).put("error", 121));
            }
            server.store().getJSONArray("receipts").put(token);
            credit(server, request.user, item.getInt("value") * body.getJSONObject("item").optInt("quantity", 1));
            return ok(new JSONObject().put("success", true).put("balance", available(server, request.user)));
        });
    }

    private static PlatformServer.Response ok(JSONObject body) {
        return new PlatformServer.Response(200, body);
    }

    private static PlatformServer.Response fail(int code, String message) {
        return new PlatformServer.Response(code, PlatformServer.error(code, message));
    }

    private static List<JSONObject> list(JSONObject store, String key) throws JSONException {
        JSONArray array = store.optJSONArray(key);
        JSONObject[] all = new JSONObject[array == null ? 0 : array.length()];
        for (int i = 0; i < all.length; i++) {
            all[i] = array.getJSONObject(i);
        }
        return Arrays.asList(all);
    }

    private static JSONObject find(JSONObject store, String key, String id) throws JSONException {
        for (JSONObject entry : list(store, key)) {
            if (entry.getString("id").equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The player's own debit named in the path. */
    private static JSONObject debit(PlatformServer server, PlatformServer.Request request) throws JSONException {
        JSONObject debit = find(server.store(), "debits", request.group(1));
        return debit != null && debit.getString("user").equals(request.user.getString("id")) ? debit : null;
    }

    /** The entry with only the fields asked for (a comma list), or all but the owner. */
    private static JSONObject pick(JSONObject entry, String fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (Object key : fields == null ? list(entry.names()) : Arrays.asList(fields.split(","))) {
            if (!key.equals("user") && !key.equals("credit")) {
                picked.putOpt((String) key, entry.opt((String) key));
            }
        }
        return picked;
    }

    private static List<Object> list(JSONArray array) throws JSONException {
        Object[] all = new Object[array == null ? 0 : array.length()];
        for (int i = 0; i < all.length; i++) {
            all[i] = array.get(i);
        }
        return Arrays.asList(all);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        return list(array).contains(value);
    }

    private static int price(JSONObject debit) throws JSONException {
        int price = 0;
        JSONArray items = debit.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            price += items.getJSONObject(i).getJSONObject("item").getInt("value") * items.getJSONObject(i).getInt("quantity");
        }
        return price;
    }

    /** The player's balance less the price of the player's open debits. */
    private static int available(PlatformServer server, JSONObject user) throws JSONException {
        int available = server.store().getJSONObject("balance").optInt(user.getString("id"));
        for (JSONObject debit : list(server.store(), "debits")) {
            if (debit.getString("user").equals(user.getString("id")) && debit.getString("state").equals("open")) {
                available -= price(debit);
            }
        }
        return available;
    }

    private static void credit(PlatformServer server, JSONObject user, int amount) throws JSONException {
        JSONObject balance = server.store().getJSONObject("balance");
        balance.put(user.getString("id"), balance.optInt(user.getString("id")) + amount);
    }
}
