// Stand-in for the content server's posts and their counts: the feed pages (content/post/), one post
// (content/post/{id}; a paid one's bizState is 1 once the asking device has paid for it, as WalletHandler keeps),
// one author's posts and tippers (content/post/author/{id}), one author (content/author/{id}) and the counters (stats/post/{id}/like|dislike|prayer|favourite|unfavourite|share|
// vote/{n}|unvote/{n}|clickVerse|hide). The posts come from the data file content/posts.json; "{server}" in it
// stands for this server's own address. The counts it keeps change with what clients send. Its "unlisted" posts are
// served by id but are in no feed page.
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
import java.util.Map;

public final class PostsHandler implements LocalServer.Handler {
    private final File dataFile;
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private JsonArray authors = new JsonArray();
    private int pageSize = 6;
    private int listed;
    private int favourites;
    private final LocalServer server;

    public PostsHandler(File dataDir, LocalServer server) {
        this.dataFile = new File(dataDir, "content/posts.json");
        this.server = server;
    }

    /** The post as the server keeps it now (its counts included); null when unknown. */
    public synchronized JsonObject post(String id) {
        return posts.get(id);
    }

    /** How many favourites all clients have marked (each favourite adds one, each unfavourite takes one). */
    public synchronized int favourites() {
        return favourites;
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) throws IOException {
        String path = request.path;
        if (!path.startsWith("content/") && !path.startsWith("stats/post/")) return null;
        load(request);
        String[] parts = path.split("/");
        if (path.equals("content/post")) return page(request, posts.values().stream().limit(listed).toArray(JsonObject[]::new), true);
        if (path.startsWith("content/post/author/") && parts.length == 4) {
            JsonArray own = new JsonArray();
            for (JsonObject p : posts.values()) {
                if (parts[3].equals(text(p, "authorId"))) own.add(p);
            }
            JsonObject[] list = new JsonObject[own.size()];
            for (int i = 0; i < list.length; i++) list[i] = own.get(i).getAsJsonObject();
            LocalServer.Response page = page(request, list, false);
            JsonObject answer = new JsonParser().parse(new String(page.body, StandardCharsets.UTF_8)).getAsJsonObject();
            answer.getAsJsonObject("data").add("profile", author(parts[3]));
            answer.getAsJsonObject("data").add("contributeUsers", server.handler(WalletHandler.class).contributors(parts[3]));
            return LocalServer.Response.json(answer);
        }
        if (parts.length == 3 && parts[0].equals("content") && parts[1].equals("post") && posts.containsKey(parts[2])) {
            // one post, with the other posts of its type as its related posts (the next video to play...)
            JsonObject post = posts.get(parts[2]).deepCopy();
            // a paid post is open (bizState 1) to a device that has paid for it
            if (post.has("fees")) post.addProperty("bizState", server.handler(WalletHandler.class).paidItems(request.param("deviceId")).contains(parts[2]) ? 1 : 0);
            JsonArray related = new JsonArray();
            for (JsonObject p : posts.values()) {
                if (p != posts.get(parts[2]) && p.get("type").equals(post.get("type"))) related.add(p);
            }
            post.add("relatedPosts", related);
            return ok(post);
        }
        if (parts.length == 3 && parts[0].equals("content") && parts[1].equals("author") && author(parts[2]) != null) {
            return ok(author(parts[2]));
        }
        if (parts.length >= 4 && parts[0].equals("stats") && posts.containsKey(parts[2])) {
            return count(posts.get(parts[2]), parts[3], parts.length > 4 ? parts[4] : null);
        }
        return null;
    }

    /**
     * The page after the one the client's uPref names (after the last page the feed starts again from the top
     * when it wraps, else it is empty); a first request starts from the top.
     */
    private LocalServer.Response page(LocalServer.Received request, JsonObject[] all, boolean wrap) {
        int page = request.page();
        if (wrap && page * pageSize >= all.length) page = 0;
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.length, (page + 1) * pageSize); i++) list.add(all[i]);
        JsonObject data = new JsonObject();
        data.add("posts", list);
        data.add("uPref", uPref(page + 1));
        return ok(data);
    }

    private static JsonObject uPref(int page) {
        JsonObject pref = new JsonObject();
        pref.addProperty("page", page);
        return pref;
    }

    private LocalServer.Response count(JsonObject post, String action, String option) {
        switch (action) {
            case "like": add(post, "likes", 1); break;
            case "dislike": add(post, "likes", -1); break;
            case "prayer": add(post, "prayers", 1); break;
            case "share": add(post, "shares", 1); break;
            case "clickVerse": add(post, "verseClicks", 1); break;
            case "hide": add(post, "hides", 1); break;
            case "favourite": add(post, "favourites", 1); favourites++; break;
            case "unfavourite": add(post, "favourites", -1); favourites = Math.max(0, favourites - 1); break;
            case "vote":
            case "unvote": {
                JsonArray polls = post.has("polls") ? post.getAsJsonArray("polls") : new JsonArray();
                JsonObject poll = null;
                for (JsonElement e : polls) {
                    if (option != null && option.equals(text(e.getAsJsonObject(), "index"))) poll = e.getAsJsonObject();
                }
                if (poll == null) return LocalServer.Response.json(status(0, "no such option"));
                if (post.has("endedAt") && post.get("endedAt").getAsLong() < System.currentTimeMillis()) {
                    return LocalServer.Response.json(status(0, "poll has ended"));
                }
                add(poll, "vote", action.equals("vote") ? 1 : -1);
                break;
            }
            default:
                return null;
        }
        JsonObject data = new JsonObject();
        for (String key : new String[] {"likes", "prayers", "shares", "favourites", "comments", "polls"}) {
            if (post.has(key)) data.add(key, post.get(key));
        }
        return ok(data);
    }

    private JsonObject author(String id) {
        for (JsonElement a : authors) {
            if (id.equals(text(a.getAsJsonObject(), "id"))) return a.getAsJsonObject();
        }
        return null;
    }

    private static void add(JsonObject o, String key, int n) {
        int now = o.has(key) ? o.get(key).getAsInt() : 0;
        o.addProperty(key, Math.max(0, now + n));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static LocalServer.Response ok(JsonElement data) {
        JsonObject o = status(1, "");
        o.add("data", data);
        return LocalServer.Response.json(o);
    }

    private void load(LocalServer.Received request) throws IOException {
        if (!posts.isEmpty() || !dataFile.isFile()) return;
        String server = "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/";
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{server}", server);
        JsonObject all = new JsonParser().parse(text).getAsJsonObject();
        if (all.has("pageSize")) pageSize = all.get("pageSize").getAsInt();
        if (all.has("authors")) authors = all.getAsJsonArray("authors");
        for (JsonElement e : all.getAsJsonArray("posts")) posts.put(text(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        listed = posts.size();
        for (JsonElement e : all.getAsJsonArray("unlisted")) posts.put(text(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }
}
