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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Community: content/post/offence keeps each report a signed-in user makes on a post (post id, the offence chosen);
 * a report without a post, an offence or a user is refused. content/post/create keeps the posts users publish
 * (prayer requests, image posts under a topic); a post without a user or content is refused. The prayer-request
 * lists (content/post/author/{author}/all|{userId}) and a topic's image posts (content/post/topic/{topic}/all|{userId})
 * and one image post with its topic's others (content/post/{id}/topic/{topic}) answer, newest first, from the posts of the data file content/community.json ("{server}" is this server's
 * address) and the posts users created. file/upload keeps the pictures of a multipart form (its "files" parts) and
 * answers their URLs, where it serves them back (file/upload/{n}.jpeg).
 */
public final class CommunityHandler implements LocalServer.Handler {
    private final File dataFile;
    private final Map<String, List<String>> reports = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<FeedbackHandler.Upload> uploads = new ArrayList<>();
    /** When each device's list (its path) was last answered in full or refreshed. */
    private final Map<String, Long> listed = new LinkedHashMap<>();
    private boolean loaded;

    public CommunityHandler(File dataDir) {
        this.dataFile = new File(dataDir, "content/community.json");
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) throws IOException {
        String[] parts = request.path.split("/");
        if (request.path.equals("content/post/offence")) return report(request);
        if (request.path.equals("file/upload")) return upload(request);
        if (request.path.startsWith("file/upload/")) return uploaded(request.path.substring("file/upload/".length()));
        if (request.path.equals("content/post/create")) {
            load(request);
            return create(request);
        }
        if (parts.length == 5 && request.path.startsWith("content/post/author/")) {
            load(request);
            return morePage(request) ? list(-2, null, parts[4]) : list(3, null, parts[4], null, since(request));
        }
        if (parts.length == 5 && request.path.startsWith("content/post/topic/")) {
            load(request);
            return morePage(request) ? list(-2, null, parts[4]) : list(-1, parts[3], parts[4], null, since(request));
        }
        if (parts.length == 5 && request.path.startsWith("content/post/") && parts[3].equals("topic")) {
            load(request); // one image post and, after it, the others of its topic
            for (JsonObject p : posts) {
                if (parts[2].equals(text(p, "id"))) return morePage(request) ? list(-2, null, "all") : list(-1, parts[4], "all", parts[2], since(request));
            }
        }
        return null;
    }

    private LocalServer.Response report(LocalServer.Received request) {
        String post = request.param("postId");
        String offence = request.param("offence");
        String uid = request.param("uid");
        if (post == null || offence == null || offence.isEmpty() || uid == null || uid.isEmpty()) {
            return LocalServer.Response.json(UserHandler.status(0, "no post, offence or user"));
        }
        reports.computeIfAbsent(post, k -> new ArrayList<>()).add(offence);
        return LocalServer.Response.json(UserHandler.status(1, "ok"));
    }

