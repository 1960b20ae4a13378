package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * system/wallet/balance|top-up|pay|history|subscription/verified: keeps each device's gold balance (a new device
 * starts at zero), its top-ups and payments, and the subscriptions the store has confirmed to the server. A top-up of
 * gold product "mg_gold_N" adds N; a payment larger than the balance is refused. Who paid for an item (the user
 * the payment names) is kept for that item's contributor list.
 */
public final class WalletHandler implements LocalServer.Handler {
    private final Map<String, Integer> balances = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> history = new LinkedHashMap<>();
    private final Map<String, Set<String>> paidItems = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> contributors = new LinkedHashMap<>();
    private final Set<String> confirmedReceipts = new LinkedHashSet<>();
    private long lastTime;

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        String device = request.param("deviceId");
        switch (request.path) {
            case "system/wallet/balance":
                return balance(device);
            case "system/wallet/top-up": {
                String item = String.valueOf(request.param("item"));
                String receipt = request.param("receipt");
                if (!item.matches("mg_gold_\\d+") || receipt == null || receipt.isEmpty()) {
                    return LocalServer.Response.json(UserHandler.status(0, "purchase not accepted"));
                }
                int gold = Integer.parseInt(item.substring("mg_gold_".length()));
                balances.merge(device, gold, Integer::sum);
                record(device, intOf(request.param("txType")), gold, request.json().get("data"));
                return balance(device);
            }
            case "system/wallet/pay": {
                int price = intOf(request.param("price"));
                int balance = balances.getOrDefault(device, 0);
                if (price <= 0 || price > balance) return LocalServer.Response.json(UserHandler.status(0, "insufficient gold"));
                balances.put(device, balance - price);
                paidItems.computeIfAbsent(device, d -> new LinkedHashSet<>()).add(String.valueOf(request.param("item")));
                JsonElement user = request.json().get("user");
                JsonObject contributor = user != null && user.isJsonObject() ? user.getAsJsonObject().deepCopy() : new JsonObject();
                contributor.addProperty("id", device);
                contributors.computeIfAbsent(String.valueOf(request.param("item")), i -> new LinkedHashMap<>()).put(device, contributor);
                record(device, intOf(request.param("type")), -price, request.json().get("data"));
                return balance(device);
            }
            case "system/wallet/history": {
                long before = longOf(request.param("timestamp"));
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> t : history.getOrDefault(device, new ArrayList<>())) {
                    if (before <= 0 || (Long) t.get("createTime") < before) page.add(t);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", page);
                Map<String, Object> out = UserHandler.status(1, "ok");
                out.put("data", data);
                return LocalServer.Response.json(out);
            }
            case "system/wallet/subscription/verified": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("autoRenewing", confirmedReceipts.contains(request.param("receipt")));
                Map<String, Object> out = UserHandler.status(1, "ok");
                out.put("data", data);
                return LocalServer.Response.json(out);
            }
            default:
                return null;
        }
    }

    private LocalServer.Response balance(String device) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", balances.getOrDefault(device, 0));
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return LocalServer.Response.json(out);
    }

    private void record(String device, int type, int amount, JsonElement data) {
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", "t" + now);
        t.put("type", type);
        t.put("amount", amount);
        t.put("createTime", now);
        t.put("data", data == null ? new JsonObject() : data);
        history.computeIfAbsent(device, d -> new ArrayList<>()).add(0, t);
    }

    /** The device's balance. */
    public synchronized int balanceOf(String device) {
        return balances.getOrDefault(device, 0);
    }

    /** What the server's operator sets a device's balance to (gold granted outside the app). */
    public synchronized void setBalance(String device, int gold) {
        balances.put(device, gold);
    }

    /** The items the device has paid for. */
    public synchronized Set<String> paidItems(String device) {
        return new LinkedHashSet<>(paidItems.getOrDefault(device, new LinkedHashSet<>()));
    }

    /** The users who paid for an item (an author's tips, a post), one a device. */
    public synchronized JsonArray contributors(String item) {
        JsonArray list = new JsonArray();
        for (JsonObject c : contributors.getOrDefault(item, new LinkedHashMap<>()).values()) list.add(c.deepCopy());
        return list;
    }

    /** What the store tells the server: this subscription purchase (its token) is live and renewing. */
    public synchronized void confirmSubscription(String receipt) {
        confirmedReceipts.add(receipt);
    }

    private static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
