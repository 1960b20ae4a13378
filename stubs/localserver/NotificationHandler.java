/*
 * Builds notifications from the server's log of received requests. Each notification call first
 * scans only the entries past repliesRead, so each reply becomes one item, filed under its reply
 * object's id (the key page looks up as uid) and put at the front of that list. lastTime keeps
 * creation times strictly increasing, so the cutoff in page never splits two items made in the
 * same millisecond.
 */
package localserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * system/notification/post/fetch|more: each user's notifications are the replies to their comments: the replies that
 * clients have sent the server (comment/api/reply/top|second, answered by the comments' own handler), newest first,
 * ten a page; "more" pages on from the timestamp the app sends (the last page's end).
 */
public final class NotificationHandler implements LocalServer.Handler {
    private static final int PAGE = 10;
    private final LocalServer server;
    private final Map<String, List<Map<String, Object>>> byUser = new LinkedHashMap<>();
    private int repliesRead;
    private long lastTime;

    public NotificationHandler(LocalServer server) {
        this.server = server;
    }

    private void readReplies() {
        List<LocalServer.Received> all = server.received();
        for (; repliesRead < all.size(); repliesRead++) {
            LocalServer.Received r = all.get(repliesRead);
            if (r.path.equals("comment/api/reply/top") || r.path.equals("comment/api/reply/second")) keepReply(r.json());
        }
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        if (request.path.startsWith("system/notification/post/")) readReplies();
        switch (request.path) {
            case "system/notification/post/fetch":
                return page(request.param("uid"), Long.MAX_VALUE);
            case "system/notification/post/more":
                String ts = request.param("timestamp");
                return page(request.param("uid"), ts == null ? Long.MAX_VALUE : Long.parseLong(ts));
            default:
                return null;
        }
    }

    private void keepReply(JsonObject body) {
        if (!body.has("reply") || !body.get("reply").isJsonObject() || !body.has("target")) return;
        String repliedTo = body.getAsJsonObject("reply").get("id").getAsString();
        JsonObject target = body.getAsJsonObject("target");
        JsonObject owner = body.has("owner") && body.get("owner").isJsonObject() ? body.getAsJsonObject("owner") : new JsonObject();
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("id", target.get("id").getAsString());
        post.put("type", target.has("type") ? target.get("type").getAsInt() : 0);
        post.put("subType", target.has("subType") ? target.get("subType").getAsInt() : 0);
        Map<String, Object> commentator = new LinkedHashMap<>();
        commentator.put("id", owner.has("id") ? owner.get("id").getAsString() : "");
        commentator.put("name", owner.has("name") ? owner.get("name").getAsString() : "");
        commentator.put("picture", owner.has("picture") ? owner.get("picture").getAsString() : "");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "n" + now);
        item.put("content", body.has("content") ? body.get("content").getAsString() : "");
        item.put("createTime", now);
        item.put("refId", body.has("rci") ? body.get("rci").getAsString() : "");
        item.put("type", 1);
        item.put("post", post);
        item.put("commentator", commentator);
        byUser.computeIfAbsent(repliedTo, u -> new ArrayList<>()).add(0, item);
    }

    private LocalServer.Response page(String uid, long before) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> all = uid == null ? new ArrayList<>() : byUser.getOrDefault(uid, new ArrayList<>());
        int remaining = 0;
        for (Map<String, Object> item : all) {
            if ((Long) item.get("createTime") >= before) continue;
            if (list.size() < PAGE) list.add(item); else remaining++;
        }
        Map<String, Object> operator = new LinkedHashMap<>();
        operator.put("start", list.isEmpty() ? 0L : list.get(0).get("createTime"));
        operator.put("end", list.isEmpty() ? 0L : list.get(list.size() - 1).get("createTime"));
        operator.put("more", remaining > 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("operator", operator);
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return LocalServer.Response.json(out);
    }

    /** How many notifications the user has. */
    public synchronized int count(String uid) {
        readReplies();
        return byUser.getOrDefault(uid, new ArrayList<>()).size();
    }
}
