package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The authors (author-data/authors.json: the authors and their posts) and what each user does with them:
 * stats/author/{id}/follow/|unfollow/|dislike|notification/subscribe|unsubscribe, and the lists built from that:
 * content/author/followed/ (the user's follows), content/author/suggested/ (authors the user neither follows nor
 * dismissed), content/author/{id} and content/post/author/{id} (the author's page: profile, posts and those who
 * tipped the author, as the wallet kept them).
 */
public final class AuthorHandler implements LocalServer.Handler {
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, JsonArray> posts = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    private final Map<String, Set<String>> notified = new LinkedHashMap<>();
    private final Map<String, Set<String>> dismissed = new LinkedHashMap<>();
    private final LocalServer server;

    public AuthorHandler(File dataDir, LocalServer server) throws IOException {
        this.server = server;
        File file = new File(dataDir, "author-data/authors.json");
        if (!file.isFile()) return;
        JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : all) {
            JsonObject a = e.getAsJsonObject();
            JsonArray own = a.has("items") ? a.remove("items").getAsJsonArray() : new JsonArray();
            authors.put(a.get("id").getAsString(), a);
            posts.put(a.get("id").getAsString(), own);
        }
        // the news posts' authors can be followed too; their pages come from the posts' own handler
        File news = new File(dataDir, "content/posts.json");
        if (!news.isFile()) return;
        JsonObject feed = new JsonParser().parse(new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : feed.getAsJsonArray("authors")) authors.putIfAbsent(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        String path = request.path.endsWith("/") ? request.path.substring(0, request.path.length() - 1) : request.path;
        String uid = request.param("uid") == null ? "" : request.param("uid");
        if (path.startsWith("stats/author/")) {
            String[] parts = path.substring("stats/author/".length()).split("/");
            if (parts.length < 2 || !authors.containsKey(parts[0])) return failure("no such author");
            if (uid.isEmpty()) return failure("sign in first");
            String id = parts[0];
            String action = parts.length > 2 ? parts[1] + "/" + parts[2] : parts[1];
            switch (action) {
                case "follow": {
                    follows.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(id);
                    Map<String, Object> out = UserHandler.status(1, "ok");
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("following", true);
                    out.put("data", data);
                    return LocalServer.Response.json(out);
                }
                case "unfollow":
                    follows.computeIfAbsent(uid, k -> new LinkedHashSet<>()).remove(id);
                    notified.computeIfAbsent(uid, k -> new LinkedHashSet<>()).remove(id);
                    return ok();
                case "dislike":
                    dismissed.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(id);
                    return ok();
                case "notification/subscribe":
                    if (!following(uid, id)) return failure("follow the author first");
                    notified.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(id);
                    return ok();
                case "notification/unsubscribe":
                    notified.computeIfAbsent(uid, k -> new LinkedHashSet<>()).remove(id);
                    return ok();
                default:
                    return null;
            }
        }
        if (path.equals("content/author/followed")) {
            JsonArray list = new JsonArray();
            for (String id : follows.getOrDefault(uid, new LinkedHashSet<>())) list.add(shown(uid, id));
            return answer(list);
        }
        if (path.equals("content/author/suggested")) {
            JsonArray list = new JsonArray();
            for (String id : authors.keySet()) {
                if (!following(uid, id) && !dismissed.getOrDefault(uid, new LinkedHashSet<>()).contains(id)) list.add(shown(uid, id));
            }
            JsonObject data = new JsonObject();
            data.add("authors", list);
            // the user's place in the feed goes back as it came (the client keeps what it is answered)
            JsonElement sent = request.json().get("uPref");
            JsonObject pref = new JsonObject();
            pref.addProperty("page", 0);
            data.add("uPref", sent != null && sent.isJsonObject() ? sent : pref);
            return answer(data);
        }
        if (path.startsWith("content/author/")) {
            String id = path.substring("content/author/".length()).replace("/", "");
            if (!posts.containsKey(id)) return null;
            return answer(shown(uid, id));
        }
        if (path.startsWith("content/post/author/")) {
            String[] ids = path.substring("content/post/author/".length()).split("/");
            String id = ids[ids.length - 1];
            if (!posts.containsKey(id)) return null;
            JsonObject data = new JsonObject();
            data.add("posts", posts.get(id));
            data.add("profile", shown(uid, id));
            data.add("contributeUsers", server.handler(WalletHandler.class).contributors(id));
            JsonObject pref = new JsonObject();
            pref.addProperty("author", id);
            data.add("uPref", pref);
            return answer(data);
        }
        return null;
    }

    private boolean following(String uid, String id) {
        return follows.getOrDefault(uid, new LinkedHashSet<>()).contains(id);
    }

    /** An author as the app reads it: counts from what users did, followed for this user. */
    private JsonObject shown(String uid, String id) {
        JsonObject a = authors.get(id).deepCopy();
        int followers = a.has("followers") ? a.get("followers").getAsInt() : 0;
        for (Set<String> f : follows.values()) if (f.contains(id)) followers++;
        a.addProperty("followers", followers);
        if (posts.containsKey(id)) a.addProperty("posts", posts.get(id).size());
        a.addProperty("followed", following(uid, id));
        return a;
    }

    private static LocalServer.Response answer(JsonElement data) {
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return LocalServer.Response.json(out);
    }

    private static LocalServer.Response ok() {
        return LocalServer.Response.json(UserHandler.status(1, "ok"));
    }

    private static LocalServer.Response failure(String msg) {
        return LocalServer.Response.json(UserHandler.status(0, msg));
    }

    /** The authors the user follows. */
    public synchronized Set<String> follows(String uid) {
        return new LinkedHashSet<>(follows.getOrDefault(uid, new LinkedHashSet<>()));
    }

    /** The authors whose notifications the user turned on. */
    public synchronized Set<String> notified(String uid) {
        return new LinkedHashSet<>(notified.getOrDefault(uid, new LinkedHashSet<>()));
    }
}
