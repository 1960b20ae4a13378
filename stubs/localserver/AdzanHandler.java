package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * resource/adzan: the azan sound catalogue. The stored catalogue (resource/adzan.json) names each sound's file
 * under this server; the answer lists the sounds whose file the server holds, with URLs on the host the client
 * asked, and lists none to a client that already has the catalogue's lastModifiedDate.
 */
final class AdzanHandler implements LocalServer.Handler {
    private final File dataDir;

    AdzanHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        if (!"resource/adzan".equals(request.path)) return null;
        File stored = new File(dataDir, "resource/adzan.json");
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(stored.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String date = catalogue.get("lastModifiedDate").getAsString();
        JsonArray contents = new JsonArray();
        if (!date.equals(request.param("lastModifiedDate"))) {
            for (JsonElement e : catalogue.getAsJsonArray("contents")) {
                JsonObject sound = e.getAsJsonObject().deepCopy();
                String file = sound.get("url").getAsString();
                if (!new File(dataDir, file).isFile()) continue;
                sound.addProperty("url", "http://" + request.headers.get("host") + "/" + file);
                contents.add(sound);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("lastModifiedDate", date);
        answer.add("contents", contents);
        return LocalServer.Response.json(answer);
    }
}
