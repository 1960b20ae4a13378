// Part of the local server stand-in: feedback (feedback/save) and its screenshots (feedback/upload,
// a multipart form of "images" files). It keeps what is posted and answers with it: the saved
// feedback's number as its status, the uploaded files' URLs (served back at feedback/upload/<n>.png).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FeedbackHandler implements LocalServer.Handler {
    private final LocalServer server;
    /** The feedback saved, in order, as the JSON each request posted. */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** The uploaded files, in order. */
    public final List<Upload> uploads = new ArrayList<>();

    /** One uploaded file: its form field, file name, content type and bytes. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String type;
        public final byte[] bytes;

        Upload(String field, String fileName, String type, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    FeedbackHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        if (request.path.equals("feedback/save")) {
            JsonObject feedback = request.json();
            feedbacks.add(feedback);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", feedbacks.size());
            answer.add("data", feedback);
            return LocalServer.Response.json(answer.toString());
        }
        if (request.path.equals("feedback/upload")) {
            String type = request.headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (!request.method.equals("POST") || b < 0) return LocalServer.Response.status(400, "multipart form expected");
            JsonArray urls = new JsonArray();
            for (Upload upload : parts(request.bytes, type.substring(b + 9).replace("\"", ""))) {
                uploads.add(upload);
                urls.add(server.url() + "feedback/upload/" + uploads.size() + ".png");
            }
            JsonObject answer = new JsonObject();
            answer.add("data", urls);
            return LocalServer.Response.json(answer.toString());
        }
        if (request.path.startsWith("feedback/upload/") && request.path.endsWith(".png")) {
            String n = request.path.substring("feedback/upload/".length(), request.path.length() - 4);
            int index = Integer.parseInt(n) - 1;
            if (index < 0 || index >= uploads.size()) return LocalServer.Response.status(404, "no upload " + n);
            return new LocalServer.Response(200, uploads.get(index).type, uploads.get(index).bytes);
        }
        return null;
    }

    /** The file parts of a multipart/form-data body. */
    static List<Upload> parts(byte[] body, String boundary) {
        List<Upload> out = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            String field = value(headers, "name=\"");
            String fileName = value(headers, "filename=\"");
            String type = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (fileName != null) {
                out.add(new Upload(field, fileName, type, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            start = next;
        }
        return out;
    }

    private static String value(String headers, String key) {
        int i = headers.indexOf(key);
        if (i < 0) return null;
        int end = headers.indexOf('"', i + key.length());
        return headers.substring(i + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
