// Part of the local server stand-in: the Qibla compass skins (prayer/qiblat). The client sends the
// lastModifiedDate it holds; the answer lists the skins changed after it, with the newest date.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class QiblatThemeHandler implements LocalServer.Handler {
    private final LocalServer server;

    QiblatThemeHandler(LocalServer server) {
        this.server = server;
    }

    /** The skins the server holds: prayer/qiblat/skins.json, [{base, pointer, lastModifiedDate}]. */
    private JsonArray skins() throws IOException {
        File file = new File(server.dataDir(), "prayer/qiblat/skins.json");
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonArray();
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        if (!request.path.equals("prayer/qiblat")) return null;
        String since = request.param("lastModifiedDate");
        long known = since == null ? 0 : Long.parseLong(since);
        long newest = known;
        JsonArray contents = new JsonArray();
        for (JsonElement e : skins()) {
            JsonObject skin = e.getAsJsonObject();
            long modified = skin.get("lastModifiedDate").getAsLong();
            if (modified <= known) continue;
            newest = Math.max(newest, modified);
            JsonObject item = new JsonObject();
            item.addProperty("baseURL", server.url() + skin.get("base").getAsString());
            item.addProperty("pointerURL", server.url() + skin.get("pointer").getAsString());
            contents.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("lastModifiedDate", newest);
        answer.add("contents", contents);
        return LocalServer.Response.json(answer.toString());
    }
}
