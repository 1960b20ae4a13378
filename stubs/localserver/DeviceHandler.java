package localserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * system/device/init|config|invitation: gives each device (by the id the app sends at init) its own token, keeps its
 * invitation code and how many devices came with it, and its free-premium expiry (none unless a test sets one);
 * config answers that expiry with the server's current time.
 */
public final class DeviceHandler implements LocalServer.Handler {
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Integer> invited = new LinkedHashMap<>();
    private final Map<String, Long> freePremiumExpiry = new LinkedHashMap<>();

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        switch (request.path) {
            case "system/device/init":
                return init(request);
            case "system/device/config":
                return LocalServer.Response.json(answer(config(request.param("deviceId"))));
            case "system/device/invitation": {
                String device = request.param("deviceId");
                if (device == null || device.isEmpty()) return LocalServer.Response.json(UserHandler.status(0, "no device"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("code", code(device));
                data.put("count", invited.getOrDefault(device, 0));
                return LocalServer.Response.json(answer(data));
            }
            default:
                return null;
        }
    }

    private LocalServer.Response init(LocalServer.Received request) {
        String hardware = request.param("deviceId");
        String token = tokens.get(hardware);
        if (token == null) {
            token = "device-" + (tokens.size() + 1);
            tokens.put(hardware, token);
            String inviter = deviceOfCode(request.param("invitationCode"));
            if (inviter != null) invited.merge(inviter, 1, Integer::sum);
        }
        Map<String, Object> invitation = new LinkedHashMap<>();
        invitation.put("code", code(token));
        invitation.put("count", invited.getOrDefault(token, 0));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("status", 0);
        data.put("invitation", invitation);
        data.put("config", config(token));
        return LocalServer.Response.json(answer(data));
    }

    private Map<String, Object> config(String device) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("freeAdsExpire", device == null ? 0L : freePremiumExpiry.getOrDefault(device, 0L));
        config.put("current", System.currentTimeMillis());
        return config;
    }

    private String code(String device) {
        return codes.computeIfAbsent(device, d -> "INV" + (codes.size() + 1));
    }

    private String deviceOfCode(String code) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getValue().equals(code)) return e.getKey();
        }
        return null;
    }

    /** Free premium for the device (its token) until the given time, as the server grants it. */
    public synchronized void grantFreePremium(String device, long expiresAtMillis) {
        freePremiumExpiry.put(device, expiresAtMillis);
    }

    /** The invitation code kept for the device, or null. */
    public synchronized String invitationCode(String device) {
        return codes.get(device);
    }

    /** How many new devices came with the device's invitation code. */
    public synchronized int invitedCount(String device) {
        return invited.getOrDefault(device, 0);
    }

    private static Map<String, Object> answer(Object data) {
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return out;
    }
}
