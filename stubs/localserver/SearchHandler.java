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
import java.util.Locale;
import java.util.Map;

/**
 * Search: content/post/search answers the posts of search-data/posts.json whose title, brief or author holds any
 * word of the keyword sent, six a page, and counts the keyword; content/post/search/keyword answers the trending keywords
 * (search-data/keywords.json's counts plus the searches clients made), most searched first, the top three
 * marked popular.
 */
public final class SearchHandler implements LocalServer.Handler {
    private static final int TRENDING = 10;
    private static final int PAGE = 6;
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();

    public SearchHandler(File dataDir) throws IOException {
        File dir = new File(dataDir, "search-data");
        File postsFile = new File(dir, "posts.json");
        if (postsFile.isFile()) {
            for (JsonElement e : read(postsFile).getAsJsonArray()) posts.add(e.getAsJsonObject());
        }
        File keywordsFile = new File(dir, "keywords.json");
        if (keywordsFile.isFile()) {
            for (Map.Entry<String, JsonElement> e : read(keywordsFile).getAsJsonObject().entrySet()) {
                searches.put(e.getKey(), e.getValue().getAsInt());
            }
        }
    }

    private static JsonElement read(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        switch (request.path) {
            case "content/post/search/keyword": {
                List<Map.Entry<String, Integer>> all = new ArrayList<>(searches.entrySet());
                all.sort((a, b) -> b.getValue() - a.getValue());
                JsonArray list = new JsonArray();
                for (int i = 0; i < all.size() && i < TRENDING; i++) {
                    JsonObject k = new JsonObject();
                    k.addProperty("keyword", all.get(i).getKey());
                    k.addProperty("popular", i < 3);
                    list.add(k);
                }
                return answer(list);
            }
            case "content/post/search": {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword").trim().toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                if (!keyword.isEmpty()) {
                    searches.merge(keyword, 1, Integer::sum);
                    for (JsonObject post : posts) {
                        String text = (text(post, "title") + " " + text(post, "brief") + " " + text(post, "author")).toLowerCase(Locale.ROOT);
                        for (String word : keyword.split(" ")) {
                            if (!word.isEmpty() && text.contains(word)) {
                                found.add(post);
                                break;
                            }
                        }
                    }
                }
                // a "more" request (firstReq false) takes the page after the one its uPref names, as the feed's pages go
                int page = request.page();
                JsonArray list = new JsonArray();
                for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) list.add(found.get(i));
                JsonObject data = new JsonObject();
                data.add("posts", list);
                JsonObject pref = new JsonObject();
                pref.addProperty("keyword", keyword);
                pref.addProperty("page", page + 1);
                data.add("uPref", pref);
                return answer(data);
            }
            default:
                return null;
        }
    }

    private static String text(JsonObject post, String name) {
        return post.has(name) ? post.get(name).getAsString() : "";
    }

    private static LocalServer.Response answer(JsonElement data) {
        Map<String, Object> out = UserHandler.status(1, "ok");
        out.put("data", data);
        return LocalServer.Response.json(out);
    }

    /** How many times clients searched the keyword (lower case). */
    public synchronized int searches(String keyword) {
        return searches.getOrDefault(keyword, 0);
    }
}
