// Part of the local server stand-in: the greeting cards' fonts and cards (greetingcard/fonts,
// greetingcard/last-modified, greetingcard/detail), from what its data folder holds
// (greetingcard/fonts.json, greetingcard/cards.json), with the files' addresses on this server.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class GreetingCardHandler implements LocalServer.Handler {
    private final LocalServer server;

    GreetingCardHandler(LocalServer server) {
        this.server = server;
    }

    private JsonObject read(String name) throws IOException {
        File file = new File(server.dataDir(), "greetingcard/" + name);
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        switch (request.path) {
            case "greetingcard/fonts": {
                JsonObject held = read("fonts.json");
                JsonArray fonts = new JsonArray();
                for (JsonElement font : held.getAsJsonArray("fonts")) fonts.add(server.url() + font.getAsString());
                JsonObject answer = new JsonObject();
                answer.add("lastModifiedDate", held.get("lastModifiedDate"));
                answer.add("contents", fonts);
                return LocalServer.Response.json(answer.toString());
            }
            case "greetingcard/last-modified": {
                JsonObject answer = new JsonObject();
                answer.add("lastModifiedDate", read("cards.json").get("lastModifiedDate"));
                return LocalServer.Response.json(answer.toString());
            }
            case "greetingcard/detail": {
                JsonObject cards = read("cards.json");
                for (JsonElement group : cards.getAsJsonArray("contents")) {
                    for (JsonElement item : group.getAsJsonObject().getAsJsonArray("contents")) {
                        JsonObject card = item.getAsJsonObject();
                        card.addProperty("imageURL", server.url() + card.get("imageURL").getAsString());
                        card.addProperty("thumbnailURL", server.url() + card.get("thumbnailURL").getAsString());
                    }
                }
                return LocalServer.Response.json(cards.toString());
            }
            default:
                return null;
        }
    }
}
