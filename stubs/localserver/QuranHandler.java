// Stand-in for the Quran part of the app's API server: chapter titles, verses with a translation (by global line
// index), translations alone, patched verses, popular verses, juz, tajweed rule colours and reading themes, all
// from the data file quran/surahs.json (a few short made-up surahs), each answer cut to what the client asks for and
// to what changed after the date it sends. Verse audio is the short tone quran/audio/tone.mp3, served under one URL
// a verse (quran/audio/<chapter 3 digits><verse 3 digits>.mp3).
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
import java.util.List;
import java.util.Map;

public final class QuranHandler implements LocalServer.Handler {
    private final File dataDir;

    public QuranHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        if (!request.path.startsWith("quran/")) return null;
        String part = request.path.substring("quran/".length());
        if (part.matches("audio/\\d{6}\\.mp3")) return audio(part);
        JsonObject data = data();
        long modified = data.get("lastModifiedDate").getAsLong();
        long since = number(request.param("lastModifiedDate"));
        String base = "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/";
        switch (part) {
            case "titles":
                return answer(modified, since < modified ? titles(data) : new JsonArray());
            case "list-pair":
                return answer(modified, verses(data, request, base, true));
            case "list-trans":
                return answer(modified, verses(data, request, base, false));
            case "list-pair-patch":
                return answer(modified, patched(data, request.param("lang"), since, base));
            case "isPopular":
                return answer(modified, since < modified ? popular(data, base) : new JsonArray());
            case "juzinfos":
                return answer(modified, since < modified ? data.getAsJsonArray("juz") : new JsonArray());
            case "rules":
                return rules(data, modified, since);
            case "theme":
                return answer(modified, since < modified ? themes(data, base) : new JsonArray());
            default:
                return null;
        }
    }

    private JsonObject data() throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, "quran/surahs.json").toPath());
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static long number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalServer.Response answer(long modified, JsonElement contents) {
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.addProperty("lastModifiedDate", modified);
        out.add("contents", contents);
        return LocalServer.Response.json(out.toString());
    }

    private LocalServer.Response audio(String part) throws IOException {
        int chapter = Integer.parseInt(part.substring(6, 9));
        int verse = Integer.parseInt(part.substring(9, 12));
        File tone = new File(dataDir, "quran/audio/tone.mp3");
        for (JsonElement c : data().getAsJsonArray("chapters")) {
            JsonObject ch = c.getAsJsonObject();
            if (ch.get("chapter").getAsInt() == chapter && verse >= 1 && verse <= ch.getAsJsonArray("verses").size()) {
                return new LocalServer.Response(200, "audio/mpeg", Files.readAllBytes(tone.toPath()));
            }
        }
        return LocalServer.Response.status(404, "no verse " + chapter + ":" + verse);
    }

    /** Chapters with their first global line index (the first verse of the book is line 1) and verse count. */
    private static JsonArray titles(JsonObject data) {
        JsonArray out = new JsonArray();
        int line = 1;
        for (JsonElement c : data.getAsJsonArray("chapters")) {
            JsonObject ch = c.getAsJsonObject();
            JsonObject title = new JsonObject();
            for (String key : new String[]{"chapter", "englishTitleText", "indonesiaTitleText", "bahasaTitleText",
                    "romajiTitleText", "arabicTitleText", "isPopular"}) {
                title.add(key, ch.get(key));
            }
            int count = ch.getAsJsonArray("verses").size();
            title.addProperty("startingIndex", line);
            title.addProperty("totalVerse", count);
            line += count;
            out.add(title);
        }
        return out;
    }

    /** Every verse in book order, each with its chapter. */
    private static List<JsonObject> allVerses(JsonObject data) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("chapters")) {
            JsonObject ch = c.getAsJsonObject();
            for (JsonElement v : ch.getAsJsonArray("verses")) {
                JsonObject verse = v.getAsJsonObject().deepCopy();
                verse.addProperty("chapter", ch.get("chapter").getAsInt());
                out.add(verse);
            }
        }
        return out;
    }

    /** The verse as the app parses it (QuranItem), or only its translation (QuranTranslation). */
    private static JsonObject verse(JsonObject v, String lang, String base, boolean full) {
        int chapter = v.get("chapter").getAsInt();
        int verse = v.get("verse").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("chapter", chapter);
        out.addProperty("verse", verse);
        JsonElement translation = lang == null ? null : v.getAsJsonObject("translations").get(lang);
        out.addProperty("translateText", translation == null ? "" : translation.getAsString());
        out.addProperty("shareUrl", base + "quran/share/" + chapter + "/" + verse);
        if (full) {
            out.addProperty("arabicText", v.get("arabicText").getAsString());
            out.addProperty("romajiText", v.get("romajiText").getAsString());
            out.addProperty("mp3Url", base + String.format("quran/audio/%03d%03d.mp3", chapter, verse));
            out.addProperty("isPopular", v.has("isPopular") && v.get("isPopular").getAsBoolean());
            out.add("annotations", v.get("annotations"));
        }
        return out;
    }

    /** verseLineCount verses from the global line startLineIndex, with the translation in lang. */
    private static JsonArray verses(JsonObject data, LocalServer.Received request, String base, boolean full) {
        int start = (int) number(request.param("startLineIndex"));
        int count = (int) number(request.param("verseLineCount"));
        List<JsonObject> all = allVerses(data);
        JsonArray out = new JsonArray();
        for (int line = Math.max(start, 1); line < start + count && line <= all.size(); line++) {
            out.add(verse(all.get(line - 1), request.param("lang"), base, full));
        }
        return out;
    }

    /** Verses corrected after the date the client has. */
    private static JsonArray patched(JsonObject data, String lang, long since, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject v : allVerses(data)) {
            if (v.has("modified") && v.get("modified").getAsLong() > since) out.add(verse(v, lang, base, true));
        }
        return out;
    }

    private static JsonArray popular(JsonObject data, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject v : allVerses(data)) {
            if (v.has("isPopular") && v.get("isPopular").getAsBoolean()) out.add(verse(v, "en", base, true));
        }
        return out;
    }

    /** Rule colours ("r,g,b") with the date inside contents, as the app reads them; none when the client is current. */
    private static LocalServer.Response rules(JsonObject data, long modified, long since) {
        JsonObject contents = new JsonObject();
        if (since < modified) {
            for (Map.Entry<String, JsonElement> rule : data.getAsJsonObject("rules").entrySet()) {
                contents.add(rule.getKey(), rule.getValue());
            }
        }
        contents.addProperty("lastModifiedDate", modified);
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.add("contents", contents);
        return LocalServer.Response.json(out.toString());
    }

    private static JsonArray themes(JsonObject data, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("themes")) {
            JsonObject theme = new JsonObject();
            theme.addProperty("theme", base + t.getAsJsonObject().get("theme").getAsString());
            theme.addProperty("preview", base + t.getAsJsonObject().get("preview").getAsString());
            out.add(theme);
        }
        return out;
    }
}
