package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * comment/api/*: the comments of each post, seeded from comment-data/comments.json ({postId: [comment...]}) and
 * changed by what clients send: submit, reply/top|second, like, unlike, delete, amend (the last two only by the
 * comment's owner). Lists are newest first, ten top comments a page with each one's newest two replies; "more"
 * pages on to older ones than the timestamp sent, "previous" to newer ones; notification/location answers the
 * top comments down to the one holding the comment asked for.
 */
public final class CommentHandler implements LocalServer.Handler {
    private static final String BASE = "comment/api/";
    private static final int PAGE = 10;
    private static final int REPLIES = 2;
    /** Top comments of each post, newest first; each holds its replies (newest first) under "all". */
    private final Map<String, List<JsonObject>> byPost = new LinkedHashMap<>();
    private final Map<String, Set<String>> likers = new LinkedHashMap<>();
    private long lastTime;
    private int lastId;

    public CommentHandler(File dataDir) throws IOException {
        File seed = new File(dataDir, "comment-data/comments.json");
        if (!seed.isFile()) return;
        JsonObject posts = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> post : posts.entrySet()) {
            List<JsonObject> tops = new ArrayList<>();
            for (JsonElement e : post.getValue().getAsJsonArray()) {
                JsonObject top = e.getAsJsonObject();
                JsonArray replies = top.has("all") ? top.getAsJsonArray("all") : new JsonArray();
                top.add("all", replies);
                tops.add(top);
            }
            byPost.put(post.getKey(), tops);
        }
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        if (!request.path.startsWith(BASE)) return null;
        JsonObject body = request.json();
        switch (request.path.substring(BASE.length())) {
            case "list/1st/fetch":
                return page(tops(request.param("id")), Long.MAX_VALUE, true);
            case "list/1st/more":
                return page(tops(request.param("id")), time(request), true);
            case "list/1st/previous":
                return page(tops(request.param("id")), time(request), false);
            case "list/2nd/more":
            case "list/2nd/previous": {
                JsonObject top = find(tops(request.param("id")), request.param("commentId"));
                if (top == null) return failure("no such comment");
                return replies(top.getAsJsonArray("all"), time(request), request.path.endsWith("more"));
            }
            case "notification/location":
                return location(tops(request.param("id")), request.param("commentId"));
            case "submit":
                return keep(body, null);
            case "reply/top":
                return keep(body, request.param("rci"));
            case "reply/second":
                return keep(body, request.param("tci"));
            case "like":
            case "unlike": {
                JsonObject c = anywhere(request.param("id"));
                if (c == null) return failure("no such comment");
                Set<String> who = likers.computeIfAbsent(request.param("id"), k -> new HashSet<>());
                if (request.path.endsWith("unlike")) who.remove(request.param("uid")); else who.add(request.param("uid"));
                return done(request.param("id"));
            }
            case "delete":
            case "amend": {
                JsonObject c = anywhere(request.param("id"));
                if (c == null) return failure("no such comment");
                if (!c.getAsJsonObject("owner").get("id").getAsString().equals(request.param("uid"))) return failure("not your comment");
                if (request.path.endsWith("amend")) {
                    c.addProperty("content", request.param("content"));
                } else {
                    for (List<JsonObject> tops : byPost.values()) {
                        tops.remove(c);
                        for (JsonObject top : tops) top.getAsJsonArray("all").remove(c);
                    }
                }
                return done(request.param("id"));
            }
            default:
                return null;
        }
    }

    private static long time(LocalServer.Received request) {
        String ts = request.param("timestamp");
        return ts == null ? Long.MAX_VALUE : Long.parseLong(ts);
    }

    private List<JsonObject> tops(String postId) {
        return postId == null ? new ArrayList<>() : byPost.computeIfAbsent(postId, k -> new ArrayList<>());
    }

    private static JsonObject find(List<JsonObject> tops, String id) {
        for (JsonObject top : tops) if (top.get("id").getAsString().equals(id)) return top;
        return null;
    }

    private JsonObject anywhere(String id) {
        for (List<JsonObject> tops : byPost.values()) {
            for (JsonObject top : tops) {
                if (top.get("id").getAsString().equals(id)) return top;
                for (JsonElement r : top.getAsJsonArray("all")) {
                    if (r.getAsJsonObject().get("id").getAsString().equals(id)) return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private LocalServer.Response keep(JsonObject body, String topId) {
        String content = body.has("content") ? body.get("content").getAsString() : "";
        if (content.trim().isEmpty() || !body.has("owner") || !body.has("target")) return failure("empty comment");
        List<JsonObject> tops = tops(body.getAsJsonObject("target").get("id").getAsString());
        JsonObject top = topId == null ? null : find(tops, topId);
        if (topId != null && top == null) return failure("no such comment");
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        JsonObject c = new JsonObject();
        c.addProperty("id", "c-" + (++lastId) + "-" + now);
        c.addProperty("content", content);
        c.addProperty("createTime", now);
        c.addProperty("author", body.has("author") && body.get("author").getAsBoolean());
        c.add("owner", body.get("owner"));
        if (body.has("reply")) c.add("reply", body.get("reply"));
        if (body.has("rci")) c.add("rci", body.get("rci"));
        if (top == null) {
            c.add("all", new JsonArray());
            tops.add(0, c);
        } else {
            JsonArray all = new JsonArray();
            all.add(c);
            all.addAll(top.getAsJsonArray("all"));
            top.add("all", all);
        }
        return done(c.get("id").getAsString());
    }

    /** A comment as the app reads it: its like count and, for a top comment, its newest replies. */
    private JsonObject shown(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("all");
        JsonObject stats = new JsonObject();
        stats.addProperty("likeCount", likers.getOrDefault(c.get("id").getAsString(), new HashSet<>()).size());
        stats.addProperty("replyCount", c.has("all") ? c.getAsJsonArray("all").size() : 0);
        out.add("stats", stats);
        if (c.has("all")) out.add("replies", data(replyPage(c.getAsJsonArray("all"), Long.MAX_VALUE, true)));
        return out;
    }

    private List<JsonObject> replyPage(JsonArray all, long from, boolean older) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) list.add(e.getAsJsonObject());
        return slice(list, from, older, REPLIES);
    }

    private static List<JsonObject> slice(List<JsonObject> newestFirst, long from, boolean older, int size) {
        List<JsonObject> out = new ArrayList<>();
        if (older) {
            for (JsonObject c : newestFirst) if (c.get("createTime").getAsLong() < from && out.size() <= size) out.add(c);
        } else {
            for (int i = newestFirst.size() - 1; i >= 0; i--) {
                JsonObject c = newestFirst.get(i);
                if (c.get("createTime").getAsLong() > from && out.size() <= size) out.add(0, c);
            }
        }
        return out;
    }

    /** One page (size + 1 items were sliced: the extra one only tells there are more). */
    private JsonObject data(List<JsonObject> sliced) {
        return data(sliced, sliced.size() > REPLIES ? REPLIES : sliced.size(), sliced.size() > REPLIES);
    }

    private JsonObject data(List<JsonObject> items, int count, boolean more) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) list.add(shown(items.get(i)));
        JsonObject operator = new JsonObject();
        operator.addProperty("start", count == 0 ? 0L : items.get(0).get("createTime").getAsLong());
        operator.addProperty("end", count == 0 ? 0L : items.get(count - 1).get("createTime").getAsLong());
        operator.addProperty("more", more);
        operator.addProperty("previous", false);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("operator", operator);
        return data;
    }

    private LocalServer.Response page(List<JsonObject> tops, long from, boolean older) {
        List<JsonObject> sliced = slice(tops, from, older, PAGE);
        return answer(data(sliced, Math.min(PAGE, sliced.size()), older && sliced.size() > PAGE));
    }

    private LocalServer.Response replies(JsonArray all, long from, boolean older) {
        List<JsonObject> sliced = replyPage(all, from, older);
        return answer(data(sliced, Math.min(REPLIES, sliced.size()), older && sliced.size() > REPLIES));
    }

    private LocalServer.Response location(List<JsonObject> tops, String commentId) {
        int last = -1;
        for (int i = 0; i < tops.size() && last < 0; i++) {
            if (tops.get(i).get("id").getAsString().equals(commentId)) last = i;
            for (JsonElement r : tops.get(i).getAsJsonArray("all")) {
                if (r.getAsJsonObject().get("id").getAsString().equals(commentId)) last = i;
            }
        }
        int count = Math.min(tops.size(), Math.max(last + 1, PAGE));
        return answer(data(tops, count, tops.size() > count));
    }

    private static LocalServer.Response answer(JsonObject data) {
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return LocalServer.Response.json(out);
    }

    private static LocalServer.Response done(String id) {
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", id);
        return LocalServer.Response.json(out);
    }

    private static LocalServer.Response failure(String msg) {
        return LocalServer.Response.json(UserHandler.status(0, msg));
    }

    /** The comments of a post as the server keeps them (top comments, newest first). */
    public synchronized List<JsonObject> comments(String postId) {
        return new ArrayList<>(tops(postId));
    }

    /** How many users like the comment. */
    public synchronized int likes(String commentId) {
        return likers.getOrDefault(commentId, new HashSet<>()).size();
    }
}