    private LocalServer.Response upload(LocalServer.Received request) {
        String type = request.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!request.method.equals("POST") || b < 0) return LocalServer.Response.status(400, "multipart form expected");
        JsonArray urls = new JsonArray();
        for (FeedbackHandler.Upload upload : FeedbackHandler.parts(request.bytes, type.substring(b + 9).replace("\"", ""))) {
            uploads.add(upload);
            urls.add("http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/file/upload/" + uploads.size() + ".jpeg");
        }
        if (urls.size() == 0) return LocalServer.Response.json(status(0, "no file"));
        JsonObject answer = status(1, "ok");
        answer.add("data", urls);
        return LocalServer.Response.json(answer);
    }

    private LocalServer.Response uploaded(String name) {
        int index = name.endsWith(".jpeg") ? Integer.parseInt(name.substring(0, name.length() - 5)) - 1 : -1;
        if (index < 0 || index >= uploads.size()) return LocalServer.Response.status(404, "no upload " + name);
        return new LocalServer.Response(200, uploads.get(index).type, uploads.get(index).bytes);
    }

    private LocalServer.Response create(LocalServer.Received request) {
        String uid = request.param("uid");
        String content = request.param("content");
        JsonArray media = request.json().has("media") ? request.json().getAsJsonArray("media") : new JsonArray();
        if (uid == null || uid.isEmpty() || ((content == null || content.isEmpty()) && media.size() == 0)) {
            return LocalServer.Response.json(status(0, "no user or content"));
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", "c" + (posts.size() + 1));
        post.addProperty("type", intParam(request, "type"));
        post.addProperty("subType", intParam(request, "subType"));
        post.addProperty("title", request.param("title"));
        post.addProperty("brief", content);
        post.addProperty("topicId", request.param("topicId"));
        post.addProperty("authorId", request.param("pgcId"));
        post.addProperty("ugcId", uid);
        post.addProperty("ugc", request.param("ugcName"));
        post.addProperty("ugcPicture", request.param("ugcPicture"));
        JsonArray mediaList = new JsonArray();
        for (JsonElement url : media) {
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("url", url);
            mediaList.add(item);
        }
        if (mediaList.size() > 0) {
            post.add("mediaList", mediaList);
            post.add("cover", mediaList.get(0));
        }
        post.addProperty("publishedAt", System.currentTimeMillis());
        posts.add(0, post);
        JsonObject answer = status(1, "ok");
        answer.add("data", post);
        return LocalServer.Response.json(answer);
    }

    /** Prayer requests (subType 3) or a topic's posts; "all" or only those the user named created; -2: none. */
    private LocalServer.Response list(int subType, String topic, String who) {
        return list(subType, topic, who, null, 0);
    }

    private LocalServer.Response list(int subType, String topic, String who, String first, long since) {
        JsonArray list = new JsonArray();
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(first)) list.add(p);
        }
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(first)) continue;
            boolean kind = topic == null ? p.get("subType").getAsInt() == subType : topic.equals(text(p, "topicId"));
            boolean newer = p.get("publishedAt").getAsLong() > since;
            if (kind && newer && (who.equals("all") || who.equals(text(p, "ugcId")))) list.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("posts", list);
        JsonObject uPref = new JsonObject(); // a refresh sends it back: then only the posts newer than those listed come
        uPref.addProperty("since", list.size() > 0 ? list.get(0).getAsJsonObject().get("publishedAt").getAsLong() : since);
        data.add("uPref", uPref);
        JsonObject answer = status(1, "");
        answer.add("data", data);
        return LocalServer.Response.json(answer);
    }

    /** The lists come in one page: asked for the page after it (not first, not a refresh), they are empty. */
    private static boolean morePage(LocalServer.Received request) {
        return "false".equals(request.param("firstReq")) && !"true".equals(request.param("refresh"));
    }

    /**
     * On a refresh, the newest time of the posts the client lists (the uPref it was given), or, when it sends none, the
     * time this device's list was last answered; else 0.
     */
    private long since(LocalServer.Received request) {
        JsonObject sent = request.json().has("uPref") && request.json().get("uPref").isJsonObject()
                ? request.json().getAsJsonObject("uPref") : null;
        String list = request.param("deviceId") + " " + request.path;
        long last = listed.getOrDefault(list, 0L);
        listed.put(list, System.currentTimeMillis());
        if (!"true".equals(request.param("refresh"))) return 0;
        return Math.max(last, sent != null && sent.has("since") ? sent.get("since").getAsLong() : 0);
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static int intParam(LocalServer.Received request, String name) {
        String value = request.param(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void load(LocalServer.Received request) throws IOException {
        if (loaded || !dataFile.isFile()) return;
        loaded = true;
        String server = "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/";
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{server}", server);
        for (JsonElement e : new JsonParser().parse(text).getAsJsonObject().getAsJsonArray("posts")) {
            posts.add(e.getAsJsonObject());
        }
    }

    /** The offences reported on a post. */
    public synchronized List<String> reports(String postId) {
        return new ArrayList<>(reports.getOrDefault(postId, new ArrayList<>()));
    }

    /** The pictures uploaded, in order. */
    public synchronized List<FeedbackHandler.Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The posts held now, newest first (those users created included). */
    public synchronized List<JsonObject> posts() {
        return new ArrayList<>(posts);
    }
}
