package localserver;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** push/api/register|activity: keeps each device's push token and the push activities (received, shown, opened) it reports. */
public final class PushHandler implements LocalServer.Handler {
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<JsonElement> activities = new ArrayList<>();

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        switch (request.path) {
            case "push/api/register":
                String token = request.param("token");
                if (token == null || token.isEmpty()) return LocalServer.Response.json(UserHandler.status(0, "no token"));
                tokens.put(request.param("deviceId"), token);
                return LocalServer.Response.json(UserHandler.status(1, "ok"));
            case "push/api/activity":
                JsonElement list = request.json().get("activities");
                if (list == null || !list.isJsonArray()) return LocalServer.Response.json(UserHandler.status(0, "no activities"));
                list.getAsJsonArray().forEach(activities::add);
                return LocalServer.Response.json(UserHandler.status(1, "ok"));
            default:
                return null;
        }
    }

    /** The push token registered for the device, or null. */
    public synchronized String token(String device) {
        return tokens.get(device);
    }

    /** The reported activities, each as {msgId, action, event, refId, ...}. */
    public synchronized List<JsonElement> activities() {
        return new ArrayList<>(activities);
    }
}
