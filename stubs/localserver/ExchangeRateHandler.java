// Stand-in for the app server's exchange rates (exchange-rate/find-all): the rates it holds come from the data
// folder's exchange-rate/rates.json ({lastModifiedDate, contents:[{currency, rate}]}); a client that already has
// them (its lastModifiedDate is not older) gets no contents.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ExchangeRateHandler implements LocalServer.Handler {
    private final JsonObject rates;

    ExchangeRateHandler(File dataDir) throws IOException {
        File file = new File(dataDir, "exchange-rate/rates.json");
        rates = file.isFile()
                ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        if (!rates.has("lastModifiedDate")) rates.addProperty("lastModifiedDate", 0L);
        if (!rates.has("contents")) rates.add("contents", new JsonArray());
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) {
        if (!request.path.equals("exchange-rate/find-all")) return null;
        String since = request.param("lastModifiedDate");
        long held = rates.get("lastModifiedDate").getAsLong();
        if (since != null && Long.parseLong(since) >= held) {
            JsonObject none = new JsonObject();
            none.addProperty("lastModifiedDate", held);
            none.add("contents", new JsonArray());
            return LocalServer.Response.json(none);
        }
        return LocalServer.Response.json(rates);
    }
}
